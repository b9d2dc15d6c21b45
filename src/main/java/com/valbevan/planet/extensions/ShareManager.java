package com.valbevan.planet.extensions;

import android.app.Activity;

/**
 * Single instance that keeps the activity sharing is done from.
 */
public class ShareManager {

    private static ShareManager instance;
    private Activity currentActivity;

    public static ShareManager GetInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public void Initialize(Activity activity) {
        currentActivity = activity;
    }
}
