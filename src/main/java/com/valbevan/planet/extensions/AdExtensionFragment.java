/*
 * Wraps the static GWADBox ad SDK for the game's extension manager. bind stores the manager and
 * activity, and initialize then wires the show and banner listeners, places banners at the bottom
 * and starts a remote ad config fetch. Lifecycle calls reach the SDK only while an activity is
 * bound. Rewarded video results flow back through one stored IMovieRewardCallback, guarded by a
 * flag that keeps interstitial events away from it. The fetched config sets InstServerCount, a
 * public field that other code reads.
 */
package com.valbevan.planet.extensions;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;

import com.brineria.gameworks_adsdk.gwadsdkcore.GWADBox;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADBannerListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.brineria.gameworks_adsdk.utils.GLog;
import com.valbevan.planet.GameExtManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdExtensionFragment implements IExtensionFragment {

    public static final String TAG = "AdExtensionFragment";
    private Activity currentActivity;
    private GameExtManager parent;

    /**
     * Must run before initialize, because initialize and fetchAdConfig dereference both the
     * activity and the manager.
     */
    public void bind(GameExtManager pm, Activity activity) {
        parent = pm;
        currentActivity = activity;
    }

    /**
     * Replaced on each showVideoAd call, so only the latest caller hears the result.
     */
    private IMovieRewardCallback moviecallback;
    /**
     * True only between showVideoAd and the next show-failed or close event. showInterstitial
     * clears it, so interstitial events never reach the video callback.
     */
    private boolean isInMovieAd = false;
    /**
     * Records the last requested banner state, not an SDK confirmation: it is set when a show is
     * asked for and cleared on hide.
     */
    public boolean isShowBanner = false;

    @Override
    public void initialize() {
        GWADBox.initialize(currentActivity);
        // Routes SDK show events to the private handlers below. Completion is ignored, so a
        // video's result is decided at close or at failure.
        GWADBox.setAdListener(new IGameworksADShowListener() {

            @Override
            public void onShowSuccess(String msg) {
                onGWADShowSuccessCallback(msg);
            }

            @Override
            public void onShowFailed(String adname, String msg) {
                onGWADShowFailedCallback(adname, msg);
            }

            @Override
            public void onADComplete(String s) {

            }

            @Override
            public void onADClick(String adname) {
                onGWADADClickCallback(adname);
            }

            @Override
            public void onADClose(String adname) {
                onGWADADCloseCallback(adname);
            }
        });

        GWADBox.setBannerLayoutGravity(Gravity.BOTTOM);
        GWADBox.setBannerListener(new IGameworksADBannerListener() {

            @Override
            public void onBannerLoaded(String s) {

            }

            @Override
            public void onBannerShow(String s) {

            }

            @Override
            public void onBannerClose(String s) {

            }

            @Override
            public void onBannerError(String s) {

            }
        });
        // Runs last, so the SDK is set up before the config request goes out. The request needs
        // the analytics fragment, reached through the bound manager.
        fetchAdConfig();
    }

    @Override
    public void onStart() {
        if (currentActivity != null) {
            GWADBox.onStart(currentActivity);
        }
    }

    @Override
    public void onStop() {
        if (currentActivity != null) {
            GWADBox.onStop(currentActivity);
        }
    }

    @Override
    public void onPause() {
        if (currentActivity != null) {
            GWADBox.onPause(currentActivity);
        }
    }

    @Override
    public void onResume() {
        if (currentActivity != null) {
            GWADBox.onResume(currentActivity);
        }
    }

    @Override
    public void onDestory() {

        if (currentActivity != null) {
            GWADBox.onDestroy(currentActivity);
        }
    }

    @Override
    public String getExtensionName() {

        return TAG;
    }

    public void loadAd() {

    }

    public void setBannerLayoutGravity(final int gravity) {
        GWADBox.setBannerLayoutGravity(gravity);
    }

    public void showBannerAd() {

        GWADBox.showBannerAd(currentActivity);

        isShowBanner = true;
    }

    public void hideBannerAd() {
        GWADBox.hideBannerAd(currentActivity);
        isShowBanner = false;
    }

    public void showInterstitial() {

        isInMovieAd = false;
        GWADBox.showInterstitialAd(currentActivity);
    }

    public void showVideoAd(IMovieRewardCallback callback) {

        moviecallback = callback;
        isInMovieAd = true;
        GWADBox.showVideoAd(currentActivity);
    }

    /**
     * Checks only network connectivity. It returns true as soon as any network entry is CONNECTED,
     * and false when the service is unavailable, the array is null or nothing is connected. It
     * needs a bound activity.
     */
    public boolean isRewardPrepared() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo[] net_info = connectivityManager.getAllNetworkInfo();
            if (net_info != null) {
                for (int i = 0; i < net_info.length; i++) {
                    if (net_info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void onGWADBannerShowCallback(String msg) {
        GLog.Log("onBannerShowCallback:" + msg);
    }

    private void onGWADBannerCloseCallback(String msg) {
        GLog.Log("onBannerCloseCallback:" + msg);
    }

    private void onGWADBannerErrorCallback(String msg) {
        GLog.Log("onBannerErrorCallback:" + msg);
    }
    private void onGWADShowSuccessCallback(String msg) {
        GLog.Log("onShowSuccessCallback:" + msg);
    }

    private void onGWADShowFailedCallback(String adname, String msg) {
        GLog.Log("onShowFailedCallback:" + adname + "," + msg);
        // A failed video reports onShowFail once. The flag is then cleared whatever the ad type,
        // so a second failure does not call back again.
        if (isInMovieAd) {
            if (moviecallback != null) {
                moviecallback.onShowFail();
            }
        }

        isInMovieAd = false;
    }

    private void onGWADADClickCallback(String adname) {

    }

    private void onGWADADCloseCallback(String adname) {
        GLog.Log("onShowSuccessCallback:" + adname);
        // Closing a video counts as success. For example, showVideoAd followed by a close gives
        // one onShowSuccess; a second close gives none, because the flag was reset.
        if (isInMovieAd) {
            if (moviecallback != null) {
                moviecallback.onShowSuccess();
            }
        }

        isInMovieAd = false;
    }

    /**
     * Holds 5 until the remote config supplies cfg_show_rate; other code reads it directly.
     */
    public int InstServerCount = 5;

    /**
     * Builds the query from the platform, the package name and the analytics channel. If the
     * analytics fragment's posted init has not run yet, its default channel name goes into the
     * query. A failed fetch leaves InstServerCount unchanged.
     */
    private void fetchAdConfig() {
        String platform = "android";
        String productId = currentActivity.getPackageName();
        String channel = parent.getAnalyticsExtensionFragment().getChannelName();
        String formatString = "https://www.adconfig.example/ads/?p=%s&b=%s&f=json&c=%s";
        String url = String.format(formatString, platform, productId, channel);
        INetworkFetchCallback callback = new INetworkFetchCallback() {
            @Override
            public void OnSuccess(Map<String, String> result) {
                String target = result.get("result");
                onAdConfigFetched(target);
            }

            @Override
            public void OnFail(Map<String, String> result) {

            }
        };
        GameExtManager.getUrlRequest(url, callback);
    }

    /**
     * Parses the response JSON and stores cfg_show_rate as an integer; for example, a value of "3"
     * sets InstServerCount to 3. A JSON error or a missing key is logged and keeps the old value.
     */
    private void onAdConfigFetched(String config) {
        try {
            JSONObject jsonObject = new JSONObject(config);
            String show_rate = jsonObject.getString("cfg_show_rate");

            GLog.Log(String.format("[fetch ad config] cfg_show_rate, %s", show_rate));
            InstServerCount = Integer.parseInt(show_rate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
