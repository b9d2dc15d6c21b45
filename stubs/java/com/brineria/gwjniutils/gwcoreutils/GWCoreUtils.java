// Stand-in for the native core utilities (outside code that is not served): asset text and a
// per-device CRC.
package com.brineria.gwjniutils.gwcoreutils;

import android.content.Context;
import android.provider.Settings;

import com.brineria.gameworks_adsdk.utils.FrameworkUtils;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

public class GWCoreUtils {

    /** The asset's text, or "" when it is absent. */
    public static String readTextFileFromAssets(Context context, String fileName) {
        return FrameworkUtils.ReadTextFileFromAssets(context, fileName);
    }

    /** A CRC32 of the device's ANDROID_ID. */
    public static long getDeviceCRC(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        CRC32 crc = new CRC32();
        crc.update(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8));
        return crc.getValue();
    }
}
