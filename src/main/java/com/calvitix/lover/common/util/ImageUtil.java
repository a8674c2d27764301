/*
 * Decodes Base64 text into a Bitmap. The result is also kept in the shared static field picture,
 * which each non-null call overwrites.
 */
package com.calvitix.lover.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayInputStream;

public class ImageUtil {
	public static final int BUFF_READ = 1024;
	/**
	 * TAG 标识本类的日志TAG;
	 */
	private static String TAG = "ImageUtil";

	/**
	 * picture 本类的全局参数
	 */
	public static Bitmap picture = null;

	/**
	 * base64ToBitmap 把Base64字符串解码成图片
	 * 
	 * @param pictureString
	 * @return
	 */
	public static Bitmap base64ToBitmap(String pictureString) {
		if (pictureString == null) {
			return null;
		}
		try {
			byte[] picturebase64 = Base64.decode(pictureString, Base64.DEFAULT);
			ByteArrayInputStream Input_Buffer = new ByteArrayInputStream(
					picturebase64);
			// BitmapFactory returns null for bytes that are not an image. Malformed Base64 makes
			// decode throw instead, and the catch resets picture to null.
			picture = BitmapFactory.decodeStream(Input_Buffer);
		} catch (Exception e) {
			Log.e(TAG, "Exception:" + e);
			picture = null;
		}
		return picture;
	}
}
