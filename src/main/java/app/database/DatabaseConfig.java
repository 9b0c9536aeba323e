/*
 * Process-wide settings for the database: file name, schema version, and the list of table class
 * names to create. getQualifiedTableNames joins a package prefix to each registered name, so
 * DatabaseHelper can load one class per table. The first context passed to getInstance is kept for
 * the lifetime of the singleton.
 */
package app.database;

import android.content.Context;

import app.fileguard.Log;

import java.util.ArrayList;

public class DatabaseConfig {

    private final String tag = DatabaseConfig.class.getSimpleName();

    private static DatabaseConfig instance = null;

    private Context context = null;

    private String databaseName = "default.db";
    /**
     * Passed as the schema version to SQLiteOpenHelper; raising it makes the helper's onUpgrade
     * run on the next open.
     */
    private int version = 6;

    private ArrayList<String> tableNames = null;
    /**
     * When unset, the application package name is used as the prefix instead.
     */
    private String packagePrefix;

    private DatabaseConfig(Context context) {
        this.context = context;

        tableNames = new ArrayList<>();
    }

    public static DatabaseConfig getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseConfig(context);
        }
        return instance;
    }

    public void clearTables(){
        if(tableNames != null){
            tableNames.clear();
        }
    }

    public void setDatabaseName(String databaseName){
        this.databaseName = databaseName;
    }

    public String getDatabaseName(){
        return databaseName;
    }

    public void setPackagePrefix(String packageName){
        this.packagePrefix = packageName;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Duplicates are not filtered, so adding a name twice makes its class run twice during
     * creation.
     */
    public void addTable(String tableName){
        tableNames.add(tableName);
    }

    public ArrayList<String> getTables(){

        return tableNames;
    }

    public ArrayList<String> getQualifiedTableNames(){
        ArrayList<String> plainNames = getTables();
        // Returns null, not an empty list, when nothing is registered, and callers check for that.
        if(plainNames == null || plainNames.size() == 0){
            Log.warn(tag,"TableList not set");
            return null;
        }

        ArrayList<String> processed = new ArrayList<String>();

        String packagePrefix = null;

        if(this.packagePrefix != null){
            packagePrefix = this.packagePrefix;
        }else{
            packagePrefix = context.getPackageName();
        }

        for(int i = 0; i < plainNames.size(); i++){
            // For example, prefix "app.tables" and name "Users" give "app.tables.Users".
            processed.add(packagePrefix + "." + plainNames.get(i));
        }

        return processed;
    }



}
