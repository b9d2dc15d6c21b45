package com.brineria.gameworks_payment_java.utility;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utility {

    /**
     * The app's versionCode, or 0 when the package cannot be looked up.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
