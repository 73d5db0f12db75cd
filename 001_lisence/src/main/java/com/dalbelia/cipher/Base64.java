/*
 * Wraps java.util.Base64 over UTF-8 strings; decoding turns the library's IllegalArgumentException
 * for malformed input into an IOException.
 */
package com.dalbelia.cipher;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 标准Base64编码（字母表含 + 和 /，调用者自行替换）。
 */
public class Base64 {

	public String encodeStrFromArray(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public String encodeStrFromStr(String string) {
		return encodeStrFromArray(string.getBytes(StandardCharsets.UTF_8));
	}

	public String decodeStrFromStr(String string) throws IOException {
		try {
			// Decoded bytes that are not valid UTF-8 become U+FFFD rather than failing.
			return new String(java.util.Base64.getDecoder().decode(string), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
