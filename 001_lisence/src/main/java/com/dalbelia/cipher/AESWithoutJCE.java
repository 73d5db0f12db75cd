/*
 * One stateless method: each call builds and initialises a fresh Bouncy Castle cipher, so one
 * instance can serve any number of calls.
 */
package com.dalbelia.cipher;

import java.util.Arrays;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * 不经JCE的AES加密（ECB，PKCS7填充）；密钥以0补足或截取为16字节。
 */
public class AESWithoutJCE {

	public byte[] Encrypt(byte[] data, byte[] key) throws InvalidCipherTextException {
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(AESEngine.newInstance());
		cipher.init(true, new KeyParameter(Arrays.copyOf(key, 16)));
		// getOutputSize gives an upper bound on the padded result, e.g. 20 bytes of data give room
		// for 32.
		byte[] out = new byte[cipher.getOutputSize(data.length)];
		int length = cipher.processBytes(data, 0, data.length, out, 0);
		// doFinal writes the padding block; 16 bytes of input give a full extra block, so 32 bytes
		// out; copyOf then trims to what was written.
		length += cipher.doFinal(out, length);
		return Arrays.copyOf(out, length);
	}
}
