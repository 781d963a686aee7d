/*
 * Starts the system camera or a gallery picker for a photo, then turns the result into a file path
 * and a decoded Bitmap. The caller's activity gets the result with request code 1 for camera or 2
 * for gallery. It must pass that code and the intent to getImagePath, and only then call getBitmap
 * or zoomBitmap, which read the stored imagePath. For camera shots the path is rebuilt from the
 * file name chosen in requestCamera, so the same instance must handle both calls.
 */
package com.common.album;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.app.util.GeneralUtil;
import com.renrerio.app.R;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/**
 * 相机读取相册管理器
 */
public class CameraAlbumManager {

	/**
	 * Request code for camera capture; getImagePath matches results against it.
	 */
	private static final int CAMERA_TAKE = 1;
	private static final int CAMERA_SELECT = 2;

	private Activity activity;
	private String name;
	private String imagePath;
	private Dialog dialog;

	/**
	 * Camera photos are written into the DCIM folder of external storage.
	 */
	private static final String PATH = Environment.getExternalStorageDirectory() + "/DCIM";

	public CameraAlbumManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Only this constructor builds the chooser dialog; with the other one getDialog returns null.
	 */
	public CameraAlbumManager(Activity activity, String dialogTitle) {
		this.activity = activity;
		if (dialog == null) {
			dialog = new Dialog(activity, android.R.style.Theme_Holo_Light_Dialog);
			dialog.setTitle(dialogTitle);
			View view = LayoutInflater.from(activity).inflate(R.layout.dialog_select_image, null);
			dialog.setContentView(view);
			TextView selectPhoto = (TextView) view.findViewById(R.id.select_photo);
			TextView selectPhotography = (TextView) view.findViewById(R.id.select_photography);
			selectPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					requestAlbum();
				}
			});
			selectPhotography.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					requestCamera();
				}
			});
		}
	}

	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * 相机
	 */
	public void requestCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 根据系统时间定义文件名称
		name = DateFormat.format("yyyyMMdd_kkmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
		Uri imageUri = Uri.fromFile(new File(PATH, name));
		// 指定存储路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		activity.startActivityForResult(intent, CAMERA_TAKE);
	}

	/**
	 * 相册
	 */
	public void requestAlbum() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, CAMERA_SELECT);
	}

	/**
	 * 获取缩放bitmap
	 * 
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public Bitmap zoomBitmap(float newWidth, float newHeight) {
		Bitmap newBitmap = getBitmap();
		if (newBitmap != null) {
			Bitmap bitmap = getBitmap();
			// 获得图片的宽高
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// 设置想要的大小
			Matrix matrix = new Matrix();
			// Scale factors are target over source, e.g. 200 over a 1000-pixel width gives 0.2.
			float scaleWidth = newWidth / width;
			float scaleHeight = newHeight / height;
			// 缩放图片动作
			matrix.postScale(scaleWidth, scaleHeight);
			newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		}
		return newBitmap;
	}

	/**
	 * 获取bitmap对象
	 * 
	 * @return
	 */
	public Bitmap getBitmap() {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at a quarter of each dimension, e.g. a 4000x3000 photo becomes 1000x750, a
			// sixteenth of the pixels.
			options.inSampleSize = 4;
			// decodeFile returns null rather than throwing when the file is missing or not an
			// image, so the toast shows only on exceptions.
			bitmap = BitmapFactory.decodeFile(imagePath, options);
		} catch (Exception e) {
			e.printStackTrace();
			GeneralUtil.showToastShort(activity, "图片路径错误,请从系统相册选择图片!");
		}
		return bitmap;
	}

	/**
	 * 获取图片路径
	 * 
	 * @param requestCode
	 * @param data
	 */
	public String getImagePath(int requestCode, Intent data) {
		// Cleared first so an unknown request code returns null.
		imagePath = null;
		if (requestCode == CAMERA_TAKE) {
			imagePath = new StringBuilder(PATH).append('/').append(name).toString();
		} else if (requestCode == CAMERA_SELECT) {
			Uri imgUri = data.getData();
			if (imgUri != null) {
				Cursor cursor = activity.getContentResolver().query(imgUri,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				try {
					cursor.moveToFirst();
					// Reads the DATA column of the first row as the file path.
					imagePath = cursor.getString(0);
				} finally {
					cursor.close();
				}
			}
		}
		return imagePath;
	}
}
