/*
 * Keeps one Fragment attached to the game activity that holds the ad, analytics and channel
 * extension fragments, passes activity lifecycle calls on to them, shows simple alert dialogs and
 * runs background HTTP GET requests. bindActivity has to run before the first getInstance, because
 * only that first call reads the stored activity. It adds the manager to that activity's
 * FragmentManager, then creates, binds and initializes the analytics, channel and ad extensions,
 * in that order. Every later call reaches the extensions through the getters, so each lifecycle
 * and ad call depends on that first creation having had an activity.
 */
package com.valbevan.planet;

import android.app.Activity;
import android.app.Fragment;
import android.util.Log;
import android.view.View;

import com.brineria.gameworks_adsdk.utils.FrameworkUtils;
import com.brineria.gwjniutils.gwcoreutils.ui.MaterialDialog;
import com.valbevan.planet.extensions.AdExtensionFragment;
import com.valbevan.planet.extensions.AnalyticsExtensionFragment;
import com.valbevan.planet.extensions.ChannelExtensionFragment;
import com.valbevan.planet.extensions.INetworkFetchCallback;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class GameExtManager extends Fragment /* : 单例 */ {

    /**
     * Lazily created by getInstance and kept for the life of the process; nothing here clears or
     * replaces it.
     */
    private static GameExtManager instance;
    /**
     * Static so that getInstance and showAlertDialog can use the activity without an instance; it
     * is set only by bindActivity.
     */
    private static Activity currentActivity;
    private AdExtensionFragment adExtensionFragment;
    private AnalyticsExtensionFragment analyticsExtensionFragment;
    private ChannelExtensionFragment channelExtensionFragment;


    public static void bindActivity(Activity activity) {
        currentActivity = activity;
    }

    public static GameExtManager getInstance() {
        // If currentActivity is still null on the first call, the instance is stored anyway with
        // all three extension fields left null, and later calls return it without trying again.
        if (instance == null) {
            instance = new GameExtManager();
            if(currentActivity == null){
                Log.e("GameExtManager", "GameExtManager currentActivity is null, did you bind GameExtManager to cocos2dx activity ?");
            }else{
                // commit schedules the add on the activity's main thread rather than performing it
                // at once, so the fragment may not be attached yet when the extensions below are
                // initialized.
                currentActivity.getFragmentManager()
                        .beginTransaction()
                        .add(instance, "GWGameExtManager")
                        .commit();
                // Each extension is bound to this manager and the activity before initialize is
                // called on it.
                instance.analyticsExtensionFragment = new AnalyticsExtensionFragment();
                instance.analyticsExtensionFragment.bind(instance,currentActivity);
                instance.analyticsExtensionFragment.initialize();
                instance.channelExtensionFragment = new ChannelExtensionFragment();
                instance.channelExtensionFragment.bind(instance,currentActivity);
                instance.channelExtensionFragment.initialize();
                instance.adExtensionFragment = new AdExtensionFragment();
                instance.adExtensionFragment.bind(instance,currentActivity);
                instance.adExtensionFragment.initialize();
            }
        }
        return instance;
    }

    public void initialize() {
        Log.d("GameExtManager", "init GameExtManager Instance");
    }

    /********************************************************************************/
    /* Fragment Service : 常用高频访问
    /********************************************************************************/
    public void showAlertDialog(final String title, final String desc) {
        // The dialog is built on the UI thread, so this method can be called from any thread.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final MaterialDialog tdialog = new MaterialDialog(currentActivity).setTitle(title).setMessage(desc);
                // The single "OK" button closes the dialog; there is no other action or result.
                tdialog.setNegativeButton("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tdialog.dismiss();
                    }
                });
                tdialog.show();
            }
        });
    }

    public AdExtensionFragment getAdExtensionFragment() {
        return adExtensionFragment;
    }

   public AnalyticsExtensionFragment getAnalyticsExtensionFragment() {
      return analyticsExtensionFragment;
   }

    public ChannelExtensionFragment getChannelExtensionFragment() { return channelExtensionFragment; }

    /********************************************************************************/
    /* Activity LifeCycles : 转发到sdk代理类处理
    /********************************************************************************/
    public void onActivityStart() {
        // Forwards to all three extensions in ad, analytics, channel order; a null extension from
        // a failed first getInstance makes this throw.
        this.getAdExtensionFragment().onStart();
        this.getAnalyticsExtensionFragment().onStart();
        this.getChannelExtensionFragment().onStart();
    }

    public void onActivityStop() {
        this.getAdExtensionFragment().onStop();
        this.getAnalyticsExtensionFragment().onStop();
        this.getChannelExtensionFragment().onStop();
    }

    public void onActivityPause() {
        this.getAdExtensionFragment().onPause();
        this.getAnalyticsExtensionFragment().onPause();
        this.getChannelExtensionFragment().onPause();
    }

    public void onActivityResume() {
    }

    public void onActivityDestory(){
    }

    /********************************************************************************/
    /* Cpp Util Service: 公用网络请求
    /********************************************************************************/
    public static void getUrlRequest(final String url, final INetworkFetchCallback fetchCallback) {
        // Each request runs on a new thread of its own, and the callback is invoked on that
        // thread, not on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL reqUrl = new URL(url);
                    HttpURLConnection httpConnection = (HttpURLConnection) reqUrl.openConnection();
                    httpConnection.setRequestMethod("GET");
                    // Only connecting is limited, to 5000 ms.
                    httpConnection.setConnectTimeout(5000);
                    int code = httpConnection.getResponseCode();
                    // Only status 200 counts as success; any other code, such as 204 or 301, goes
                    // to OnFail.
                    if (code == 200) {
                        InputStream inputStream = httpConnection.getInputStream();
                        final String result = FrameworkUtils.StreamToString(inputStream);
                        Map<String,String> args = new HashMap<String, String>() {{
                            put("result", result);
                            put("code", "success");
                        }};
                        fetchCallback.OnSuccess(args);
                    } else {
                        // The status code becomes the result text, e.g. 404 gives "404", with code
                        // "network_err".
                        final String resp = String.format("%d",  code);
                        Map<String,String> args = new HashMap<String, String>() {{
                            put("result", resp);
                            put("code", "network_err");
                        }};
                        fetchCallback.OnFail(args);
                    }
                    httpConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String,String> args = new HashMap<String, String>() {{
                        put("result", "unknown");
                        put("code", "network_err");
                    }};
                    fetchCallback.OnFail(args);
                }
            }
        }).start();
    }
}
