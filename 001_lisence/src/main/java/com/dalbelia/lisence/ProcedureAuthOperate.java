/*
 * Decides whether this device holds a valid license and, if it does not, tries to activate it,
 * returning 0 when valid or a negative status code. getDalbeliaAuth first checks an existing
 * license on external storage against the machine code. It uses the per-project original file,
 * decrypted by readOriginalAuthFileContent, or else the lsc record read through
 * DalbeliaLSCOperateTools. When that check fails, activation runs either online with the serial
 * number, through a one-shot AsyncTask that posts encrypted values via CallWebService, or offline
 * from an activation file that is passed in or found in the storage root. Both activation paths
 * write a new record, read it back and let DalbeliaAuthOperateTools.accordTypeDateNumber judge its
 * type, due date and count.
 */
package com.dalbelia.lisence;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Environment;

import com.dalbelia.cipher.AESWithoutJCE;
import com.dalbelia.cipher.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutionException;

/**
 * 功能：项目对外暴露的 判断当前设备是否合法的方法的工具类（过程调用），参数信息由调用者传入。
 * 
 * */

@SuppressLint("DefaultLocale")
public class ProcedureAuthOperate 
{
	/* 
	 * 判断当前设备是否合法的方法，参数信息由调用者传入。
	 * @projectTypeString@ :项目的类型（如身份证是：11）。
	 * @sn@ ： 联网激活用的序列号。
	 * @authfile@ ： 原始激活文件的全路径（如：/mnt/sdcard/plateid.lsc）。
	 * @mcode@ ： 机器码。
	 * @deviceId@ ： 手机的deviceId。
	 * @androId@ ：  手机的androidId。
	 * @simId@ ：    手机的simId。
	 * */
	public int getDalbeliaAuth(String projectTypeString,String sn,String authfile,String mcode,String deviceId, String androId, String simId)
	{
		//返回判断结果，默认为非法。
		int ReturnAuthority = -1;
		
		//存放读取原始激活文件的内容。
		String[]	             str = null;
				
		//CDKey类对象。
		CDKey	               cdKey = new CDKey();
		
		//分别获取根目录下的lsc文件和原始激活文件的全路径
		String OriginalAuthFilePath = getOriginalAuthFilePathByProjectType(projectTypeString);
		// Only existence is tested on this path; the record itself is read later through
		// DalbeliaLSCOperateTools.ReadAuthFile, which takes no path.
		String dalbeliaLSCFilePathString = Environment.getExternalStorageDirectory().toString()+"/AndroidWT/wt.lsc";
		
		//分别获取File对象（根目录下的lsc文件和原始激活文件）
		File OriginalAuthFile = new File(OriginalAuthFilePath);
		File dalbeliaLSCFile = new File(dalbeliaLSCFilePathString);
		
		boolean jihuo = false;
		
		// Activation starts at once only when neither file exists; when both exist, the original
		// file is the one checked.
		if(!OriginalAuthFile.exists() && !dalbeliaLSCFile.exists())
		{
			//如果根目录下的激活文件和原始激活文件都不存在，就需要激活验证。
			jihuo = true;
		}
		else
		{
			//判断激活文件的机器码合法性和有效性。
			boolean fleg = false;
			
			if(OriginalAuthFile.exists())
			{
				//存在原始激活文件，读取原始激活文件，判断是否合法。
				try
				{
					str = readOriginalAuthFileContent(OriginalAuthFilePath);
				}catch(Exception e){
					// On any read or decrypt failure a three-slot array with empty serial and code
					// stands in, so checkjhm is called with empty strings instead of the method
					// throwing.
					str = new String[3];
					str[1] = "";
					str[2] = "";
				}
				
				// The decrypted content was split on commas; index 1 is passed as the serial and
				// index 2 as the activation code.
				fleg = cdKey.checkjhm(str[2],mcode, str[1]);
			}
			else if(dalbeliaLSCFile.exists())
			{
				//存在wintonelsc文件，读取文件判断文件是否合法。
				DalbeliaLSCXMLInformation wlxi = DalbeliaLSCOperateTools.ReadAuthFile();
				
				//创建wintone激活文件之后的判断是否合法。
				fleg = cdKey.checkjhm(wlxi.anoString,mcode,wlxi.snoString);
				
				if(fleg)
				{
					//机器码验证是合法的情况下，继续验证类型和日期，拆分录中的次数之和， 根据，如果跳出未激活，则需要激活。
					//需要解析出激活录，<typeStrings> <duedateStrings> <sumStrings>
					int check = DalbeliaAuthOperateTools.accordTypeDateNumber(projectTypeString,wlxi.typeStrings,wlxi.duedateStrings,wlxi.sumStrings);
					// accordTypeDateNumber returns 0 for a valid record; any other value is not
					// returned here but turns into activation with the caller's parameters.
					if(check != 0)
					{
						fleg = false;
					}else { fleg = true; }
				}
			}
			else
			{
				jihuo = true;
			}
			
			// A failed check from either file does not end the call; it falls through to
			// activation.
			if(!fleg)
			{
				jihuo = true; 
			}else{
				ReturnAuthority = 0;
			}
		}
		
		if(jihuo)
		{
			//重新默认为未激活。
			ReturnAuthority = -10003;
			
			// The literal text "null" counts as a missing serial, just like null and the empty
			// string.
			if(sn != null && !sn.equals("") && !sn.equals("null"))
			{
				String[] snStrings = new String[]{projectTypeString,sn,mcode,androId,deviceId,simId};
				
				try 
				{
					// An AsyncTask can run only once, so a new one is built for each call; get()
					// blocks the calling thread until doInBackground finishes, which makes this
					// method synchronous.
					AsyncTask snTask = newSnTask();
					snTask.execute(snStrings);
					// The task's own status code is returned unchanged; only an interruption or a
					// failure inside the task maps to -10014.
					ReturnAuthority = (Integer) snTask.get();
				} catch (InterruptedException e)
				{ 
					ReturnAuthority = -10014;
				} 
				catch (ExecutionException e)
				{ 
					ReturnAuthority = -10014; 
				}
			}
			else
			{
				//如果序列号不存在，则直接按authfile创建，authfile如果也为null，那么验证authfile是否在根目录下存在。
				ReturnAuthority = -10004;
				
				// Unlike the serial check, a single space also counts as no file here.
				if(authfile != null && !authfile.equals("") && !authfile.equals("null") && !authfile.equals(" "))
				{
					String devID = "";
					// The id falls back to androId when deviceId is null, empty or "null";
					// getParameterAuthFileType compares this id with the activation file's name.
					if(deviceId != null && !deviceId.equals("") && !deviceId.equals("null"))
					{
						devID = deviceId;
					}
					else
					{
						devID = androId;
					}
					
					//获取authfile的类型,以及验证原始激活文件，根据激活文件创建wt.lsc文件，并且验证类型和日期并合法性。
					int type_int = getParameterAuthFileType(authfile,devID);
					
					// A file whose name matches no known pattern gets type 4, which
					// createDalbeliaLSCByAuthFile answers with -10012 if the file is missing and
					// -10015 if it exists.
					ReturnAuthority = createDalbeliaLSCByAuthFile(projectTypeString,type_int,authfile,mcode,androId,deviceId, simId);
				}
				else
				{
					//在根目录下寻找是否存在激活文件
					String idString = "";
					if(deviceId != null && !deviceId.equals("") && !deviceId.equals("null"))
					{
						idString = deviceId;
					}
					else
					{
						idString = androId;
					}
					
					// When none of the three root files exists, the type is 4 and the path is
					// empty, so createDalbeliaLSCByAuthFile returns -10012.
					int authFileType_int = getAuthFileTypeFromRootDirectly(projectTypeString,idString);
					String fileString = getRootDirectlyAuthFileFromTypeInt(authFileType_int,projectTypeString,idString);
					ReturnAuthority = createDalbeliaLSCByAuthFile(projectTypeString,authFileType_int,fileString,mcode,androId,deviceId, simId);
				}
			}
		}
		
		return ReturnAuthority;
	}
	
	//连接网络，通过序列号获取激活码（AsyncTask只能执行一次，每次激活新建一个）。
	private AsyncTask newSnTask() { return new AsyncTask<String, Integer, Integer>()
	{
		@Override
		protected Integer doInBackground(String... params) 
		{
			try 
			{ 
				// The parameter order must match snStrings: project type, serial, machine code,
				// androId, deviceId, simId.
				return createDalbeliaLSCBySerialNumber(params[0], params[1], params[2], params[3], params[4], params[5]);
			}
			catch (UnsupportedEncodingException e) { return -10014; }
			catch (Exception e) { return -10014; }
		}
	}; }
	
	//网络的方式获取激活文件
	private int createDalbeliaLSCBySerialNumber(String projectTypeString,String sno,String mcode,String androId,String deviceId, String simId) throws UnsupportedEncodingException, Exception
	{
		int result = -10011;
		
		//创建wintone.lsc文档。
		DalbeliaLSCXMLInformation wlxi = new DalbeliaLSCXMLInformation();
		wlxi.mnoString = mcode;
		wlxi.snoString = sno;
		wlxi.deviceIdString = deviceId;
		wlxi.androidIdString = androId;
		wlxi.simnoString = simId;
		
		String webDeviceID = "";
		
		// The same deviceId-or-androId fallback is used here for the id sent to the server.
		if(deviceId != null && !deviceId.equals("") && !deviceId.equals("null"))
		{
			webDeviceID = deviceId;
		}
		else
		{
			webDeviceID = androId;
		}
		
		//加密序列号、机器码和设备号后提交。
		AESWithoutJCE aeswj = new AESWithoutJCE();

		// The same string serves as the key when readOriginalAuthFileContent decrypts the original
		// file.
		String SysCertVersion="wtversion5_5";
		
		byte[] aesxlno;
		byte[] aesmno;
		byte[] aesdid;
		
		String jhm = "";
		try
		{ 
			
			// Each value is UTF-8 encoded and encrypted with the bytes of the version string as
			// the key.
			aesxlno = aeswj.Encrypt(sno.toString().getBytes("UTF-8"), SysCertVersion.getBytes());
			aesmno = aeswj.Encrypt(mcode.toString().getBytes("UTF-8"), SysCertVersion.getBytes());
			aesdid = aeswj.Encrypt(webDeviceID.toString().getBytes("UTF-8"), SysCertVersion.getBytes());
			// In the Base64 output '+' becomes '*' and '/' becomes '-' before posting, so "ab+/"
			// is sent as "ab*-".
			jhm = CallWebService.post(new Base64().encodeStrFromArray(aesxlno).replace("+", "*").replace("/", "-"), new Base64().encodeStrFromArray(aesmno).replace("+", "*").replace("/", "-"),projectTypeString,new Base64().encodeStrFromArray(aesdid).replace("+", "*").replace("/", "-"));

		}
		catch (Exception e)
		{
			result = -10005;
		}
		
		// The reply is tested in order: empty gives -10006, "Please check Serial Number" gives
		// -10007, "Used" gives -10008 and "Timeout" gives -10021; any other reply is parsed as a
		// license.
		if(jhm != null && !jhm.equals(""))
		{
			if(!jhm.equals("Please check Serial Number") && jhm != "Please check Serial Number")
			{
				if(!jhm.equals("Used") && jhm != "Used")
				{
					if(jhm.equals("Timeout"))
					{
						result = -10021;
					} 
					else
					{
						try
						{
							//成功时按*分隔：激活码、类型、到期日期、次数，后三项各以#分隔。
							String[] resultStrings = jhm.split("\\*");
							
							//以之作为激活码保存到文件中
							wlxi.anoString = resultStrings[0];
							// For example, the reply "ABC*10#11*d1#d2*5#7" gives code "ABC", types
							// [10, 11], dates [d1, d2] and counts [5, 7]; fewer than four parts
							// throw, and the catch turns that into -10015.
							wlxi.typeStrings = resultStrings[1].split("#");
							wlxi.duedateStrings = resultStrings[2].split("#");
							wlxi.sumStrings = resultStrings[3].split("#");
							
							//验证激活码的合法性
							CDKey cdKey = new CDKey();
							boolean fleg = false;
							// The code is checked against the caller's machine code and serial
							// before anything is written to storage.
							fleg = cdKey.checkjhm(resultStrings[0],mcode.toString(),sno.toString());
							
							if(fleg)
							{
								//创建wintonelsc.xml文档。
								boolean cleg = DalbeliaLSCOperateTools.CreateAuthFile(wlxi);
								if(cleg)
								{
									//读取验证创建文件以及类型，日期，次数的有效性。
									DalbeliaLSCXMLInformation wli = DalbeliaLSCOperateTools.ReadAuthFile();
									// The record is read back after writing, so the stored copy
									// rather than the in-memory one is judged, and its result is
									// returned unchanged.
									result = DalbeliaAuthOperateTools.accordTypeDateNumber(projectTypeString,wli.typeStrings,wli.duedateStrings,wli.sumStrings);
								} else {
									result = -10013;
								}
							} else {
								result = -10015;
							}
						}
						catch (Exception ex)
						{
							result = -10015;
						}
					} 
				}
				else
				{
					result = -10008;
				}
			}
			else
			{
				result = -10007;
			}
		}
		else
		{
			result = -10006;
		}
		
		return result;
	}
	
	//祖传激活文件、便携式激活文件等等情况的取值创建激活码。
	@SuppressLint("DefaultLocale")
	private int createDalbeliaLSCByAuthFile(String projectTypeString,int authFileType,String authFilePath,String mcode,String androId,String deviceId, String simId)
	{
		//初始化默认结果。
		int ReturnAuthority = 1;
		
		//创建wintone.lsc文档。
		DalbeliaLSCXMLInformation wlxi = new DalbeliaLSCXMLInformation();
		wlxi.mnoString = mcode;
		wlxi.androidIdString = androId;
		wlxi.deviceIdString = deviceId;
		wlxi.simnoString = simId;
		
		File authFile = new File(authFilePath);
		
		if(authFilePath != null && !authFilePath.equals(""))
		{
			if(!authFile.exists())
			{
				return -10012;
			}
			
			String sno="";
			String cdk="";
			
			//验证原始激活文件合法性
			CDKey cdKey = new CDKey();
			boolean flegFirst = false;
			
			// The type comes from getParameterAuthFileType or getAuthFileTypeFromRootDirectly: 1
			// is a serial*code text file, 2 is a text file named by device id with encoded fields,
			// 3 is authfile.db, and anything else gives -10015.
			switch (authFileType)
			{
				case 1:
					
					//如果是祖传或者非便携式激活文件，只需要读取一个文件流水线就可以了。
					String  string = "";
					try 
					{
						FileReader fileReader = new FileReader(authFilePath);
						BufferedReader bufferedReader = new BufferedReader(fileReader);
						String string_line = bufferedReader.readLine();
						
						while (string_line != null)
						{
							string = string + string_line;
							string_line = bufferedReader.readLine();
						} 
						
						bufferedReader.close();
						fileReader.close();
					}
					catch (FileNotFoundException e){ string = "";}
					catch (IOException e){ string = "";}
					
					String[] result = string.split("\\*");
					
					// With fewer than two '*'-separated parts, the serial and code stay empty and
					// the record fields stay unset, so checkjhm decides the outcome.
					if(result.length >= 2)
					{
						sno = result[0];
						cdk = result[1];
						
						//在读取写入创建用到序列号和激活码。
						wlxi.snoString = result[0];
						wlxi.anoString = result[1];
								
						String type = "type";
						
						// The type is taken from the file-name suffix: "abc_zj.txt" gives "11" and
						// "abc_cp.txt" gives "10".
						type = getTypeByAuthFilePathString(authFilePath);
						
						
						//类型取自文件名，日期和次数不限。
						wlxi.typeStrings[0] = type;
						wlxi.duedateStrings[0] = "2113-01-01";
						wlxi.sumStrings[0] = "2147483647";
					}
					
					flegFirst = false;
					// The serial and code are upper-cased before the check; the machine code is
					// passed as given.
					flegFirst = cdKey.checkjhm(cdk.toString().toUpperCase(),mcode.toString(),sno.toString().toUpperCase());
					
					if(!flegFirst)
					{
						return -10015;
					}
					break;
				
				case 2:
					
					//读取authfile进行解密，获取授权次数的相关数值
					String fileDeviceIDString = "";
					if(deviceId != null && !deviceId.equals("") && !deviceId.equals("null"))
					{
						fileDeviceIDString = deviceId;
					}
					else
					{
						fileDeviceIDString = androId;
					}
					
					String  txtString = "";
					try 
					{
						FileReader txtFileReader = new FileReader(authFilePath);
						BufferedReader txtBufferedReader = new BufferedReader(txtFileReader);
						String txtLineString = txtBufferedReader.readLine();
						
						while (txtLineString != null)
						{
							txtString = txtString + txtLineString;
							txtLineString = txtBufferedReader.readLine();
						} 
						
						txtBufferedReader.close();
						txtFileReader.close();
					}
					catch (FileNotFoundException e){ txtString = "";}
					catch (IOException e){ txtString = "";}
					
					String[] txtResult = txtString.split("\\*");
					if(txtResult.length >= 4)
					{
						// Fields 1 and 2 are the serial and code; fields 3 to 5 hold the encoded
						// type, due-date and count lists.
						sno = txtResult[1];
						cdk = txtResult[2];
						
						wlxi.snoString = txtResult[1];
						wlxi.anoString = txtResult[2];
								
						// The key is the last character of the device id as a one-character
						// string, so id "...7" gives key "7"; the decoded text is split on '#'.
						wlxi.typeStrings = DalbeliaAuthOperateTools.decodeBase64StringWithSecretKey((fileDeviceIDString.charAt(fileDeviceIDString.length() - 1))+"", txtResult[3]).split("#");
						wlxi.duedateStrings = DalbeliaAuthOperateTools.decodeBase64StringWithSecretKey((fileDeviceIDString.charAt(fileDeviceIDString.length() - 1))+"", txtResult[4]).split("#");
						wlxi.sumStrings = DalbeliaAuthOperateTools.decodeBase64StringWithSecretKey((fileDeviceIDString.charAt(fileDeviceIDString.length() - 1))+"", txtResult[5]).split("#");
						
						flegFirst = false;
						flegFirst = cdKey.checkjhm(cdk.toString().toUpperCase(),mcode.toString(),sno.toString().toUpperCase());
						
						if(!flegFirst)
						{
							return -10015;
						}
					}
					break;
					
				case 3:
					
					String[] dbStrings = null;
					if(deviceId != null && !deviceId.equals("") && !deviceId.equals("null"))
					{
						// The returned array holds the serial, code, type list, date list and
						// count list in that order; null ends the method with -10015.
						dbStrings = AuthFileReadDB.getInformationStringsByDB(authFilePath,deviceId);
					}
					else
					{
						dbStrings = AuthFileReadDB.getInformationStringsByDB(authFilePath,androId);
					}
					
					if(dbStrings != null)
					{
						sno = dbStrings[0];
						cdk = dbStrings[1];
						
						wlxi.snoString = dbStrings[0];
						wlxi.anoString = dbStrings[1];
						wlxi.typeStrings = dbStrings[2].split("#");
						wlxi.duedateStrings = dbStrings[3].split("#");
						wlxi.sumStrings = dbStrings[4].split("#");
						
						flegFirst = false;
						flegFirst = cdKey.checkjhm(cdk.toString().toUpperCase(),mcode.toString(),sno.toString().toUpperCase());
						
						if(!flegFirst)
						{
							return -10015;
						}
					} 
					else 
					{ 
						return -10015;
					}
					break;
					
				default:
					return -10015;
			}
			
			//创建wintonelsc.xml文档。
			boolean cleg = DalbeliaLSCOperateTools.CreateAuthFile(wlxi);
			if(cleg)
			{
				//读取验证创建文件是否正常，以及类型，日期，次数的有效性。
				DalbeliaLSCXMLInformation wli = DalbeliaLSCOperateTools.ReadAuthFile();
				
				//判断是否合法。
				boolean fleg = false;
				// The re-check uses the machine code stored in the record, not the mcode
				// parameter.
				fleg = cdKey.checkjhm(wli.anoString.toUpperCase(),wli.mnoString.toString(),wli.snoString.toString().toUpperCase());
				
				if(fleg)
				{
					//机器码/序列号验证是合法的情况下，继续验证类型和日期，拆分录中的次数之和， 根据，如果跳出未激活，则需要激活。
					ReturnAuthority = DalbeliaAuthOperateTools.accordTypeDateNumber(projectTypeString,wli.typeStrings,wli.duedateStrings,wli.sumStrings);
				}
				else
				{
					//激活码验证不合法
					ReturnAuthority = -10015;
				}
			}
			else
			{ 
				//激活码创建不成功
				ReturnAuthority = -10013; 
			}
		}
		else
		{ 
			// A null or empty path gives -10012, the same code as a missing file.
			ReturnAuthority = -10012; 
		}
		
		return ReturnAuthority;
	}
	
	//根据authfile文件名的后缀（_cp/_zj）得到项目类型。
	private String getTypeByAuthFilePathString(String path)
	{
		String type = "";
		int indexF = 0;
		int indexL = 0;
		
		try 
		{
			// The suffix is the text between the last '_' and the last '.'. For "abc_zj.txt",
			// indexF is 3 and indexL is 6, which gives "zj". Suffixes other than cp and zj are
			// returned as they are.
			indexL = path.lastIndexOf(".");
			indexF = path.lastIndexOf("_");
			type = path.substring(indexF + 1,indexL);
		} catch (Exception e) 
		{
			indexF = 0;
			indexL = 0;
			type = "";
		}
		
		if(type!=null && !type.equals("") && type.equals("cp"))
		{
			type = "10";
		}
		if(type!=null && !type.equals("") && type.equals("zj"))
		{
			type = "11";
		}
		return type;
	}
	
	//获取authfile是否在跟目录下的接口类型
	private int getAuthFileTypeFromRootDirectly(String projectType, String idString)
	{
		// The files are probed in a fixed order and the first one found wins. For project types
		// other than 10 and 11 the first path is empty and never exists.
		int type_int = 4;
		
		String filePath1 = getOriginalAuthActivationFilePathStringByProjectType(projectType,idString);
		String filePath2 = Environment.getExternalStorageDirectory().toString() + "/"+ idString +".txt";
		String filePath3 = Environment.getExternalStorageDirectory().toString() + "/"+ "authfile.db";
		
		File file = new File(filePath1);
		if(file.exists())
		{
			type_int = 1;
		}
		else
		{
			file = new File(filePath2);
			if(file.exists())
			{
				type_int = 2;
			}
			else
			{
				file = new File(filePath3);
				if(file.exists())
				{
					type_int = 3;
				}
				else
				{
					type_int = 4;
				}
			}
		}
		
		return type_int;
	}
	
	//选取本地authfile的路径接口类型
	private String getRootDirectlyAuthFileFromTypeInt(int type,String projectType, String idString)
	{
		// Type 4 or any unknown type yields an empty path.
		String filePathString = "";
		
		switch (type)
		{
			case 1:
				filePathString = getOriginalAuthActivationFilePathStringByProjectType(projectType,idString);
				break;
			case 2:
				filePathString = Environment.getExternalStorageDirectory().toString() + "/"+ idString +".txt";
				break;		
			case 3:
				filePathString = Environment.getExternalStorageDirectory().toString() + "/"+ "authfile.db";
				break;
		}
		
		return filePathString;
	}
	
	//根据外部传入的authfile路径判断其类型
	private  int getParameterAuthFileType(String filePathString,String devID)
	{
		int type = 0;
		int indexA = 0;
		int indexF = 0;
		int indexL = 0;
		// For "/sdcard/123_zj.txt" with devID "123", '_' is at 11 and '.' at 14. The gap of 3
		// selects the "_xx" form, and the name before '_' equals devID, so the type is 1. A name
		// of exactly devID gives 2, "authfile.db" gives 3, and anything else gives 4.
		indexL = filePathString.lastIndexOf(".");
		indexA = filePathString.lastIndexOf("/");
		String deviceidTXT = "";
		// This is the extension including the dot, for example ".db".
		String authFileTypeString = filePathString.substring(indexL,filePathString.length());
		
		if(authFileTypeString.equals(".db"))
		{
			deviceidTXT = filePathString.substring(indexA+1, indexL);
			if(deviceidTXT.equals("authfile"))
			{
				type = 3;
			}
			else
			{
				type = 4;
			}
		}
		else
		{
			try
			{
				indexF = filePathString.lastIndexOf("_");
			}catch(Exception e){indexF = 0;}
			
			if(indexF > 0)
			{
				if((indexL - indexF) == 3)
				{
					deviceidTXT = filePathString.substring(indexA+1, indexF);
					if(deviceidTXT.equals(devID))
					{
						type = 1;
					}
					else
					{
						type = 4;
					}
				}
				else
				{
					deviceidTXT = filePathString.substring(indexA+1, indexL);
					if(deviceidTXT.equals(devID))
					{
						type = 2;
					}
					else
					{
						type = 4;
					}
				}
			}
			else
			{
				deviceidTXT = filePathString.substring(indexA+1, indexL);
				if(deviceidTXT.equals(devID))
				{
					type = 2;
				}
				else
				{
					type = 4;
				}
			}
		}
		
		return type;
	}
	
	//获取原始激活文件
	private String getOriginalAuthActivationFilePathStringByProjectType(String type, String idString)
	{
		// Project types other than 10 and 11 give an empty path.
		String path = "";
		
		if(type.equals("10")) { path = Environment.getExternalStorageDirectory().toString() + "/"+ idString +"_cp.txt"; }//车牌激活文件原始路径。
		if(type.equals("11")) { path = Environment.getExternalStorageDirectory().toString() + "/"+ idString +"_zj.txt"; }//身份证激活文件原始路径。
		
		return path;
	}
	
	//读取原始激活文件内容
	public String[] readOriginalAuthFileContent(String authFilePathString) throws Exception
	{
		// Lines are joined without separators, decrypted with Common.getSrcPassword and split on
		// commas; any exception propagates to the caller.
		Common common = new Common();
		
		//读取激活文件内容并分析文件。
		FileReader fileReader = new FileReader(authFilePathString);
		BufferedReader br = new BufferedReader(fileReader);
		String r, str = "";
		
		r = br.readLine();
		while (r != null)
		{
			str = str + r;
			r = br.readLine();
		}
		
		br.close();
		fileReader.close();
		String SysCertVersion="wtversion5_5";
		//解密激活文件内容。
		String aesjie = common.getSrcPassword(str, SysCertVersion);
		String[] result = aesjie.split(",");
		return result;
	}
	
	//根据项目的类型得到项目的原始激活文件的路径
	public String getOriginalAuthFilePathByProjectType(String projectTypeString)
	{
		//初始化判断激活文件验证，以及lsc激活文件的路径。
		String filePathString = null;
		
		// Null, empty, "null" and unknown project types all map to the same fallback path.
		if(projectTypeString != null && !projectTypeString.equals("") && !projectTypeString.equals("null"))
		{
			if(projectTypeString.equals("10"))
			{
				//车牌的激活文件的路径。
				filePathString = Environment.getExternalStorageDirectory().toString() + "/dalbelia/plateid.lsc";
			}
			else if(projectTypeString.equals("11"))
			{
				//身份证的激活文件路径。
				filePathString = Environment.getExternalStorageDirectory().toString() + "/dalbelia/idcard.lsc";
			}
			else if(projectTypeString.equals("12"))
			{
				//名片的激活文件路径。
				filePathString = Environment.getExternalStorageDirectory().toString() + "/dalbelia/namecard.lsc";
			} 
			else 
			{
				filePathString = Environment.getExternalStorageDirectory().toString() + "/we/fdfsf/gdgdg/ww.lsc";
			}
		}
		else
		{
			filePathString = Environment.getExternalStorageDirectory().toString() + "/we/fdfsf/gdgdg/ww.lsc";
		}
		
		return filePathString;
	}
}
