/*
 * Encodes strings, byte arrays and buffers to newline-wrapped MIME Base64 and decodes it back,
 * returning null when decoding fails.
 */
package com.app.util;

import java.nio.ByteBuffer;
import java.util.Base64;

public class BASE64Coding {
	// 编码
	public static String encode(String text) {
		return encode(text.getBytes());
	}
	
	// 编码
	public static String encode(byte[] bytes) {
		// 与 sun.misc 编码器相同：每 57 字节(76 字符)一行，以 \n 分行，末行满 57 字节时也带 \n
		String s = Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(bytes);
		// The MIME encoder puts separators only between lines, so 114 bytes give two 76-char lines
		// joined by one newline, plus this trailing one.
		return (bytes.length > 0 && bytes.length % 57 == 0) ? s + "\n" : s;
	}
	
	//编码
	public static String encode(ByteBuffer byteBuffer) {
		byte[] bytes = new byte[byteBuffer.remaining()];
		byteBuffer.get(bytes);
		return encode(bytes);
	}
	
	// 解码，失败时返回 null
	@SuppressWarnings("restriction")
	public static byte[] decode(String text) {
		byte[] bytes = null;
		try {
			bytes = Base64.getMimeDecoder().decode(text);
		} catch (Exception e) {

		}
		return bytes;
	}
}
