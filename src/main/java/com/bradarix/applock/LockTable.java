/*
 * Persists locked app package names in one SQLite table, storing each name only in encrypted form.
 * Inserts and deletes encrypt the plain name with a fixed key before touching the database, and
 * mapRow decrypts the stored column when the CursorDao base reads rows back. The cipher helper is
 * picked by API level: CipherHelper from 24 upward, LegacyCipherHelper below that.
 */
package com.bradarix.applock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import app.database.CursorDao;
import app.common.fileguard.CipherHelper;
import app.common.fileguard.LegacyCipherHelper;
import app.fileguard.Log;

public class LockTable extends CursorDao
{
	public LockTable(Context context)
	{
		super(context);
	}

	@Override
	public Object mapRow(Cursor cursor)
	{
		// The column holds ciphertext; the returned object is the decrypted package name as a
		// String.
		String name = cursor.getString(cursor.getColumnIndex("packagename"));
		String decryptName = "";
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
			decryptName = CipherHelper.decrypt("<cipher-key>", name);
		else
			decryptName = LegacyCipherHelper.decrypt("<cipher-key>", name);
		return decryptName;
	}

	@Override
	public void create(SQLiteDatabase database)
	{
		// The table name comes from getColumns()[0], so changing it there changes the created
		// table as well.
		database.execSQL("create table "+getColumns()[0]+"(id INTEGER PRIMARY KEY AUTOINCREMENT, packagename text not null) ");
	}

	/**
	 * Index 0 is the table name and index 1 the id column; create, insert and delete all read
	 * index 0.
	 */
	public String[] getColumns()
	{
		String[] columns = new String[2];
		columns[0] = "TableLock";
		columns[1] = "id";
		return columns;
	}

	public boolean deletePackage(String pkgname)
	{
		String[] whereArgs = new String[1];
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			whereArgs[0] = CipherHelper.encrypt("<cipher-key>", pkgname);
		else
			whereArgs[0] = LegacyCipherHelper.encrypt("<cipher-key>", pkgname);

		// Rows are matched on ciphertext, so deletion succeeds only if encrypting the same name
		// gives the same text that insertPackage stored; the result is true when at least one row
		// was removed.
		return getDatabase().delete(getColumns()[0], "packagename=?", whereArgs) != 0L;
	}

	public boolean insertPackage(String name)
	{
		//插入数据库
		ContentValues values = new ContentValues();
		String encryptPackageName = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			encryptPackageName = CipherHelper.encrypt("<cipher-key>", name);
		else
			encryptPackageName = LegacyCipherHelper.encrypt("<cipher-key>", name);

		if (Log.isEnabled())
			Log.print("TABLE", "encryptPackageName = " + encryptPackageName);

		values.put("packagename", encryptPackageName);
		// insert returns -1 on failure, so any other row id counts as success.
		return getDatabase().insert(getColumns()[0], null, values) != -1L;
	}
}
