package com.brineria.gameworks_payment_java.utility;

import android.util.Log;

/**
 * The payment library's log, under one tag.
 */
public class GLog {

    private static final String TAG = "GameworksPayment";

    public static void Log(String msg) {
        Log.d(TAG, msg);
    }

    public static void LogWarning(String msg) {
        Log.w(TAG, msg);
    }
}
