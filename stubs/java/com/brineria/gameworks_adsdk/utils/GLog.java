// Stand-in for the ad SDK's log (outside code that is not served).
package com.brineria.gameworks_adsdk.utils;

public class GLog {

    public static void Log(String msg) {
        android.util.Log.d("GWADSDK", msg);
    }
}
