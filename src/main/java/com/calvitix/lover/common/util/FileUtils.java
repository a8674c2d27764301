/*
 * Writes bitmaps and streams to image files and fetches bitmaps from URLs. Each save method writes
 * to external storage if it is mounted, and otherwise into app-private storage. saveBitmap,
 * inputStreamToPath and getImagePath share the imageLoader/cache/ folder, so a name saved by the
 * first two is what getImagePath finds. inputStreamToPath and getImagePath read the static context
 * set by the two-argument constructor, so that constructor must run before them when external
 * storage is not mounted.
 */
package com.calvitix.lover.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.calvitix.lover.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 创建和删除文件
 * 
 */
public class FileUtils {

	private static String dirCache = "imageLoader/cache/";
	private static String TAG = "FileUtils";

	/**
	 * Set by savaBitmap to the Photo_LJ folder on external storage. It stays null until that
	 * method runs with storage mounted.
	 */
	public static String sdPath = null;

	private static String fileName;
	private static Context context;

	public FileUtils() {
	}

	/**
	 * Stores both values in static fields, so the last instance built decides the context used by
	 * every static method that reads it.
	 */
	public FileUtils(Context context, String fileName) {
		FileUtils.context = context;
		FileUtils.fileName = fileName;
	}

	/**
	 * With external storage the image goes to Photo_LJ/picName.JPEG, replacing any file of that
	 * name. Otherwise it goes to app-private storage under fileName. JPEG quality is 90. Returns
	 * null when the image cannot be written.
	 */
	public static File savaBitmap(Bitmap bitmap, String picName,
			Context context, String fileName) {

		File f = null;
		// Storage counts as available only when its state is MEDIA_MOUNTED. Any other state,
		// including read-only, uses app-private storage.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdPath = Environment.getExternalStorageDirectory() + "/"
					+ "Photo_LJ" + "/";
			try {
				// createSDDir only builds the File object, so the mkdirs call here is what creates
				// the folder.
				if (!isFileExist(sdPath)) {
					createSDDir(sdPath).mkdirs();
				}

				if (sdPath != null) {
					f = new File(sdPath, picName + ".JPEG");
					if (f.exists()) {
						f.delete();
					}
				}
				if (f != null) {
					FileOutputStream out = new FileOutputStream(f);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					if (out != null) {
						out.flush();
						out.close();
					}
				}

			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e);
				f = null;
			}

		} else {
			try {
				// The file that openFileOutput writes, in app-private storage.
				f = context.getFileStreamPath(fileName);
				if (f.exists()) {
					f.delete();
				}
				if (f != null) {
					FileOutputStream out = context.openFileOutput(fileName,
							Context.MODE_PRIVATE);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					if (out != null) {
						out.flush();
						out.close();
					}
				}

			} catch (FileNotFoundException of) {
				of.printStackTrace();
				Log.e(TAG, "FileNotFoundException savaBitmap:" + of);
				f = null;
			} catch (IOException io) {
				io.printStackTrace();
				Log.e(TAG, "IOException savaBitmap:" + io);
				f = null;
			}

		}
		return f;
	}

	/**
	 * 先将图片保存，然后将图片的绝对路径返回
	 * 
	 * @param picName 文件名字
	 * @param context 取文件路径
	 * @return 保存失败时返回null
	 */
	public static String savaBitmapAndGetPath(String picName, Context context) {
		String TEST_IMAGE = null;
		try {
			// The file is written only when it is absent, and what gets written is the bundled
			// coupons_image drawable at quality 100, not a caller's bitmap. An existing file is
			// left as it is and its path is still returned.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/" + picName;
			} else {
				TEST_IMAGE = context.getFilesDir().getAbsolutePath() + "/"
						+ picName;
			}
			File file = new File(TEST_IMAGE);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.coupons_image);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				// 写入文件
				fos.flush();
				fos.close();
			}
			return TEST_IMAGE;
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}

	/**
	 * 将Bitmap存入到文件系统中的默认目录：首先判断是否手机内置的SD卡的存在，如果存在则直接存储在手机内置的SD卡中；
	 * 否则存储在手机自身上
	 * 
	 * @param picName
	 *            :文件的名字（key）
	 * @param context
	 *            :上下文的环境
	 * @param bitmap
	 *            你要保存的
	 * @return 如果保存成功返回文件的绝对路径，否则返回null
	 */
	public static String saveBitmap(String picName, Context context,
			Bitmap bitmap) {
		String filePath = null;

		// Null inputs return null at once. Later failures also leave filePath null, because it is
		// set only after the write.
		if (bitmap == null || context == null) {
			return null;
		}

		try {
			String TEST_IMAGE = null;
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/" + dirCache;
			} else {
				TEST_IMAGE = context.getFilesDir().getAbsolutePath() + "/"
						+ dirCache;
			}

			File file = new File(TEST_IMAGE);
			// E.g. picName a.jpg with storage mounted gives <external
			// root>/imageLoader/cache/a.jpg.
			File rsFile = new File(file, picName);

			// An existing file of that name is kept, not overwritten, and its path is returned as
			// if it had just been saved.
			if (!rsFile.exists()) {
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(rsFile));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				// 写入文件
				bos.flush();
				bos.close();
			}
			filePath = rsFile.getAbsolutePath();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return filePath;
	}

	// 判断文件是否存在
	public static boolean isFileExist(String fileName) {

		// A null name counts as absent.
		if (fileName != null) {
			File file = new File(fileName);
			if (file != null) {
				file.isFile();
				return file.exists();
			}
		}
		return false;
	}

	// 根据名字生成 File 对象，并不实际创建文件或文件夹
	public static File createSDDir(String dirName) {

		File dir = null;
		if (dirName != null) {
			dir = new File(dirName);
		}
		return dir;
	}

	/**
	 * 通过url获取网络图片,如果url中的图片不存在,则返回null
	 * 
	 * @param url
	 *            图片的路径(网络路径),如果为空,则返回null
	 * @return
	 */
	public static Bitmap GetLocalOrNetBitmap(String url) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = new BufferedInputStream(new URL(url).openStream());
			ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) != -1) {
				dataStream.write(buffer, 0, length);
			}
			byte[] data = dataStream.toByteArray();
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	public static Bitmap getBitmapFromNet(String path) {
		Bitmap result = null;
		try {
			URL imageURl = new URL(path);
			URLConnection con = imageURl.openConnection();
			// Decodes straight from the connection stream. An IOException leaves the result null.
			con.connect();
			InputStream in = con.getInputStream();
			result = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String inputStreamToPath(InputStream inputStream, String picName) {
		String filePath = null;
		
		if (inputStream == null || picName == null) {
			return filePath;
		}
		
		try {
			String TEST_IMAGE = null;
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/" + dirCache;
			} else {
				TEST_IMAGE = context.getFilesDir().getAbsolutePath() + "/"
						+ dirCache;
			}

			File file = new File(TEST_IMAGE);
			File rsFile = new File(file, picName);

			// Any file of that name is overwritten. Both streams are closed only on success, and
			// filePath stays null on any failure.
			BufferedOutputStream fileOutputStream = new BufferedOutputStream(new FileOutputStream(rsFile));
			
			byte[] buffer = new byte[1024];
			int byteGet = 0;
			
			while ((byteGet = inputStream.read(buffer)) != -1) {
				fileOutputStream.write(buffer, 0, byteGet);
			}
			
			fileOutputStream.close();
			inputStream.close();
			
			filePath = rsFile.getAbsolutePath();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return filePath;
	}

	/**
	 * 获取缓存在本地的图片地址
	 * 
	 * @param imageId 图片的key
	 * @return 图片不存在时返回null
	 */
	public static String getImagePath(String imageId) {
		String filePath = null;

		if (imageId == null) {
			return filePath;
		}

		String TEST_IMAGE = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				&& Environment.getExternalStorageDirectory().exists()) {
			TEST_IMAGE = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + dirCache;
		} else {
			TEST_IMAGE = context.getFilesDir().getAbsolutePath() + "/"
					+ dirCache;
		}

		File file = new File(TEST_IMAGE);
		File img = new File(file, imageId);
		// Only reports files that already exist; it never creates one.
		if (img != null && img.exists()) {
			filePath = img.getAbsolutePath();
		}

		return filePath;
	}
}
