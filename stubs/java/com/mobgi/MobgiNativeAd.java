// Stand-in for the Mobgi ad SDK's native ad (an ad service, not rebuilt here): it holds no ad
// until a test's own addNativeAd call puts one in, and logs exposure, click and close under the
// tag "MobgiAds" with the container's identity hash.
package com.mobgi;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.mobgi.adutil.parser.NativeAdBeanPro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MobgiNativeAd {

    private final Map<String, NativeAdBeanPro> ads = new HashMap<>();

    public MobgiNativeAd(Activity activity, ArrayList<String> blockIds) {
        Log.d(MobgiAds.TAG, "native made " + blockIds);
    }

    /** For tests only: makes an ad available for the block. */
    public void addNativeAd(String blockId, NativeAdBeanPro ad) {
        ads.put(blockId, ad);
    }

    public NativeAdBeanPro getNativeAdBeanPro(String blockId) {
        return ads.get(blockId);
    }

    public void onAdExposure(View container, NativeAdBeanPro ad) {
        log("exposure", container, ad);
    }

    public void onAdClick(View container, NativeAdBeanPro ad) {
        log("click", container, ad);
    }

    public void onAdClose(View container, NativeAdBeanPro ad) {
        log("close", container, ad);
    }

    private static void log(String event, View container, NativeAdBeanPro ad) {
        Log.d(MobgiAds.TAG, "native " + event + " " + System.identityHashCode(container) + " "
                + (ad == null ? null : ad.title));
    }
}
