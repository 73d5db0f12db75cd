package com.dalbelia.lisence.example;

import com.dalbelia.lisence.ProcedureAuthOperate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An app's check of its device, with Robolectric as the Android host; not part of the test suite
 * (README.md runs it). The serial number and the auth file come from -Dsn and -Dauthfile.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthExample {

	@Test
	public void checkThisDevice() {
		// An unset -Dsn or -Dauthfile passes null, taken as no serial or no auth file.
		int code = new ProcedureAuthOperate().getDalbeliaAuth("11", System.getProperty("sn"), System.getProperty("authfile"),
				"MACHINECODE0123456789ABCDEF", "860000000000017", "9774d56d682e549c", "460001234567890");
		// Prints the result only; nothing is asserted.
		System.out.println("getDalbeliaAuth: " + code);
	}
}
