/*
 * Sets up the payment channel layer and mirrors the activity lifecycle into Elysium. initialize
 * starts Elysium with debug off, runs its fast check, sets the payment controller's environment
 * and logs the channel plugin name. It reads that name through the GameExtManager singleton
 * instead of the bound manager.
 */
package com.valbevan.planet.extensions;

import android.app.Activity;
import android.util.Log;

import com.brineria.gameworks_payment_java.ChannelStoreManager;
import com.brineria.gameworks_payment_java.Elysium;
import com.valbevan.planet.GameExtManager;

public class ChannelExtensionFragment implements IExtensionFragment {

    public static final String TAG = "ChannelExtensionFragment";
    private Activity currentActivity;
    private GameExtManager parent;

    public void bind(GameExtManager pm, Activity activity) {
        parent = pm;
        currentActivity = activity;    }

    public String getChannelPluginName()
    {
        return ChannelStoreManager.GetInstance().CHANNEL_NAME;
    }

    /**
     * Needs bind first, because Elysium is started with the bound activity.
     */
    public void initialize()
    {
        Elysium.Initalize(currentActivity);
        Elysium.EnableDebug(false);
        Elysium.FastSafeCheck();

        ChannelStoreManager.GetInstance().GetPaymentController().SetEnvironment();

        String cpn = GameExtManager.getInstance().getChannelExtensionFragment().getChannelPluginName();

        Log.d("Game", cpn);
    }

    public void onStart() {

        Elysium.onActivityStart();
    }

    public void onStop() {

        Elysium.onActivityStop();
    }

    public void onPause() {

        Elysium.onActivityPause();
    }

    public void onResume() {

        Elysium.onActivityResume();
    }

    public void onDestory() {

        Elysium.onActivityDestroy();
    }

    @Override
    public String getExtensionName() {

        return TAG;
    }

}
