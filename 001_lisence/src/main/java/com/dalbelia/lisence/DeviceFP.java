/*
 * Holds three device identifier strings that can be written to and read from an Android Parcel,
 * and reads an SD card's CID from sysfs. getDeviceT picks the block device whose type file reads
 * "sd" and returns the first line of its cid file.
 */
package com.dalbelia.lisence;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class DeviceFP implements Parcelable {

	public String deviceid;
	public String androidid;
	public String simno;
	
	public DeviceFP(){
		
	}
	
	/**
	 * Fields are read in the same order writeToParcel writes them (deviceid, androidid, simno);
	 * changing one order without the other mixes the values up.
	 */
	private DeviceFP(Parcel in) {
		
		deviceid = in.readString();
		androidid = in.readString();
		simno = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(deviceid);
		dest.writeString(androidid);
		dest.writeString(simno);

	}
	
	public static final Parcelable.Creator CREATOR =  new Parcelable.Creator() {  
	
        public DeviceFP createFromParcel(Parcel in) {  
            return new DeviceFP(in);  
        }  
  
        public DeviceFP[] newArray(int size) {  
            return new DeviceFP[size];  
        }  
  
    };  
	

	
	public String getDeviceT( ){
		String devicePath = null;
		String cid = "";
		// Nothing is read unless external storage is mounted; otherwise an empty string is
		// returned.
		boolean bavail = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(bavail){
			// The three type files are checked in order and the last one reading "sd" wins;
			// because they share one try block, a missing earlier file skips the later checks.
			try {
				BufferedReader br_mmcblk0_type = new BufferedReader(new FileReader("/sys/block/mmcblk0/device/type"));
				if(br_mmcblk0_type.readLine().toLowerCase().contentEquals("sd")){
					devicePath = "/sys/block/mmcblk0/device/";
				}
				
				BufferedReader br_mmcblk1_type = new BufferedReader(new FileReader("/sys/block/mmcblk1/device/type"));
				if(br_mmcblk1_type.readLine().toLowerCase().contentEquals("sd")){
					devicePath = "/sys/block/mmcblk1/device/";
				}
				
				BufferedReader br_mmcblk2_type = new BufferedReader(new FileReader("/sys/block/mmcblk2/device/type"));
				if(br_mmcblk2_type.readLine().toLowerCase().contentEquals("sd")){
					devicePath = "/sys/block/mmcblk2/device/";
				}
			} catch (FileNotFoundException e1) {
				
			} catch (IOException e1) {
				
			}
			try {
				// If no device matched, devicePath is null and the path becomes "nullcid", so the
				// open fails and cid stays empty.
				BufferedReader br_mmcblk = new BufferedReader(new FileReader(devicePath+"cid"));
				String cicd = br_mmcblk.readLine();
				cid = cicd;
			} catch (FileNotFoundException e) {
				
			} catch (IOException e) {
				
			}
		}
		return cid;
	}
	
}
