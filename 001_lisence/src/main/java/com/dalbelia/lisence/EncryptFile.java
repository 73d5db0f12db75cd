/*
 * Scrambles the bytes of a file, or the UTF-8 bytes of a string, by XOR-ing each byte with a
 * character of a device fingerprint string and then with 1, keeping only the low byte of the
 * result. encryptFiles reads the input in 1024-byte blocks, picks the key character by absolute
 * file offset, and writes each block to the output path. encryptString uses the first key
 * character for every byte. Because XOR undoes itself, running the file routine again with the
 * same key restores the original bytes.
 */
package com.dalbelia.lisence;

import com.dalbelia.cipher.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EncryptFile {

    /**
     * Returns 1 only after reading to end of stream; any exception is printed and leaves 0, and
     * the output may be partly written. An empty input file returns 1 at once, while an empty key
     * fails with division by zero on the first byte.
     */
    public int encryptFiles(String deviceFP,File Inputfile,String Outputfile){
		int nResult = 0;
		String strEncryptSeed = deviceFP;
		InputStream in = null;
		OutputStream out = null;
		try {
			char[] szEncryptStr=strEncryptSeed.toCharArray();
			int nEncryptStrLen=strEncryptSeed.length();
			byte[] lpBuffer = new byte[1024];
			int nReadLen = 0;
			int nReadSumLen=0;
			int nIndex;
		
			in = new FileInputStream(Inputfile);
			out = new FileOutputStream(Outputfile);
			while(true){
				nReadLen = in.read(lpBuffer);
				if(nReadLen == -1)
				{
					nResult = 1;
					break;
				}
				for(int i=0;i<nReadLen;i++){
					// The offset counts bytes from earlier blocks, so the key keeps cycling across
					// blocks: with a 3-character key, offset 1024 uses index 1.
					nIndex=(nReadSumLen+i)%nEncryptStrLen;
					// A char is 16 bits and a negative byte is sign-extended, so the result can
					// exceed one byte; only its low byte is stored.
					int itemp = (int)(lpBuffer[i] ^ szEncryptStr[nIndex] ^ 1);
					byte[] btemp = intToByte(itemp);
	                lpBuffer[i] = btemp[3]; 
				}
				out.write(lpBuffer, 0, nReadLen);
	
				nReadSumLen += nReadLen;
			}
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}
		finally{
			// Each stream is closed in its own try, so a failed input close does not skip the
			// output close.
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					;
				}
			}
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
					;
				}
			}
		}
		return nResult;
	}
    
    private String getSeed(String strDeviceFP) {
		String strtemp="";
		// Reverses the first 11 characters, so the fingerprint needs at least 11 digits or
		// substring and parseInt throw.
		for(int i=0;i<11;i++){
			strtemp+=strDeviceFP.substring(10-i, 11-i);
		}
		String strresult="";
		for(int j=0;j<10;j++){
			int itemp=0;
			// Ten overlapping two-digit numbers are taken mod 26 and mapped to A–Z; for example
			// "27" gives 1, which becomes "B".
			itemp=Integer.parseInt(strtemp.substring(j, j+2).toString());
			itemp=itemp%26;
			if(itemp==0){
				strresult += "A";
			}
			if(itemp==1){
				strresult += "B";
			}
			if(itemp==2){
				strresult += "C";
			}
			if(itemp==3){
				strresult += "D";
			}
			if(itemp==4){
				strresult += "E";
			}
			if(itemp==5){
				strresult += "F";
			}
			if(itemp==6){
				strresult += "G";
			}
			if(itemp==7){
				strresult += "H";
			}
			if(itemp==8){
				strresult += "I";
			}
			if(itemp==9){
				strresult += "J";
			}
			if(itemp==10){
				strresult += "K";
			}
			if(itemp==11){
				strresult += "L";
			}
			if(itemp==12){
				strresult += "M";
			}
			if(itemp==13){
				strresult += "N";
			}
			if(itemp==14){
				strresult += "O";
			}
			if(itemp==15){
				strresult += "P";
			}
			if(itemp==16){
				strresult += "Q";
			}
			if(itemp==17){
				strresult += "R";
			}
			if(itemp==18){
				strresult += "S";
			}
			if(itemp==19){
				strresult += "T";
			}
			if(itemp==20){
				strresult += "U";
			}
			if(itemp==21){
				strresult += "V";
			}
			if(itemp==22){
				strresult += "W";
			}
			if(itemp==23){
				strresult += "X";
			}
			if(itemp==24){
				strresult += "Y";
			}
			if(itemp==25){
				strresult += "Z";
			}

		}
		return strresult;
	}
    
    /**
     * Big-endian: 0x1234 gives {0, 0, 0x12, 0x34}.
     */
    public byte[] intToByte(int number) {  
        int temp = number;  
        byte[] b = new byte[4];  
        for (int i = b.length - 1; i > -1; i--) {  
            b[i] = new Integer(temp & 0xff).byteValue();// 低字节存放在数组末尾 
            temp = temp >> 8; // 向右移8位  
        }  
        return b;  
    }
    
    public String encryptString(String deviceFP,String strInputString){
		String strEncryptSeed = deviceFP;
		String strResult = "";
		try {
			char[] szEncryptStr=strEncryptSeed.toCharArray();
			byte[] lpBuffer = strInputString.getBytes("UTF-8");
			int nReadLen = lpBuffer.length;
			int nIndex;
		
			for(int i=0;i<nReadLen;i++){
				// The index is reset on every pass, so each byte uses the first key character. An
				// empty key throws, is caught, and the method returns "".
				nIndex = 0;
				int itemp = (int)(lpBuffer[i] ^ szEncryptStr[nIndex] ^ 1);
				byte[] btemp = intToByte(itemp);
                lpBuffer[i] = btemp[3]; 
			}
			strResult=new String(lpBuffer,"UTF-8");
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}
		return strResult;
	}
    
    public String getChineseFieldBase64(String sInput) {
		return new Base64().encodeStrFromStr(sInput);
	}
}
