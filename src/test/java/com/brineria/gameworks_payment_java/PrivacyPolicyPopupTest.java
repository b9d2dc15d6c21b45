/*
 * Robolectric tests of the privacy popup: its labels and asset text, which answer gets stored,
 * HTML content in a height-capped web view whose links switch the buttons to a back button, the
 * popup staying silent when the asset is missing, and subscription state. Every popup reports
 * through a listener that appends to one shared answer list, and shown tells whether a show call
 * put up a new dialog.
 */
package com.brineria.gameworks_payment_java;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brineria.gameworks_payment_java.payment.SubscriptionDetail;
import com.brineria.gameworks_payment_java.privacy.IPrivacyDialogEventListener;
import com.brineria.gameworks_payment_java.privacy.PrivacyPolicyPopup;
import com.brineria.gameworks_payment_java.privacy.PrivacyWebView;
import com.brineria.gameworks_payment_java.utility.GlobalPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Support.*;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyPopupTest {

    /**
     * A full HTML page with a relative link; given as content, it is shown in a web view instead
     * of as text.
     */
    private static final String PAGE = "<html><head><title>p</title></head><body><a href=\"x.html\">x</a></body></html>";

    private Activity activity;
    /**
     * JUnit makes a new test instance per test, so this list starts empty in each test and holds
     * the answers in the order they were clicked.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private PrivacyPolicyPopup popup() {
        PrivacyPolicyPopup popup = new PrivacyPolicyPopup(activity);
        popup.setEventListener(new IPrivacyDialogEventListener() {
            @Override
            public void onConfirm() {
                answers.add("confirm");
            }

            @Override
            public void onDeny() {
                answers.add("deny");
            }
        });
        return popup;
    }

    /** Shows the popup and gives the dialog it showed, or null. */
    private static Dialog shown(Runnable show) {
        // Comparing with the dialog that was latest before the call keeps a dialog left over from
        // an earlier show from counting, so a popup that shows nothing gives null.
        Dialog before = ShadowDialog.getLatestDialog();
        show.run();
        idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != before && latest.isShowing() ? latest : null;
    }

    private static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void showsTheAssetTextWithDefaultOrGivenLabels() {
        List<String> texts = texts(root(shown(popup()::show)));
        // Texts come in view order: title, content, deny label, confirm label. The defaults are
        // checked here, and the content is the asset text.
        assertEquals(Arrays.asList("隐私协议", "拒绝", "同意"), Arrays.asList(texts.get(0), texts.get(2), texts.get(3)));
        assertTrue(texts.get(1).startsWith("本软件重视用户的隐私。"));

        PrivacyPolicyPopup custom = popup();
        custom.setTitle("Privacy");
        custom.setConfirmButtonText("Agree");
        custom.seDenyButtonText("Refuse");
        // The content is HTML: its tags are rendered, so only the words "Short text" appear, and
        // they replace the asset text.
        custom.setContentText("<b>Short</b> text");
        assertEquals(Arrays.asList("Privacy", "Short text", "Refuse", "Agree"), texts(root(shown(custom::show))));
    }

    @Test
    public void confirmIsStoredForThisVersionAndDenyIsNot() {
        PrivacyPolicyPopup popup = popup();
        withText(root(shown(popup::show)), "拒绝").performClick();
        assertFalse(PrivacyPolicyPopup.isConfirmed(activity));
        withText(root(shown(popup()::show)), "同意").performClick();
        assertTrue(PrivacyPolicyPopup.isConfirmed(activity));
        assertEquals(Arrays.asList("deny", "confirm"), answers);
        PrivacyPolicyPopup again = popup();
        // Once confirmed, a plain show puts up no dialog, while show(true) shows it anyway, both
        // on a new popup and on the one that was denied.
        assertNull(shown(again::show));
        assertNotNull(shown(() -> again.show(true)));
        assertNotNull(shown(() -> popup.show(true)));

        // Confirmation holds only while this key keeps the value the confirm wrote; writing
        // another version makes isConfirmed false again.
        GlobalPreferences.put(activity, "privacy_last_ver", 2);
        assertFalse(PrivacyPolicyPopup.isConfirmed(activity));
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void htmlPageIsShownInACappedWebViewWithBackNavigation() throws Exception {
        PrivacyPolicyPopup popup = popup();
        popup.setContentText(PAGE);
        Dialog dialog = shown(popup::show);
        PrivacyWebView web = (PrivacyWebView) findWebView(root(dialog));
        Field cap = PrivacyWebView.class.getDeclaredField("maxHeight");
        cap.setAccessible(true);
        // The cap is four fifths of the screen height, rounded: a screen 2000 pixels high gives
        // 1600.
        assertEquals(Math.round(activity.getResources().getDisplayMetrics().heightPixels * 4.0f / 5.0f), cap.get(web));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning false lets the web view follow the link itself. The popup then shows only a
        // back button besides the title.
        assertFalse(client.shouldOverrideUrlLoading(web, request("file:///android_asset/x.html")));
        idle();
        List<String> backMode = texts(root(dialog));
        assertEquals(Arrays.asList("返回"), backMode.subList(1, backMode.size()));

        withText(root(dialog), "返回").performClick();
        idle();
        // Back swaps in a new web view, which reloads the original page through
        // loadDataWithBaseURL and brings back deny and confirm.
        assertNotSame(web, findWebView(root(dialog)));
        assertEquals(PAGE, shadowOf((WebView) findWebView(root(dialog))).getLastLoadDataWithBaseURL().data);
        assertEquals(Arrays.asList("拒绝", "同意"), texts(root(dialog)).subList(1, 3));
        withText(root(dialog), "同意").performClick();
        assertEquals(Arrays.asList("confirm"), answers);

        WebResourceResponse asset = client.shouldInterceptRequest(web, request("file:///android_asset/privacy.txt"));
        assertEquals("text/html", asset.getMimeType());
        assertTrue(new String(asset.getData().readAllBytes(), "UTF-8").startsWith("<p>本软件重视用户的隐私。"));
        assertNotNull(client.shouldInterceptRequest(web, request("https://file_asset/privacy.txt")));
        assertNull(client.shouldInterceptRequest(web, request("https://file_asset/missing.html")));
        assertNull(client.shouldInterceptRequest(web, request("https://planet.example/logo.png")));
    }

    /**
     * A depth-first search in child order; the first web view found wins.
     */
    private static View findWebView(View root) {
        if (root instanceof WebView) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = findWebView(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** An activity whose assets hold no privacy.txt. */
    public static class NoPrivacyTextActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            // Handing out the system's assets leaves the popup with no privacy text, and show then
            // puts up no dialog.
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    public void noPrivacyTextShowsNothing() {
        activity = Robolectric.buildActivity(NoPrivacyTextActivity.class).setup().get();
        assertNull(shown(popup()::show));
    }

    @Test
    public void subscriptionStateDecidesRenewalAndExpiry() {
        SubscriptionDetail detail = new SubscriptionDetail("gold_month");
        assertEquals("gold_month", detail.sku);
        // State 1 means renewing and not expired; state 13 means expired and not renewing.
        detail.updateState(1);
        assertTrue(detail.isAutoRenewing());
        assertFalse(detail.isExpired());
        detail.updateState(13);
        assertFalse(detail.isAutoRenewing());
        assertTrue(detail.isExpired());
        // updateSku changes sku, but getProductId keeps the name the detail was made with.
        detail.updateSku("gold_month_v2");
        assertEquals(Arrays.asList("gold_month_v2", "gold_month"), Arrays.asList(detail.sku, detail.getProductId()));
    }
}
