package com.app.util;

import java.nio.ByteBuffer;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class BASE64Coding {
	// 编码
	public static String encode(String strings) {
		// getBytes() uses the platform default charset, so the same text can encode to different
		// Base64 on different devices.
		return new BASE64Encoder().encode(strings.getBytes());
	}
	
	// 编码
	public static String encode(byte[] bytes) {
		return new BASE64Encoder().encode(bytes);
	}
	
	//编码
	public static String encode(ByteBuffer byteBuffer) {
		return new BASE64Encoder().encode(byteBuffer);
	}
	
	// 解码，失败时返回 null
	@SuppressWarnings("restriction")
	public static byte[] decode(String strings) {
		byte[] ss = null;
		try {
			ss = new BASE64Decoder().decodeBuffer(strings);
		} catch (Exception e) {

		}
		return ss;
	}
}
