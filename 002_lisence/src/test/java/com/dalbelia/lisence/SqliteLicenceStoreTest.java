/*
 * Checks that a deleted wt.lsc comes back on read with every field intact, and that a second
 * CreateAuthFile replaces the database copy, since a stale copy would restore a count of 5 instead
 * of 4.
 */
package com.dalbelia.lisence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Part 002: wt.lsc is also kept in wt.db, and restored from it. The activation code is a made-up wrong one. */
@RunWith(RobolectricTestRunner.class)
public class SqliteLicenceStoreTest {

	@Test
	public void deletedWtLscIsRestoredFromTheDatabase() {
		// The application context goes in before the first read or write of the store.
		DalbeliaLSCOperateTools.setContext(RuntimeEnvironment.getApplication());
		// Uses DalbeliaLSCOperateTools.PATH as it stands; this class does not pin a storage folder
		// as StorageTest does.
		File lsc = new File(DalbeliaLSCOperateTools.PATH, "AndroidWT/wt.lsc");
		assertNull(DalbeliaLSCOperateTools.ReadAuthFile());

		DalbeliaLSCXMLInformation info = new DalbeliaLSCXMLInformation();
		info.mnoString = "MACHINECODE0123456789ABCDEF";
		info.snoString = "XXABCXW12YY345YYQ7RYY8Z9Y";
		info.anoString = "WRONGACTIVATIONCODE000000";
		info.deviceIdString = "860000000000017";
		info.androidIdString = "9774d56d682e549c";
		info.simnoString = "460001234567890";
		info.typeStrings = new String[] {"10", "11"};
		info.duedateStrings = new String[] {"2099-01-01", "2099-06-30"};
		info.sumStrings = new String[] {"1", "5"};
		assertTrue(DalbeliaLSCOperateTools.CreateAuthFile(info));
		// After this only the database copy holds the entry.
		assertTrue(lsc.delete());

		DalbeliaLSCXMLInformation read = DalbeliaLSCOperateTools.ReadAuthFile();
		// Reading writes wt.lsc back to disk as well as returning the entry.
		assertTrue(lsc.exists());
		assertArrayEquals(new String[] {info.mnoString, info.snoString, info.anoString, info.deviceIdString, info.androidIdString, info.simnoString},
				new String[] {read.mnoString, read.snoString, read.anoString, read.deviceIdString, read.androidIdString, read.simnoString});
		assertArrayEquals(info.typeStrings, Arrays.copyOf(read.typeStrings, 2));
		assertArrayEquals(info.duedateStrings, Arrays.copyOf(read.duedateStrings, 2));
		assertArrayEquals(info.sumStrings, Arrays.copyOf(read.sumStrings, 2));

		// Only product 11's count changes, 5 to 4; reading after deletion must give 4, so the copy
		// from the first write must have been replaced.
		info.sumStrings = new String[] {"1", "4"};
		assertTrue(DalbeliaLSCOperateTools.CreateAuthFile(info));
		assertTrue(lsc.delete());
		assertEquals("4", DalbeliaLSCOperateTools.ReadAuthFile().sumStrings[1]);
	}
}
