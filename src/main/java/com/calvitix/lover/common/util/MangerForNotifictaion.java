/*
 * Posts system notifications that open MainTabActivity when tapped. One shared instance keeps the
 * Context and NotificationManager from its first getInstance call. show builds a notification with
 * the app name as title and the given text as body. remove cancels one posted notification by id
 * and removeAll cancels every one.
 */
package com.calvitix.lover.common.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvitix.lover.R;
import com.calvitix.lover.view.activity.MainTabActivity;

public class MangerForNotifictaion {

    private static MangerForNotifictaion noManger;
    private Context context;
    private NotificationManager notifictaionManger;

    private MangerForNotifictaion(Context context) {
        this.notifictaionManger = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        this.context = context;
    }

    /**
     * Only the context passed on the first call is stored; later calls ignore their argument.
     */
    public synchronized static MangerForNotifictaion getInstance(
            Context context) {
        if (noManger == null) {
            noManger = new MangerForNotifictaion(
                    context);
        }
        return noManger;
    }

    @SuppressLint("NewApi")
    public void show(String content) {
        // The current time in milliseconds, cast to int (only the low 32 bits survive), is both
        // the PendingIntent request code and the notification id. Successive calls therefore
        // normally get distinct ids and do not replace earlier notifications.
        long time = System.currentTimeMillis();
        Notification.Builder builder = new Notification.Builder(
                context);
        String times = "";
        Intent notificationIntent = new Intent(context,
                MainTabActivity.class);
        Bundle bundle = new Bundle();
        // Extras delivered to MainTabActivity with the intent: the content text, an empty time
        // string and flag 1.
        bundle.putString("content", content);
        bundle.putString("time", times);
        bundle.putInt("flag", 1);
        notificationIntent.putExtras(bundle);
        if (notificationIntent != null) {
            PendingIntent contentItent = PendingIntent.getActivity(context,
                    (int) time, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (builder != null && contentItent != null) {
                String contentTitle = context.getResources().getString(
                        R.string.app_name);
                String contentText = content;
                // The literal string "null" is treated like a missing value, so neither is used as
                // title or ticker.
                if (contentTitle != null
                        && !contentTitle.equals("null")) {
                    builder.setTicker(contentTitle);
                    builder.setContentTitle(contentTitle);
                }
                if (contentText != null
                        && !contentText.equals("null")) {
                    builder.setContentText(contentText);
                }
                // Auto-cancel removes the notification once the user taps it.
                builder.setAutoCancel(true);
                builder.setSmallIcon(R.drawable.ic_launcher);

                Notification notification = builder.build();
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                // DEFAULT_ALL requests the default sound, vibration and lights together.
                notification.defaults = Notification.DEFAULT_ALL;
                notifictaionManger.notify((int) time, notification);
            }
        }
    }

    public void remove(int id) {
        notifictaionManger.cancel(id);
    }

    public void removeAll() {
        notifictaionManger.cancelAll();
    }
}
