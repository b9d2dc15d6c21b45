/*
 * Robolectric tests for the planet activity, built fresh by start for each test and checked
 * through what the stubbed SDKs log, the alarms and notifications it posts and the intents it
 * starts. start clears the static GameExtManager instance and the static inst_Enable flag before
 * setup, since both could otherwise carry over from an earlier test. The homeKey and interstitials
 * helpers let several tests arm the home-key interstitial and count its shows. Most steps are
 * followed by idle because broadcasts and the ad stubs' callbacks are posted to the main looper.
 */
package com.valbevan.planet;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Support.*;

@RunWith(RobolectricTestRunner.class)
public class PlanetTest {

    private ActivityController<planet> controller;
    private planet activity;

    @Before
    public void start() throws Exception {
        // Nulls the private static field so this test cannot see a manager made for an earlier
        // test's activity.
        resetStatic(GameExtManager.class, "instance");
        planet.inst_Enable = false;
        // setup() runs create, start and resume and makes the activity visible, so every test
        // begins resumed.
        controller = Robolectric.buildActivity(planet.class).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Sends the system broadcast that the home and recent-apps buttons produce, with reason
     * telling them apart; idle lets any registered receiver run before the caller checks state.
     */
    private void homeKey(String reason) {
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        idle();
    }

    /**
     * Counts the "show interstitial" lines, which the GWADBox stub logs once for each
     * showInterstitialAd call.
     */
    private long interstitials() {
        return logs("GWADBox").stream().filter("show interstitial"::equals).count();
    }

    @Test
    public void startBindsTheManagerAndStartsEachExtension() {
        GameExtManager manager = GameExtManager.getInstance();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("GWGameExtManager"));
        assertEquals("official", manager.getAnalyticsExtensionFragment().getChannelName());
        assertEquals("init planet_tapdb_app official 1.0", logs("TyrantdbGameTracker").get(0));
        // Entries 0 to 3 come from startup; SetEnvironment reaches this tag through the
        // ChannelStoreManager stub.
        assertEquals(Arrays.asList("Initalize", "EnableDebug false", "FastSafeCheck", "SetEnvironment"),
                logs("Elysium").subList(0, 4));
        assertEquals(Arrays.asList("initialize", "setBannerLayoutGravity 80"), logs("GWADBox").subList(0, 2));
    }

    @Test
    public void lifecycleReachesTheChannelExtension() {
        // setup already logged entries 4 and 5 for start and resume, so the slice from 4 to 8
        // holds all five lifecycle calls in order.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("onActivityStart", "onActivityResume", "onActivityPause", "onActivityStop",
                "onActivityDestroy"), logs("Elysium").subList(4, 9));
    }

    @Test
    public void homeKeyArmsOneInterstitialForTheNextResumeWhileResumed() {
        // Only the reason "homekey" arms the interstitial; "recentapps" leaves the flag false.
        homeKey("recentapps");
        assertFalse(planet.inst_Enable);
        homeKey("homekey");
        assertTrue(planet.inst_Enable);
        // The resume after an armed home key shows exactly one interstitial and clears the flag.
        controller.pause().resume();
        assertEquals(1, interstitials());
        assertFalse(planet.inst_Enable);

        // A home key while paused does not arm, so this resume adds no show and the count stays 1.
        controller.pause();
        homeKey("homekey");
        controller.resume();
        assertEquals(1, interstitials());
    }

    @Test
    public void notificationIsScheduledShownOpensPlanetAndIsRemoved() {
        planet.setNotification("Crops are ready", 3600, "bell", 7);
        planet.setNotification("Water is low", 60, "bell", 8);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).getType());
        // Delays of 3600 and 60 give trigger times 3,540,000 ms apart, so the delay is in seconds;
        // the 1,000 ms tolerance allows for the clock moving, and abs ignores alarm order.
        assertEquals(3540_000, Math.abs(scheduled.get(0).getTriggerAtMs() - scheduled.get(1).getTriggerAtMs()), 1_000);

        for (ShadowAlarmManager.ScheduledAlarm each : new ArrayList<>(scheduled)) {
            alarms.fireAlarm(each);
        }
        idle();
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification shown = notifications.getNotification(7);
        assertEquals("Crops are ready", shown.tickerText);
        assertEquals(planet.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        planet.setNotification("Crops are ready", 3600, "bell", 7);
        // Removal is expected to clear the shown id 7 and its new alarm while id 8 stays shown.
        planet.removeNotification(7);
        assertNull(notifications.getNotification(7));
        assertNotNull(notifications.getNotification(8));
        assertEquals(0, alarms.getScheduledAlarms().size());
        planet.removeAllNotifications();
        assertEquals(0, notifications.size());
    }

    @Test
    public void intentsOpenTheUrlTheMailAndTheShare() {
        planet.openUrl("https://planet.example/news");
        // getNextStartedActivity hands out started intents in order, so each read gets the one the
        // call just above started.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://planet.example/news", view.getDataString());

        planet.sendMail("help@planet.example", "Planet", "A17");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:help@planet.example", mail.getDataString());
        assertEquals("Planet Support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is two blank lines, then the app name with getAppVersion's value, device,
        // system and the third argument as support id.
        assertEquals("\n\nPlanet (v1.0)\nDevice: " + planet.getDeviceName() + "\nSystem: " + planet.getSystemName()
                + "\nSupportID: A17", mail.getStringExtra(Intent.EXTRA_TEXT));

        planet.shareMessageSimple("hi", null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
    }

    @Test
    public void deviceCallsAnswerFromTheDeviceAndTheManifest() {
        assertEquals("1.0", planet.getAppVersion());
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, planet.getDeviceName());
        assertEquals("Android " + Build.VERSION.RELEASE, planet.getSystemName());
        String uuid = planet.createUUID();
        assertEquals(uuid, UUID.fromString(uuid).toString());
        assertNotEquals(uuid, planet.createUUID());
        // Start 1 with 3 gives "bcd", so the third argument is a length; as an end index it would
        // give "bc".
        assertEquals("bcd", planet.getSubUTFText("abcdef", 1, 3));
    }

    @Test
    public void bannerIsShownOnceAndHiddenOnlyWhenShowing() {
        planet.dismissAd();
        planet.showAd();
        planet.showAd();
        idle();
        assertTrue(GameExtManager.getInstance().getAdExtensionFragment().isShowBanner);
        planet.dismissAd();
        planet.dismissAd();
        idle();
        assertFalse(GameExtManager.getInstance().getAdExtensionFragment().isShowBanner);
        List<String> banner = logs("GWADBox");
        // The last two entries being one show and then one hide prove that the second dismissAd
        // logged nothing.
        assertEquals(Arrays.asList("showBannerAd", "hideBannerAd"), banner.subList(banner.size() - 2, banner.size()));
    }

    @Test
    public void popupAdShowsAnInterstitialAndDisarmsTheHomeKeyOne() {
        homeKey("homekey");
        // The popup's own interstitial clears the armed flag, so the following resume adds no
        // second show and the count stays 1.
        planet.showPopupAd();
        idle();
        controller.pause().resume();
        assertEquals(1, interstitials());
        assertEquals(5, planet.showPopAdTime());
    }

    @Test
    public void videosReportTheirEndToTheGame() {
        assertTrue(planet.canShowVideoAds());
        // Each show is followed by idle because the ad stubs post their outcome to the main
        // looper.
        planet.showMovieAd();
        idle();
        planet.showMovieAd1();
        idle();
        // With no active network the stubs report failure, so the third show yields
        // onVideoPlayFailed.
        noNetwork();
        assertFalse(planet.canShowVideoAds());
        planet.showMovieAd();
        idle();
        assertEquals(Arrays.asList("onVideoDidHide", "onVideoDidHide1", "onVideoPlayFailed"), logs("NativeGame"));
    }

    @Test
    public void backKeyDownIsConsumedAndOtherKeysReachTheActivity() {
        List<Integer> keys = new ArrayList<>();
        View view = new View(activity);
        view.setFocusable(true);
        view.setOnKeyListener((v, keyCode, event) -> keys.add(keyCode));
        activity.setContentView(view);
        idle();
        view.requestFocus();
        // Back down is consumed before the view sees it and does not finish the activity; A down
        // and back up still reach the view, in that order.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_BACK), keys);
        assertFalse(activity.isFinishing());
    }
}
