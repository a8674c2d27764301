/*
 * Shows and hides one shared progress dialog. startProgressDialog creates the dialog only when
 * none exists. stopProgressDialog dismisses it and drops the reference so the next start builds a
 * fresh one. flag records whether a dialog should be showing and also stops the AsyncTime
 * countdown loop.
 */
package com.calvitix.lover.common.util;

import android.content.Context;
import android.os.AsyncTask;

public class ProgressDialogManager {

    private boolean flag = true;
    private CustomProgressDialog progressDialog = null;
    private ProgressThread progressThread;
    private static ProgressDialogManager instance = null;

    public static synchronized ProgressDialogManager getInstance() {
        if (instance == null) {
            instance = new ProgressDialogManager();
        }
        return instance;

    }

    /**
     * 打开刷新的等待框
     *
     * @param context
     * @param message
     */
    public void startProgressDialog(Context context, String message) {
        // If a dialog already exists, it is shown again and the new context and message are
        // ignored.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(context);
            progressDialog.setMessage(message);
        }
        if (context != null && progressDialog != null) {
            progressDialog.show();
            flag = true;
        }
    }

    /**
     * 关闭刷新的进度框
     */
    public void stopProgressDialog() {

        if (progressDialog != null) {
            progressDialog.stopAnimation();
            progressDialog.dismiss();
            // Clearing the reference lets the next start create a dialog with its own context and
            // message.
            progressDialog = null;
        }
        flag = false;

    }

    private final class AsyncTime extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            // params[0] is a count of seconds. With 3 the loop sleeps about three seconds, s
            // reaches 0, flag is cleared and 0 is returned. If stopProgressDialog clears flag
            // first, the loop ends with s above 0 and the dialog is left alone.
            int s = params[0];
            while (flag) {
                try {
                    Thread.sleep(1000);
                    s--;
                    if (s == 0) {
                        flag = false;
                    }
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
            }
            return s;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // onPostExecute runs on the main thread, so the dismissal happens there.
            if (result.intValue() == 0) {
                stopProgressDialog();
            }
            super.onPostExecute(result);
        }

    }

    private final class ProgressThread extends Thread {
        @Override
        public void run() {
            super.run();
        }
    }
}
