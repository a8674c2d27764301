/*
 * Saves a JSONObject as text in a new file and reads such a file back into a JSONObject. The file
 * goes in a folder under external storage when it is mounted, or under the app's files directory
 * otherwise. Both directions copy bytes through a 1024-byte buffer using the platform default
 * charset. Errors are logged at debug level and give null, as do null arguments.
 */
package com.calvitix.lover.common.util;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class JsonToFile {
	private static String TAG = JsonToFile.class.getSimpleName();
	
	/**
	 * fileName is appended to the base folder with no separator. "/chat" gives
	 * .../json/chat/<millis>.text, while "chat" gives .../jsonchat/<millis>.text. Two saves to the
	 * same folder within one millisecond write the same file.
	 */
	public static File saveToFile(JSONObject fileObject, String fileName) {
		if (fileObject == null || fileName == null) {
			return null;
		}
		byte[] buffer = new byte[1024];
		InputStream input = null;
		FileOutputStream output = null;
		try {
			File saveFile = new File(filePath(fileName),
					System.currentTimeMillis() + ".text");
			input = new ByteArrayInputStream(fileObject.toString().getBytes());
			output = new FileOutputStream(saveFile);
			if (output != null && input != null) {
				int len = -1;
				while ((len = input.read(buffer)) != -1) {
					output.write(buffer, 0, len);
				}
			} else {
				return null;
			}
			return saveFile;
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		} finally {
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				Log.d(TAG, e.toString());
			}
		}
		return null;
	}

	/**
	 * An empty or non-JSON file makes the JSONObject constructor throw, and the method returns
	 * null.
	 */
	public static JSONObject fileToJson(File saveFile) {
		if (saveFile == null) {
			return null;
		}
		byte[] buffer = new byte[1024];
		FileInputStream input = null;
		ByteArrayOutputStream baos = null;
		try {
			input = new FileInputStream(saveFile);
			baos = new ByteArrayOutputStream();
			if (input != null && baos != null) {
				int len = -1;
				while ((len = input.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				String valueStr = new String(baos.toByteArray());
				JSONObject value = new JSONObject(valueStr);
				return value;
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
				Log.d(TAG, e.toString());
			}
		}
		return null;
	}

	/**
	 * The storage root is chosen on each call, so files saved before and after a change in media
	 * state land in different trees.
	 */
	private static File filePath(String dirName) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File path = saveDir("/mnt/sdcard/doshr/json"+ dirName);
			return path;
		} else {
			File path = saveDir(UILApplication.getInstance().getFilesDir().getPath() + "/doshr/json" + dirName);
			return path;
		}

	}

	/**
	 * Creates any missing parent folders and returns the File whether or not mkdirs succeeded.
	 */
	private static File saveDir(String dirName) {
		if (dirName != null) {
			File file = new File(dirName);
			if (!file.exists()) {
				file.mkdirs();
			}
			return file;
		}
		return null;
	}

	public void delectJsonFile() {

	}

}
