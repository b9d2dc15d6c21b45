// Stand-in for the X5 browser's WebView (outside code that is not served): Android's own WebView.
package com.tencent.smtt.sdk;

import android.content.Context;

public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }
}
