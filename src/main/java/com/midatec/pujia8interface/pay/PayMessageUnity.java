package com.midatec.pujia8interface.pay;

/**
 * Messages to the game.
 */
public class PayMessageUnity {

    /**
     * Implemented in the native game library.
     */
    public static native void sendToAndroidMovieReward(String message);
}
