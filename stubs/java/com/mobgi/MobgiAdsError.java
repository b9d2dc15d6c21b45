// Stand-in for the Mobgi ad SDK's error kinds (an ad service, not rebuilt here).
package com.mobgi;

public enum MobgiAdsError {
    NO_NETWORK
}
