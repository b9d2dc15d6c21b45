package com.brineria.gameworks_payment_java.privacy;

/**
 * The user's answer to the privacy dialog.
 */
public interface IPrivacyDialogEventListener {
    void onConfirm();
    void onDeny();
}
