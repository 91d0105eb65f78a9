// Stand-in for Google Pay (play-services-wallet, not served): no payment service on this host, so nothing is ever ready to pay or paid.
package com.google.android.gms.wallet;

import com.google.android.gms.identity.intents.model.UserAddress;

public final class CardInfo {
    private final String cardNetwork;
    private final int cardClass;
    private final UserAddress billingAddress;

    CardInfo(String cardNetwork, int cardClass, UserAddress billingAddress) {
        this.cardNetwork = cardNetwork;
        this.cardClass = cardClass;
        this.billingAddress = billingAddress;
    }

    public String getCardNetwork() {
        return cardNetwork;
    }

    public int getCardClass() {
        return cardClass;
    }

    public UserAddress getBillingAddress() {
        return billingAddress;
    }
}
