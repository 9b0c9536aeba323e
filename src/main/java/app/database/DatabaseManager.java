/*
 * Singleton that holds the SQLiteOpenHelper and the last database it returned. initHelper must be
 * called before getDatabase; otherwise getDatabase returns null. close shuts the database and
 * empties DatabaseConfig's table list, so tables must be registered again before a later open that
 * creates or upgrades the schema.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {

    private static DatabaseManager instance;

    private Context context = null;

    private DatabaseHelper helper = null;
    private SQLiteDatabase database = null;

    private DatabaseManager(Context context) {
        this.context = context;
    }

    public static DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    public void close() {
        if (database != null && database.isOpen()) {
            DatabaseConfig.getInstance(context).clearTables();
            database.close();
        }
    }

    public void initHelper() {
        // Calling this again replaces the helper, without closing the database opened by the
        // previous one.
        helper = new DatabaseHelper(context);
    }

    public SQLiteDatabase getDatabase() {
        if (helper != null) {
            // The database is opened or reused through the helper on every call, and the result is
            // stored for close.
            database = helper.getWritableDatabase();
            return database;
        }

        return null;
    }


}
