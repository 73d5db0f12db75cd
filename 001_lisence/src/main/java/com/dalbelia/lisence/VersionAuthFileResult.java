/*
 * Plain holder for the values that VersionAuthFileOperate reads from the license XML.
 */
package com.dalbelia.lisence;

public class VersionAuthFileResult {
	public String devcode;
	public String[] productTypes;
	public String[] productVersions;
	public String[] IDTypes;
	public String androidPlatform;
	public VersionAuthFileResult(){
		devcode="";
	}
}
