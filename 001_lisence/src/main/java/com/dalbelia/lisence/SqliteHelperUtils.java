/*
 * Wraps an SQLite database that stores text rows in a wt_content column, with methods to write to
 * it and read from it. Each method gets the database from the nested open helper, runs its
 * statements in a transaction and closes the database in its finally block, so no connection stays
 * open between calls. Writes return success as a boolean, and reads return one string.
 */
package com.dalbelia.lisence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class SqliteHelperUtils {
	private SqliteHelper sqlitehelper = null;
	/**
	 * The helper field is always null at this point, so each instance builds its own helper; the
	 * database file is created or opened only on the first get call.
	 */
	public SqliteHelperUtils(Context context, String dbname, int version){
		if(sqlitehelper == null){
			sqlitehelper = new SqliteHelper(context, dbname, version);
		}
	}
	/**
	 * Commits only if the statement runs without throwing; on an exception the transaction ends
	 * uncommitted, the stack trace is printed and false is returned.
	 */
	public boolean executeData(String sql, Object[] param){
		boolean ret = false;
		SQLiteDatabase sqlite = sqlitehelper.getWritableDatabase();
		sqlite.beginTransaction();
		try {
			if(sqlite != null && sqlite.isOpen() && !sqlite.isReadOnly()){
				if(param != null && param.length > 0){
					sqlite.execSQL(sql, param);
				} else {
					sqlite.execSQL(sql);
				}
				ret = true;
				sqlite.setTransactionSuccessful();
			} else {
				ret = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(sqlite != null){
				sqlite.endTransaction();
				sqlite.close();
			}
		}
		return ret;
	}
	/**
	 * Runs every statement in one transaction, so either all of them commit or none do.
	 */
	public boolean executeBatch(String[] sql, List<Object[]> params){
		boolean ret = false;
		if(sql != null && sql.length > 0){
			SQLiteDatabase sqlite = sqlitehelper.getWritableDatabase();
			if(sqlite != null 
					&& sqlite.isOpen() 
					&& !sqlite.isReadOnly()){
				sqlite.beginTransaction();
				try {
					if(params != null && params.size() > 0){
						int i = 0;
						// Each entry of params runs the statement at the same index; for example,
						// two entries run sql[0] and sql[1]. More entries than statements throws,
						// which is caught and returns false with a rollback.
						for(Object[] p : params){
							if(p != null && p.length > 0){
								sqlite.execSQL(sql[i++], p);
							} else {
								sqlite.execSQL(sql[i++]);
							}
						}
					} else {
						for(String s : sql){
							if(s != null){
								sqlite.execSQL(s);
							}
						}
					}
					sqlite.setTransactionSuccessful();
					ret = true;
				} catch (Exception e) {
					ret = false;
				} finally {
					if(sqlite != null){
						sqlite.endTransaction();
						sqlite.close();
					}
				}
			} else {
				ret = false;
			}
		} else {
			// A null or empty statement array counts as success without opening the database.
			ret = true;
		}
		return ret;
	}
	/**
	 * Returns the wt_content value of the last row the query yields, or an empty string when there
	 * are no rows or an error occurs.
	 */
	public String queryData(String sql, Object[] param){
		Cursor cur = null;
		SQLiteDatabase sqlite = sqlitehelper.getReadableDatabase();
		String wtlsc = "";
		if(sqlite != null && sqlite.isOpen() && sql != null){
			sqlite.beginTransaction();
			try {
				if(param != null && param.length > 0){
					// Bind arguments must be an actual String array, because rawQuery takes only
					// strings.
					cur = sqlite.rawQuery(sql, (String[])param);
				} else {
					System.out.println("\ufffd\ufffd\u046f\ufffd\ufffd\u02bc");
					cur = sqlite.rawQuery(sql, null);
					System.out.println("\ufffd\ufffd\u046f\ufffd\ufffd\ufffd\ufffd");
				}
				sqlite.setTransactionSuccessful();
				if(cur.getCount() > 0){
					while (cur.moveToNext()) {
						wtlsc = cur.getString(cur.getColumnIndex("wt_content"));
					}
				} else if(cur.getCount() == 0) {
					wtlsc = "";
				}
			} catch (Exception e) {
				System.out.println("\ufffd\ucce3");
			} finally {
				if(sqlite != null){
					sqlite.endTransaction();
				}
				if(cur != null){
					cur.close();
				}
				sqlite.close();
			}
		}
		return wtlsc;
	}
	/**
	 * Creates the schema the first time the database file is opened.
	 */
	class SqliteHelper extends SQLiteOpenHelper {

		public SqliteHelper(Context context, String dbname, int version) {
			super(context, dbname, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Both tables have the same shape, an autoincrement id plus a wt_content text column,
			// which queryData reads by name.
			String wt_lsc = "Create table IF NOT EXISTS wt_lsc( _id INTEGER PRIMARY KEY AUTOINCREMENT, wt_content TEXT)";
			String wt_lsc_old = "Create table IF NOT EXISTS old_lsc( _id INTEGER PRIMARY KEY AUTOINCREMENT, wt_content TEXT)";
			db.execSQL(wt_lsc);
			db.execSQL(wt_lsc_old);
			System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		}
		
	}
}
