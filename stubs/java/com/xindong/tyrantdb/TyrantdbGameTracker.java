// Stand-in for the TapDB analytics tracker (an analytics service, not rebuilt here): it keeps
// nothing beyond logging what it is told under the tag "TyrantdbGameTracker".
package com.xindong.tyrantdb;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class TyrantdbGameTracker {

    private static final String TAG = "TyrantdbGameTracker";

    public enum TGTUserType {
        TGTTypeRegistered
    }

    public enum TGTUserSex {
        TGTSexMale
    }

    public static void init(Activity activity, String appId, String channel, String version, boolean requestPermission) {
        Log.d(TAG, "init " + appId + " " + channel + " " + version);
    }

    public static void setUser(String userId, TGTUserType type, TGTUserSex sex, int age, String name) {
        Log.d(TAG, "setUser " + userId + " " + type + " " + sex + " " + age + " " + name);
    }

    public static void setLevel(int level) {
        Log.d(TAG, "setLevel " + level);
    }

    public static void setServer(String server) {
        Log.d(TAG, "setServer " + server);
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }
}
