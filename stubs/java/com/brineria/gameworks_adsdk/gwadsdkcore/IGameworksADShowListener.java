// Stand-in for the GWADBox ad SDK's show listener (an ad service, not rebuilt here).
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADShowListener {
    void onShowSuccess(String adName);
    void onShowFailed(String adName, String message);
    void onADComplete(String adName);
    void onADClick(String adName);
    void onADClose(String adName);
}
