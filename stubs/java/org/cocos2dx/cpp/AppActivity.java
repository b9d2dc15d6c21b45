// Stand-in for the Cocos2d-x engine's AppActivity (the engine is not rebuilt here): a plain
// Activity that remembers the running one for getContext().
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class AppActivity extends Activity {

    private static Activity sContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }
}
