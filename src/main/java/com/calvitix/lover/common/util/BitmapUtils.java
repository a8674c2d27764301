package com.calvitix.lover.common.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

public class BitmapUtils {

	/** 上传图片的最长边（像素） */
	private static final int MAX_SIDE = 1280;

	/**
	 * 按比例缩小读取本地图片，用于上传；读不出时返回 null。
	 */
	public static Bitmap revitionImageSize(String path, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 相册等返回的 Uri 转成文件路径。
	 */
	public static String uri2filePath(Uri uri, Context context) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
