/*
 * Derives a 25-character activation code from two input strings and checks a given code against
 * it. cdKey XORs the inputs byte by byte with eo, encrypts that with AESWithoutJCE under a fixed
 * version string and Base64-encodes it, then maps and truncates the text; checkjhm recomputes the
 * code and compares.
 */
package com.dalbelia.lisence;

import com.dalbelia.cipher.AESWithoutJCE;
import com.dalbelia.cipher.Base64;

import java.io.UnsupportedEncodingException;

public class CDKey {

	public CDKey() {
	}
	
	//加密算法
	public String cdKey(String jqzw,String xlh){
		
		CDKey key = new CDKey();
		
		AESWithoutJCE aeswj = new AESWithoutJCE();

		String SysCertVersion = "wtversion5_5";
		
		
		String streo = key.eo(jqzw, xlh);
		byte[] enc = null;
		try {
			enc = aeswj.Encrypt(streo.getBytes("UTF-8"), SysCertVersion.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String basestr = "";
		basestr = key.Base64(enc);

		// Characters that are not digits, word characters or '|' become 'A', then the text is
		// upper-cased and its first 25 characters kept.
		String cdkey = basestr.replaceAll("[^\\d|\\w]", "A").toUpperCase().substring(0,25);
		
		return cdkey;
	}
	
	//license check
	public boolean checkjhm(String jhm,String jqzw,String xlh){
		
		boolean check = false;
		CDKey cdK = new CDKey();	
		
		String checkjhm = cdK.cdKey(jqzw, xlh);
		
		// The comparison is exact and case-sensitive, so a code containing lower-case letters
		// never matches.
		if (checkjhm.equals(jhm)) {
			check = true;
		}
		
		return check;
	}
	
	
	//用序列号中的每一个字节异或jqzw中对应的每一个字节，得到新的jqzw(25个字符,不转base64)
	/**
	 * 按字节依次异或
	 */
	public String eo(String jqzw,String xlh){
		
		byte[] jqzwBuffer = null;
		byte[] xlhBuffer = null;
		String result = "";
		
		try {
			jqzwBuffer = jqzw.getBytes("UTF-8");
			xlhBuffer = xlh.getBytes("UTF-8");
			
			Common common = new Common();
			// Only the first 25 bytes are combined, so both inputs must encode to at least 25
			// UTF-8 bytes; any later bytes of jqzw are kept unchanged.
			for (int i = 0; i < 25; i++) {
				
				int itemp = jqzwBuffer[i] ^ xlhBuffer[i];
				
				byte[] btemp = common.intToByte(itemp);
				
				jqzwBuffer[i] = btemp[3];
			}
			
			result = new String(jqzwBuffer,"UTF-8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		
		return result;
	}
	
	/**
	 * 转成base64
	 */
	public String Base64(byte[] data){
		String base = "";

		base = new Base64().encodeStrFromArray(data);
		return base;
	}
	
}
