/*
 * Checks a license file for one product and reports 0 or a negative status code.
 * getVersionAuthFileStrings reads the whole file, passes the text through Common.getDesPassword,
 * parses it as XML and fills a VersionAuthFileResult. Both public methods then match the device
 * code, find the product's entry, require the Android platform flag, compare the library version
 * from getVersionStringByType and test the ID type. verifyVersionAuthFile stops there;
 * getVersionAuthFile, on success, also writes the processed device id to wtversioninit.lsc in an
 * AndroidWT folder on external storage. Each call rereads the file and keeps no state.
 */
package com.dalbelia.lisence;

import android.os.Environment;

import com.dalbelia.jfromex.JFromEx;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import dalbelia.idcard.android.IDCardAPI;

public class VersionAuthFileOperate {
	/**
	 * Codes: -10204 file missing; -10206 file not readable as the expected XML; -10200 device code
	 * mismatch; -10201 product type not listed; -10207 Platform Android attribute absent or not
	 * "yes"; -10202 version mismatch; -10203 ID type not allowed; -10205 writing the output file
	 * failed; 0 success.
	 */
	public int getVersionAuthFile(String versionFilePath,String decodeString,String productType,String IDType,String deviceId){
		int ReturnAuthority=-11111;
		File versionFile=new File(versionFilePath);
		VersionAuthFileResult versionResult=null;
		if(versionFile.exists()){
			try {
				versionResult = getVersionAuthFileStrings(versionFilePath);
			} catch (DOMException e) {
				ReturnAuthority=-10206;
			} catch (Exception e) {
				ReturnAuthority=-10206;
			}
			// getVersionAuthFileStrings never returns null, so null here means it threw and
			// ReturnAuthority already holds -10206.
			if(versionResult==null){
				return ReturnAuthority;
			}
			if(versionResult.devcode.equals(decodeString)){
				// 111 marks no match; with duplicate types the last one wins.
				int index=111;
				for(int i=0;i<versionResult.productTypes.length;i++){
					if(versionResult.productTypes[i]!=null&&!versionResult.productTypes[i].equals("")&&!versionResult.productTypes[i].equals("null")){
						if(versionResult.productTypes[i].equals(productType)){
							index=i;
						}
					}
				}
				if(index!=111){
					if(versionResult.androidPlatform!=null&&!versionResult.androidPlatform.equals("")&&!versionResult.androidPlatform.equals("null")){
						if(versionResult.androidPlatform.equals("yes")){
							String apiVersionInfoString=getVersionStringByType(productType);
							// This is a prefix test, so a listed version "5.1" accepts a library
							// version "5.1.3". For product types other than 11 and 13 the library
							// version is empty, and only an empty listed version passes.
							if(apiVersionInfoString.startsWith(versionResult.productVersions[index])){
								// This is a substring match: an Authype of "1,2,3" accepts IDType
								// "2", and an empty IDType matches any entry.
								if(versionResult.IDTypes[index].contains(IDType)){
									
									Common common=new Common();
									String path=Environment.getExternalStorageDirectory()+"/AndroidWT";
									File dir=new File(path);
									if(!dir.exists()){
										dir.mkdirs();
									}
									try {
										File file=new File(path+"/wtversioninit.lsc");
										// An existing file is replaced rather than appended to.
										if(file.exists()){
											file.delete();
										}
										file.createNewFile();
										String SysCertVersion = "wtversion5_5";
										String encryption_deviceId=common.getDesPassword(deviceId,SysCertVersion);
										FileOutputStream fos=new FileOutputStream(file);
										StringBuffer sBuffer=new StringBuffer();
										sBuffer.append(encryption_deviceId);
										fos.write(sBuffer.toString().getBytes());
										fos.close();
										ReturnAuthority=0;
									}catch(Exception e){
										ReturnAuthority=-10205;
									}
								}else{
									ReturnAuthority=-10203;
								}
							}else{
								ReturnAuthority=-10202;
							}
						}else{
							ReturnAuthority=-10207;
						}
					}else{
						ReturnAuthority=-10207;
					}
				}else{
					ReturnAuthority=-10201;
				}
			}else{
				ReturnAuthority=-10200;
			}
		}else{
			ReturnAuthority=-10204;
		}
		return ReturnAuthority;
	}
	/**
	 * Returns the library's version text for the product type, minus a fixed-length prefix: 9
	 * characters for type 13, 11 for type 11. Any other type yields an empty string. A version
	 * text shorter than the prefix makes substring throw.
	 */
	private String getVersionStringByType(String productType){
		String verString="";
		if(productType.equals("13")){
			verString=JFromEx.jGetVersionInfo();
			verString=verString.substring(9,verString.length());
		}
		if(productType.equals("11")){
			IDCardAPI idCardAPI=new IDCardAPI();
			verString=idCardAPI.GetVersionInfo();
			verString=verString.substring(11,verString.length());
		}
		return verString;
	}
	/**
	 * Any exception here propagates to the callers, which map it to -10206. That includes the
	 * NullPointerException from a missing Devcode element or a missing Value, Type, Version or
	 * Authype attribute.
	 */
	private VersionAuthFileResult getVersionAuthFileStrings(String filePathString) throws DOMException, Exception {
		VersionAuthFileResult nVersionResult=new VersionAuthFileResult();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Refuse DOCTYPE declarations where the parser supports it
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		String resultString="";
		String stringLine="";
		try{
			FileReader fileReader=new FileReader(filePathString);
			BufferedReader bufferedReader=new BufferedReader(fileReader);
			stringLine=bufferedReader.readLine();
			while(stringLine!=null){
				// Lines are joined without separators, so line breaks in the file are lost before
				// getDesPassword sees the text.
				resultString+=stringLine;
				stringLine=bufferedReader.readLine();
			}
			bufferedReader.close();
			fileReader.close();
		}catch(Exception e){
			// A read failure leaves an empty string, which still goes on to getDesPassword and the
			// parser.
			resultString="";
		}
		Common common=new Common();
		String SysCertVersion = "wtversion5_5";
		resultString=common.getDesPassword(resultString, SysCertVersion);
		// The parser reads the processed text's bytes in the platform default charset.
		Document document = builder.parse(new ByteArrayInputStream(
				resultString.getBytes()));
		Element element = document.getDocumentElement();
		NodeList deviceNodeList = element.getElementsByTagName("Devcode");
		Node deviceNode = deviceNodeList.item(0);
		if (deviceNode.getNodeName().equals("Devcode")) {
			NamedNodeMap nnMap = deviceNode.getAttributes();
			Node valueNode = nnMap.getNamedItem("Value");
			nVersionResult.devcode = valueNode.getNodeValue();
		}
		NodeList platformNodeList = element
				.getElementsByTagName("Platform");
		// Platform is optional; when it is absent, androidPlatform is empty and the callers return
		// -10207.
		if (platformNodeList.getLength() == 0) {
			nVersionResult.androidPlatform = "";
		} else {
			Node platformNode = platformNodeList.item(0);
			if (platformNode.getNodeName().equals("Platform")) {
				NamedNodeMap nnMap = platformNode.getAttributes();
				Node valueNode = nnMap.getNamedItem("Android");
				nVersionResult.androidPlatform = valueNode.getNodeValue();
			}
		}
		NodeList productNodeList = element
				.getElementsByTagName("Product");
		int productLength=productNodeList.getLength();
		// The three arrays are parallel: they are indexed by Product element order and sized to
		// the element count.
		nVersionResult.productTypes=new String [productLength];
		nVersionResult.productVersions=new String [productLength];
		nVersionResult.IDTypes=new String [productLength];
		for (int i = 0; i < productNodeList.getLength(); i++) {
			Node node = productNodeList.item(i);
			if (node.getNodeName().equals("Product")) {
				NamedNodeMap nnMap = node.getAttributes();
				Node typeNode = nnMap.getNamedItem("Type");
				nVersionResult.productTypes[i] = typeNode.getNodeValue();
				Node versionNode = nnMap
						.getNamedItem("Version");
				nVersionResult.productVersions[i] = versionNode.getNodeValue();
				Node authypeNode = nnMap
						.getNamedItem("Authype");
				nVersionResult.IDTypes[i] = authypeNode.getNodeValue();
			}
		}
		return nVersionResult;
	}
	
	/**
	 * Runs the same checks and returns the same codes as getVersionAuthFile, except that it writes
	 * no file and so never returns -10205.
	 */
	public int verifyVersionAuthFile(String versionFilePath,String decodeString,String productType,String IDType){
		int ReturnAuthority=-11111;
		File versionFile=new File(versionFilePath);
		VersionAuthFileResult versionResult=null;
		if(versionFile.exists()){
			try {
				versionResult = getVersionAuthFileStrings(versionFilePath);
			} catch (DOMException e) {
				ReturnAuthority=-10206;
			} catch (Exception e) {
				ReturnAuthority=-10206;
			}
			if(versionResult==null){
				return ReturnAuthority;
			}
			if(versionResult.devcode.equals(decodeString)){
				int index=111;
				for(int i=0;i<versionResult.productTypes.length;i++){
					if(versionResult.productTypes[i]!=null&&!versionResult.productTypes[i].equals("")&&!versionResult.productTypes[i].equals("null")){
						if(versionResult.productTypes[i].equals(productType)){
							index=i;
						}
					}
				}
				if(index!=111){
					if(versionResult.androidPlatform!=null&&!versionResult.androidPlatform.equals("")&&!versionResult.androidPlatform.equals("null")){
						if(versionResult.androidPlatform.equals("yes")){
							String apiVersionInfoString=getVersionStringByType(productType);
							if(apiVersionInfoString.startsWith(versionResult.productVersions[index])){
								if(versionResult.IDTypes[index].contains(IDType)){
									ReturnAuthority=0;
								}else{
									ReturnAuthority=-10203;
								}
							}else{
								ReturnAuthority=-10202;
							}
						}else{
							ReturnAuthority=-10207;
						}
					}else{
						ReturnAuthority=-10207;
					}
				}else{
					ReturnAuthority=-10201;
				}
			}else{
				ReturnAuthority=-10200;
			}
		}else{
			ReturnAuthority=-10204;
		}
		return ReturnAuthority;
	}
	
}
