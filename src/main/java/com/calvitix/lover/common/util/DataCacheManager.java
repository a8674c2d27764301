/*
 * Keeps small cached data for the app in two forms. JSON objects are stored as strings in the
 * default shared preferences under a key the caller chooses. Other objects are written as their
 * toString text into a file in the app cache directory. One shared instance is handed out by
 * getInstance.
 */
package com.calvitix.lover.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DataCacheManager {
	
	private static DataCacheManager instance;

	/**
	 * Synchronized so that two threads calling it for the first time still receive one instance.
	 */
	public static synchronized DataCacheManager getInstance() {
		if (instance == null) {
			instance = new DataCacheManager();
		}
		return instance;
	}
	
	/**
	 * Returns null both when the key is absent and when the stored text is not valid JSON.
	 */
	public JSONObject getCache(Context context, String name) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String s = prefs.getString(name, null);
		JSONObject ret = null;
		if (s != null) {
			try {
				ret = new JSONObject(s);
			} catch (JSONException e) {
			}
		}
		return ret;
	}

	public void setCache(Context context, String name, JSONObject data) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// apply updates the in-memory preferences at once and writes them to disk in the
		// background.
		prefs.edit().putString(name, data.toString()).apply();
	}
	
	 public void save(Context context, Object obj, String fileName) {
	        if (context == null)
	            return;
	        
	        try {
	            File file = new File(context.getCacheDir().getPath() + "/" + fileName);
	            FileOutputStream fos = new FileOutputStream(file);
	            ObjectOutputStream oos = new ObjectOutputStream(fos);
	            // Only the text from toString is written, so load gives back a String, not the
	            // original object. With a null obj the file holds just the stream header; load
	            // then hits the end of the stream and returns null.
	            if (obj != null && !obj.equals(null)) {
	                oos.writeObject(obj.toString());
	            }
	            oos.flush();
	            oos.close();
	        } catch (Exception e) {
	            Log.e(fileName, "Exception:" + e);
	        }
	    }
	 
	    public Object load(Context context, String fileName) {
	        Object obj = null;
	        
	        if (context == null)
	            return obj;
	        
	        File file = new File(context.getCacheDir().getPath() + "/" + fileName);
	        
	        try {
	            if (file.exists()) {
	                FileInputStream fis = new FileInputStream(file);
	                
	                try {
	                    ObjectInputStream ois = new ObjectInputStream(fis);
	                    obj = ois.readObject();
	                } catch (ClassNotFoundException e) {
	                } finally {
	                    fis.close();
	                }
	            }
	        } catch (IOException e) {
	            Log.e(fileName, "Exception:" + e);
	        }
	        
	        return obj;
	    }
}
