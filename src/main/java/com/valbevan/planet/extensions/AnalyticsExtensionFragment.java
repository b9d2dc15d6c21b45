/*
 * Starts the analytics tracker from an asset config file and forwards lifecycle and permission
 * results to it. initialize posts its work to the UI thread. There it loads the config map, takes
 * the channel name from it, initializes the tracker with the app version and registers a user
 * built from the device. The ad fragment reads the channel name through getChannelName, so the
 * name reflects the config only after that posted task has run.
 */
package com.valbevan.planet.extensions;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.brineria.gameworks_adsdk.utils.FrameworkUtils;
import com.brineria.gwjniutils.gwcoreutils.GWCoreUtils;
import com.valbevan.planet.GameExtManager;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsExtensionFragment implements IExtensionFragment, ActivityCompat.OnRequestPermissionsResultCallback {
    public static final String TAG = "AnalyticsExtensionFragment";
    private static final String configName = "TapdbConf.json";
    private static final String TAG_TapDB_Tracker_AppID = "TapDB_Tracker_AppID";
    private static final String TAG_TapDB_Tracker_ChannelID = "TapDB_Tracker_ChannelID";

    private Activity currentActivity;
    private GameExtManager parent;
    private Map<String, String> configMap = new HashMap<>();
    /**
     * Returned as is until initialize's task replaces it with the config's channel entry.
     */
    private String ChannelName = "examplechannel";

    public void bind(GameExtManager pm, Activity activity) {
        parent = pm;
        currentActivity = activity;
    }

    /**
     * Loads the asset text and converts it to a key-value map; the tracker's app id and channel
     * both come from here.
     */
    private void readConfig() {
        String configText = FrameworkUtils.ReadTextFileFromAssets(currentActivity, configName);
        configMap = FrameworkUtils.JsonMapConverter(configText);
    }

    public void initialize() {

        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                readConfig();

                ChannelName = configMap.get(TAG_TapDB_Tracker_ChannelID);

                TyrantdbGameTracker.init(currentActivity, configMap.get(TAG_TapDB_Tracker_AppID),
                        configMap.get(TAG_TapDB_Tracker_ChannelID),
                        getVersionName(currentActivity), true);

                // Built as "android" plus a device CRC, and passed as both the user id and the
                // user name.
                String random_id = "android" + GWCoreUtils.getDeviceCRC(currentActivity);
                TyrantdbGameTracker.setUser(random_id, TyrantdbGameTracker.TGTUserType.TGTTypeRegistered, TyrantdbGameTracker.TGTUserSex.TGTSexMale, 0, random_id);
                TyrantdbGameTracker.setLevel(1);
                TyrantdbGameTracker.setServer("Android");
            }
        });

    }

    public String getChannelName() {
        return ChannelName;
    }

    public void onStart() {
    }

    public void onStop() {

        if (currentActivity != null)
            TyrantdbGameTracker.onStop(currentActivity);

    }

    public void onPause() {
    }

    public void onResume() {

        if (currentActivity != null)
            TyrantdbGameTracker.onResume(currentActivity);
    }

    public void onDestory() {
    }


    @Override
    public String getExtensionName() {

        return TAG;
    }

    /**
     * Falls back to "0.0" when the version name is null or empty, or when the package lookup
     * throws.
     */
    private static String getVersionName(Activity mContext) {
        String result_versionName = "0.0";
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            String versionName = info.versionName;
            if (versionName != null && versionName.length() > 0)
                result_versionName = versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result_versionName;
    }

    /**
     * Passes permission results straight to the tracker; the host activity must route them here.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        TyrantdbGameTracker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
