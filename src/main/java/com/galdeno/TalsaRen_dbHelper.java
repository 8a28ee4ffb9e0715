/*
 * Stores account names and passwords in a SQLite table through SQLiteOpenHelper. getInstance
 * lazily creates one shared helper with the default database name. The select methods return
 * cursors over every row, insert uses bound arguments, and the deletes remove rows by account name
 * or all rows. A version change drops and recreates the table, so stored rows are lost.
 */
package com.galdeno;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talsaren.android.utils.Talsaren_LogUtil;

public class TalsaRen_dbHelper extends SQLiteOpenHelper
{
	private static final int DATABASE_VERSION = 1;

	// 資料庫名稱

	public static final String DATABASE_NAME = "account_db";
	public static TalsaRen_dbHelper instance = null;
	/**
	 * Holds the cursor from the latest select_account_Cursor call; each call overwrites it.
	 */
	public static Cursor account_cursor = null;

	/**
	 * Synchronized so that concurrent first calls create only one instance; later calls ignore the
	 * context passed in.
	 */
	public static synchronized TalsaRen_dbHelper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new TalsaRen_dbHelper(context);
        }
        return instance;
    }
	
	public TalsaRen_dbHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public TalsaRen_dbHelper(Context context, String name) 
	{
		super(context, name, null, DATABASE_VERSION);
	}
	
	public TalsaRen_dbHelper(Context context, String name, int version) 
	{
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// "if not exists" makes a repeated create harmless. _id autoincrements, and both text
		// columns reject null, so inserting a null name or pwd fails with a constraint error.
		String sql_account = "Create table if not exists " + "TABLE_NAME_ACCOUNT"
				+ "(_id integer primary key autoincrement,"
				+ "account" + " text not null,"
				+ "pwd" + " text not null)";
		Talsaren_LogUtil.i("info_db",111111);
		db.execSQL(sql_account);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql_account = " DROP TABLE IF EXISTS " + "TABLE_NAME_ACCOUNT";
		db.execSQL(sql_account);
		onCreate(db);
		
	}
	/**
	 * The caller owns the returned cursor and must close it; no orderBy is given, so rows come
	 * back in the database's default order.
	 */
	public Cursor select_account_pwd()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("TABLE_NAME_ACCOUNT", null, null, null, null, null, null);
		return cursor;
	}
	public Cursor select_account_Cursor()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		account_cursor = db.query("TABLE_NAME_ACCOUNT", null, null, null, null, null, null);
		return account_cursor;
	}
	
	/**
	 * Removes every row whose account equals name exactly; a name with no match deletes nothing.
	 */
	public void delete_account_name(String name)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "account" + "=?";
		String[] whereValue = {name};
		db.delete("TABLE_NAME_ACCOUNT", where, whereValue);
	}
	
	public void insert_account_pwd(String name,String pwd)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("insert into " + "TABLE_NAME_ACCOUNT" + "(" + "account" + "," + "pwd" + ") values(?,?)", new String[]{name,pwd});
	}
	
	public void delete_account()
	{
		// A null where clause deletes all rows but keeps the table.
		this.getWritableDatabase().delete("TABLE_NAME_ACCOUNT", null, null);
	}
}
