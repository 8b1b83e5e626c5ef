/*
 * Single process-wide helper for the local coach.db database, whose only table stores past pickup
 * addresses in three text columns: address, latitude and longitude. The table and column names
 * come from AddressDao.
 */
package com.dorrolor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库: 历史接车地址表 historyAddress
 */
public class MySqliteOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "coach.db";
	private static final int DB_VERSION = 1;
	private static MySqliteOpenHelper instance;

	private MySqliteOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized MySqliteOpenHelper getInstance(Context context) {
		if (instance == null) {
			// Keeping the application context stops the static instance from holding on to the
			// Activity of the first caller.
			instance = new MySqliteOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + AddressDao.TABLE_NAME + " ("
				+ AddressDao.COLUMN_NAME_ADDRESS + " text, "
				+ AddressDao.COLUMN_NAME_LATITUDE + " text, "
				+ AddressDao.COLUMN_NAME_LONGITUDE + " text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
