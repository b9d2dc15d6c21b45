// Stand-in for the Mobgi ad SDK's native ad record (an ad service, not rebuilt here).
package com.mobgi.adutil.parser;

public class NativeAdBeanPro {
    public String iconUrl;
    public String title;
    public String desc;
    public String clickUrl;
}
