/*
 * Opens the database named and versioned by DatabaseConfig. On first creation it loads each
 * qualified table class through ReflectiveFactory, calling its one-argument Context constructor,
 * and asks it to create its table. On upgrade it drops every registered table and builds the
 * schema again, so the table list must be filled in DatabaseConfig before the database is first
 * opened.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.fileguard.ReflectiveFactory;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    private Context context = null;
    
    private ReflectiveFactory factory = null;

    protected DatabaseHelper(Context context) {
        super(context, 
                DatabaseConfig.getInstance(context).getDatabaseName(),
                null, 
                DatabaseConfig.getInstance(context).getVersion());
        this.context = context;
    }

    public interface TableCreator {
        void create(SQLiteDatabase database);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ArrayList<String> tables = DatabaseConfig.getInstance(context).getQualifiedTableNames();
        if(tables != null && tables.size() > 0){
            factory = new ReflectiveFactory();
            for(int i = 0; i < tables.size(); i++){
                try {
                    // The cast fails for a class that does not implement TableCreator; that
                    // failure is caught below like any other error.
                    TableCreator tc = (TableCreator) factory.createInstance(tables.get(i),
                            new Object[]{context},
                            new Class[] {Context.class});
                    tc.create(db);
                }catch(Exception e){
                    e.printStackTrace();
                    // Thrown on, so the creation rolls back and the next open tries again.
                    throw new IllegalStateException(tables.get(i), e);
                }
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Plain names are used here as SQL table names, so each must match the name its class
        // creates; an empty list drops nothing.
        ArrayList<String> tables = DatabaseConfig.getInstance(context).getTables();
        for(String table : tables){
            db.execSQL("DROP TABLE IF EXISTS "+table);
        }

        // Recreates the schema from scratch, so existing data is not kept across a version change.
        onCreate(db);
    }
}
