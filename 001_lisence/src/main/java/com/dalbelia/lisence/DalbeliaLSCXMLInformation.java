/*
 * Plain holder with no behaviour; the three product arrays are read side by side, index i
 * describing one product.
 */
package com.dalbelia.lisence;

/**
 * 授权文件wt.lsc的内容：设备信息，以及每个产品的类型、到期日期和次数。
 */
public class DalbeliaLSCXMLInformation {
	public String mnoString;
	public String snoString;
	public String anoString;
	public String deviceIdString;
	public String androidIdString;
	public String simnoString;
	public String[] typeStrings = new String[10];
	public String[] duedateStrings = new String[10];
	public String[] sumStrings = new String[10];
}
