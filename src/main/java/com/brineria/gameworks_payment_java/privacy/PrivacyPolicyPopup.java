/*
 * Shows a privacy-agreement dialog until the user confirms under the current app version code, and
 * stores the answer in global preferences. show reads privacy.txt from assets, then on the UI
 * thread doShow uses either caller-set text or that asset text. The text goes into a TextView as
 * HTML, or into a WebView when it contains a head tag; convertUrl and convUriResp serve that
 * WebView's asset requests. A link tap in the WebView makes refreshDialog swap in a back button.
 * Confirm or deny stores the choice, calls the listener, and dispose clears all per-show state.
 */
package com.brineria.gameworks_payment_java.privacy;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.gameworks_payment_java.R;
import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gameworks_payment_java.utility.GlobalPreferences;
import com.brineria.gameworks_payment_java.utility.Utility;
import com.brineria.gwjniutils.gwcoreutils.GWCoreUtils;
import com.brineria.gwjniutils.gwcoreutils.ui.MaterialDialog;

import java.io.InputStream;

public class PrivacyPolicyPopup {
    /**
     * Asset read by loadContent; it is only shown when no text was given through setContentText.
     */
    private final static String CONTENT_NAME = "privacy.txt";

    /**
     * Preference keys for the answer and the version code it was given under; isConfirmed needs
     * both to match.
     */
    private final static String KEY_PRIVACY_CONFIRM = "privacy_confirm";
    private final static String KEY_LAST_VER = "privacy_last_ver";

    public interface OnLinkClickListener {
        void onLinkClick(View view, String url);
    }

    /**
     * Result of loadContent. isValid is false, with an empty result, when the asset is missing or
     * empty, and doShow then shows nothing.
     */
    public static class Content {
        public boolean isValid;
        public String result;
    }

    /**
     * Forwards a click, with the url it was built with, to the listener; a null listener makes the
     * click do nothing.
     */
    public class CustomClickUrlSpan extends ClickableSpan {

        private String url;
        private OnLinkClickListener mListener;

        public CustomClickUrlSpan(String url, OnLinkClickListener listener) {
            this.url = url;
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            if (mListener != null) {
                mListener.onLinkClick(widget, url);
            }

        }

    }

    private Activity m_Activity;
    private IPrivacyDialogEventListener eventListener;

    /**
     * Created in the constructor, set to null by dispose and rebuilt by doShow, so it is non-null
     * from construction or a show until the next answer.
     */
    private MaterialDialog dialog;
    private String m_Text = null;
    private String m_Title = null;
    private String m_ConfirmButtonText = null;
    private String m_DenyButtonText = null;
    /**
     * Set by setContentText so show uses m_Text instead of the asset text; dispose resets it.
     */
    private boolean m_IsContentSet = false;
    /**
     * Set just before dialog.show and cleared by dispose. Both doShow overloads return early while
     * it is true, so repeated show calls never open a second dialog.
     */
    private boolean isShowing = false;
    /**
     * The view inside the dialog, a WebView or a TextView; the back button in refreshDialog
     * rebuilds it according to its type.
     */
    private View addon = null;
    /**
     * Holds the full content text of the current show, not a URL; newWebview and the back button
     * reload from it.
     */
    private String lastUrl = "";
    /**
     * Confirm and deny labels of the current show, kept so refreshDialog can restore them after
     * back-button mode.
     */
    private String lastCT = "";
    private String lastDT = "";

    public PrivacyPolicyPopup(Activity activity) {
        this.m_Activity = activity;
        // The dialog starts with empty labels and no content; doShow sets the real title, content,
        // labels and handlers.
        dialog = new MaterialDialog(m_Activity);
        this.dialog.setCanceledOnTouchOutside(false).setTitle("")
                .setContentView(null)
                .setPositiveButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setConfirm(m_Activity, true);
                        if (eventListener != null) {
                            eventListener.onConfirm();
                        }
                        dialog.dismiss();
                        dispose();
                    }
                })
                .setNegativeButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setConfirm(m_Activity, false);
                        dialog.dismiss();
                        if (eventListener != null) {
                            eventListener.onDeny();
                        }
                        dispose();
                    }
                });
    }

    public void setContentText(String value) {
        m_Text = value;
        m_IsContentSet = true;
    }

    public void setTitle(String value) {
        m_Title = value;
    }

    public void setConfirmButtonText(String value) {
        m_ConfirmButtonText = value;
    }

    public void seDenyButtonText(String value) {
        m_DenyButtonText = value;
    }

    public void setEventListener(IPrivacyDialogEventListener listener) {
        eventListener = listener;
    }

    /**
     * Same as show(false). The asset is read on the calling thread even when text was set; only
     * the UI-thread part chooses which one to show.
     */
    public void show() {
        final Content content = loadContent(m_Activity);
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_IsContentSet) {
                    doShow(m_Text, false);
                } else {
                    doShow(content, false);
                }
            }
        });
    }

    /**
     * force shows the dialog even when the user already confirmed under this version code.
     */
    public void show(boolean force) {
        final Content content = loadContent(m_Activity);
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_IsContentSet) {
                    doShow(m_Text, force);
                } else {
                    doShow(content, force);
                }
            }
        });
    }

    /**
     * Wraps caller text as valid Content so it takes the same path as asset text.
     */
    private void doShow(String value, boolean force) {
        if (isShowing) {
            return;
        }
        String text = "" + value;
        Content cct = new Content();
        cct.isValid = true;
        cct.result = text;
        doShow(cct, force);
    }


    private static String convertUrl(String str) {
        String url = "" + str;
        String rep = "";
        boolean isText = false;
        String checks = url.toLowerCase();
        if (checks.startsWith("https://file_asset/")
                && (checks.endsWith(".txt") || checks.endsWith(".html"))) {
            rep = "https://file_asset/";
            isText = true;
        } else if (url.startsWith("file://android_asset/")
                && (checks.endsWith(".txt") || checks.endsWith(".html"))) {
            rep = "file://android_asset/";
            isText = true;
        } else if (url.startsWith("file:///android_asset/")
                && (checks.endsWith(".txt") || checks.endsWith(".html"))) {
            rep = "file:///android_asset/";
            isText = true;
        } else if (url.startsWith("file:///")
                && (checks.endsWith(".txt") || checks.endsWith(".html"))) {
            rep = "file:///";
            isText = true;
        } else if (url.startsWith("https://android_asset/")
                && (checks.endsWith(".txt") || checks.endsWith(".html"))) {
            rep = "https://android_asset/";
            isText = true;
        } else if (url.startsWith("http://android_asset/")
                && (checks.endsWith(".txt") || checks.endsWith(".html"))) {
            rep = "http://android_asset/";
            isText = true;
        } else if (url.startsWith("http://file_asset/")
                && (checks.endsWith(".txt") || checks.endsWith(".html"))) {
            rep = "http://file_asset/";
            isText = true;
        }
        if (isText) {
            if (!TextUtils.isEmpty(url)) {
                url = url.replace(rep, "");
            }
        }
        return url;
    }

    /**
     * Serves a WebView request from assets. If the converted URL has no http or https scheme and
     * ends with .html or .txt, the asset is opened and returned as UTF-8 text/html. Any other URL,
     * or an asset that fails to open, gives null so the WebView loads it itself.
     */
    private static WebResourceResponse convUriResp(Activity activity, Uri uri) {
        String url = convertUrl(uri.toString());
        boolean isText = false;
        if ((url.endsWith(".html") || url.endsWith(".txt"))
                && (!url.toLowerCase().startsWith("http:") && !url.toLowerCase()
                .startsWith("https:"))) {
            isText = true;
        }
        if (isText) {
            if (!TextUtils.isEmpty(url)) {
                try {
                    InputStream inputStream = activity.getResources()
                            .getAssets().open(url);
                    return new WebResourceResponse(
                            "text/html", "UTF-8", inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private void doShow(Content content, boolean force) {
        if (isShowing) {
            return;
        }
        // Fallback labels and title are used when the setters were not called; the labels are also
        // kept in lastCT and lastDT for refreshDialog.
        String ct = m_ConfirmButtonText != null ? m_ConfirmButtonText : "同意";
        String dt = m_DenyButtonText != null ? m_DenyButtonText : "拒绝";
        String tt = m_Title != null ? m_Title : "隐私协议";
        lastCT = ct;
        lastDT = dt;
        // Example: the user confirmed under version code 5 and the app is now at 6, so isConfirmed
        // is false and the dialog shows again without force. Invalid content never shows, even
        // with force.
        if (content.isValid && (force || !isConfirmed(m_Activity))) {
            boolean isHtmlWeb = false;
            // A WebView is used only when "<head>" occurs at an index after 0. Any other text,
            // plain text included, goes into a TextView as HTML.
            if (content.result.indexOf("<head>") > 0) {
                // webview 模式
                isHtmlWeb = true;
            }
            try {
                addon = null;
                if (isHtmlWeb) {
                    lastUrl = content.result;
                    addon = newWebview();
                } else {
                    lastUrl = content.result;
                    TextView tv = new TextView(m_Activity);
                    tv.setLinksClickable(true);
                    // LinkMovementMethod makes link spans in the text respond to taps.
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(fromHTML(content.result));
                    addon = tv;
                }
                // Stops before touching the dialog when the activity is closing; isShowing stays
                // false, so a later show can try again.
                if (m_Activity.isFinishing()) {
                    return;
                }

                // dispose() drops the dialog after an answer, so a later show builds a new one.
                if (dialog == null) {
                    dialog = new MaterialDialog(m_Activity).setCanceledOnTouchOutside(false);
                }
                dialog.setTitle(tt);
                dialog.setContentView(addon);
                dialog.setPositiveButton(ct, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setConfirm(m_Activity, true);
                        dialog.dismiss();
                        if (eventListener != null) {
                            eventListener.onConfirm();
                        }
                        dispose();
                    }
                }).setNegativeButton(dt, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setConfirm(m_Activity, false);
                        dialog.dismiss();
                        if (eventListener != null) {
                            eventListener.onDeny();
                        }
                        dispose();
                    }
                });
                // Set before show so a second show already queued on the UI thread returns early.
                isShowing = true;
                dialog.show();
            } catch (Exception e) {
                // Any failure while building or showing is only printed, and the dialog stays
                // hidden.
                e.printStackTrace();
            }
        }
    }

    /**
     * Also clears the setters' values, so the next show uses the asset and the default labels
     * unless the setters run again. The dialog reference is only dropped; the click handlers
     * dismiss it before calling this.
     */
    private void dispose() {
        if (dialog != null) {
            dialog = null;
        }
        m_Text = null;
        m_Title = null;
        m_ConfirmButtonText = null;
        m_DenyButtonText = null;
        m_IsContentSet = false;
        isShowing = false;
        addon = null;
        lastUrl = "";
        lastCT = "";
        lastDT = "";
    }

    /**
     * Height falls back to 540 px when the metrics report under 1 pixel, and the max height is 4/5
     * of the screen: 1920 px gives 1536, and the fallback gives 432.
     */
    private WebView newWebview() {
        DisplayMetrics metric = new DisplayMetrics();
        m_Activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int tScreenHeight = metric.heightPixels;
        if (tScreenHeight < 1) {
            tScreenHeight = 540;
        }
        final int screenHeight = tScreenHeight;
        int fixedHeight = 0;
        PrivacyWebView webView = new PrivacyWebView(m_Activity);
        fixedHeight = Math.round(screenHeight * 4.0f / 5.0f);
        webView.setMaxHeight(fixedHeight);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                Uri uri = request.getUrl();
                GLog.LogWarning("webview - shouldOverrideUrlLoading:" + uri);
                // Any link navigation puts the buttons into back mode; returning false lets the
                // WebView load the link itself.
                refreshDialog(true);
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {
                Uri uri = request.getUrl();
                GLog.LogWarning("webview - shouldInterceptRequest:" + uri);
                // Local .html and .txt requests are answered from assets here; everything else
                // goes to the default handling.
                WebResourceResponse newResp = convUriResp(m_Activity, uri);
                if (newResp != null) {
                    return newResp;
                }
                return super.shouldInterceptRequest(view, request);
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setJavaScriptEnabled(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Starting height is 200dp, for example 600 px at density 3.
        webView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(m_Activity, 200)));

        webView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                // Does nothing once the activity is gone, since the view can outlive it.
                if (m_Activity == null || m_Activity.isDestroyed()) {
                    return;
                }
                int height = v.getHeight();
                int tHeight = screenHeight / 2;
                GLog.Log(String.format("height:%d, maxHeight:%d", height, tHeight));
                v.requestLayout();
            }
        });
        webView.loadDataWithBaseURL("file:///android_asset",
                lastUrl, "text/html", "utf-8", null);
        return webView;
    }

    /**
     * Switches the buttons between two modes on the UI thread. With true, the positive button
     * becomes a back button and the negative one is hidden; back rebuilds the content from lastUrl
     * and then calls refreshDialog(false). With false, the labels from lastCT and lastDT return,
     * with confirm and deny handlers that match doShow's.
     */
    private void refreshDialog(final boolean enableBack) {
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Button pButton = dialog.getPositiveButton();
                Button nButton = dialog.getNegativeButton();
                if (enableBack) {
                    pButton.setText(R.string.privacy_back);
                    pButton.setVisibility(View.VISIBLE);
                    pButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A fresh WebView built from lastUrl brings back the original content
                            // instead of stepping back through history; destroy releases the old
                            // one first.
                            if (addon instanceof WebView) {
                                // 改变按钮状态
                                ((WebView) addon).destroy();
                                addon = newWebview();
                                dialog.setContentView(addon);
                                refreshDialog(false);
                                return;
                            } else if (addon instanceof TextView) {
                                TextView textView = (TextView) addon;
                                textView.setText(fromHTML(lastUrl));
                                // 改变按钮状态
                                refreshDialog(false);
                                return;
                            }
                        }
                    });
                    // INVISIBLE rather than GONE keeps the negative button's space, so the layout
                    // does not shift.
                    nButton.setVisibility(View.INVISIBLE);
                } else {
                    pButton.setText(lastCT);
                    nButton.setText(lastDT);
                    pButton.setVisibility(View.VISIBLE);
                    nButton.setVisibility(View.VISIBLE);
                    // 数据回滚
                    pButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setConfirm(m_Activity, true);
                            dialog.dismiss();
                            if (eventListener != null) {
                                eventListener.onConfirm();
                            }
                            dispose();
                        }
                    });
                    nButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setConfirm(m_Activity, false);
                            dialog.dismiss();
                            if (eventListener != null) {
                                eventListener.onDeny();
                            }
                            dispose();
                        }
                    });
                }
            }
        });

    }

    /**
     * The flag-taking fromHtml overload exists from API 24; older devices use the one-argument
     * form.
     */
    private Spanned fromHTML(String html) {
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            return fromHTML24(html);
        } else {
            return fromHTML23(html);
        }
    }

    /**
     * The separator flags give block elements a single line break instead of the legacy blank
     * line.
     */
    private Spanned fromHTML24(String html) {
        return Html
                .fromHtml(
                        html,
                        Html.FROM_HTML_MODE_LEGACY
                                | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV
                                | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING
                                | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST
                                | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM
                                | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH
                                | Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE);
    }

    @SuppressWarnings("deprecation")
    private Spanned fromHTML23(String html) {
        return Html.fromHtml(html);
    }


    /**
     * Null when the activity is null or its content root is not a FrameLayout.
     */
    public static FrameLayout getRootLayout(Activity activity) {
        ViewGroup viewGroupRoot = getRootViewGroup(activity);
        if (viewGroupRoot instanceof FrameLayout) {
            return (FrameLayout) viewGroupRoot;
        } else {
            return null;
        }
    }

    /**
     * Example: 200dp at density 2.75 gives 550 px.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * getScreenDensity(context));
    }

    /**
     * The inverse of dpToPx, without rounding: 550 px at density 2.75 gives 200.0.
     */
    public static float pxToDp(Context context, float px) {
        return px / getScreenDensity(context);
    }

    public static float getScreenDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.density;
    }

    /**
     * Looks up android.R.id.content. Returns null when the activity is null or that view is not a
     * ViewGroup.
     */
    public static ViewGroup getRootViewGroup(Activity activity) {
        if (activity == null) {
            return null;
        }
        View contentView = activity.getWindow().findViewById(
                android.R.id.content);
        if (contentView instanceof ViewGroup) {
            return (ViewGroup) contentView;
        } else {
            return null;
        }
    }

    /**
     * A deny is stored too, together with the version code, so isConfirmed stays false until a
     * later confirm.
     */
    private void setConfirm(Activity activity, boolean result) {
        GlobalPreferences.put(activity, KEY_PRIVACY_CONFIRM, result);
        GlobalPreferences.put(activity, KEY_LAST_VER, Utility.getVersionCode(activity));

    }

    /**
     * True only when a confirm was stored under the current version code. Missing keys read as
     * false and 0.
     */
    public static boolean isConfirmed(Activity activity) {
        boolean result = GlobalPreferences.getBoolean(activity,
                KEY_PRIVACY_CONFIRM, false);
        boolean sameV = GlobalPreferences.getInt(activity, KEY_LAST_VER, 0) == Utility
                .getVersionCode(activity);
        return result && sameV;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing or empty asset gives invalid
     * content.
     */
    private static Content loadContent(Activity activity) {
        String content = GWCoreUtils.readTextFileFromAssets(activity, CONTENT_NAME);
        Content result = new Content();
        if (TextUtils.isEmpty(content)) {
            result.isValid = false;
            result.result = "";
        } else {
            result.isValid = true;
            result.result = content;
        }
        return result;
    }



}
