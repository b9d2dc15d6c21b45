// Stand-in for the Mobgi ad SDK's listener (an ad service, not rebuilt here).
package com.mobgi;

public interface IMobgiAdsListener {
    void onAdsReady(String blockId);
    void onAdsPresent(String blockId);
    void onAdsFailure(String blockId, MobgiAdsError error, String message);
    void onAdsDismissed(String blockId, MobgiAds.FinishState result);
    void onAdsClick(String blockId);
}
