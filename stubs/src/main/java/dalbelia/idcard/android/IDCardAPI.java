/*
 * Stand-in for the ID card recognition engine that the host app brings: only its version report,
 * which VersionAuthFileOperate reads past its first 11 characters.
 */
package dalbelia.idcard.android;

public class IDCardAPI {

    public String GetVersionInfo() {
        return "Version is 5.5.0.0";
    }
}
