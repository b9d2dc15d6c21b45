/*
 * Holds one subscription's purchase record, built from a product id that also becomes the starting
 * sku, with state 0 for a new record. Callers fill it in through the update methods. updateState
 * keeps autoRenewing tied to the state, and isExpired reads that same state.
 */
package com.brineria.gameworks_payment_java.payment;

public class SubscriptionDetail {
    public String sku;
    public int state;
    public boolean autoRenewing;
    public long purchaseDateTicks;
    public String transactionId;
    public String originalTransactionId;
    public String productId;
    public boolean introductoryPricePeriod;
    public boolean freeTrial;
    public SubscriptionDetail(String pProductId) {
        this.state = 0;// 0 for new one
        this.autoRenewing = false;
        this.purchaseDateTicks = 0;
        this.productId = pProductId;
        this.sku = pProductId;
    }

    public void updateSku(String pSku) {
        sku = pSku;
    }

    public void updatePurchaseTicks(long tick) {
        purchaseDateTicks = tick;
    }

    public void updateTransactionId(String ptransactionId) {
        transactionId = ptransactionId;
    }

    /**
     * Only state 1 turns autoRenewing on. Any other value, including 0 and 13, turns it off, so
     * the flag always matches the last state set.
     */
    public void updateState(int pState) {
        state = pState;
        if (state == 1) {
            autoRenewing = true;
        } else {
            autoRenewing = false;
        }
    }

    public String getProductId() {
        return productId;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public boolean isExpired() {
        return state == 13;
    }

}
