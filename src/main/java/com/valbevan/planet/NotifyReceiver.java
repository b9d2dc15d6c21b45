/*
 * Fires when an alarm scheduled by planet.setNotification goes off. It posts a notification
 * carrying the intent's message under the intent's tag, which reopens the planet activity when
 * tapped.
 */
package com.valbevan.planet;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotifyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent argIntent) {
        // The tag is both the notification id and the PendingIntent request code; a missing extra
        // gives 0.
        int tag = argIntent.getIntExtra("tag", 0);
        String message = argIntent.getStringExtra("message");
        NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notify = new Notification(
                R.drawable.icon,
                message, System.currentTimeMillis());
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notify.flags = Notification.FLAG_AUTO_CANCEL;

        Intent intent = new Intent(context, planet.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //PendingIntent指定在通知栏被单击时onCreate此Activity
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, tag, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        notify.contentIntent = contentIntent;
        //事件注册
        notifManager.notify(tag, notify);
    }
}
