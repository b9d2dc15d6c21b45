// Stand-in for the GWADBox ad SDK's banner listener (an ad service, not rebuilt here).
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADBannerListener {
    void onBannerLoaded(String adName);
    void onBannerShow(String adName);
    void onBannerClose(String adName);
    void onBannerError(String adName);
}
