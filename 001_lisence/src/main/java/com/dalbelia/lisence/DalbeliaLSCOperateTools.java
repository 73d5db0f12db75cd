/*
 * Builds, updates and reads a per-device license file at AndroidWT/wt.lsc under external storage.
 * The file holds a UTF-8, indented XML document with an Info root, one Device element of identity
 * attributes and one Product element per entry, each with Type, Duedate and Sum. Every write
 * serializes the DOM to a string, passes it through Common.getDesPassword with a fixed key and
 * writes the result. Every read reverses that with the same call and key before parsing.
 * CreateAuthFile must run first, since the other two methods fail when the file is absent.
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
import java.io.StringReader;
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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * All members are static and share one fixed file path; no instance state is kept, so concurrent
 * calls can interleave their delete-and-rewrite of the same file.
 */
public class DalbeliaLSCOperateTools {

    /**
     * Evaluated once when the class loads; every path below appends "/AndroidWT/wt.lsc" to this
     * external storage root.
     */
    public static final String PATH = Environment.getExternalStorageDirectory().toString();

    /*
     * 创建按产品数量控制授权码的文件
     * @para
     * 		DalbeliaLSCXMLInformation wlxi 存放授权信息的类
     * @return Boolean	操作是否成功
     */
    public static Boolean CreateAuthFile(DalbeliaLSCXMLInformation wlxi) {

        // 创建XML文件
        Document document = null;
        // Returns false before any file is touched if a DOM builder cannot be created, so an
        // existing license file is left intact.
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();
        } catch (ParserConfigurationException e) {
            return false;
        }

        // 创建"Info"根节点
        Element infoElement = document.createElement("Info");
        // The six Device attributes come straight from the info object with no null normalization,
        // unlike the Product attributes below.
        Element deviceElement = document.createElement("Device");
        deviceElement.setAttribute("Mno", wlxi.mnoString);
        deviceElement.setAttribute("Sno", wlxi.snoString);
        deviceElement.setAttribute("Ano", wlxi.anoString);
        deviceElement.setAttribute("Deviceid", wlxi.deviceIdString);
        deviceElement.setAttribute("Androidid", wlxi.androidIdString);
        deviceElement.setAttribute("Simno", wlxi.simnoString);
        infoElement.appendChild(deviceElement);
        // The product count is the longest of the three parallel arrays; for example, lengths 2, 3
        // and 1 give maxLength 3.
        int maxLength = 0;

        // 计算产品授权信息的最大数量
        maxLength = wlxi.typeStrings.length >= wlxi.duedateStrings.length ? wlxi.typeStrings.length
                : wlxi.duedateStrings.length;
        maxLength = maxLength >= wlxi.sumStrings.length ? maxLength : wlxi.sumStrings.length;

        // With every array empty, no file is written and false is returned, so the old file
        // survives.
        if (maxLength < 1) {
            return false;
        } else {

            // 创建“Product”子节点
            for (int i = 0; i < maxLength; i++) {

                // Product i takes element i of each array, so the arrays are treated as parallel
                // and every index below maxLength must exist in all three.
                Element productElement = document.createElement("Product");
                // Null, empty and the literal text "null" all become an empty attribute; for
                // example, typeStrings[i] = "null" yields Type="".
                if (wlxi.typeStrings[i] == null || wlxi.typeStrings[i].equals("")
                        || wlxi.typeStrings[i].equals("null")) {
                    productElement.setAttribute("Type", "");
                } else {
                    productElement.setAttribute("Type", wlxi.typeStrings[i]);
                }
                if (wlxi.duedateStrings[i] == null || wlxi.duedateStrings[i].equals("")
                        || wlxi.duedateStrings[i].equals("null")) {
                    productElement.setAttribute("Duedate", "");
                } else {
                    productElement.setAttribute("Duedate", wlxi.duedateStrings[i]);
                }
                if (wlxi.sumStrings[i] == null || wlxi.sumStrings[i].equals("")
                        || wlxi.sumStrings[i].equals("null")) {
                    productElement.setAttribute("Sum", "");
                } else {
                    productElement.setAttribute("Sum", wlxi.sumStrings[i]);
                }
                // Products are appended after Device, so Device stays the first child and
                // ReadAuthFile's index i matches the array index used here.
                infoElement.appendChild(productElement);
            }
            // The root is attached only after all children are built, so the document has no root
            // until this point.
            document.appendChild(infoElement);

            // 将授权XML文件输出至本地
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
            // These settings give UTF-8 output with line indentation and an XML declaration; the
            // read methods join lines without separators before parsing.
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            String filePathString = PATH + "/" + "AndroidWT" + "/" + "wt.lsc";
            // The AndroidWT folder is created on demand; the mkdirs result is not checked, so a
            // failure surfaces as an IOException from createNewFile.
            File folderFile = new File(PATH + "/" + "AndroidWT");
            if (!folderFile.exists()) {
                folderFile.mkdirs();
            }
            File file = new File(filePathString);
            // The old license file is removed before anything is serialized, so a failure after
            // this point leaves an empty file or none at all.
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            // The XML is serialized to memory first because it must be passed through
            // getDesPassword as a whole string before any bytes reach the file.
            StringWriter stringWriter = new StringWriter();
            StreamResult result = new StreamResult(stringWriter);
            try {
                transformer.transform(new DOMSource(document), result);
            } catch (TransformerException e) {
                e.printStackTrace();
                return false;
            }

            // 将XML字符串加密并存入本地文件
            FileOutputStream fileOutputStream = null;
            Common common = new Common();
            try {
                String passwordString = "wtversion5_5";
                String encryptString = null;
                // The same getDesPassword call with the same key string is applied to the file
                // text on both read paths, so changing the key here breaks reading files written
                // before.
                encryptString = common.getDesPassword(result.getWriter().toString(), passwordString);
                fileOutputStream = new FileOutputStream(file);
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(encryptString);
                // String.getBytes uses the platform default charset; the readers decode the file
                // with FileReader, which also uses that default.
                fileOutputStream.write(stringBuffer.toString().getBytes());
                fileOutputStream.close();
            } catch (Exception e) {
                // Any failure in the transform-and-write step ends with false, without a stack
                // trace, and the file may already have been recreated empty.
                return false;
            }
        }
        // Reached only after the file write has completed.
        return true;
    }

    /*
     * 根据产品类型更改授权码文件中赠与的数量
     * @para
     * 		String projectType	项目（产品）类型
     * @return Boolean	操作是否成功
     */
    public static Boolean ModifyNumberInAuthFileByProjectType(String projectType) {

        // 读取授权文件，然后输出文件内容至String类中
        String writeSource = "";
        // Parsing waits until the file text has been read and passed through getDesPassword; the
        // builder is prepared first so a configuration failure returns before any file I/O.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        Document document = null;
        try {
            builder = factory.newDocumentBuilder();
            // Each external entity reference resolves to an empty stream, so parsing never loads
            // content from outside the stored document.
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // 不加载外部实体
                    return new InputSource(new StringReader(""));
                }
            });
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return false;
        }
        String filePathString = PATH + "/" + "AndroidWT" + "/" + "wt.lsc";
        try {
            String fileSource = "";
            // A missing file throws FileNotFoundException and yields false, so this method cannot
            // create a license file.
            FileReader fileReader = new FileReader(filePathString);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String contentLine = "";
            contentLine = bufferedReader.readLine();
            // readLine drops line terminators, so the lines are joined with nothing between them;
            // for example, "ab\ncd" is read as "abcd".
            while (contentLine != null) {
                fileSource = fileSource + contentLine;
                contentLine = bufferedReader.readLine();
            }
            bufferedReader.close();
            fileReader.close();
            writeSource = fileSource;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // 对读取的授权文件的String进行解密
        Common common = new Common();
        String passwordString = "wtversion5_5";
        String decryptString = null;
        try {
            // An exception from getDesPassword returns false before the file is parsed or changed.
            decryptString = common.getDesPassword(writeSource, passwordString);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // 将源授权文件减一
        File file = new File(filePathString);
        if (file.exists()) {
            try {
                // The processed text is turned back into bytes with the default charset and
                // parsed; malformed content returns false and leaves the file unchanged.
                document = builder.parse(new ByteArrayInputStream(decryptString.getBytes()));
            } catch (IOException e1) {
                e1.printStackTrace();
                return false;
            } catch (SAXException e1) {
                e1.printStackTrace();
                return false;
            }
            // The Device attributes are looked up but not used further; only Product nodes are
            // changed here.
            Element element = document.getDocumentElement();
            NodeList deviceNodeList = element.getElementsByTagName("Device");
            // getElementsByTagName searches all descendants in document order, so item(0) is the
            // first Device.
            Node deviceNode = deviceNodeList.item(0);
            NamedNodeMap namedNodeMap = null;
            Node mno = null;
            Node sno = null;
            Node ano = null;
            Node deviceid = null;
            Node androidid = null;
            Node simno = null;
            if (deviceNode.getNodeName().equals("Device")) {
                namedNodeMap = deviceNode.getAttributes();
                mno = namedNodeMap.getNamedItem("Mno");
                sno = namedNodeMap.getNamedItem("Sno");
                ano = namedNodeMap.getNamedItem("Ano");
                deviceid = namedNodeMap.getNamedItem("Deviceid");
                androidid = namedNodeMap.getNamedItem("Androidid");
                simno = namedNodeMap.getNamedItem("Simno");
            }

            // 读取XML的“Product”子节点的属性
            NodeList productNodeList = element.getElementsByTagName("Product");
            // Every Product whose Type matches is decremented, not just the first, so duplicate
            // types each lose one unit.
            for (int i = 0; i < productNodeList.getLength(); i++) {
                Node sonNode = productNodeList.item(i);
                if (sonNode.getNodeName().equals("Product")) {

                    // 根据项目（产品）类型找到对应节点
                    NamedNodeMap sonNamedNodeMap = sonNode.getAttributes();
                    Node type = sonNamedNodeMap.getNamedItem("Type");
                    // Type is compared with equals, so the match is exact and case-sensitive; a
                    // Product without a Type attribute makes getNamedItem return null here.
                    if (type.getNodeValue().equals(projectType)) {

                        // 对找到的产品授权的数量减一，若已无剩余则返回false
                        Node duedate = sonNamedNodeMap.getNamedItem("Duedate");
                        Node sum = sonNamedNodeMap.getNamedItem("Sum");
                        int type_sum = 0;
                        // Sum must hold a decimal integer; for example, "5" becomes 4 after the
                        // decrement and is written back as "4".
                        type_sum = Integer.parseInt(sum.getNodeValue());
                        // Returning here skips the rewrite, so decrements already made to earlier
                        // matches in this loop exist only in memory and the file keeps its old
                        // counts.
                        if (type_sum <= 0) {
                            return false;
                        }
                        type_sum--;
                        // Changing the attribute node's value updates the in-memory DOM that is
                        // serialized below.
                        sum.setNodeValue(type_sum + "");
                    }
                }
            }
        }

        // 将读取的XML字符串加密并存入本地文件
        try {
            // The file is recreated even when no Product matched, so a call for an unknown type
            // still rewrites the same content and returns true.
            file.delete();
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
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
        StringWriter stringWriter = new StringWriter();
        StreamResult streamResult = new StreamResult(stringWriter);
        try {
            // The updated DOM is serialized with the same output settings as CreateAuthFile,
            // keeping the layout that ReadAuthFile expects.
            transformer.transform(new DOMSource(document), streamResult);
        } catch (TransformerException e) {
            e.printStackTrace();
            return false;
        }
        writeSource = "";
        FileOutputStream fileOutputStream = null;
        try {
            // Uses the same Common instance and key as the read above, so the rewritten file reads
            // back through the same path.
            writeSource = common.getDesPassword(streamResult.getWriter().toString(), passwordString);
            fileOutputStream = new FileOutputStream(file);
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(writeSource);
            fileOutputStream.write(stringBuffer.toString().getBytes());
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // True means the file was rewritten, either with decremented counts or unchanged when no
        // Type matched.
        return true;
    }

    /*
     * 读取按产品数量控制的授权文件内容
     * @para null
     * @return 返回授权信息的类
     */
    public static DalbeliaLSCXMLInformation ReadAuthFile() {

        // The Product loop writes into this object's arrays at index i, so they must be at least
        // as long as the number of Product elements in the file.
        DalbeliaLSCXMLInformation wlci = new DalbeliaLSCXMLInformation();

        // 读取授权文件，然后输出文件内容至String类中
        String writeSource = "";
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        Document document = null;
        try {
            // Failures before parsing return null, not a partly filled object.
            builder = factory.newDocumentBuilder();
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // 不加载外部实体
                    return new InputSource(new StringReader(""));
                }
            });
        } catch (ParserConfigurationException e) {
            return null;
        }
        // Same path and line-joining read as in ModifyNumberInAuthFileByProjectType.
        String filePathString = PATH + "/" + "AndroidWT" + "/" + "wt.lsc";
        try {
            String fileSource = "";
            FileReader fileReader = new FileReader(filePathString);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String contentLine = "";
            contentLine = bufferedReader.readLine();
            while (contentLine != null) {
                fileSource = fileSource + contentLine;
                contentLine = bufferedReader.readLine();
            }
            bufferedReader.close();
            fileReader.close();
            writeSource = fileSource;
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        }

        // 对读取的授权文件的String进行解密
        Common common = new Common();
        String passwordString = "wtversion5_5";
        String decryptString = null;
        try {
            // A getDesPassword failure returns null, so callers must tell null (unreadable) apart
            // from a filled result.
            decryptString = common.getDesPassword(writeSource, passwordString);
        } catch (Exception e) {
            return null;
        }

        // 读取源授权文件
        File file = new File(filePathString);
        if (file.exists()) {
            try {
                // Parse errors only print a stack trace here and do not return, so document stays
                // null and the next line dereferences it.
                document = builder.parse(new ByteArrayInputStream(decryptString.getBytes()));
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (SAXException e1) {
                e1.printStackTrace();
            }
            // Only the first Device is read; each of its six attributes is expected to be present,
            // since getNodeValue is called on every lookup result.
            Element element = document.getDocumentElement();
            NodeList deviceNodeList = element.getElementsByTagName("Device");
            Node deviceNode = deviceNodeList.item(0);
            NamedNodeMap namedNodeMap = null;
            Node mno = null;
            Node sno = null;
            Node ano = null;
            Node deviceid = null;
            Node androidid = null;
            Node simno = null;
            // getElementsByTagName returns only elements with this name, so this check holds for
            // any node it returns.
            if (deviceNode.getNodeName().equals("Device")) {
                namedNodeMap = deviceNode.getAttributes();
                mno = namedNodeMap.getNamedItem("Mno");
                wlci.mnoString = mno.getNodeValue();
                sno = namedNodeMap.getNamedItem("Sno");
                wlci.snoString = sno.getNodeValue();
                ano = namedNodeMap.getNamedItem("Ano");
                wlci.anoString = ano.getNodeValue();
                deviceid = namedNodeMap.getNamedItem("Deviceid");
                wlci.deviceIdString = deviceid.getNodeValue();
                androidid = namedNodeMap.getNamedItem("Androidid");
                wlci.androidIdString = androidid.getNodeValue();
                simno = namedNodeMap.getNamedItem("Simno");
                wlci.simnoString = simno.getNodeValue();
            }

            // 读取XML的“Product”子节点的属性
            NodeList productNodeList = element.getElementsByTagName("Product");
            // Index i follows document order, which matches the array order CreateAuthFile used
            // when writing.
            for (int i = 0; i < productNodeList.getLength(); i++) {
                Node sonNode = productNodeList.item(i);
                if (sonNode.getNodeName().equals("Product")) {

                    // 读取每个产品节点的类型、有效期和数量
                    NamedNodeMap sonNamedNodeMap = sonNode.getAttributes();
                    Node type = sonNamedNodeMap.getNamedItem("Type");
                    // Values are copied as stored, so entries written as "" for null input come
                    // back as "", not null.
                    wlci.typeStrings[i] = type.getNodeValue();
                    Node duedate = sonNamedNodeMap.getNamedItem("Duedate");
                    wlci.duedateStrings[i] = duedate.getNodeValue();
                    Node sum = sonNamedNodeMap.getNamedItem("Sum");
                    wlci.sumStrings[i] = sum.getNodeValue();
                }
            }
            // Returned once all Device and Product values have been copied.
            return wlci;
        }
        // Reached only if the file disappears between reading and this check; the object is then
        // returned with only its constructor defaults.
        return wlci;
    }
}
