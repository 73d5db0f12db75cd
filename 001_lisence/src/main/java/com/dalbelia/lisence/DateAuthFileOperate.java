/*
 * Checks device authorization files in two formats and, on success, writes a marker file holding
 * the device id passed through common.getDesPassword. The older format is one line passed through
 * common.getSrcPassword and split on ';'; the newer one is XML, read by getDateAuthFileStrings
 * into a NewDateAuthFileResult. The get methods check and write the marker, the verify methods
 * only check, and each returns an integer status with 0 for success. endDateStringFromDateAuthFile
 * is filled in by the checks, so getEndDateString is meaningful only after one has run.
 */
package com.dalbelia.lisence;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DateAuthFileOperate {

	/**
	 * Due date from the last check; it stays null until a check sets it, and verifyOldDateAuthFile
	 * sets it only in the near-expiry case.
	 */
	private String endDateStringFromDateAuthFile;
	
	public String getEndDateString(){
		
		return endDateStringFromDateAuthFile;
	}

	/**
	 * 设备信息写到license并验证 
	 * 0授权成功；-10300日期过期；-10301无android授权；-10302时间设备码错误；-10303写文件异常；-10304文件不存在；-111111没有这种情况
	 */
	public int getOldDateAuth(String datefile, String endDate, String device_id){
		
		String[] result = null;
		int ReturnAuthority = -111111;
		
		File date_file = new File(datefile);
		if (date_file.exists()) {
			int day = -10000; 
			//得到授权文件的信息
			result = readOldDateAuthFile(datefile);
			// Field 1 of the decoded line must equal endDate exactly; otherwise the result is
			// -10302 and no date is recorded.
			if (result[1] != null && result[1].equals(endDate)) {
				
				endDateStringFromDateAuthFile = result[0];
				//计算结束时间与当前时间的时间差，单位是天
				day = DalbeliaAuthOperateTools.DateDifference(result[0]);
				// From day -90 upward, with result[2] equal to "11", the marker is rewritten, and
				// the checks below then replace the code: day 10 gives 0, day -30 writes the file
				// but returns -10090, and day -120 returns -10300 without writing.
				if (day >= -90) {
					if (result[2] != null && !result[2].equals("") && result[2].equals("11")) {
						Common common = new Common();
						String sdpath = common.getSDPath() + "/dalbelia";

						// Any existing marker is deleted and the folder created if needed, so the
						// write starts from a new empty file.
						File file = new File(sdpath + "/idcarddateinit.lsc");
						if (file.exists()) {
							file.delete();
						}
						File pathfile = new File(sdpath);
						if (!pathfile.exists()) {
							pathfile.mkdirs();
						}

						try {
							file.createNewFile();

							StringBuffer sBuffer = new StringBuffer();

							String SysCertVersion = "wtversion5_5";
							String encryption_deviceId = common.getDesPassword(device_id, SysCertVersion);
							
							FileOutputStream fos = new FileOutputStream(file);
							sBuffer.append(encryption_deviceId);
							fos.write(sBuffer.toString().getBytes());
							fos.close();
							ReturnAuthority = 0;
						} catch (Exception e) {
							// On any failure while writing, the partial marker is removed and the
							// status set to -10303.
							file.delete();
							ReturnAuthority = -10303;
						}
					}
					else {
						//-10301无android授权
						ReturnAuthority = -10301;
					}
				}
				if (day < -90) {
					//-10300日期过期
					ReturnAuthority = -10300;
				}
				if (day >= -90 && day < 0) {
					//-10090授权将在90天内过期
					ReturnAuthority = -10090;
				}
			}
			else {
				//-10302时间设备码错误
				ReturnAuthority = -10302;
			}
		}else {
			//-10304文件不存在
			ReturnAuthority = -10304;
		}
		
		return ReturnAuthority;
	}
	/**
	 * 读取旧版授权文件的内容
	 */
	private String[] readOldDateAuthFile(String datefile){
		
		Common common = new Common();
		String SysCertVersion = "wtversion5_5";
		
		File file = new File(datefile);
		String result_code = null;
		if (file.exists()) {
			BufferedReader bufferedReader;
			try {
				// 读取数据文件
				bufferedReader = new BufferedReader(new FileReader(file));
				// Only the first line of the file is used.
				result_code = bufferedReader.readLine();
				bufferedReader.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		String value = "";
		try {
			value = common.getSrcPassword(result_code,SysCertVersion);
			
		} catch (Exception e) {
			
			e.printStackTrace();
			return null;
		}
		// Callers read fields 0 to 2 of the split text as due date, device code and the "11"
		// Android flag.
		String[] result_Authorization_string = value.split(";");
    	
    	return result_Authorization_string;
	}
	
	/**
	 * 验证旧版授权文件
	 */
	public  int verifyOldDateAuthFile(String datefile, String device_id){
		int ReturnAuthority = 0;
		
		String[] result = readOldDateAuthFile(datefile);
		
		if (result[1] != null && result[1].equals(device_id)) {
			//文件中的设备码存在并正确
			int day = DalbeliaAuthOperateTools.DateDifference(result[0]);
			
				// Only the value "11" counts as an Android authorization; with it, day 0 or more
				// gives 0, -90 to -1 gives -10090 and records the due date, and anything lower
				// gives -10300.
				if (result[2] != null && !result[2].equals("") && result[2].equals("11")) {
					//android授权存在并正确
					if (day >= 0) {
						ReturnAuthority = 0;
					}else if (day >= -90 && day < 0) {
						//授权将在90天内过期
						ReturnAuthority = -10090;
						endDateStringFromDateAuthFile = result[0];
					}
					else {
						//授权过期
						ReturnAuthority = -10300;
					}	
				}else {
					//android无授权
					ReturnAuthority = -10301;
				}
		}
		else {
			//设备码错误
			ReturnAuthority = -10302;
		}
		return ReturnAuthority;
	}
	
	
	/**
	 * 设备信息写到license并验证 ：读授权文件  只在授权时获取deviceId
	 */
	public int getDateAuth(String datefile, String deviceId, String authority, String device_id){
		
		int ReturnAuthority = -111111;
		
		File file = new File(datefile);

		NewDateAuthFileResult nDateResult = null; 
		if (file.exists()) {
			
			try {
				//读授权文件
				nDateResult = getDateAuthFileStrings(datefile);
			} catch (DOMException e) {
				//解析文件出现错误
				ReturnAuthority = -10105;
			} catch (Exception e) {
				//解析文件出现错误
				ReturnAuthority = -10105;
			}
			// A parse failure leaves nDateResult null and returns -10105.
			if (nDateResult == null) {
				return ReturnAuthority;
			}
			// The XML device code must equal deviceId; device_id is used only as the marker
			// content.
			if (nDateResult.devcode.equals(deviceId)) {
				//设备码正确
				//确定有没有这种授权方式（Android一般）
				Boolean typeBoolean = false;
				int index = 0;
				// Entries that are null or a single space are skipped, and with no break the last
				// Product whose Type equals authority wins, e.g. types ["1","2","1"] with
				// authority "1" give index 2.
				for (int i = 0; i < nDateResult.type.length; i++) {
					if (nDateResult.type[i] != null && !nDateResult.type[i].equals(" ")) {
						if (nDateResult.type[i].equals(authority)) {
							//有这种授权方式的类型
							typeBoolean = true;
							index = i;
						}
					}
				}
				
				int day = 0;
				// A matching type still needs the Platform element's Android attribute to be
				// exactly "yes", otherwise -10106; a file without a Platform element does not
				// qualify.
				if (typeBoolean) {
					//有这种授权方式的类型
					if (nDateResult.androidPlatform != null && !nDateResult.androidPlatform.equals("") && !nDateResult.androidPlatform.equals("null")
							&& nDateResult.androidPlatform.equals("yes")) {
						//android有授权
						endDateStringFromDateAuthFile = nDateResult.duedate[index];
						day = DalbeliaAuthOperateTools.DateDifference(nDateResult.duedate[index]);
						// From day -90 on the marker under external storage is rewritten, and the
						// two checks below replace the code: day 10 gives 0, day -30 writes the
						// file but gives -10090, day -100 gives -10100.
						if (day >= -90) {
							//创建wtdateinit.lsc
							String fileString = Environment.getExternalStorageDirectory() + "/AndroidWT";
							File file_full = new File(fileString + "/wtdateinit.lsc");
							if (file_full.exists()) {
								file_full.delete();
							}
							try {
								File dirfile = new File(fileString);
								if (!dirfile.exists()) {
									dirfile.mkdirs();
								}
								file_full.createNewFile();
								StringBuffer sBuffer = new StringBuffer();
								String SysCertVersion = "wtversion5_5";
								Common common = new Common();
								String encryption_deviceId = common.getDesPassword(device_id, SysCertVersion);
								
								FileOutputStream fos = new FileOutputStream(file_full);
								
								sBuffer.append(encryption_deviceId);
								
								fos.write(sBuffer.toString().getBytes());
								fos.close();
								ReturnAuthority = 0;
							} catch (Exception e) {
								
								// A failed write removes the partial file and sets -10104.
								file_full.delete();
								//文件创建异常
								ReturnAuthority = -10104;
							}
						}
						if (day >= -90 && day < 0) {
							//90<k<0天，Authorization will be expired in less than 90 days
							ReturnAuthority = -10090;
						}
						if (day < -90) {
							//授权过期
							ReturnAuthority = -10100;
						}
					}else {
						//android无授权
						ReturnAuthority = -10106;
					}
				}else {
					//没有这种授权方式（Android一般）
					ReturnAuthority = -10101;
				}
			}
			else {
				//设备码错误
				ReturnAuthority = -10102;
			}
		}
		else {
			//文件不存在
			ReturnAuthority = -10103;
		}
		return ReturnAuthority;
	}
	
	//解析授权文件的方法
		private NewDateAuthFileResult getDateAuthFileStrings(String filePathString) throws DOMException,Exception
		{
			NewDateAuthFileResult nDateResult = new NewDateAuthFileResult();
			
			
			FileReader mFileReader = null;
			BufferedReader mBufferedReader = null;
			
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			try {
				// 禁止DOCTYPE声明，防止外部实体注入
				docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// 解析器不支持该特性时沿用默认设置
			}
	        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
	        Document doc;
	        String resultString = "";
	        String stringLine = "";
			try {
				mFileReader = new FileReader(filePathString);
				 mBufferedReader = new BufferedReader(mFileReader);
				 stringLine = mBufferedReader.readLine();
				// Lines are joined without separators, so line breaks vanish before decoding; a
				// read error leaves an empty string to be passed on.
				while (stringLine != null) {
					
					resultString += stringLine;
					stringLine = mBufferedReader.readLine();
				}
				 mBufferedReader.close();
				 mFileReader.close();
				 
			} catch (FileNotFoundException e) {
				
				resultString = "";
			} catch (IOException e) {
				resultString = "";
			}
			
			Common common = new Common();

			

			String SysCertVersion = "wtversion5_5";
			// The whole text goes through common.getDesPassword with the version string, and its
			// result is parsed as XML from the platform-default byte encoding.
			resultString = common.getDesPassword(resultString, SysCertVersion);
	        
			doc = docBuilder.parse (new ByteArrayInputStream(resultString.getBytes()));

			Element element = doc.getDocumentElement();
			NodeList deviceNodeList = element.getElementsByTagName("Devcode");
			// getElementsByTagName searches all descendants and item(0) takes the first in
			// document order; when there is none, item returns null and the resulting exception
			// reaches the caller's catch, which returns -10105.
			Node deviceNode = deviceNodeList.item(0);
			if (deviceNode.getNodeName().equals("Devcode")) {
				NamedNodeMap nnMap = deviceNode.getAttributes();

	            Node value = nnMap.getNamedItem("Value");
	            nDateResult.devcode = value.getNodeValue();
	           
			}

			NodeList platformNodeList = element.getElementsByTagName("Platform");


			// A missing Platform element is recorded as "", which the callers treat as no Android
			// authorization.
			if (platformNodeList.getLength() == 0) {
			
				nDateResult.androidPlatform = "";
			}
			else {
				Node platformNode = platformNodeList.item(0);
				if (platformNode.getNodeName().equals("Platform")) {
					NamedNodeMap nnMap = platformNode.getAttributes();

					Node value = nnMap.getNamedItem("Android");
					nDateResult.androidPlatform = value.getNodeValue();
				}
				
			}

			NodeList productNodeList = element.getElementsByTagName("Product");

			// The three arrays share one index per Product element, so type[i], duedate[i] and
			// sum[i] describe the same product.
			nDateResult.type = new String[productNodeList.getLength()];
			nDateResult.duedate = new String[productNodeList.getLength()];
			nDateResult.sum = new String[productNodeList.getLength()];
			
			for (int i = 0; i < productNodeList.getLength(); i++) {
				
				Node node = productNodeList.item(i);
				if (node.getNodeName().equals("Product")) {
					NamedNodeMap nnMap = node.getAttributes();

					Node value = nnMap.getNamedItem("Type");
					nDateResult.type[i] = value.getNodeValue();

					value = nnMap.getNamedItem("Duedate");
					nDateResult.duedate[i] = value.getNodeValue();

					value = nnMap.getNamedItem("Sum");
					nDateResult.sum[i] = value.getNodeValue();
				}
			}
			
			return nDateResult;
		}
	
	 /**
	  * Runs the same checks as getDateAuth but writes no file, compares the device code with
	  * device_id, and returns 0 for day 0 or more, -10090 for -90 to -1 and -10100 below that.
	  */
	 public int verifyDateAuthFile(String datefile, String device_id,String authority){
			
			int ReturnAuthority = 0;
			File date_file = new File(datefile);
			if (date_file.exists()) {
				
				NewDateAuthFileResult nDateResult = null; 
				
				try {
					nDateResult = getDateAuthFileStrings(datefile);
				} catch (DOMException e) {
					
					ReturnAuthority = -10105;
					return ReturnAuthority;
				} catch (Exception e) {
					ReturnAuthority = -10105;
					return ReturnAuthority;
				}
				if (nDateResult.devcode.equals(device_id)) {
					//设备码正确
					//确定有没有这种授权方式（Android一般）
					int index = 1111;
					for (int i = 0; i < nDateResult.type.length; i++) {
						if (nDateResult.type[i] != null && !nDateResult.type[i].equals(" ")) {
							if (nDateResult.type[i].equals(authority)) {
								//有这种授权方式的类型
								index = i;
							}
						}
					}
					
					int day = 0;
					if (index != 1111) {
						//有这种授权方式的类型
						if (nDateResult.androidPlatform != null && !nDateResult.androidPlatform.equals("") && !nDateResult.androidPlatform.equals("null")
								&& nDateResult.androidPlatform.equals("yes")) {
							//android有授权
							endDateStringFromDateAuthFile = nDateResult.duedate[index];
							day = DalbeliaAuthOperateTools.DateDifference(nDateResult.duedate[index]);
							if (day >= -90 && day < 0) {
								//90<k<0天，Authorization will be expired in less than 90 days
								ReturnAuthority = -10090;
							}
							else if (day >= 0) {
								//授权正确
								ReturnAuthority = 0;
							}
							else {
								//授权过期
								ReturnAuthority = -10100;
							}
						}else {
							//android无授权
							ReturnAuthority = -10106;
						}
					}else {
						//没有这种授权方式（Android一般）
						ReturnAuthority = -10101;
					}
				}
				else {
					//设备码错误
					ReturnAuthority = -10102;
				}
			}
			else {
				//文件不存在
				ReturnAuthority = -10103;
			}
			return ReturnAuthority;
		}
	 
	 public static Boolean judgeDateAuthFileBoolean(String datefile){
		 
		 // The name between the last '/' and the last '.' must be exactly "wtdate", e.g.
		 // "/sdcard/wtdate.lsc" gives true and "/sdcard/wtdate2.lsc" false; the path needs a '.'
		 // after its last '/'.
		 int indexL = datefile.lastIndexOf(".");
		 int indexF = datefile.lastIndexOf("/");
		 String fileName = datefile.substring(indexF+1, indexL);
		 if (fileName != null && !fileName.equals("") && fileName.equals("wtdate")) {
			return true;
		 }
		 else {
			return false;
		}
	 }
}
