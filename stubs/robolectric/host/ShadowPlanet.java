// Stand-in for the game's native library under Robolectric (the game itself is not rebuilt
// here): each of planet's native callbacks is logged under the tag "NativeGame".
package host;

import android.util.Log;

import com.valbevan.planet.planet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(planet.class)
public class ShadowPlanet extends ShadowActivity {

    @Implementation
    protected static void onVideoWillShow() {
        Log.d("NativeGame", "onVideoWillShow");
    }

    @Implementation
    protected static void onVideoPlayFailed() {
        Log.d("NativeGame", "onVideoPlayFailed");
    }

    @Implementation
    protected static void onVideoDidHide() {
        Log.d("NativeGame", "onVideoDidHide");
    }

    @Implementation
    protected static void onVideoDidHide1() {
        Log.d("NativeGame", "onVideoDidHide1");
    }

    @Implementation
    protected static void onVideoCompleted() {
        Log.d("NativeGame", "onVideoCompleted");
    }
}
