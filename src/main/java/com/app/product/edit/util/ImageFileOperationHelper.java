/*
 * Writes bitmaps as PNG files into a jsh folder under the public Pictures directory and asks the
 * media scanner to index each new file. A static block creates the folder once when the class
 * loads, and save creates it again before each write in case it is missing.
 */
package com.app.product.edit.util;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.common.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageFileOperationHelper {
	
	/**
	 * Holds the folder, not an image; set only by the static block.
	 */
	private  static File imageFile ;
	static{
		try{
			File sdCardDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);  
			String path = sdCardDir.getPath() + "/" + "jsh" +"";
			imageFile = new File(path);  
			if(!imageFile.exists())//若不存在，创建目录
			{  
			    imageFile.mkdirs();
			}
		}catch (Exception e) {
			// directory creation failures are ignored
		}
	}

	/**
	 * The name has one-second resolution, so two saves in the same second share a name and the
	 * later one overwrites the earlier file. null is returned when writing failed.
	 */
	public static String save(Bitmap bmp ) {
		File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);  
		File tempFile = new File(file,"jsh/"+getPhotoFileName());

		System.out.println("tempFile"+tempFile.toString());

		FileOutputStream fos = null;
		try {
			tempFile.getParentFile().mkdirs();
			fos = new FileOutputStream(tempFile);
			if (null != fos) {
				// A false from compress returns null; the finally block still closes the stream.
				if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
					return null;
				}
				// Scanning makes the file visible to media queries; the listener ignores the
				// result.
				MediaScannerConnection.scanFile(AppContext.get(),new String[] {
						tempFile.toString() }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path,
									Uri uri) {
							}
						});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally{
			if(null != fos){
				try{
					fos.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return tempFile.toString();
	}

	/**
	 * Formats the current time in the default time zone with a quoted IMG prefix.
	 */
	private static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".png";
	}
}
