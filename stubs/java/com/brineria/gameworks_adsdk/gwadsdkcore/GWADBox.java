// Stand-in for the GWADBox ad SDK (an ad service, not rebuilt here): it logs each call under the
// tag "GWADBox"; a shown ad reports onShowSuccess then onADClose on the main thread, and with no
// connected network it reports onShowFailed instead.
package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class GWADBox {

    private static final String TAG = "GWADBox";
    private static IGameworksADShowListener adListener;
    private static IGameworksADBannerListener bannerListener;

    public static void initialize(Activity activity) {
        Log.d(TAG, "initialize");
    }

    public static void setAdListener(IGameworksADShowListener listener) {
        adListener = listener;
    }

    public static void setBannerListener(IGameworksADBannerListener listener) {
        bannerListener = listener;
    }

    public static void setBannerLayoutGravity(int gravity) {
        Log.d(TAG, "setBannerLayoutGravity " + gravity);
    }

    public static void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    public static void showBannerAd(Activity activity) {
        Log.d(TAG, "showBannerAd");
        if (bannerListener != null) {
            bannerListener.onBannerShow("banner");
        }
    }

    public static void hideBannerAd(Activity activity) {
        Log.d(TAG, "hideBannerAd");
        if (bannerListener != null) {
            bannerListener.onBannerClose("banner");
        }
    }

    public static void showInterstitialAd(Activity activity) {
        show(activity, "interstitial");
    }

    public static void showVideoAd(Activity activity) {
        show(activity, "video");
    }

    private static void show(Activity activity, final String adName) {
        Log.d(TAG, "show " + adName);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        final boolean connected = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (connected) {
                    adListener.onShowSuccess(adName);
                    adListener.onADClose(adName);
                } else {
                    adListener.onShowFailed(adName, "no network");
                }
            }
        });
    }
}
