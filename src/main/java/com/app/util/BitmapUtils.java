/*
 * Bitmap helpers that encode a bitmap to JPEG bytes, Base64 or a file, scale it, cut it into a
 * circle or rounded rectangle, and blur it. Both blur entry points use boxBlur, which runs
 * blurPass twice: once along rows and once along columns.
 */
package com.app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class BitmapUtils {

	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 100; JPEG has no alpha channel, so any transparency is lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	public static String imageToBase64(Bitmap bitmap) {
		// NO_WRAP gives a single line with no newline characters.
		return Base64.encodeToString(bitmapToBytes(bitmap), Base64.NO_WRAP);
	}

	/**
	 * 保存为 JPEG 文件，成功返回 true
	 */
	public static boolean saveLocalBitmap(Bitmap bitmap, String path) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			// Returns compress's own result; an exception, such as a path that cannot be opened,
			// gives false, and finally closes the stream in both cases.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 缩放到 newWidth x newHeight
	 */
	public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
		Matrix matrix = new Matrix();
		// The factors are independent, so 320x240 scaled to 160x160 uses 0.5 and about 0.667.
		matrix.postScale((float) (newWidth / bitmap.getWidth()), (float) (newHeight / bitmap.getHeight()));
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 圆形图片，取中间的正方形
	 */
	public static Bitmap createCircleBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The circle is drawn first, and SRC_IN then keeps bitmap pixels only where the circle is.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centres the square crop: 300x200 gives size 200, left 50 and top 0.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * 圆角图片，圆角半径为短边的 1/8
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// For 200x160 the radius is 160/8 = 20.
		float roundPx = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8f;
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 模糊，半径 8 像素
	 */
	public static Bitmap blur(Bitmap bitmap) {
		return boxBlur(bitmap, 8);
	}

	/**
	 * 缩小到 1/4 后模糊，用于大图背景
	 */
	public static Bitmap getFuzzyBitmap(Bitmap bitmap) {
		// max(1, ...) keeps at least one pixel, so 3x1000 becomes 1x250.
		Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 4),
				Math.max(1, bitmap.getHeight() / 4), true);
		return boxBlur(small, 4);
	}

	// 横竖各做一次均值模糊
	private static Bitmap boxBlur(Bitmap bitmap, int radius) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		// The first pass walks each row. The second passes h as the length and w as the line
		// count, with step w and lineStep 1, so it walks each column.
		pix = blurPass(pix, w, h, radius, 1, w);
		pix = blurPass(pix, h, w, radius, w, 1);
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		output.setPixels(pix, 0, w, 0, 0, w, h);
		return output;
	}

	// len 个像素一行，共 lines 行；step 为行内相邻像素的下标差，lineStep 为相邻行的下标差
	private static int[] blurPass(int[] in, int len, int lines, int radius, int step, int lineStep) {
		int[] out = new int[in.length];
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the edges, so n shrinks there: with radius 8, pixel 0
				// averages 9 pixels instead of 17.
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
					int c = in[base + k * step];
					// The unsigned shift keeps alpha in 0..255 rather than sign-extending it.
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				// Integer division truncates each channel's average.
				out[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
		return out;
	}
}
