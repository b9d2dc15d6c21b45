// Stand-in for the payment layer's Elysium entry point (a billing service, not rebuilt here): it
// logs each call under the tag "Elysium"; nothing is ever paid.
package com.brineria.gameworks_payment_java;

import android.app.Activity;
import android.util.Log;

public class Elysium {

    private static final String TAG = "Elysium";

    public static void Initalize(Activity activity) {
        Log.d(TAG, "Initalize");
    }

    public static void EnableDebug(boolean enable) {
        Log.d(TAG, "EnableDebug " + enable);
    }

    public static void FastSafeCheck() {
        Log.d(TAG, "FastSafeCheck");
    }

    public static void onActivityStart() {
        Log.d(TAG, "onActivityStart");
    }

    public static void onActivityStop() {
        Log.d(TAG, "onActivityStop");
    }

    public static void onActivityPause() {
        Log.d(TAG, "onActivityPause");
    }

    public static void onActivityResume() {
        Log.d(TAG, "onActivityResume");
    }

    public static void onActivityDestroy() {
        Log.d(TAG, "onActivityDestroy");
    }
}
