/*
 * Persists a caller's values in an Android SharedPreferences file named by tableName, or writes a
 * string straight to a file path with saveDate. Each SharedPreferences writer opens the named
 * file, fills one editor and commits it before returning, so the values are on disk when the call
 * ends. clearRecord empties that same named file. The class keeps no data of its own; the lazily
 * created instance only gives callers one shared object.
 */
package com.calvitix.lover.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class LoginAutoUtil {
    private static LoginAutoUtil instance = null;

    private LoginAutoUtil() {
    }

    /**
     * The null check is not synchronized, so two threads calling at the same moment could each
     * build an instance; the object has no fields besides this one.
     */
    public static LoginAutoUtil getInstance() {
        if (instance == null) {
            instance = new LoginAutoUtil();
        }
        return instance;
    }

    public void saveUser(Context context, String tableName,
                         Map<String, String> dataMap) {
        if (context == null || dataMap == null) {
            return;
        }
        // Mode 0 is Context.MODE_PRIVATE. Keys already in the file but absent from dataMap are
        // kept, because the editor is never cleared first.
        SharedPreferences sp = context.getSharedPreferences(tableName, 0);
        SharedPreferences.Editor editor = sp.edit();
        Set<String> keys = dataMap.keySet();

        for (String key : keys) {
            editor.putString(key, dataMap.get(key));
        }
        // commit() writes synchronously on the calling thread, and its success flag is discarded
        // here.
        editor.commit();
    }

    public void saveStatus(Context context, String tableName,
                           Map<String, Integer> dataMap) {
        if (context == null || dataMap == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(tableName, 0);
        SharedPreferences.Editor editor = sp.edit();
        Set<String> keys = dataMap.keySet();
        for (String key : keys) {
            // dataMap.get(key) is unboxed to int, so a null value in the map throws
            // NullPointerException here.
            editor.putInt(key, dataMap.get(key));
        }
        editor.commit();
    }

    /**
     * Writes the string's bytes, in the platform default charset, to fileName and replaces any
     * existing content. It returns false if opening or writing throws, including a
     * NullPointerException for null json. It returns true otherwise, even when close fails.
     */
    public boolean saveDate(String fileName, String json) {
        File file = new File(fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(json.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return true;
    }

    public void saveJson(Context context, String tableName, String jsonData) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(tableName, 0);
        SharedPreferences.Editor editor = sp.edit();
        // The key equals the file name, so a later saveJson with the same tableName overwrites the
        // previous string.
        editor.putString(tableName, jsonData);
        editor.commit();
    }

    public boolean clearRecord(Context context, String tableName) {
        boolean bFlg = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(tableName, 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            // Holds commit's result; the method returns false when the context is null.
            bFlg = editor.commit();
        }
        return bFlg;
    }
}
