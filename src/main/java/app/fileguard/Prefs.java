/*
 * Wraps one SharedPreferences file with get and put methods overloaded by value type, plus
 * type-named aliases that pass on to them.
 */
package app.fileguard;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app-wide key/value store. Screens and the service share one SharedPreferences file;
 * every write is applied at once.
 */
public class Prefs {

    private final SharedPreferences sp;

    private Prefs(Context context) {
        // Uses the same name and mode as PreferenceManager's default preferences, so values
        // written here and by preference screens go to the same file.
        sp = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static Prefs getInstance(Context context) {
        // Each call builds a new wrapper; the system caches a SharedPreferences object per file
        // name, so every wrapper sees the same values.
        return new Prefs(context);
    }

    public boolean get(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public int get(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public String get(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void put(String key, boolean value) {
        // apply() updates memory at once and writes to disk in the background, so a get right
        // after a put returns the new value.
        sp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) { return get(key, defValue); }

    public int getInt(String key, int defValue) { return get(key, defValue); }

    /**
     * No get overload reads a long, so this reads the store directly.
     */
    public long getLong(String key, long defValue) { return sp.getLong(key, defValue); }

    public void putBoolean(String key, boolean value) { put(key, value); }

    public void putInt(String key, int value) { put(key, value); }

    public void putString(String key, String value) { put(key, value); }
}
