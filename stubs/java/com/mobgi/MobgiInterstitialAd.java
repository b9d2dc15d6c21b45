// Stand-in for the Mobgi ad SDK's interstitial (an ad service, not rebuilt here): ready once made;
// show only logs under the tag "MobgiAds".
package com.mobgi;

import android.app.Activity;
import android.util.Log;

public class MobgiInterstitialAd {

    public MobgiInterstitialAd(Activity activity) {
        Log.d(MobgiAds.TAG, "interstitial made");
    }

    public boolean isReady(String blockId) {
        return true;
    }

    public void show(Activity activity, String blockId) {
        Log.d(MobgiAds.TAG, "interstitial show " + blockId);
    }
}
