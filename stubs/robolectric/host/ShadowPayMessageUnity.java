// Stand-in for the game's native library under Robolectric (the game itself is not rebuilt
// here): each message that PayMessageUnity sends is logged under the tag "NativeGame".
package host;

import android.util.Log;

import com.midatec.pujia8interface.pay.PayMessageUnity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PayMessageUnity.class)
public class ShadowPayMessageUnity {

    @Implementation
    protected static void sendToAndroidMovieReward(String message) {
        Log.d("NativeGame", "sendToAndroidMovieReward " + message);
    }
}
