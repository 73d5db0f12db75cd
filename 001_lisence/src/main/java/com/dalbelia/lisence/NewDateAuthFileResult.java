/*
 * Holder for parsed licence fields; only devcode starts non-null, as "".
 */
package com.dalbelia.lisence;

public class NewDateAuthFileResult {
	public String devcode;
	public String androidPlatform;
	public String[] type;
	public String[] duedate;
	public String[] sum;
	public NewDateAuthFileResult(){
		devcode="";
	}
}
