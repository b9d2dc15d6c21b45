// Stand-in for the Android device that would run the app: it starts both activities under
// Robolectric, as Android starts them, and prints what each shows and did (every log line too).
// Run it with: mvn -q test-compile exec:exec@start
package host;

import android.view.View;
import android.view.ViewGroup;

import com.midatec.pujia8interface.MainActivity;
import com.midatec.pujia8interface.Pujia8MainData;
import com.valbevan.planet.GameExtManager;
import com.valbevan.planet.planet;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        ShadowLog.stream = System.out;

        System.out.println("== starting the launcher activity planet");
        // setup() runs create, start, postCreate, resume and visible in one call on this thread.
        planet game = Robolectric.buildActivity(planet.class).setup().get();
        // Under Robolectric's paused looper mode, work posted to the main looper during startup
        // stays queued until idle() runs it, unlike a device whose looper drains continuously.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        GameExtManager manager = GameExtManager.getInstance();
        System.out.println("planet is " + (game.isFinishing() ? "finishing" : "resumed") + ", version "
                + planet.getAppVersion());
        System.out.println("extensions: " + manager.getAdExtensionFragment().getExtensionName() + ", "
                + manager.getAnalyticsExtensionFragment().getExtensionName() + " (channel "
                + manager.getAnalyticsExtensionFragment().getChannelName() + "), "
                + manager.getChannelExtensionFragment().getExtensionName() + " (store "
                + manager.getChannelExtensionFragment().getChannelPluginName() + ")");

        System.out.println("== starting com.midatec.pujia8interface.MainActivity");
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("config: " + new com.google.gson.Gson().toJson(Pujia8MainData.data));
        ViewGroup content = screen.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            System.out.println("shows " + child.getClass().getSimpleName() + " "
                    + (child.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
        }
        System.out.println("asked for permissions: "
                + String.join(", ", shadowOf(screen).getLastRequestedPermission().requestedPermissions));
    }
}
