package com.valbevan.planet;

import android.util.Log;

/**
 * Debug logging for the game's Android layer.
 */
public class LogUtility {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
