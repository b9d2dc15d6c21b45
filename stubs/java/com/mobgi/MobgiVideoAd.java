// Stand-in for the Mobgi ad SDK's video ad (an ad service, not rebuilt here): ready once made, it
// reports onAdsReady; a shown video reports present, then dismissed COMPLETED, on the main
// thread, and with no connected network a failure instead.
package com.mobgi;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class MobgiVideoAd {

    /** The app's listener; tests may report the events that no play gives here through it. */
    public final IMobgiAdsListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MobgiVideoAd(Activity activity, final IMobgiAdsListener listener) {
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdsReady("");
            }
        });
    }

    public boolean isReady(String blockId) {
        return true;
    }

    public void show(Activity activity, final String blockId) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        final boolean connected = network != null && network.isConnected();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    listener.onAdsPresent(blockId);
                    listener.onAdsDismissed(blockId, MobgiAds.FinishState.COMPLETED);
                } else {
                    listener.onAdsFailure(blockId, MobgiAdsError.NO_NETWORK, "no network");
                }
            }
        });
    }
}
