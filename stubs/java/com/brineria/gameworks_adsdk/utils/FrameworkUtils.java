// Stand-in for the ad SDK's FrameworkUtils (outside code that is not served): reads streams,
// asset text files and flat JSON objects.
package com.brineria.gameworks_adsdk.utils;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FrameworkUtils {

    public static String StreamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = inputStream.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        inputStream.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The asset's text, or "" when it cannot be read. */
    public static String ReadTextFileFromAssets(Context context, String fileName) {
        try {
            return StreamToString(context.getAssets().open(fileName));
        } catch (IOException e) {
            return "";
        }
    }

    /** The JSON object's members as text; empty for null or bad JSON. */
    public static Map<String, String> JsonMapConverter(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
        } catch (Exception e) {
            map.clear();
        }
        return map;
    }
}
