// Stand-in for Google Pay (play-services-wallet, not served): no payment service on this host, so nothing is ever ready to pay or paid.
package com.google.android.gms.wallet;

import java.util.ArrayList;

public final class CardRequirements {
    final ArrayList<Integer> allowedCardNetworks = new ArrayList<Integer>();
    boolean allowPrepaidCards = true;
    boolean billingAddressRequired;
    int billingAddressFormat;

    private CardRequirements() {
    }

    public static Builder newBuilder() {
        return new CardRequirements().new Builder();
    }

    public final class Builder {
        public Builder addAllowedCardNetwork(int network) {
            allowedCardNetworks.add(network);
            return this;
        }

        public Builder setAllowPrepaidCards(boolean allow) {
            allowPrepaidCards = allow;
            return this;
        }

        public Builder setBillingAddressRequired(boolean required) {
            billingAddressRequired = required;
            return this;
        }

        public Builder setBillingAddressFormat(int format) {
            billingAddressFormat = format;
            return this;
        }

        public CardRequirements build() {
            return CardRequirements.this;
        }
    }
}
