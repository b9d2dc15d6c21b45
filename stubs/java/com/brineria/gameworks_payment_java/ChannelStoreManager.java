// Stand-in for the payment layer's channel store (a billing service, not rebuilt here): one
// channel, whose payment controller only logs; nothing is ever paid.
package com.brineria.gameworks_payment_java;

import android.util.Log;

public class ChannelStoreManager {

    private static ChannelStoreManager instance;
    private final PaymentController paymentController = new PaymentController();
    public final String CHANNEL_NAME = "default";

    public static ChannelStoreManager GetInstance() {
        if (instance == null) {
            instance = new ChannelStoreManager();
        }
        return instance;
    }

    public PaymentController GetPaymentController() {
        return paymentController;
    }

    public static class PaymentController {

        public void SetEnvironment() {
            Log.d("Elysium", "SetEnvironment");
        }
    }
}
