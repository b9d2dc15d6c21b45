/*
 * Contract for each extension: bind supplies the manager and activity before initialize, then
 * lifecycle callbacks follow.
 */
package com.valbevan.planet.extensions;

import android.app.Activity;

import com.valbevan.planet.GameExtManager;

public interface IExtensionFragment {

    void bind(GameExtManager pm, Activity activity);
    void initialize();
    void onStart();
    void onStop();
    void onPause();
    void onResume();
    void onDestory();
    String getExtensionName();
}
