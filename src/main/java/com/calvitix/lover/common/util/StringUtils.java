/*
 * Converts strings, byte arrays, bitmaps and files to and from Base64 text, and removes whitespace
 * from strings. Every call uses android.util.Base64 with DEFAULT flags, which wraps encoded output
 * into 76-character lines and ends it with a newline. The methods are static and independent. The
 * file encoders log failures and return null; decoderBase64File lets its exceptions propagate.
 */
package com.calvitix.lover.common.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @mark 字符类帮助类
 */
public class StringUtils {
    private static String TAG = "StringUtils";

    /**
     * 字符到字节的转换
     */
    public static byte[] decode(String stream) throws Exception {
        // getBytes uses the platform default charset, and a null string throws
        // NullPointerException.
        return Base64.decode(stream.getBytes(), Base64.DEFAULT);
    }

    /**
     * 将字符串转换为base64编码
     */
    public static String parseToBase64(String str) {
        // The input bytes use the default charset, and the result carries line breaks.
        String base64String = Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
        return base64String;
    }

    /**
     * 将字节转换为字符
     */
    public static String encode(byte[] data) throws Exception {
        String str = new String(Base64.encode(data, Base64.DEFAULT));
        return str;
    }

    /**
     * 将图片进行base64编码
     *
     * @param bitmap
     * @return
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = null;
        String result = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG setting; JPEG keeps no alpha channel. A null
                // bitmap yields null.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                byte[] byteArray = baos.toByteArray();
                result = Base64.encodeToString(byteArray, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "IOException: " + e);
            }
        }
        return result;
    }

    /**
     * 过滤空格字符
     *
     * @param str
     * @return
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            // "\\s*" matches every run of whitespace, including tabs and line breaks, so "a
            // b\tc\n" becomes "abc".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * 将文件转成base64 字符串
     *
     * @param path
     * @return
     */
    public static String encodeBase64File(String path) {
        File file = new File(path);
        FileInputStream inputFile = null;
        String result = null;
        try {
            inputFile = new FileInputStream(file);
            // The buffer is sized from file.length() and filled by a single read call. On any
            // exception the stream is closed and null is returned.
            byte[] buffer = new byte[(int) file.length()];
            inputFile.read(buffer);
            inputFile.close();
            result = Base64.encodeToString(buffer, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception encodeBase64File:" + e);
            if (inputFile != null) {
                try {
                    inputFile.close();
                } catch (IOException closing) {
                    Log.e(TAG, "Exception encodeBase64File:" + closing);
                }
            }
        }
        return result;
    }

    /**
     * 将base64字符解码保存文件
     *
     * @param base64Code
     * @param targetPath
     * @throws Exception
     */
    public static void decoderBase64File(String base64Code, String targetPath) throws Exception {
        // Invalid Base64 throws IllegalArgumentException to the caller, and I/O errors propagate
        // the same way.
        byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
        // An existing file at targetPath is replaced.
        FileOutputStream out = new FileOutputStream(targetPath);
        out.write(buffer);
        out.close();
    }

    public static String encodeBase64Files(String path) {
        File file = new File(path);
        BufferedInputStream inputFile = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        int len = 0;
        String result = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            inputFile = new BufferedInputStream(new FileInputStream(file));
            byte[] buff = new byte[1024];
            // Reading 1024-byte chunks until -1 collects the whole file, whatever each read
            // returns.
            while ((len = inputFile.read(buff)) != -1) {
                byteArrayOutputStream.write(buff, 0, len);
            }
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns every
            // byte written.
            byteArrayOutputStream.close();
            inputFile.close();
            result = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception encodeBase64File:" + e);
            if (inputFile != null) {
                try {
                    inputFile.close();
                } catch (IOException closing) {
                    Log.e(TAG, "Exception encodeBase64File:" + closing);
                }
            }
        }
        return result;
    }
}
