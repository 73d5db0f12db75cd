/*
 * Thin helpers that create a fresh EncryptFile or Base64 on each call, so they keep no state
 * between calls.
 */
package com.dalbelia.lisence;

import android.os.Environment;

import com.dalbelia.cipher.Base64;

import java.io.IOException;

/**
 * 授权文件共用的加解密与路径工具。
 */
public class Common {

	public byte[] intToByte(int number) {
		return new EncryptFile().intToByte(number);
	}

	//本地授权文件的加密与解密是同一运算（逐字节异或，见EncryptFile.encryptString）。
	public String getDesPassword(String source, String password) {
		// The arguments are swapped on the way: encryptString takes the key first, so password is
		// the key and source the text.
		return new EncryptFile().encryptString(password, source);
	}

	//解密外部生成的文件：先Base64解码，再按getDesPassword解密。
	public String getSrcPassword(String source, String password) throws IOException {
		return getDesPassword(new Base64().decodeStrFromStr(source), password);
	}

	public String getSDPath() {
		// Read on every call, so a storage directory changed at run time, as the tests pin it, is
		// seen.
		return Environment.getExternalStorageDirectory().toString();
	}
}
