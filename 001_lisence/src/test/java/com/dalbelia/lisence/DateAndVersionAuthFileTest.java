/*
 * Checks the date and version licence checks against bad files and expects one result code per
 * failure, the same from the full check and from verify-only. Licence files are written with the
 * shared XOR coding of an XML document naming OTHER_DEVICE, so they decode but belong to another
 * device. After each set of refusals no init file may appear under AndroidWT or dalbelia.
 */
package com.dalbelia.lisence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalbelia.cipher.Base64;

import java.io.File;

import org.junit.Test;

/** Date and version licence files, each missing, unreadable, or made for another device. */
public class DateAndVersionAuthFileTest extends StorageTest {

	/**
	 * Differs from DEVICE_ID only in its last two digits, so the file parses but names another
	 * device.
	 */
	private static final String OTHER_DEVICE = "860000000000025";

	/**
	 * Never written; serves as an absent licence file in all three tests.
	 */
	private final File missing = new File(STORAGE, "wtdate.lsc");

	private File unreadable() throws Exception {
		// Plain text that does not decode to licence XML.
		return write(new File(STORAGE, "unreadable.lsc"), "no licence here");
	}

	private File encrypted(String name, String xml) throws Exception {
		// New-format files are only XOR-coded, with no Base64 layer, unlike the old date file
		// below.
		return write(new File(STORAGE, name), new Common().getDesPassword(xml, PASSWORD));
	}

	@Test
	public void dateAuthFile() throws Exception {
		DateAuthFileOperate operate = new DateAuthFileOperate();
		String unreadable = unreadable().getPath();
		String other = encrypted("other.lsc", "<Info><Devcode Value=\"" + OTHER_DEVICE + "\"/><Platform Android=\"yes\"/>"
				+ "<Product Type=\"11\" Duedate=\"2099-01-01\" Sum=\"5\"/></Info>").getPath();

		// Date file codes: -10103 missing, -10105 unreadable, -10102 another device.
		assertEquals(-10103, operate.getDateAuth(missing.getPath(), DEVICE_ID, "11", DEVICE_ID));
		assertEquals(-10103, operate.verifyDateAuthFile(missing.getPath(), DEVICE_ID, "11"));
		assertEquals(-10105, operate.getDateAuth(unreadable, DEVICE_ID, "11", DEVICE_ID));
		assertEquals(-10105, operate.verifyDateAuthFile(unreadable, DEVICE_ID, "11"));
		assertEquals(-10102, operate.getDateAuth(other, DEVICE_ID, "11", DEVICE_ID));
		assertEquals(-10102, operate.verifyDateAuthFile(other, DEVICE_ID, "11"));
		// No end date is kept after refused files.
		assertNull(operate.getEndDateString());
		assertFalse(new File(STORAGE, "AndroidWT/wtdateinit.lsc").exists());

		// The boolean check is true for the missing path and false for an existing file, even one
		// for another device.
		assertTrue(DateAuthFileOperate.judgeDateAuthFileBoolean(missing.getPath()));
		assertFalse(DateAuthFileOperate.judgeDateAuthFileBoolean(other));
	}

	@Test
	public void oldDateAuthFile() throws Exception {
		DateAuthFileOperate operate = new DateAuthFileOperate();
		// The old date format is Base64 over the XOR coding of "date;device;type", separated by
		// semicolons.
		String other = write(new File(STORAGE, "old.lsc"), new Base64().encodeStrFromStr(
				new Common().getDesPassword("2099-01-01;" + OTHER_DEVICE + ";11", PASSWORD))).getPath();

		// Old format: -10304 for a missing file, -10302 for another device.
		assertEquals(-10304, operate.getOldDateAuth(missing.getPath(), DEVICE_ID, DEVICE_ID));
		assertEquals(-10302, operate.getOldDateAuth(other, DEVICE_ID, DEVICE_ID));
		assertEquals(-10302, operate.verifyOldDateAuthFile(other, DEVICE_ID));
		assertFalse(new File(STORAGE, "dalbelia/idcarddateinit.lsc").exists());
	}

	@Test
	public void versionAuthFile() throws Exception {
		VersionAuthFileOperate operate = new VersionAuthFileOperate();
		String unreadable = unreadable().getPath();
		String other = encrypted("version.lsc", "<Info><Devcode Value=\"" + OTHER_DEVICE + "\"/><Platform Android=\"yes\"/>"
				+ "<Product Type=\"11\" Version=\"5.5\" Authype=\"1\"/></Info>").getPath();

		// Version file codes: -10204 missing, -10206 unreadable, -10200 another device.
		assertEquals(-10204, operate.getVersionAuthFile(missing.getPath(), DEVICE_ID, "11", "1", DEVICE_ID));
		assertEquals(-10204, operate.verifyVersionAuthFile(missing.getPath(), DEVICE_ID, "11", "1"));
		assertEquals(-10206, operate.getVersionAuthFile(unreadable, DEVICE_ID, "11", "1", DEVICE_ID));
		assertEquals(-10206, operate.verifyVersionAuthFile(unreadable, DEVICE_ID, "11", "1"));
		assertEquals(-10200, operate.getVersionAuthFile(other, DEVICE_ID, "11", "1", DEVICE_ID));
		assertEquals(-10200, operate.verifyVersionAuthFile(other, DEVICE_ID, "11", "1"));
		assertFalse(new File(STORAGE, "AndroidWT/wtversioninit.lsc").exists());
	}
}
