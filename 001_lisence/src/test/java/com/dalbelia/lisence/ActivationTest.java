/*
 * Drives getDalbeliaAuth for product type 11 through its refusal paths and checks each result
 * code: -10012 where the tests expect an auth file to be needed, -10015 for an auth file with a
 * wrong code, -10007 and -10006 for a refusing or absent licence server. Most tests also check
 * that no wt.lsc store is left after a refusal. Auth files are built here in three formats, with
 * type, due date and count hidden by the XOR-then-hex coding that hex() reproduces.
 */
package com.dalbelia.lisence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.dalbelia.cipher.Base64;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;

import licenceserver.LicenceServerStandIn;

import org.junit.Test;

/** getDalbeliaAuth: activation online and from auth files, and the check of an earlier activation. */
public class ActivationTest extends StorageTest {

	/** One instance for all calls of a test, as an app keeps it. */
	private final ProcedureAuthOperate operate = new ProcedureAuthOperate();

	private int auth(String sn, String authfile) {
		// Uses the same Android id and SIM number as twoProducts, so a stored entry differs from
		// this call only in its code.
		return operate.getDalbeliaAuth("11", sn, authfile, MCODE, DEVICE_ID, "9774d56d682e549c", "460001234567890");
	}

	/** What DalbeliaAuthOperateTools.decodeBase64StringWithSecretKey decodes with the device id's last character. */
	private static String hex(String plain) {
		// The key is a single character: for DEVICE_ID it is "7".
		String key = DEVICE_ID.substring(DEVICE_ID.length() - 1);
		StringBuilder hex = new StringBuilder();
		// Each UTF-8 byte of the coded text becomes two lower-case hex digits, e.g. a byte 0x06
		// gives "06".
		for (byte b : new EncryptFile().encryptString(key, plain).getBytes(StandardCharsets.UTF_8)) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** The three auth file formats, each holding a wrong code: _zj.txt, <deviceId>.txt and authfile.db. */
	private static File[] authFiles(File folder) throws Exception {
		// The _zj.txt form holds only serial and code, separated by '*'.
		File zj = write(new File(folder, DEVICE_ID + "_zj.txt"), SERIAL + "*" + WRONG_CODE);
		// The <deviceId>.txt form has a first field (here "x"), then serial, code, and the
		// hex-hidden type, due date and count.
		File txt = write(new File(folder, DEVICE_ID + ".txt"),
				"x*" + SERIAL + "*" + WRONG_CODE + "*" + hex("11") + "*" + hex("2099-01-01") + "*" + hex("5"));
		File db = new File(folder, "authfile.db");
		// The database form keeps one row per device id in AuthFileTable;
		// authDatabaseIsReadForOneDevice reads this row back.
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(db, null);
		database.execSQL("create table AuthFileTable (devid text, serialnumber text, cdkey text, type text, duedate text, sum text)");
		database.execSQL("insert into AuthFileTable values (?, ?, ?, ?, ?, ?)",
				new Object[] {DEVICE_ID, SERIAL, WRONG_CODE, hex("11"), hex("2099-01-01"), hex("5")});
		database.close();
		return new File[] {zj, txt, db};
	}

	@Test
	public void withNothingOnStorageAnAuthFileIsNeeded() {
		// Null and empty serial numbers take the same path.
		assertEquals(-10012, auth(null, null));
		assertEquals(-10012, auth("", null));
	}

	@Test
	public void serialNumberRefusedByTheLicenceServerOrNoServer() throws Exception {
		// Port 0 lets the system pick a free port; the property below points CallWebService at it.
		HttpServer server = LicenceServerStandIn.start(0);
		System.setProperty(CallWebService.URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/cxfServer_A/CardAuth?");
		try {
			assertEquals(-10007, auth(SERIAL, null));
			server.stop(0);
			assertEquals(-10006, auth(SERIAL, null));
		} finally {
			// Runs even when an assertion fails, so later tests are not left pointing at a dead
			// port.
			server.stop(0);
			System.clearProperty(CallWebService.URL_PROPERTY);
		}
		assertFalse(wtLsc().exists());
	}

	@Test
	public void givenAuthFilesWithAWrongCodeAreRefused() throws Exception {
		File folder = new File(STORAGE, "given");
		for (File file : authFiles(folder)) {
			// The file name is the assertion message, showing which of the three formats failed.
			assertEquals(file.getName(), -10015, auth(null, file.getPath()));
		}
		// A given path whose file does not exist gives -10012, as with no file at all.
		assertEquals(-10012, auth(null, new File(STORAGE, "none/" + DEVICE_ID + "_zj.txt").getPath()));
		assertFalse(wtLsc().exists());
	}

	@Test
	public void authFilesFoundOnStorageAreChecked() throws Exception {
		// All three files exist at first; deleting each after its check means later calls see only
		// the remaining formats, and each still gives -10015.
		for (File file : authFiles(STORAGE)) {
			assertEquals(file.getName(), -10015, auth(null, null));
			assertTrue(file.delete());
		}
		assertFalse(wtLsc().exists());
	}

	@Test
	public void earlierActivationWithAWrongCodeFallsBackToActivation() throws Exception {
		// The earlier-activation file name depends on the project type.
		assertTrue(operate.getOriginalAuthFilePathByProjectType("10").endsWith("/dalbelia/plateid.lsc"));
		assertTrue(operate.getOriginalAuthFilePathByProjectType("12").endsWith("/dalbelia/namecard.lsc"));
		// That file is Base64 over the XOR-coded record "x,serial,code", read back as three
		// comma-separated fields.
		File original = write(new File(operate.getOriginalAuthFilePathByProjectType("11")),
				new Base64().encodeStrFromStr(new Common().getDesPassword("x," + SERIAL + "," + WRONG_CODE, PASSWORD)));
		assertArrayEquals(new String[] {"x", SERIAL, WRONG_CODE}, operate.readOriginalAuthFileContent(original.getPath()));
		// A wrong code there is not accepted, and with nothing else found the result is -10012.
		assertEquals(-10012, auth(null, null));

		assertTrue(original.delete());
		// The same holds for a wt.lsc store holding the wrong code.
		assertTrue(DalbeliaLSCOperateTools.CreateAuthFile(twoProducts(WRONG_CODE)));
		assertEquals(-10012, auth(null, null));
	}

	@Test
	public void authDatabaseIsReadForOneDevice() throws Exception {
		File db = authFiles(STORAGE)[2];
		// The hex-hidden columns come back decoded; another device id or a missing database gives
		// null.
		assertArrayEquals(new String[] {SERIAL, WRONG_CODE, "11", "2099-01-01", "5"},
				AuthFileReadDB.getInformationStringsByDB(db.getPath(), DEVICE_ID));
		assertNull(AuthFileReadDB.getInformationStringsByDB(db.getPath(), "860000000000025"));
		assertNull(AuthFileReadDB.getInformationStringsByDB(new File(STORAGE, "none.db").getPath(), DEVICE_ID));
	}
}
