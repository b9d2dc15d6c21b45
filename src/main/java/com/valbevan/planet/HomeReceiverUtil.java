/*
 * Registers a receiver for the close-system-dialogs broadcast and calls the listener when its
 * reason extra is the Home-key reason. The receiver is kept in a static field so that a later
 * unregister call can remove it.
 */
package com.valbevan.planet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a listener when the Home key is pressed: the system closes its dialogs with the reason
 * "homekey" then.
 */
public class HomeReceiverUtil {

    public interface HomeKeyListener {
        void homeKey();
    }

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    private static BroadcastReceiver mHomeReceiver = null;

    public static void registerHomeKeyReceiver(Context context, final HomeKeyListener listener) {
        mHomeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // Calling equals on the constant keeps a broadcast with no reason extra from
                // throwing; every other reason is ignored.
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    listener.homeKey();
                }
            }
        };
        context.registerReceiver(mHomeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public static void unregisterHomeKeyReceiver(Context context) {
        if (mHomeReceiver != null) {
            context.unregisterReceiver(mHomeReceiver);
            // Clearing the field makes a second unregister call do nothing, instead of passing an
            // already removed receiver to the context.
            mHomeReceiver = null;
        }
    }
}
