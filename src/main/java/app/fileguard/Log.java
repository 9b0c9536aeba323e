/*
 * Every level checks one static flag that stays off until setDebug(true) is called. The word-named
 * methods only pass on to the one-letter ones.
 */
package app.fileguard;

/**
 * Switchable logger over android.util.Log. A null message is logged as "null".
 */
public class Log {

    /**
     * The flag is shared by the whole process; while it is false, every method writes nothing,
     * errors included.
     */
    private static boolean debug = false;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * Returns the same flag as isDebug.
     */
    public static boolean isEnabled() {
        return debug;
    }

    public static void d(String tag, String msg) {
        if (debug) android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (debug) android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (debug) android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        if (debug) android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void print(String tag, String msg) {
        // Writes at verbose level.
        if (debug) android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) { d(tag, msg); }

    public static void info(String tag, String msg) { i(tag, msg); }

    public static void error(String tag, String msg) { e(tag, msg); }
}
