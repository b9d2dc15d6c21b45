/*
 * Main game activity, built on the cocos2d-x AppActivity, plus static helpers that act through the
 * static me reference. onCreate binds GameExtManager before the first getInstance and records me,
 * so every static helper depends on onCreate having run. Lifecycle overrides forward to the
 * channel extension, and a home-key listener arms a one-shot interstitial for the next resume. The
 * other helpers cover local notifications scheduled with AlarmManager and delivered by
 * NotifyReceiver, mail and share intents, device strings, banner, interstitial and reward-video
 * control, and native callbacks that report video results.
 */
package com.valbevan.planet;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.valbevan.planet.extensions.IMovieRewardCallback;
import com.valbevan.planet.extensions.ShareManager;

import java.util.Calendar;
import java.util.UUID;

import org.cocos2dx.cpp.AppActivity;

public class planet extends AppActivity {

    /**
     * Set in onCreate and used by the static helpers for context, startActivity and runOnUiThread;
     * it is null until then.
     */
    private static planet me = null;
    private boolean mAdEnable = true;
    /**
     * Set by the home-key listener and consumed in onResume; showPopupAd and the movie methods
     * clear it so no extra interstitial follows.
     */
    public static boolean inst_Enable = false;

    private LinearLayout mLayout = null;

    //Debug
    private static final boolean isTest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        me = this;

        // Must come before getInstance, which reads the bound activity only on its first call.
        GameExtManager.bindActivity(this);
        GameExtManager.getInstance().initialize();

        ShareManager.GetInstance().Initialize(this);
    }

    @Override
    protected void onStart() {
        LogUtility.d("广告",  "onStart");
        super.onStart();
        GameExtManager.getInstance().getChannelExtensionFragment().onStart();
    }

    @Override
    protected void onStop() {
        LogUtility.d("广告",  "onStop");
        super.onStop();
        GameExtManager.getInstance().getChannelExtensionFragment().onStop();
    }

    @Override
    protected void onPause() {
        LogUtility.d("广告", "onPause" );
        super.onPause();
        // Paired with the registration in onResume, so the home-key receiver is only registered
        // while the activity is in the foreground.
        HomeReceiverUtil.unregisterHomeKeyReceiver( this );
        GameExtManager.getInstance().getChannelExtensionFragment().onPause();
    }
    @Override
    protected void onResume() {
        LogUtility.d("广告",  "onResume" );

        // A home-key press seen before onPause unregisters the receiver sets the flag, so the
        // following onResume shows one interstitial and clears it.
        HomeReceiverUtil.registerHomeKeyReceiver(this,new HomeReceiverUtil.HomeKeyListener() {
            @Override
            public void homeKey() {
                LogUtility.d("广告",  "homeKey" );
                inst_Enable = true;
            }
        });

        super.onResume();

        if( inst_Enable ){
            inst_Enable = false;
            GameExtManager.getInstance().getAdExtensionFragment().showInterstitial();
        }

        GameExtManager.getInstance().getChannelExtensionFragment().onResume();
    }



    @Override
    protected void onDestroy() {
        LogUtility.d("广告", "onDestroy" );
        // The channel extension is notified before super.onDestroy tears down the activity.
        GameExtManager.getInstance().getChannelExtensionFragment().onDestory();
        super.onDestroy();
    }

    public static void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        me.startActivity(i);
    }

    public static String getAppVersion() {
        PackageManager packageManager = getContext().getPackageManager();
        try {
            // Looks up this fixed package name; if it is not found, an empty string is returned.
            PackageInfo packageInfo = packageManager.getPackageInfo("com.valbevan.planet", PackageManager.GET_META_DATA);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getDeviceName() {
        // A MANUFACTURER of "X" and MODEL of "Y" gives "X Y".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getSystemName() {
        // A RELEASE of "10" gives "Android 10".
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String createUUID()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * Sets the notification.
     *
     * @param message
     *            the message
     * @param secondToNotify
     *            the second to notify
     */
    public static void setNotification(String message, int secondToNotify, String soundName, int tag)
    {
        // The trigger time is now plus secondToNotify seconds; e.g. 3600 schedules it one hour
        // from now.
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.add(Calendar.SECOND, secondToNotify);

        Intent intent = new Intent(me,
                NotifyReceiver.class);
        intent.putExtra("tag", tag);
        intent.putExtra("message", message);
        // The tag is the request code, and FLAG_CANCEL_CURRENT replaces an earlier PendingIntent
        // with the same tag, so rescheduling a tag supersedes its previous alarm.
        PendingIntent sender = PendingIntent.getBroadcast(me,
                tag, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Schedule the alarm!
        AlarmManager am = (AlarmManager) me.getSystemService(ALARM_SERVICE);

        // RTC_WAKEUP uses wall-clock time and wakes the device; on newer Android versions set may
        // deliver the alarm later than requested.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                sender);
    }

    /**
     * Removes the notification.
     */
    public static void removeNotification(int tag)
    {
        NotificationManager notiMgr = (NotificationManager) me.getSystemService(Context.NOTIFICATION_SERVICE);
        notiMgr.cancel(tag);

        // The intent matches the scheduled one because PendingIntent matching compares the request
        // code and component but ignores extras.
        Intent intent = new Intent(me, NotifyReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(me, tag, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) me.getSystemService(ALARM_SERVICE);
        am.cancel(sender);
    }

    public static void removeAllNotifications(){
        NotificationManager notiMgr = (NotificationManager) me.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears only notifications already shown; alarms that have not fired yet stay scheduled.
        notiMgr.cancelAll();
    }

    public static void sendMail(String address, String appName, String supportID) {
        String mailTo = "mailto:" + address;
        Uri uri = Uri.parse(mailTo);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, appName + " Support");
        // The body starts with two blank lines, then e.g. "Planet (v1.2)", the device, the system
        // and the support ID, one per line.
        intent.putExtra(Intent.EXTRA_TEXT, String.format("\n\n%s (v%s)\nDevice: %s\nSystem: %s\nSupportID: %s",appName,getAppVersion(),getDeviceName(),getSystemName(),supportID));
        // Needed because the intent may be started from a non-activity context path; it opens the
        // mail app in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        me.startActivity(intent);
    }

    public static void shareMessageSimple( String message, String imageFilePath ) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is this fixed string.
        intent.putExtra(Intent.EXTRA_TEXT, "无尽沙漠化的蛮荒行星已重生！\n快来玩热门模拟经营游戏【重生！ 蛮荒行星】吧！");
        me.startActivity(intent);
    }

    public static String getSubUTFText( String message, int startPos, int length )
    {
        // Offsets count UTF-16 code units; e.g. ("abcdef", 1, 3) gives "bcd", and a range past the
        // end throws StringIndexOutOfBoundsException.
        return message.substring(startPos, startPos + length);
    }

    public static void showAd() {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checking isShowBanner first keeps a repeated call from showing the banner twice;
                // dismissAd hides it only when it is shown.
                if (!GameExtManager.getInstance().getAdExtensionFragment().isShowBanner)
                {
                    LogUtility.d("广告", "バナー表示" );
                    GameExtManager.getInstance().getAdExtensionFragment().showBannerAd();
                }
            }
        });
    }

    public static void dismissAd() {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (GameExtManager.getInstance().getAdExtensionFragment().isShowBanner)
                {
                    LogUtility.d("广告",  "バナー非表示" );
                    GameExtManager.getInstance().getAdExtensionFragment().hideBannerAd();
                }
            }
        });
    }

    public static int showPopAdTime() {
        LogUtility.d("广告",  "gwad showPopAdTime" );
        return GameExtManager.getInstance().getAdExtensionFragment().InstServerCount;
    }

    public static void showPopupAd() {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the flag keeps a pending home-key interstitial from appearing again on
                // the next resume.
                inst_Enable = false;
                LogUtility.d("广告",  "显示插屏广告" );
                GameExtManager.getInstance().getAdExtensionFragment().showInterstitial();
            }
        });
    }

    public static void resetPopupAd() {
    }

    public static boolean canShowVideoAds()
    {
        return GameExtManager.getInstance().getAdExtensionFragment().isRewardPrepared();
    }

    public static void showMovieAd() {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inst_Enable = false;
                // The reward result goes to native code: a successful show calls onVideoDidHide, a
                // failure calls onVideoPlayFailed.
                GameExtManager.getInstance().getAdExtensionFragment().showVideoAd(new IMovieRewardCallback()
                {
                    @Override
                    public void onShowSuccess() {
                        Log.d("广告", "onShowSuccess");
                        onVideoDidHide();
                    }

                    @Override
                    public void onShowFail() {
                        Log.e("广告", "onShowFail");
                        onVideoPlayFailed();
                    }
                });
            }
        });
    }

    /**
     * Same as showMovieAd except that a successful show reports through onVideoDidHide1.
     */
    public static void showMovieAd1() {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inst_Enable = false;
                GameExtManager.getInstance().getAdExtensionFragment().showVideoAd(new IMovieRewardCallback() {
                    @Override
                    public void onShowSuccess() {
                        Log.d("广告", "onShowSuccess");
                        onVideoDidHide1();
                    }

                    @Override
                    public void onShowFail() {
                        Log.e("广告", "onShowFail");
                        onVideoPlayFailed();
                    }
                });
            }
        });
    }

    public static void setAdEnable( boolean flag){
    }

    /**
     * Implemented in the native library loaded by the cocos2d-x activity.
     */
    public static native void onVideoWillShow();
    public static native void onVideoPlayFailed();
    public static native void onVideoDidHide();
    public static native void onVideoDidHide1();

    public static native void onVideoCompleted();

    public static void setupAnalytics(String key) {
    }

    public static void reportScreen( String screen) {
    }

    public static void reportEvent( String category, String action, String label, int value) {
    }

    public static void tearDownAnalytics() {
    }

    public static void setupRanking() {
    }

    public static void showRankingUI() {
        LogUtility.d("Ranking", "ランキング表示" );
    }

    public static void sendRankingScore( String identifier, long value) {
        LogUtility.d("Ranking", "ランキング送信 " + value);
    }

    public static boolean isRankingAvailable() {
        return true;
    }

    /**
     * 物理ボタン用
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // バックキーのイベントの場合
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Consuming the back key's ACTION_DOWN keeps it from reaching the base activity; the
            // ACTION_UP event still goes to super.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
