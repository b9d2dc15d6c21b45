// Stand-in for the Mobgi ad SDK (an ad service, not rebuilt here): it logs each call under the
// tag "MobgiAds".
package com.mobgi;

import android.content.Context;
import android.util.Log;

public class MobgiAds {

    static final String TAG = "MobgiAds";

    public enum FinishState {
        COMPLETED, SKIPPED
    }

    public static void init(Context context, String appKey) {
        Log.d(TAG, "init " + appKey);
    }

    public static void onStart() {
        Log.d(TAG, "onStart");
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }

    public static void onStop() {
        Log.d(TAG, "onStop");
    }

    public static void onDestroy() {
        Log.d(TAG, "onDestroy");
    }
}
