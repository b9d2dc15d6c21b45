/*
 * Robolectric tests of the game's extension manager: an alert dialog asked for from a background
 * thread, the URL fetch callbacks, the analytics, ad and channel fragments it forwards activity
 * calls to, and the ad fragment's rules for video callbacks. Each test resets the singleton and
 * starts a fresh planet activity, so getInstance gives a manager tied to that activity. Calls are
 * checked through the log lines written under each SDK's tag.
 */
package com.valbevan.planet;

import android.app.Dialog;
import android.view.Gravity;

import com.sun.net.httpserver.HttpServer;
import com.valbevan.planet.extensions.AdExtensionFragment;
import com.valbevan.planet.extensions.AnalyticsExtensionFragment;
import com.valbevan.planet.extensions.IMovieRewardCallback;
import com.valbevan.planet.extensions.INetworkFetchCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static testsupport.Support.*;

@RunWith(RobolectricTestRunner.class)
public class GameExtManagerTest {

    private planet activity;
    private GameExtManager manager;

    @Before
    public void start() throws Exception {
        // Without the reset, the instance from an earlier test, tied to that test's activity,
        // would carry over.
        resetStatic(GameExtManager.class, "instance");
        activity = Robolectric.buildActivity(planet.class).setup().get();
        idle();
        manager = GameExtManager.getInstance();
    }

    @Test
    public void alertDialogFromAnotherThreadShowsTitleMessageAndClosesOnOk() throws Exception {
        Thread caller = new Thread(() -> manager.showAlertDialog("Saved", "Your planet is saved."));
        caller.start();
        caller.join();
        // The dialog is checked only after the join and after the main looper has been idled.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> texts = texts(dialog.getWindow().getDecorView());
        assertEquals(Arrays.asList("Saved", "Your planet is saved.", "OK"), texts);
        withText(dialog.getWindow().getDecorView(), "OK").performClick();
        assertFalse(dialog.isShowing());
    }

    private static Map<String, String> fetch(String url) throws Exception {
        // The future is completed from whichever callback fires, with that callback's name added
        // to the map. get waits at most 10 seconds, since the answer arrives on another thread.
        CompletableFuture<Map<String, String>> answer = new CompletableFuture<>();
        GameExtManager.getUrlRequest(url, new INetworkFetchCallback() {
            @Override
            public void OnSuccess(Map<String, String> result) {
                result.put("callback", "OnSuccess");
                answer.complete(result);
            }

            @Override
            public void OnFail(Map<String, String> result) {
                result.put("callback", "OnFail");
                answer.complete(result);
            }
        });
        return answer.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void urlRequestReportsBodyStatusOrUnknown() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"cfg_show_rate\":\"3\"}".getBytes(StandardCharsets.UTF_8);
            // Only /config answers 200; every other path gets 404 with the same body.
            int status = exchange.getRequestURI().getPath().equals("/config") ? 200 : 404;
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Map<String, String> ok = fetch(base + "/config");
            // A 200 gives OnSuccess, with the body as the result and the code "success".
            assertEquals(Arrays.asList("OnSuccess", "{\"cfg_show_rate\":\"3\"}", "success"),
                    Arrays.asList(ok.get("callback"), ok.get("result"), ok.get("code")));
            Map<String, String> missing = fetch(base + "/missing");
            // A 404 gives OnFail, with the status number as the result and the code "network_err".
            assertEquals(Arrays.asList("OnFail", "404", "network_err"),
                    Arrays.asList(missing.get("callback"), missing.get("result"), missing.get("code")));
        } finally {
            server.stop(0);
        }
        // With the server stopped the connection fails, and the result is "unknown".
        Map<String, String> refused = fetch(base + "/config");
        assertEquals(Arrays.asList("OnFail", "unknown", "network_err"),
                Arrays.asList(refused.get("callback"), refused.get("result"), refused.get("code")));
    }

    @Test
    public void analyticsStartsTheTrackerAndPassesCallsOn() {
        AnalyticsExtensionFragment analytics = manager.getAnalyticsExtensionFragment();
        assertEquals("official", analytics.getChannelName());
        analytics.onStop();
        analytics.onResume();
        analytics.onRequestPermissionsResult(616616, new String[]{"android.permission.INTERNET"}, new int[]{0});
        List<String> tracker = logs("TyrantdbGameTracker");
        // The tracker starts with the app key, channel and version. The user id is "android"
        // followed by digits and appears twice in setUser.
        assertEquals("init planet_tapdb_app official 1.0", tracker.get(0));
        String user = tracker.get(1).split(" ")[1];
        assertTrue(user.matches("android\\d+"));
        assertEquals("setUser " + user + " TGTTypeRegistered TGTSexMale 0 " + user, tracker.get(1));
        // Level and server are set after the user, and then each forwarded call is logged in
        // order.
        assertEquals(Arrays.asList("setLevel 1", "setServer Android", "onStop", "onResume",
                "onRequestPermissionsResult 616616 [android.permission.INTERNET] [0]"), tracker.subList(2, 7));
    }

    @Test
    public void activityCallsReachAdAnalyticsAndChannelInOrder() {
        assertEquals("default", manager.getChannelExtensionFragment().getChannelPluginName());
        int before = logsInOrder().size();
        manager.onActivityStart();
        manager.onActivityStop();
        manager.onActivityPause();
        List<String> calls = logsInOrder();
        // Start reaches the ad fragment and then the channel fragment. Stop reaches ad, analytics
        // and then channel. Pause reaches ad and channel, with nothing logged by analytics.
        assertEquals(Arrays.asList("GWADBox onStart", "Elysium onActivityStart",
                "GWADBox onStop", "TyrantdbGameTracker onStop", "Elysium onActivityStop",
                "GWADBox onPause", "Elysium onActivityPause"), calls.subList(before, calls.size()));
    }

    /**
     * Collects the three tags from the shared log into one list, so the order between fragments is
     * kept.
     */
    private static List<String> logsInOrder() {
        List<String> calls = new ArrayList<>();
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
            if (Arrays.asList("GWADBox", "TyrantdbGameTracker", "Elysium").contains(item.tag)) {
                calls.add(item.tag + " " + item.msg);
            }
        }
        return calls;
    }

    @Test
    public void adExtensionRules() {
        AdExtensionFragment ad = manager.getAdExtensionFragment();
        assertEquals(5, ad.InstServerCount);

        // A fragment not made by the manager logs nothing on start or pause.
        AdExtensionFragment unbound = new AdExtensionFragment();
        unbound.onStart();
        unbound.onPause();
        assertFalse(logs("GWADBox").contains("onStart"));
        ad.onStart();
        ad.setBannerLayoutGravity(Gravity.TOP);
        // Gravity.TOP is 48 and is passed through as an int.
        assertEquals(Arrays.asList("onStart", "setBannerLayoutGravity 48"), lastLogs(2));

        // One-element arrays let the anonymous callback count, since it may only capture
        // effectively final locals.
        int[] success = {0};
        int[] fail = {0};
        IMovieRewardCallback video = new IMovieRewardCallback() {
            @Override
            public void onShowSuccess() {
                success[0]++;
            }

            @Override
            public void onShowFail() {
                fail[0]++;
            }
        };
        // A video whose interstitial follows before it closes: the interstitial's close never
        // reaches the video's callback.
        ad.showVideoAd(video);
        ad.showInterstitial();
        idle();
        assertEquals(0, success[0]);
        // A failed video reports once; a later close is no success.
        Runnable networkBack = noNetwork();
        ad.showVideoAd(video);
        idle();
        // Without network the reward is not prepared and the failure is reported once; it becomes
        // prepared again when the network returns.
        assertFalse(ad.isRewardPrepared());
        assertEquals(1, fail[0]);
        networkBack.run();
        assertTrue(ad.isRewardPrepared());
        ad.showInterstitial();
        idle();
        // The interstitial's close after the failed video adds no success and no second failure.
        assertEquals(Arrays.asList(0, 1), Arrays.asList(success[0], fail[0]));
    }

    private static List<String> lastLogs(int count) {
        List<String> all = logs("GWADBox");
        // The last count lines logged under the ad tag.
        return all.subList(all.size() - count, all.size());
    }
}
