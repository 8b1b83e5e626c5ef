/*
 * Keeps a history of place names with coordinates in one SQLite table reached through
 * MySqliteOpenHelper.getInstance. Coordinates are written as String.valueOf text and parsed back
 * with Double.valueOf, so both sides must keep that text format.
 */
package com.dorrolor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorrolor.ddbb.entity.Address;

import java.util.ArrayList;
import java.util.List;

public class AddressDao {
	private MySqliteOpenHelper dbHelper;

	public static final String TABLE_NAME = "historyAddress";
	public static final String COLUMN_NAME_ADDRESS = "address";
	public static final String COLUMN_NAME_LATITUDE = "latitude";
	public static final String COLUMN_NAME_LONGITUDE = "longitude";

	public AddressDao(Context context) {
		dbHelper = MySqliteOpenHelper.getInstance(context);
	}

	/**
	 * 获取所有地址
	 * 
	 * @return
	 */
	public List<Address> getHistoryAddressList() {
		// Stays empty, not null, when the database is not open or the table has no rows.
		List<Address> list = new ArrayList<Address>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			while (cursor.moveToNext()) {
				String address = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_ADDRESS));
				String latitude = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_LATITUDE));
				String longitude = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_LONGITUDE));
				Address entity = new Address();
				entity.setAddress(address);
				// Text such as "39.9" becomes 39.9; null or non-numeric text throws and ends the
				// read.
				entity.setLatitude(Double.valueOf(latitude));
				entity.setLongitude(Double.valueOf(longitude));
				list.add(entity);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 插入单个的地址
	 * 
	 * @param entity
	 */
	public void insertSingleAddress(Address entity) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NAME_ADDRESS, entity.getAddress());
		cv.put(COLUMN_NAME_LATITUDE, String.valueOf(entity.getLatitude()));
		cv.put(COLUMN_NAME_LONGITUDE, String.valueOf(entity.getLongitude()));
		db.insert(TABLE_NAME, null, cv);
		db.close();
	}

	/**
	 * 删除指定地址
	 */
	public void delectItem(String address) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			// Deletes every row whose address equals the argument exactly, duplicates included;
			// binding it as an argument keeps quotes in an address out of the SQL.
			db.delete(TABLE_NAME, COLUMN_NAME_ADDRESS + " = ?",
					new String[] { address });
			db.close();
		}
	}

	/**
	 * 删除所有
	 * 
	 * @return
	 */
	public boolean clearHistoryAddress() {
		SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
		// A null where clause deletes all rows; an already empty table returns false.
		int row = sqLiteDatabase.delete(TABLE_NAME, null, null);
		return row > 0;
	}
}
