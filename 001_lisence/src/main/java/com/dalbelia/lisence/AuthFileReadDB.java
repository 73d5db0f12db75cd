/*
 * Looks up one device's authorization record in a SQLite database file and returns its five fields
 * as strings. getInformationStringsByDB opens the file only if it already exists and queries
 * AuthFileTable by devid. It reads the first matching row, blanks empty values and decodes three
 * of the fields, then closes the database and cursor through DBaseClose before returning.
 */
package com.dalbelia.lisence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 *从数据库读取授权信息
 */
public class AuthFileReadDB {
	
	/**
	 * 得到授权文件信息
	 */
	public static String[] getInformationStringsByDB(String strDBPath,String devIDString){
		
		
		// Checking existence first means openOrCreateDatabase below never creates a new empty
		// database; a missing path returns null.
		File file = new File(strDBPath);
		if (file.exists()) {
			
			//distArray中存放5组数据，依次为：serialnumber，cdkey，type,duedate,sum
			String[] distArray = new String[5];
			SQLiteDatabase artdatabase = SQLiteDatabase.openOrCreateDatabase(file, null);
			
			String selectsearchsql = "select * from AuthFileTable where devid = ?;";
					
			// devIDString is bound as a query argument, not concatenated into the SQL, and only
			// the first row of the result is used.
			Cursor cursor = artdatabase.rawQuery(selectsearchsql, new String[] { devIDString });
			
			String serialnumberString = "";
			String cdkeyString = "";
			String typeString = "";
			String duedateString = "";
			String sumString = "";
			
			// When the device has no row, both resources are closed and null is returned, the same
			// as for a missing file.
			if (!cursor.moveToFirst()) {
				
				DBaseClose(artdatabase, cursor);
				return null;
			}
			else {
				
				int indexnum = cursor.getColumnIndex("serialnumber");
				serialnumberString = cursor.getString(indexnum);
				
				indexnum = cursor.getColumnIndex("cdkey");
				cdkeyString = cursor.getString(indexnum);
				
				indexnum = cursor.getColumnIndex("type");
				typeString = cursor.getString(indexnum);
				
				indexnum = cursor.getColumnIndex("duedate");
				duedateString = cursor.getString(indexnum);
				
				indexnum = cursor.getColumnIndex("sum");
				sumString = cursor.getString(indexnum);
				
				// A SQL NULL, an empty string and the literal text "null" all become "" in the
				// output array.
				if (serialnumberString == null || serialnumberString.equals("") || serialnumberString.equals("null")) {
					distArray[0] = "";
				}
				else {
					distArray[0] = serialnumberString;
				}
				
				if (cdkeyString == null || cdkeyString.equals("") || cdkeyString.equals("null")) {
					distArray[1] = "";
				}
				else {
					distArray[1] = cdkeyString;
				}
				
				if (typeString == null || typeString.equals("") || typeString.equals("null")) {
					distArray[2] = "";
				}
				else {
					// type, duedate and sum go through decodeBase64StringWithSecretKey with the
					// device id's last character as the key, e.g. devIDString "AB12" passes "2",
					// so devIDString must be non-empty here.
					char devIDLast = devIDString.charAt(devIDString.length()-1);

					distArray[2] = DalbeliaAuthOperateTools.decodeBase64StringWithSecretKey(devIDLast+"", typeString);
				}
				
				if (duedateString == null || duedateString.equals("") || duedateString.equals("null")) {
					distArray[3] = "";
				}
				else {
					char devIDLast = devIDString.charAt(devIDString.length()-1);

					distArray[3] = DalbeliaAuthOperateTools.decodeBase64StringWithSecretKey(devIDLast+"", duedateString);
				}
				
				if (sumString == null || sumString.equals("") || sumString.equals("null")) {
					distArray[4] = "";
				}
				else {
					char devIDLast = devIDString.charAt(devIDString.length()-1);

					distArray[4] = DalbeliaAuthOperateTools.decodeBase64StringWithSecretKey(devIDLast+"", sumString);
				}
				
				DBaseClose(artdatabase, cursor);
				return distArray;
			}
		}
		else {
			return null;
		}
	}
	
	/**
	 * 数据库的关闭
	 */
	public static void DBaseClose(SQLiteDatabase db,Cursor cur){
		// Either argument may be null; each non-null one is closed.
		if(null != db){
			db.close(); 
		}
		if(null != cur){
			cur.close();
		}
	}
}
