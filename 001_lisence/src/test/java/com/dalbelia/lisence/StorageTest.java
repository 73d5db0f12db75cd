package com.dalbelia.lisence;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Tests on external storage. DalbeliaLSCOperateTools.PATH is read once per class loader, so every
 * test pins the same storage folder, emptied before each test. Every check here is refused: the
 * activation codes are wrong ones, made up, never computed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StorageTest {

	/**
	 * Relative to the working directory, so runs from another folder use another store.
	 */
	static final File STORAGE = new File("target/storage").getAbsoluteFile();
	static final String MCODE = "MACHINECODE0123456789ABCDEF";
	static final String SERIAL = "XXABCXW12YY345YYQ7RYY8Z9Y";
	static final String WRONG_CODE = "WRONGACTIVATIONCODE000000";
	static final String DEVICE_ID = "860000000000017";
	static final String PASSWORD = "wtversion5_5";

	@Before
	public void pinStorage() throws IOException {
		// Emptied, not just made, so a wt.lsc left by an earlier test cannot change results.
		delete(STORAGE);
		STORAGE.mkdirs();
		// Environment.getExternalStorageDirectory returns this folder from here on.
		ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
	}

	/**
	 * Depth first, as a folder is deleted only once empty; failed deletions are ignored.
	 */
	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	static File write(File file, String content) throws IOException {
		// Makes parent folders so nested paths such as AndroidWT/ can be written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** A licence store entry for products 10 and 11, each with a date to come and a count left. */
	static DalbeliaLSCXMLInformation twoProducts(String code) {
		DalbeliaLSCXMLInformation info = new DalbeliaLSCXMLInformation();
		info.mnoString = MCODE;
		info.snoString = SERIAL;
		info.anoString = code;
		info.deviceIdString = DEVICE_ID;
		info.androidIdString = "9774d56d682e549c";
		info.simnoString = "460001234567890";
		// Arrays of two replace the default ten-slot ones.
		info.typeStrings = new String[] {"10", "11"};
		info.duedateStrings = new String[] {"2099-01-01", "2099-06-30"};
		info.sumStrings = new String[] {"1", "5"};
		return info;
	}

	static File wtLsc() {
		return new File(STORAGE, "AndroidWT/wt.lsc");
	}
}
