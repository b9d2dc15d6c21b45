/*
 * Robolectric tests of the main activity: the configuration read at start with the channel from a
 * built APK file, the hidden recommendation panel and the banner container added at start, the
 * privacy dialog, native banner, interstitial and video ad calls, bitmap download, and the banner
 * view's polling. start builds and resumes an activity and then idles, and apk writes a small file
 * that the channel reader can parse.
 */
package com.midatec.pujia8interface;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.ContextWrapper;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.midatec.pujia8interface.walle.WalleChannelReader;
import com.mobgi.MobgiAds;
import com.mobgi.MobgiNativeAd;
import com.mobgi.MobgiVideoAd;
import com.mobgi.adutil.parser.NativeAdBeanPro;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Support.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String ICON = "src/main/res/drawable/icon.png";

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** An APK-shaped file: entries, a signing block with the given pairs, an empty central directory. */
    private static String apk(String channelJson) throws Exception {
        // Ten filler bytes come first. The end record carries a two-byte comment, so the reader
        // has to search past its fixed 22 bytes.
        ByteBuffer file = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        file.put("PK entries".getBytes(StandardCharsets.US_ASCII));
        if (channelJson != null) {
            byte[] other = {1, 2, 3};
            byte[] channel = channelJson.getBytes(StandardCharsets.UTF_8);
            // The size field counts the pairs plus the closing size and magic, 24 bytes, but not
            // the leading size. For {"channel":"store9"}, which is 20 bytes, it is 8+15+32+16 =
            // 71.
            long size = 8 + (12 + other.length) + (12 + channel.length) + 16;
            file.putLong(size).putLong(4 + other.length).putInt(0x7109871a).put(other);
            // The channel pair comes second, so the reader has to skip the first pair by its
            // length.
            file.putLong(4 + channel.length).putInt(0x71777777).put(channel);
            file.putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        }
        // With that channel the central directory starts at 10+8+47+24 = 89. The reader finds the
        // footer at 89-24 = 65 and the pairs at 89-71 = 18, 47 bytes long. Without a block the
        // offset is 10, below 24, so the reader gives null.
        int centralDirectory = file.position();
        // Bytes 16 to 19 hold the directory offset and bytes 20 to 21 the comment length 2. The
        // file is 113 bytes long, so the reader's search tries offsets 91 and 90 and matches at
        // 89, with comment length 2.
        file.putInt(0x06054b50).putInt(0).putInt(0).putInt(0).putInt(centralDirectory).putShort((short) 2).put((byte) 'o').put((byte) 'k');
        File out = File.createTempFile("planet", ".apk");
        out.deleteOnExit();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            stream.write(file.array(), 0, file.position());
        }
        return out.getPath();
    }

    private static String channelOf(String path) {
        // Only getApplicationInfo is replaced, so the reader opens the given path.
        return WalleChannelReader.getChannel(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public ApplicationInfo getApplicationInfo() {
                ApplicationInfo info = new ApplicationInfo();
                info.sourceDir = path;
                return info;
            }
        });
    }

    @Test
    public void configIsLoadedBeforeCreateWithTheApksChannel() throws Exception {
        // Set on the shared application before start, so the configuration read during start takes
        // its subchannel from this file.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk("{\"channel\":\"store9\"}");
        start();
        Pujia8MainData.Pujia8PayModelOutput data = Pujia8MainData.data;
        assertEquals("planet_mobgi_app", data.mobgikey);
        assertEquals("store9", data.subchannel);
        assertEquals("https://www.app-vendor.example/recommend?p=android&b=com.valbevan.planet", data.prurl);
    }

    @Test
    public void channelReaderFindsTheChannelOrNull() throws Exception {
        // Other keys are ignored. A value without "channel", a file with no signing block and a
        // missing file each give null.
        assertEquals("store9", channelOf(apk("{\"channel\":\"store9\",\"extra\":{}}")));
        assertNull(channelOf(apk("{\"other\":\"x\"}")));
        assertNull(channelOf(apk(null)));
        assertNull(channelOf("/no/such.apk"));
    }

    @Test
    public void startWithNetworkAddsTheHiddenPanelThenTheBanner() {
        MainActivity activity = start();
        assertTrue(logs("MobgiAds").contains("init planet_mobgi_app"));
        assertEquals(616616, shadowOf(activity).getLastRequestedPermission().requestCode);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The panel is added first and the banner container second, so the banner is drawn above
        // it.
        assertEquals(2, content.getChildCount());
        ViewGroup panel = (ViewGroup) content.getChildAt(0);
        assertSame(activity.pradsView, panel);
        assertEquals(View.GONE, panel.getVisibility());
        // The panel's second child is an SDK web view whose underlying Android WebView has loaded
        // the recommendation URL while the panel is still hidden.
        assertEquals(Pujia8MainData.data.prurl, shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) panel.getChildAt(1)).getView()).getLastLoadedUrl());
        panel.setVisibility(View.VISIBLE);
        assertEquals(Arrays.asList("游戏推荐", "关闭"), texts(panel));
        assertSame(activity.adslin, content.getChildAt(1));
    }

    @Test
    public void startWithoutNetworkOrMissingPermissionsAddsOnlyTheBanner() {
        noNetwork();
        // A new instance is made only to read its permission list, which is then fully granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(new MainActivity().permissionlist);
        MainActivity activity = start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        assertNull(activity.pradsView);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // With no panel, prads must still return without throwing.
        activity.prads(true);
    }

    @Test
    public void pradsShowsAndHidesThePanelAndItsCloseButtonHidesIt() {
        MainActivity activity = start();
        activity.prads(true);
        assertEquals(View.VISIBLE, activity.pradsView.getVisibility());
        activity.prads(false);
        assertEquals(View.GONE, activity.pradsView.getVisibility());
        activity.prads(true);
        withText(activity.pradsView, "关闭").performClick();
        assertEquals(View.GONE, activity.pradsView.getVisibility());
    }

    @Test
    public void privacyDialogOpensThePageAndCloses() {
        MainActivity activity = start();
        activity.showPrivacy();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.app-vendor.example/static/PrivacyPolicy.html", page.getDataString());
        // The positive button opens the privacy page but leaves the dialog up; only the negative
        // button closes it.
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    private static NativeAdBeanPro ad(String iconUrl) {
        NativeAdBeanPro ad = new NativeAdBeanPro();
        ad.iconUrl = iconUrl;
        ad.title = "Moon Farm";
        ad.desc = "Grow on the moon";
        ad.clickUrl = "https://ads.example/moonfarm";
        return ad;
    }

    @Test
    public void nativeBannerDataAndEventsReachTheSdkWithTheContainer() {
        MainActivity activity = start();
        activity.bannerReady();
        MobgiNativeAd nativeAd = activity.mobgiNativeAd;
        activity.bannerReady();
        // A second bannerReady keeps the native ad object made by the first.
        assertSame(nativeAd, activity.mobgiNativeAd);
        // With no ad loaded the banner data is null. Once an ad is added, it is a JSON object with
        // the icon URL, title and description.
        assertNull(activity.bannerData());
        nativeAd.addNativeAd("planet_native_banner", ad("/icons/moon.png"));
        assertEquals("{\"url\":\"/icons/moon.png\",\"title\":\"Moon Farm\",\"des\":\"Grow on the moon\"}",
                activity.bannerData());
        activity.bannerShow();
        assertEquals("https://ads.example/moonfarm", activity.bannerClick());
        activity.bannerClose();
        // The SDK logs each event with the container's identity hash and the ad title, which shows
        // that the events were given adslin.
        String container = " " + System.identityHashCode(activity.adslin) + " Moon Farm";
        List<String> sdk = logs("MobgiAds");
        assertEquals(Arrays.asList("native exposure" + container, "native click" + container, "native close" + container),
                sdk.subList(sdk.size() - 3, sdk.size()));
    }

    @Test
    public void interstitialIsMadeFirstThenShown() {
        MainActivity activity = start();
        // A show before any ready call makes the interstitial and returns false. show(false)
        // returns false even when the interstitial is ready.
        assertFalse(activity.intersAdShow(true));
        Object made = activity.mMobgiInterstitialAd;
        activity.intersAdReady();
        assertSame(made, activity.mMobgiInterstitialAd);
        assertFalse(activity.intersAdShow(false));
        assertTrue(activity.intersAdShow(true));
        assertTrue(logs("MobgiAds").contains("interstitial show planet_interstitial"));
        // Clearing the field makes the next readiness check build the ad again and answer false;
        // the check after that answers true.
        activity.mMobgiInterstitialAd = null;
        assertFalse(activity.intersAdIsReady());
        assertTrue(activity.intersAdIsReady());
    }

    @Test
    public void videoEventsReachTheGame() {
        MainActivity activity = start();
        assertFalse(activity.readyVideoAdIsReady());
        MobgiVideoAd made = activity.mobgiVideoAd;
        activity.readyVideoAdReady();
        assertSame(made, activity.mobgiVideoAd);
        assertTrue(activity.readyVideoAdIsReady());
        assertTrue(activity.readyVideoAdShow(true));
        idle();
        // Showing without network reports a failure to the game. The listener calls below report a
        // click and the skipped finish state.
        Runnable networkBack = noNetwork();
        activity.readyVideoAdShow(true);
        idle();
        networkBack.run();
        made.listener.onAdsClick("planet_video");
        made.listener.onAdsDismissed("planet_video", MobgiAds.FinishState.SKIPPED);
        activity.mobgiVideoAd = null;
        assertFalse(activity.readyVideoAdShow(true));
        // Each game message is logged with a prefix before its first space; the prefix is cut off
        // so that only the event names are compared, in order.
        assertEquals(Arrays.asList("Ready", "Present", "PUJIA8SUCCESS", "Failure", "Click", "SKIPPED"),
                logs("NativeGame").stream().map(line -> line.substring(line.indexOf(' ') + 1)).collect(
                        java.util.stream.Collectors.toList()).subList(0, 6));
    }

    @Test
    public void httpBitmapIsReadFromTheServerOrNull() throws Exception {
        byte[] png = Files.readAllBytes(new File(ICON).toPath());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
        try {
            // The icon from the resources decodes to a bitmap 48 pixels high.
            assertEquals(48, MainActivity.getHttpBitmap(url).getHeight());
        } finally {
            server.stop(0);
        }
        // Once the server is stopped, the same URL gives null instead of throwing.
        assertNull(MainActivity.getHttpBitmap(url));
    }

    @Test
    public void bannerViewShowsTheAdOpensItClosesAndStops() throws Exception {
        MainActivity activity = start();
        PujiaBannerAdView banner = new PujiaBannerAdView(activity);
        activity.bannerReady();
        banner.bannerstart(true);
        // With no ad, sleeptime is 10 seconds; once an ad is shown it becomes 300 seconds.
        assertEquals(10_000, banner.sleeptime);

        activity.mobgiNativeAd.addNativeAd("planet_native_banner", ad(new File(ICON).getAbsolutePath()));
        banner.bannerstart(true);
        assertEquals(300_000, banner.sleeptime);
        assertEquals(Arrays.asList("Moon Farm", "Grow on the moon"), texts(banner));
        // The icon path is a local file, and it is decoded into the image view named close.
        assertEquals(48, ((BitmapDrawable) banner.close.getDrawable()).getBitmap().getHeight());
        banner.download.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        // The download button hides the banner and opens the ad's click URL.
        assertEquals("https://ads.example/moonfarm", shadowOf(activity).getNextStartedActivity().getDataString());

        banner.bannerstart(true);
        banner.close.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        activity.addContentView(banner, new ViewGroup.LayoutParams(100, 100));
        idle();
        banner.title.setText("");
        // Called from another thread, bannerstart still refills the cleared title, but the texts
        // are checked only after the main looper has been idled.
        Thread poll = new Thread(() -> banner.bannerstart(true));
        poll.start();
        poll.join();
        idle();
        assertEquals(Arrays.asList("Moon Farm", "Grow on the moon"), texts(banner));

        banner.destroy();
        // After destroy, running the banner as a Runnable must end within 2 seconds.
        Thread polling = new Thread(banner);
        polling.start();
        polling.join(2_000);
        assertFalse(polling.isAlive());
    }
}
