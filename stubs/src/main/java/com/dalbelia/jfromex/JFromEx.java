/*
 * Stand-in for the recognition engine that the host app brings: only its version report,
 * which VersionAuthFileOperate reads past its first 9 characters.
 */
package com.dalbelia.jfromex;

public class JFromEx {

    public static String jGetVersionInfo() {
        return "Version: 1.0.0.0";
    }
}
