/*
 * Caps the measured height: setMaxHeight stores the cap and asks for a new layout, and onMeasure
 * rewrites the parent's height spec before WebView measures.
 */
package com.brineria.gameworks_payment_java.privacy;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

/**
 * A WebView whose measured height never exceeds the height given to setMaxHeight.
 */
public class PrivacyWebView extends WebView {

    private int maxHeight = 0;

    public PrivacyWebView(Context context) {
        super(context);
    }

    public void setMaxHeight(int height) {
        maxHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean unbounded = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED;
        // A cap of 0 means no cap. An unbounded spec, or one larger than the cap, becomes AT_MOST
        // the cap: EXACTLY 2000 with a cap of 1600 measures at most 1600, while a spec of 1200
        // passes unchanged.
        if (maxHeight > 0 && (unbounded || View.MeasureSpec.getSize(heightMeasureSpec) > maxHeight)) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
