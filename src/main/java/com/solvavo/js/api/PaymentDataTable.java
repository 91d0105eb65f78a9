/*
 * Presents a PaymentData result to script code as a table whose keys are resolved on each lookup.
 * getTable reads the transaction id, token, card details and addresses from the wrapped
 * PaymentData, and builds a new LuaTable for each structured value every time it is asked. The
 * card network is translated through GooglePayManager.cardNetworkNames, and the card class becomes
 * a method-type string.
 */
package com.solvavo.js.api;

import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.wallet.CardInfo;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentMethodToken;
import com.solvavo.vm.LuaTable;

final class PaymentDataTable extends KonyJSObject {
    private PaymentData paymentData = null;

    PaymentDataTable(GooglePayManager googlePayManager, PaymentData paymentData) {
        super();
        this.paymentData = paymentData;
    }

    @Override
    public final Object getTable(Object key) {
        Object result = null;

        // Interning lets the following == comparisons match the interned string literals. A key
        // that is not a String fails the cast with ClassCastException, and an unrecognized key
        // returns null.
        key = ((String) key).intern();
        if (key == "transactionID") {
            result = this.paymentData.getGoogleTransactionId();
        }
        else if (key == "paymentToken") {
            PaymentMethodToken token = this.paymentData.getPaymentMethodToken();
            // The result stays null when the payment data carries no token.
            if (token != null)
                result = token.getToken();
        }
        else if (key == "selectedCardInfo") {
            LuaTable tokenCardInfo = null;
            CardInfo cardInfo = this.paymentData.getCardInfo();
            if (cardInfo != null) {
                tokenCardInfo = new LuaTable();
                // Null when the network is not one of the six names in the map.
                tokenCardInfo.setTable("cardNetwork", GooglePayManager.cardNetworkNames.get(cardInfo.getCardNetwork()));
                String cardPaymentMethod = null;
                // Card classes 0 to 3 get method-type strings; any other value leaves
                // cardPaymentMethod null.
                switch (cardInfo.getCardClass()) {
                    case 0:
                        cardPaymentMethod = "KONY_METHODTYPE_UNKNOWN";
                        break;
                    case 1:
                        cardPaymentMethod = "KONY_METHODTYPE_CREDIT";
                        break;
                    case 2:
                        cardPaymentMethod = "KONY_METHODTYPE_DEBIT";
                        break;
                    case 3:
                        cardPaymentMethod = "KONY_METHODTYPE_PREPAID";
                        break;
                }
                tokenCardInfo.setTable("cardPaymentMethod", cardPaymentMethod);
            }
            result = tokenCardInfo;
        }
        else if (key == "shippingAddressInfo") {
            LuaTable shippingAddress= null;
            UserAddress userAddress = this.paymentData.getShippingAddress();
            if (userAddress != null) {
                shippingAddress = new LuaTable();
                shippingAddress.setTable("name", userAddress.getName());
                shippingAddress.setTable("phoneNumber", userAddress.getPhoneNumber());
                shippingAddress.setTable("email", userAddress.getEmailAddress());
                shippingAddress.setTable("postalCode", userAddress.getPostalCode());
                shippingAddress.setTable("country", userAddress.getCountryCode());
                shippingAddress.setTable("administrativeArea", userAddress.getAdministrativeArea());
                shippingAddress.setTable("locality", userAddress.getLocality());
                // Address lines are joined with single spaces and only the ends are trimmed. Lines
                // "12 Main St", "Apt 4", "", "", "" give "12 Main St Apt 4", while an empty line
                // in the middle leaves a double space.
                shippingAddress.setTable("area", (userAddress.getAddress1() + " " + userAddress.getAddress2() + " " + userAddress.getAddress3() + " " + userAddress.getAddress4() + " " + userAddress.getAddress5()).trim());
                shippingAddress.setTable("sortingCode", userAddress.getSortingCode());
                shippingAddress.setTable("companyName", userAddress.getCompanyName());
                shippingAddress.setTable("isPostBox", userAddress.isPostBox());
            }
            // Null rather than an empty table when the result has no shipping address.
            result = shippingAddress;
        }
        else if (key == "billingAddressInfo") {
            LuaTable billingAddress= null;
            // The billing address comes from the card info, not from the top level of the payment
            // data.
            UserAddress userAddress = this.paymentData.getCardInfo().getBillingAddress();
            if (userAddress != null) {
                billingAddress = new LuaTable();
                billingAddress.setTable("name", userAddress.getName());
                billingAddress.setTable("phoneNumber", userAddress.getPhoneNumber());
                billingAddress.setTable("email", userAddress.getEmailAddress());
                billingAddress.setTable("postalCode", userAddress.getPostalCode());
                billingAddress.setTable("country", userAddress.getCountryCode());
                billingAddress.setTable("administrativeArea", userAddress.getAdministrativeArea());
                billingAddress.setTable("locality", userAddress.getLocality());
                billingAddress.setTable("area", (userAddress.getAddress1() + " " + userAddress.getAddress2() + " " + userAddress.getAddress3() + " " + userAddress.getAddress4() + " " + userAddress.getAddress5()).trim());
                billingAddress.setTable("sortingCode", userAddress.getSortingCode());
                billingAddress.setTable("companyName", userAddress.getCompanyName());
                billingAddress.setTable("isPostBox", userAddress.isPostBox());
            }
            // Null rather than an empty table when the card info holds no billing address.
            result = billingAddress;
        }

        return result;
    }
}
