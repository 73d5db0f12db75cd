/*
 * Static helpers for license checks. One helper reads a hex string into bytes and hands them, with
 * a key, to EncryptFile.encryptString. Another Base64-decodes a string and passes it through
 * Common.getDesPassword with a fixed version string. DateDifference counts whole days from today
 * to a given date, and accordTypeDateNumber uses it to judge the entry for a product type,
 * returning 0 or a negative status code. The methods keep no state and can be called in any order.
 */
package com.dalbelia.lisence;

import android.annotation.SuppressLint;

import com.dalbelia.cipher.Base64;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DalbeliaAuthOperateTools {
	/**
	 * Reads the input as hex digit pairs, high digit first. A trailing odd digit is dropped, and
	 * any non-hex character makes Integer.parseInt throw NumberFormatException.
	 */
	public static String decodeBase64StringWithSecretKey(String keyString,
			String string) {
		EncryptFile encryptFile = new EncryptFile();
		Integer decode_int = 0;
		String resultString = "";
		byte decode_byte1 = 0;
		byte decode_byte2 = 0;
		byte decode_byte = (byte) 0xf0;
		String temp = "";
		// One byte for each pair of digits.
		byte[] bytes = new byte[string.length() / 2];
		int index = 0;
		for (int i = 0; i < string.length(); i++) {
			if (i % 2 == 1) {
				decode_byte = (byte) 0xf0;
				temp = new StringBuilder(String.valueOf(string.charAt(i)))
						.toString();
				decode_int = Integer.parseInt(temp, 16);
				decode_byte2 = decode_int.byteValue();
				// Traced for "4a": the even digit left 0x40 in decode_byte1, masking with 0xf0
				// keeps 0x40, and adding the low digit 0x0a gives 0x4a.
				decode_byte = (byte) (decode_byte1 & decode_byte);
				decode_byte += decode_byte2;
				bytes[index] = decode_byte;
				index++;
			} else {
				temp = new StringBuilder(String.valueOf(string.charAt(i)))
						.toString();
				decode_int = Integer.parseInt(temp, 16);
				decode_byte1 = decode_int.byteValue();
				// The shift puts the even-position digit in the high nibble before its partner
				// arrives on the next pass.
				decode_byte1 = (byte) (decode_byte1 << 4);
			}
		}
		// Built with the platform default charset, so bytes above 0x7f may not map back one to
		// one.
		resultString = new String(bytes);
		return encryptFile.encryptString(keyString, resultString);
	}

	public static String decodeStringWithNoKey(String string) throws Exception {
		Common common = new Common();
		Base64 base64 = new Base64();
		String SysCertVersion = "wtversion5_5";
		String decodeString = "";
		try {
			decodeString = base64.decodeStrFromStr(string);
		} catch (IOException e) {
			// A decode failure still falls through to getDesPassword with an empty string; the
			// exception is only printed.
			decodeString = "";
			e.printStackTrace();
		}
		decodeString = common.getDesPassword(decodeString, SysCertVersion);
		return decodeString;
	}

	@SuppressLint("SimpleDateFormat")
	public static int DateDifference(String appointDate) {
		Date appointdate = null;
		Date nowdate = null;
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String month_string = null;
		String day_string = null;
		if (month < 10) {
			month_string = "0" + month;
		} else {
			month_string = month + "";
		}
		if (day < 10) {
			day_string = "0" + day;
		} else {
			day_string = day + "";
		}
		// Today is rebuilt as a four-digit year with zero-padded month and day, then parsed with
		// the same format as appointDate. Both times then fall at midnight, so their difference is
		// whole days.
		String now_time_string = year + "-" + month_string + "-" + day_string;
		SimpleDateFormat dFormat = new SimpleDateFormat("yy-MM-dd");
		try {
			appointdate = dFormat.parse(appointDate);
			nowdate = dFormat.parse(now_time_string);
		} catch (ParseException e) {
			return -1;
		}
		long l = appointdate.getTime() - nowdate.getTime();
		// Dividing by the milliseconds in a day truncates toward zero.
		int re = (int) (l / (24 * 60 * 60 * 1000));
		return re;
	}

	/**
	 * Finds the last non-empty entry of typesStrings equal to projectTypeString, then checks the
	 * due date and count at that index. It returns -10017 when nothing matches, -10018 when the
	 * due date is missing or past, -10019 when the count is missing or not positive, and 0
	 * otherwise. duedateStrings and sumStrings must reach that index.
	 */
	public static int accordTypeDateNumber(String projectTypeString,String[] typesStrings, String[] duedateStrings,String[] sumStrings) {
		if(typesStrings.length>0){
			// 11111 marks no match; the loop does not stop early, so a later duplicate type
			// overrides an earlier one.
			int index=11111;
			for(int i=0;i<typesStrings.length;i++){
				if(typesStrings[i]!=null&&!typesStrings[i].equals("")&&!typesStrings[i].equals("null")){
					if(typesStrings[i].equals(projectTypeString)){
						index=i;
					}
				}
			}
			if(index==11111){
				return -10017;
			}else{
				if(duedateStrings[index]!=null&&!duedateStrings[index].equals("null")&&!duedateStrings[index].equals("")){
					int day=DateDifference(duedateStrings[index]);
					// Zero means the due date is today, which still passes. The -1 that
					// DateDifference gives for an unparseable date lands in the expired branch.
					if(day>=0){
						if(sumStrings[index]!=null&&!sumStrings[index].equals("null")&&!sumStrings[index].equals("")){
							// A non-numeric count throws NumberFormatException out of this method.
							int sum=Integer.parseInt(sumStrings[index]);
							if(sum<=0){
								return -10019;
							}else{
								return 0;
							}
						}else{
							return -10019;
						}
					}else{
						return -10018;
					}
				}else{
					return -10018;
				}
			}
		}else{
			return -10017;
		}
	}
}
