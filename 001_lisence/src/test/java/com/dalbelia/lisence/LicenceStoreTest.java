package com.dalbelia.lisence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * Round-trips the wt.lsc store: writes an entry, checks the file does not hold the serial in plain
 * text, reads every field back and counts down one product's uses.
 */
public class LicenceStoreTest extends StorageTest {

	@Test
	public void wtLscIsWrittenEncryptedReadBackAndCountedDown() throws Exception {
		// StorageTest empties storage first, so there is no store yet and the read gives null.
		assertNull(DalbeliaLSCOperateTools.ReadAuthFile());

		DalbeliaLSCXMLInformation info = twoProducts(WRONG_CODE);
		assertTrue(DalbeliaLSCOperateTools.CreateAuthFile(info));
		assertFalse(new String(Files.readAllBytes(wtLsc().toPath())).contains(SERIAL));

		DalbeliaLSCXMLInformation read = DalbeliaLSCOperateTools.ReadAuthFile();
		assertArrayEquals(new String[] {info.mnoString, info.snoString, info.anoString, info.deviceIdString, info.androidIdString, info.simnoString},
				new String[] {read.mnoString, read.snoString, read.anoString, read.deviceIdString, read.androidIdString, read.simnoString});
		// Only the first two slots are compared, as the read arrays may be longer.
		assertArrayEquals(info.typeStrings, Arrays.copyOf(read.typeStrings, 2));
		assertArrayEquals(info.duedateStrings, Arrays.copyOf(read.duedateStrings, 2));
		assertArrayEquals(info.sumStrings, Arrays.copyOf(read.sumStrings, 2));

		// Product 10 starts at a count of 1: one countdown makes it "0" and leaves product 11 at
		// "5"; a second countdown at 0 is refused.
		assertTrue(DalbeliaLSCOperateTools.ModifyNumberInAuthFileByProjectType("10"));
		read = DalbeliaLSCOperateTools.ReadAuthFile();
		assertArrayEquals(new String[] {"0", "5"}, Arrays.copyOf(read.sumStrings, 2));
		assertFalse(DalbeliaLSCOperateTools.ModifyNumberInAuthFileByProjectType("10"));
	}
}
