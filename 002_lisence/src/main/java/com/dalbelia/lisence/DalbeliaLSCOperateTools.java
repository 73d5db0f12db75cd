/*
 * Builds an Info XML document from a DalbeliaLSCXMLInformation (one Device element plus Product
 * elements), passes the serialized text through Common.getDesPassword, and stores the result both
 * in AndroidWT/wt.lsc under external storage and in row 1 of the wt_lsc table in wt.db.
 * ReadAuthFile goes the other way: if the file is missing it is first recreated from that row,
 * then its text goes through getDesPassword again and is parsed back into a
 * DalbeliaLSCXMLInformation. Both paths open the database with the static context, so setContext
 * must be called before either is used.
 */
package com.dalbelia.lisence;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 授权文件读写类
 */
public class DalbeliaLSCOperateTools {

	/**
	 * All three statements address _id 1, so a single license row is kept, and a non-empty
	 * queryData result is taken to mean that row exists.
	 */
	private static String query_sql = "select * from wt_lsc where _id=1";
	private static String insert_sql = "insert into wt_lsc(_id,wt_content) values(?,?)";
	private static String  update_sql="update wt_lsc set wt_content=? where _id=?";
	
	/**
	 * Read once when the class loads; both methods build the license path as PATH +
	 * "/AndroidWT/wt.lsc".
	 */
	public final static String PATH = Environment.getExternalStorageDirectory().toString();

	/**
	 * Shared by CreateAuthFile and ReadAuthFile to open wt.db with version 2.
	 */
	private static Context context;

	/**
	 * 设置 context 属性.
	 * 
	 * @param context
	 *            the context to set
	 */
	public static void setContext(Context context) {
		DalbeliaLSCOperateTools.context = context;
	}

	/**
	 * 创建授权文件 wt.lsc（加密后的 Info XML），并同步写入数据库
	 */
	public static Boolean CreateAuthFile(DalbeliaLSCXMLInformation wlxi) {
		Document doc = null;
		Element rootElement = null;// 根节点
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			rootElement = doc.createElement("Info");
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return false;
		}
		Element deviceElement = doc.createElement("Device");
		deviceElement.setAttribute("Mno", wlxi.mnoString);
		deviceElement.setAttribute("Sno", wlxi.snoString);
		deviceElement.setAttribute("Ano", wlxi.anoString);
		deviceElement.setAttribute("Deviceid", wlxi.deviceIdString);
		deviceElement.setAttribute("Androidid", wlxi.androidIdString);
		deviceElement.setAttribute("Simno", wlxi.simnoString);
		rootElement.appendChild(deviceElement);

		// The Product count is the longest of the three arrays, e.g. 2 types, 3 due dates and 1
		// sum give 3, and each index i is read from all three arrays.
		int maxLength = 0;
		if (wlxi.typeStrings.length >= wlxi.duedateStrings.length) {
			maxLength = wlxi.typeStrings.length;
		} else {
			maxLength = wlxi.duedateStrings.length;
		}
		maxLength = maxLength >= wlxi.sumStrings.length ? maxLength : wlxi.sumStrings.length;
		// When all three arrays are empty, nothing is written and false is returned from the else
		// branch.
		if (maxLength >= 1) {
			for (int i = 0; i < maxLength; i++) {
				Element ProductElement = doc.createElement("Product");
				// A null entry, an empty string and the literal text "null" all become an empty
				// attribute value; the same rule applies to Duedate and Sum.
				if (wlxi.typeStrings[i] == null || wlxi.typeStrings[i].equals("")
						|| wlxi.typeStrings[i].equals("null")) {
					ProductElement.setAttribute("Type", "");
				} else {
					ProductElement.setAttribute("Type", wlxi.typeStrings[i]);
				}
				if (wlxi.duedateStrings[i] == null || wlxi.duedateStrings[i].equals("")
						|| wlxi.duedateStrings[i].equals("null")) {
					ProductElement.setAttribute("Duedate", "");
				} else {
					ProductElement.setAttribute("Duedate", wlxi.duedateStrings[i]);
				}
				if (wlxi.sumStrings[i] == null || wlxi.sumStrings[i].equals("")
						|| wlxi.sumStrings[i].equals("null")) {
					ProductElement.setAttribute("Sum", "");
				} else {
					ProductElement.setAttribute("Sum", wlxi.sumStrings[i]);
				}
				rootElement.appendChild(ProductElement);
			}
			// The root is attached only after all Device and Product children have been appended
			// to it.
			doc.appendChild(rootElement);
			Transformer transformer = null;
			try {
				transformer = TransformerFactory.newInstance().newTransformer();
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
				return false;
			} catch (TransformerFactoryConfigurationError e) {
				e.printStackTrace();
				return false;
			}
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");

			String path = PATH + "/AndroidWT/wt.lsc";
			File parent = new File(PATH + "/AndroidWT");
			if (!parent.exists()) {
				parent.mkdirs();
			}
			File file = new File(path);
			// Removing the old file and creating a new one means that a failing createNewFile
			// aborts with false before anything is written.
			file.delete();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}

			// The XML is transformed into memory rather than straight to the file, because the
			// text must pass through getDesPassword first.
			StringWriter writer = new StringWriter();
			StreamResult sr = new StreamResult(writer);
			try {
				transformer.transform(new DOMSource(doc), sr);
			} catch (TransformerException e) {
				e.printStackTrace();
				return false;
			}
			FileOutputStream outStream = null;
			try {
				Common common = new Common();
				String SysCertVersion = "wtversion5_5";
				// Uses the same fixed version string that ReadAuthFile passes when it reads the
				// file back.
				String resultString = common.getDesPassword(sr.getWriter().toString(), SysCertVersion);
				outStream = new FileOutputStream(file);
				StringBuffer sb = new StringBuffer();
				sb.append(resultString);
				// getBytes uses the platform default charset, and ReadAuthFile's FileReader reads
				// with the same default.
				outStream.write(sb.toString().getBytes());
				outStream.close();
				
				
				//将wt.lsc的内容存入数据库
				System.out.println("查询数据库");
				SqliteHelperUtils sqliteHelperUtils=new SqliteHelperUtils(context, "wt.db", 2);
				String wt_content=sqliteHelperUtils.queryData(query_sql, null);
				// If row 1 exists it is updated, otherwise inserted; note the parameter order
				// differs, (content, id) for update and (id, content) for insert.
				if(wt_content.length()>0){
					Object[] update_param={resultString,1};
					sqliteHelperUtils.executeData(update_sql, update_param);
				}else{
					System.out.println("插入数据库");
					Object[] insert_param={1,resultString};
					sqliteHelperUtils.executeData(insert_sql, insert_param);
				}
				
				
			} catch (Exception e) {
				// Any failure in writing or in the database step returns false, though the file
				// may already have been written by then.
				e.printStackTrace();
				return false;
			}
			return true;
		} else {
			System.out.println("maxLength=" + maxLength);
			return false;
		}
	}

	/**
	 * 根据项目类型修改授权文件中的授权数量（当前不做任何修改，始终返回 true）
	 */
	public static Boolean ModifyNumberInAuthFileByProjectType(String projectType) {		
		// projectType is ignored and nothing is read or written.
		return true;
	}

	/**
	 * 解析授权文件 wt.lsc；文件不存在时从数据库恢复
	 */
	public static DalbeliaLSCXMLInformation ReadAuthFile() {
		// Filled in only if parsing succeeds; parse errors are printed and this partly filled
		// object is still returned.
		DalbeliaLSCXMLInformation wlci = new DalbeliaLSCXMLInformation();
		DocumentBuilder db = null;
		Document doc = null;
		String path = PATH + "/AndroidWT/wt.lsc";
		File file=new File(path);
		String wtlsc="";
		SqliteHelperUtils sqliteHelperUtils=new SqliteHelperUtils(context, "wt.db", 2);
		// A missing file is restored from database row 1 before reading; if that write fails, the
		// exception is only printed, and the FileReader below then returns null.
		if(!file.exists()){
			System.out.println("查询数据库");
			
			wtlsc=sqliteHelperUtils.queryData(query_sql, null);
			System.out.println("长度:"+wtlsc.length());
			
			if(wtlsc.length()>0){
				FileOutputStream outStream;
				try {
					outStream = new FileOutputStream(file);
					StringBuffer sb = new StringBuffer();
					sb.append(wtlsc);
					outStream.write(sb.toString().getBytes());
					outStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// Neither a file nor a stored row exists, so there is no license to read.
				return null;
			}
		}
		
		String stringLine = "";
		String resultString="";
		String readerStr="";
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			db = dbf.newDocumentBuilder();
			try {
				FileReader fr = new FileReader(path);
				BufferedReader in = new BufferedReader(fr);
				// Lines are joined without separators, so any line breaks in the stored text are
				// dropped before it is passed to getDesPassword.
				stringLine = in.readLine();
				while (stringLine != null) {
					readerStr=readerStr+stringLine;
					stringLine = in.readLine();
				}
				in.close();
				fr.close();
			} catch (FileNotFoundException fileNotFoundException) {
				return null;
			} catch (IOException ioException) {
				return null;
			}
			Common common = new Common();
			String SysCertVersion = "wtversion5_5";
			
			// The joined file text goes through getDesPassword with the same version string used
			// when writing, and any failure returns null.
			try {
			  //将读取到的数据解密后再进行解析
			  resultString=common.getDesPassword(readerStr, SysCertVersion);
			} catch (Exception exception) {
				return null;
			}
		} catch (ParserConfigurationException e) {
			return null;
		}
		
		
			
		if (file.exists()) {
			try {
				// Parses the string returned by getDesPassword as XML.
				doc = db.parse(new ByteArrayInputStream(resultString.getBytes()));
				Element rootElement = doc.getDocumentElement();// 获取根节点
				NodeList nlDevice = rootElement.getElementsByTagName("Device");
				// Only the first Device element is read; a missing attribute makes getNamedItem
				// return null, and the resulting exception is caught by the generic handler below.
				Node n = nlDevice.item(0);
				if (n.getNodeName().equals("Device")) {
					NamedNodeMap nnm = n.getAttributes();

					Node mno = nnm.getNamedItem("Mno");
					wlci.mnoString = mno.getNodeValue();

					Node sno = nnm.getNamedItem("Sno");
					wlci.snoString = sno.getNodeValue();

					Node ano = nnm.getNamedItem("Ano");
					wlci.anoString = ano.getNodeValue();

					Node Deviceid = nnm.getNamedItem("Deviceid");
					wlci.deviceIdString = Deviceid.getNodeValue();

					Node Androidid = nnm.getNamedItem("Androidid");
					wlci.androidIdString = Androidid.getNodeValue();

					Node Simno = nnm.getNamedItem("Simno");
					wlci.simnoString = Simno.getNodeValue();
				}
				NodeList nlProduct = rootElement.getElementsByTagName("Product");
				for (int i = 0; i < nlProduct.getLength(); i++) {
					// Product element i fills index i of the type, due date and sum arrays of the
					// result object.
					n = nlProduct.item(i);
					if (n.getNodeName().equals("Product")) {
						NamedNodeMap nnm = n.getAttributes();

						Node type = nnm.getNamedItem("Type");
						wlci.typeStrings[i] = type.getNodeValue();

						Node Duedate = nnm.getNamedItem("Duedate");
						wlci.duedateStrings[i] = Duedate.getNodeValue();

						Node sum = nnm.getNamedItem("Sum");
						wlci.sumStrings[i] = sum.getNodeValue();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			//判断数据库内容是否为空，如果为空则将授权文件内容写入数据库
			   if(sqliteHelperUtils.queryData(query_sql, null).length()==0){
				   System.out.println("如果文件存在并且数据库中数据为空，则将授权文件内容写入数据库 start");
				   // Stores readerStr, the raw file text with its lines joined, not the parsed
				   // result, so the row holds the same form CreateAuthFile wrote, minus line
				   // breaks.
				   Object[] insert_param={1,readerStr};
				   sqliteHelperUtils.executeData(insert_sql, insert_param);
				   System.out.println("如果文件存在并且数据库中数据为空，则将授权文件内容写入数据库 end");
			   }
			   
			   
		}
		// Returned whenever the file could be read and passed through getDesPassword, even if
		// parsing failed.
		return wlci;
	}

}
