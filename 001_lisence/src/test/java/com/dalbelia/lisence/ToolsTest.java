/*
 * Each test drives one helper directly, with no server and no licence files except those written
 * under STORAGE. Serial numbers are checked position by position, the ciphers by round trip, since
 * the XOR coding is its own inverse, and the licence rules by the code each broken rule returns.
 */
package com.dalbelia.lisence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Parcel;

import com.dalbelia.cipher.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** Serial numbers, the activation code check, the ciphers, the device fingerprint and the licence rules. */
public class ToolsTest extends StorageTest {

	/**
	 * The 12 places of a 25-character serial not fixed by the type letters (10 places) or the
	 * derived letters (7 to 9).
	 */
	private static final int[] RANDOM_PLACES = {2, 3, 4, 12, 13, 14, 17, 18, 19, 22, 23, 24};

	@Test
	public void serialNumbersCarryTheIdLettersAndDifferInTheirRandomParts() throws Exception {
		String first = new Serial().SerialNO("11");
		String second = new Serial().SerialNO("11");
		StringBuilder firstRandom = new StringBuilder();
		StringBuilder secondRandom = new StringBuilder();
		for (String serial : new String[] {first, second}) {
			assertTrue(serial, serial.matches("[A-Z0-9]{25}"));
			// "11120" padded to "1112000000", each digit d as the letter "YXWVUTSRQP".charAt(d)
			assertEquals("XXXWYYYYYY", "" + serial.charAt(0) + serial.charAt(1) + serial.charAt(5) + serial.charAt(6)
					+ serial.charAt(10) + serial.charAt(11) + serial.charAt(15) + serial.charAt(16) + serial.charAt(20) + serial.charAt(21));
			// Places 7 to 9 derive from places 3 to 5: the first three Base64 characters of that
			// substring, with any character that is not a letter or digit, such as + or /,
			// replaced by A and upper-cased.
			assertEquals(new Base64().encodeStrFromStr(serial.substring(3, 6)).substring(0, 3).replaceAll("[^\\d|\\w]", "A").toUpperCase(),
					serial.substring(7, 10));
		}
		for (int place : RANDOM_PLACES) {
			firstRandom.append(first.charAt(place));
			secondRandom.append(second.charAt(place));
		}
		// Only the random places are compared; the fixed ones match by construction.
		assertNotEquals(firstRandom.toString(), secondRandom.toString());
	}

	@Test
	public void wrongActivationCodeIsRefused() {
		// A made-up code for the fixed machine code and serial is refused.
		assertFalse(new CDKey().checkjhm(WRONG_CODE, MCODE, SERIAL));
	}

	@Test
	public void fileAndStringCipher() throws Exception {
		EncryptFile encryptFile = new EncryptFile();
		byte[] original = "licence data 授权数据".getBytes(StandardCharsets.UTF_8);
		File plain = new File(STORAGE, "plain.txt");
		Files.write(plain.toPath(), original);
		File encrypted = new File(STORAGE, "encrypted.txt");
		File decrypted = new File(STORAGE, "decrypted.txt");

		// encryptFiles returns 1 on success; a second pass with the same key restores the original
		// bytes, UTF-8 Chinese included.
		assertEquals(1, encryptFile.encryptFiles("A1B2C3", plain, encrypted.getPath()));
		assertFalse(new String(Files.readAllBytes(encrypted.toPath()), StandardCharsets.UTF_8).contains("licence"));
		assertEquals(1, encryptFile.encryptFiles("A1B2C3", encrypted, decrypted.getPath()));
		assertArrayEquals(original, Files.readAllBytes(decrypted.toPath()));

		// The same round trip on strings: one pass changes the text, a second restores it.
		String once = encryptFile.encryptString("key", "device 860000000000017");
		assertNotEquals("device 860000000000017", once);
		assertEquals("device 860000000000017", encryptFile.encryptString("key", once));

		// getChineseFieldBase64 is plain standard Base64 of the UTF-8 bytes.
		assertEquals(java.util.Base64.getEncoder().encodeToString("身份证".getBytes(StandardCharsets.UTF_8)),
				encryptFile.getChineseFieldBase64("身份证"));
	}

	@Test
	public void deviceFingerprintTravelsInAParcel() {
		DeviceFP device = new DeviceFP();
		device.deviceid = DEVICE_ID;
		device.androidid = "9774d56d682e549c";
		device.simno = "460001234567890";
		Parcel parcel = Parcel.obtain();
		device.writeToParcel(parcel, 0);
		// Rewinds before reading; without it the creator would start after the written data.
		parcel.setDataPosition(0);
		DeviceFP read = (DeviceFP) DeviceFP.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertArrayEquals(new String[] {device.deviceid, device.androidid, device.simno}, new String[] {read.deviceid, read.androidid, read.simno});

		// With storage removed getDeviceT gives an empty string.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("", device.getDeviceT());
	}

	@Test
	public void licenceRules() throws Exception {
		String[] types = {"10", "11"};
		String[] dates = {"2099-01-01", "2000-01-01"};
		String[] sums = {"0", "5"};
		// -10017 when the type is not in the list, or the list is empty.
		assertEquals(-10017, DalbeliaAuthOperateTools.accordTypeDateNumber("12", types, dates, sums));
		assertEquals(-10017, DalbeliaAuthOperateTools.accordTypeDateNumber("11", new String[0], dates, sums));
		// -10018 when the type's date has passed (2000-01-01) or is empty.
		assertEquals(-10018, DalbeliaAuthOperateTools.accordTypeDateNumber("11", types, dates, sums));
		assertEquals(-10018, DalbeliaAuthOperateTools.accordTypeDateNumber("11", types, new String[] {"2099-01-01", ""}, sums));
		// -10019 when the type's count is "0" or empty, even with a date to come.
		assertEquals(-10019, DalbeliaAuthOperateTools.accordTypeDateNumber("10", types, dates, sums));
		assertEquals(-10019, DalbeliaAuthOperateTools.accordTypeDateNumber("10", types, dates, new String[] {"", "5"}));

		LocalDate today = LocalDate.now();
		// Days from today to the given ISO date: +30 ahead, -30 behind; an unparsable string gives
		// -1.
		assertEquals(0, DalbeliaAuthOperateTools.DateDifference(today.toString()));
		assertEquals(30, DalbeliaAuthOperateTools.DateDifference(today.plusDays(30).toString()));
		assertEquals(-30, DalbeliaAuthOperateTools.DateDifference(today.minusDays(30).toString()));
		assertEquals(-1, DalbeliaAuthOperateTools.DateDifference("no date"));

		// decodeStringWithNoKey undoes Base64 and then the XOR coding with the same password as
		// PASSWORD, recovering the date.
		String hidden = new Base64().encodeStrFromStr(new Common().getDesPassword("2099-01-01", PASSWORD));
		assertEquals("2099-01-01", DalbeliaAuthOperateTools.decodeStringWithNoKey(hidden));
	}
}
