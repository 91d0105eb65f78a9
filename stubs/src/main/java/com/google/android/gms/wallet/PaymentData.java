// Stand-in for Google Pay (play-services-wallet, not served): no payment service on this host, so nothing is ever ready to pay or paid.
package com.google.android.gms.wallet;

import android.content.Intent;

import com.google.android.gms.identity.intents.model.UserAddress;

/** The result of a payment; this stand-in's client never produces one. */
public final class PaymentData {
    private final String googleTransactionId;
    private final PaymentMethodToken paymentMethodToken;
    private final CardInfo cardInfo;
    private final UserAddress shippingAddress;

    PaymentData(String googleTransactionId, PaymentMethodToken paymentMethodToken, CardInfo cardInfo, UserAddress shippingAddress) {
        this.googleTransactionId = googleTransactionId;
        this.paymentMethodToken = paymentMethodToken;
        this.cardInfo = cardInfo;
        this.shippingAddress = shippingAddress;
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return paymentMethodToken;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public UserAddress getShippingAddress() {
        return shippingAddress;
    }

    /** The payment an activity result carries: none, as this stand-in never pays. */
    public static PaymentData getFromIntent(Intent data) {
        // The intent is ignored; the real method reads a payment from its extras.
        return null;
    }
}
