/*
 * Reads an input stream fully into a string and closes it; a null stream yields null.
 */
package com.app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {
	@SuppressWarnings("resource")
	public static String read(InputStream is) throws IOException {
		String resultString = null;
		if (is != null) {
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = is.read(buffer)) != -1) {
				bas.write(buffer, 0, len);
			}
			// Bytes are decoded with the platform default charset.
			resultString = new String(bas.toByteArray());
			bas.close();
			is.close();
		}
		return resultString;
	}
}
