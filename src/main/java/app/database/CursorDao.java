/*
 * Base for table classes that read rows through raw SQL and also create their table when the
 * schema is built. queryAll runs a query on the shared database and turns each row into an object
 * through the subclass's mapRow. DatabaseManager.initHelper must have been called first, because
 * getDatabase returns null until then.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public abstract class CursorDao implements DatabaseHelper.TableCreator {

    private Context context = null;

    public CursorDao(Context context) {
        this.context = context;
    }

    /**
     * Called once per row while the cursor sits on that row; it should read columns only and must
     * not move the cursor.
     */
    public abstract Object mapRow(Cursor c);

    public Cursor query(String sql) {
        SQLiteDatabase db = getDatabase();
        // No selection arguments are bound, so the SQL must be complete as passed in.
        return db.rawQuery(sql, null);
    }

    public SQLiteDatabase getDatabase() {
        return DatabaseManager.getInstance(context).getDatabase();
    }

    /**
     * Runs the query and maps every row; the cursor is closed afterwards.
     */
    public List<Object> queryAll(String sql) {
        Cursor c = query(sql);
        return readRows(c);
    }

    private List<Object> readRows(Cursor c) {
        List<Object> items = new ArrayList<>();

        // moveToNext starts before the first row, so an empty result gives an empty list rather
        // than null.
        while (c.moveToNext()) {
            Object item = mapRow(c);
            items.add(item);
        }

        c.close();

        return items;
    }
}
