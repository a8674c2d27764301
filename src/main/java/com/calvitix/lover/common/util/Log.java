/*
 * Thin wrapper over android.util.Log that prefixes every tag with LOG_TAG and forwards only while
 * isLogEnabled is true.
 */
package com.calvitix.lover.common.util;

public abstract class Log {

    public static final String LOG_TAG = "doshr/";

    /**
     * A compile-time constant: setting it to false silences all six methods at once.
     */
    public static final boolean isLogEnabled = true;

    public static void i(final String tag, final String msg) {
        if (isLogEnabled) {
            android.util.Log.i(LOG_TAG + tag, msg);
        }
    }

    public static void d(final String tag, final String msg) {
        if (isLogEnabled) {
            android.util.Log.d(LOG_TAG + tag, msg);
        }
    }

    public static void e(final String tag, final String msg) {
        if (isLogEnabled) {
            android.util.Log.e(LOG_TAG + tag, msg);
        }
    }

    /**
     * Passing the throwable makes Android append its stack trace to the message.
     */
    public static void e(final String tag, final String msg, final Throwable e) {
        if (isLogEnabled) {
            android.util.Log.e(LOG_TAG + tag, msg, e);
        }
    }

    public static void v(final String tag, final String msg) {
        if (isLogEnabled) {
            android.util.Log.v(LOG_TAG + tag, msg);
        }
    }

    public static void w(final String tag, final String msg, final Exception exp) {
        if (isLogEnabled) {
            android.util.Log.w(LOG_TAG + tag, msg, exp);
        }
    }
}
