/*
 * Static helpers over Robolectric's shadows for the running test: logged messages by tag, the main
 * looper's queue, the active network and view texts, plus a reflective reset of a static field.
 */
package testsupport;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Helpers the tests share: logs by tag, the main looper, the network, texts on screen. */
public class Support {

    /**
     * Keeps only the message text, in the order ShadowLog recorded it; callers slice the result by
     * position.
     */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static void idle() {
        // Runs every task due now on the main looper without moving the clock, so posted callbacks
        // and broadcasts happen here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the network away; the returned action brings it back. */
    public static Runnable noNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved before clearing so the returned action can restore it; the stubs read this and
        // treat null as no connection.
        NetworkInfo active = cm.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(cm);
        network.setActiveNetworkInfo(null);
        network.setDefaultNetworkActive(false);
        return () -> {
            network.setActiveNetworkInfo(active);
            network.setDefaultNetworkActive(true);
        };
    }

    /** The texts of the visible TextViews (buttons too) under root. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // An INVISIBLE or GONE view drops its whole subtree; otherwise a node's own text comes
        // before its children's, depth first.
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    public static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // FIND_VIEWS_WITH_TEXT matches any text containing the string, ignoring case, so only
        // exact matches are kept.
        found.removeIf(view -> !((TextView) view).getText().toString().equals(text));
        // Throws IndexOutOfBoundsException when no exact match exists.
        return found.get(0);
    }

    /** The app keeps one GameExtManager a process; each test starts as a new process would. */
    public static void resetStatic(Class<?> type, String field) throws Exception {
        // Looks only at fields declared on type itself; setting with a null target needs a static
        // field, else it throws NullPointerException.
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
