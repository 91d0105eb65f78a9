/*
 * Connects script code to the Wallet PaymentsClient. checkReadyToPay asks whether the device can
 * pay and passes a Boolean to a script callback through onComplete. requestPaymentData turns a
 * LuaTable of merchant, price, card and address options into a PaymentDataRequest and starts
 * loading payment data through AutoResolveHelper. The shared manager and the pending payment-data
 * task live in static fields, and getInstance makes a fresh manager, with empty builders, whenever
 * no task is stored. handlePaymentData passes the result, wrapped in a PaymentDataTable, to the
 * success callback; notifyError sends numbered codes to the error callback; both of them, and
 * reset, clear the static task and instance so the next request starts from scratch.
 */
package com.solvavo.js.api;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.CardRequirements;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.ShippingAddressRequirements;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Enumeration;
import java.util.Hashtable;

import com.solvavo.api.util.CommonUtil;

final public class GooglePayManager implements OnCompleteListener {
    /**
     * Starts as the test environment. The first constructor call in a non-debug build switches it
     * to production, and because the field is static it stays that way for every later instance.
     */
    private static int walletEnvironment = WalletConstants.ENVIRONMENT_TEST;

    private PaymentsClient paymentsClient;
    /**
     * These builders are filled step by step during requestPaymentData and built only at its end.
     * They start empty only on a new manager, which getInstance makes whenever no payment-data
     * task is stored.
     */
    private CardRequirements.Builder cardRequirementsBuilder;
    private ShippingAddressRequirements.Builder shippingAddressRequirementsBuilder;
    private PaymentDataRequest.Builder paymentDataRequestBuilder;
    private PaymentMethodTokenizationParameters.Builder tokenizationParamsBuilder;
    private TransactionInfo.Builder transactionInfoBuilder;

    /**
     * Pending isReadyToPay query; checkReadyToPay ignores new calls while this task exists and is
     * not complete.
     */
    private Task readyTask = null;
    /**
     * Static so the pending payment-data task outlives any single manager. While it is non-null,
     * getInstance keeps returning the same instance and requestPaymentData refuses new work until
     * the task completes.
     */
    private static Task paymentDataTask = null;

    /**
     * Cleared in onComplete after each readiness answer, whether or not the query succeeded.
     */
    private Function readyCallback;
    /**
     * Set by requestPaymentData; errorCallback keeps its earlier value when the new error argument
     * is not a Function.
     */
    private Function successCallback, errorCallback;

    /**
     * Shared manager; notifyError, handlePaymentData and reset set it back to null together with
     * paymentDataTask.
     */
    private static GooglePayManager instance = null;
    /**
     * Maps the card network names used as keys to the script-facing constants. PaymentDataTable
     * looks up the selected card's network here.
     */
    static Hashtable cardNetworkNames;

    static {
        cardNetworkNames = new Hashtable();

        cardNetworkNames.put("MASTERCARD", "KONY_PAYMENT_NETWORK_MASTERCARD");
        cardNetworkNames.put("VISA", "KONY_PAYMENT_NETWORK_VISA");
        cardNetworkNames.put("DISCOVER", "KONY_PAYMENT_NETWORK_DISCOVER");
        cardNetworkNames.put("AMEX", "KONY_PAYMENT_NETWORK_AMEX");
        cardNetworkNames.put("INTERAC", "KONY_PAYMENT_NETWORK_INTERAC");
        cardNetworkNames.put("JCB", "KONY_PAYMENT_NETWORK_JCB");
    }

    /**
     * Creates the PaymentsClient on the application context with the current environment, plus
     * empty builders. It is package-private, so callers outside the package go through
     * getInstance.
     */
    GooglePayManager() {
        if (!KonyMain.DEBUG)
            walletEnvironment = WalletConstants.ENVIRONMENT_PRODUCTION;

        Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder()
                .setEnvironment(walletEnvironment)
                .build();

        paymentsClient = Wallet.getPaymentsClient(KonyMain.getAppContext(), walletOptions);

        this.cardRequirementsBuilder = CardRequirements.newBuilder();
        this.shippingAddressRequirementsBuilder = ShippingAddressRequirements.newBuilder();
        this.paymentDataRequestBuilder = PaymentDataRequest.newBuilder();
        this.tokenizationParamsBuilder = PaymentMethodTokenizationParameters.newBuilder();
        this.transactionInfoBuilder = TransactionInfo.newBuilder();
    }

    /**
     * Returns a new manager whenever no payment-data task is stored, dropping the old one and
     * anything its builders held. While a task is stored it returns the same manager, so the
     * callbacks set for that task stay reachable.
     */
    public static GooglePayManager getInstance() {
        if (paymentDataTask == null) {
            instance = new GooglePayManager();
        }
        return instance;
    }

    /*
        Error codes for this module start from 100.
     */
    public final void notifyError(int errorCode) {
        // Runs the callback asynchronously with the code as its only argument, and is skipped when
        // no callback was set. Codes sent from requestPaymentData: 101 no price unless the price
        // status maps to 1, 102 no currency code, 103 no merchantName, 104 no merchantID, 107 no
        // publicKey for direct tokenization.
        if (this.errorCallback instanceof Function)
            try {
                this.errorCallback.executeAsync(new Object[] {errorCode});
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        // Both static fields are cleared even when the callback throws, so the next getInstance
        // builds a new manager and the next request is accepted.
        GooglePayManager.paymentDataTask = null;
        GooglePayManager.instance = null;
    }

    /**
     * Same clearing as notifyError and handlePaymentData, but without calling any callback.
     */
    public static void reset() {
        paymentDataTask = null;
        instance = null;
    }

    /**
     * The wrapper reads from paymentData each time the script looks up a key, rather than copying
     * values up front.
     */
    public final void handlePaymentData(PaymentData paymentData) {
        try {
            if (this.successCallback instanceof Function) {
                PaymentDataTable paymentDataTable = new PaymentDataTable(this, paymentData);
                this.successCallback.executeAsync(new Object[] {paymentDataTable});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            // Placed in finally so the stored task is cleared even when the callback is missing or
            // throws, which lets the next requestPaymentData start.
            GooglePayManager.paymentDataTask = null;
            GooglePayManager.instance = null;
        }
    }

    // Maps a Kony payment network or method type to the Wallet value; -1 when unknown.
    private static int mapPaymentType(int paymentType) {
        // Any input outside 0 to 7 returns -1. Inputs 2 and 6 both give 2, and inputs 3 and 7 both
        // give 1.
        int result = -1;

        switch (paymentType) {
            case 0:
                result = 4;
                break;
            case 1:
                result = 5;
                break;
            case 2:
                result = 2;
                break;
            case 3:
                result = 1;
                break;
            case 4:
                result = 3;
                break;
            case 5:
                result = 6;
                break;
            case 6:
                result = 2;
                break;
            case 7:
                result = 1;
                break;
        }

        return result;
    }

    /**
     * Starts an isReadyToPay query unless one is still running. In that case the call returns
     * without replacing the stored callback.
     */
    public final void checkReadyToPay(Function readyCallback, LuaTable options) {
        if (this.readyTask == null || this.readyTask.isComplete()) {

            this.readyCallback = readyCallback;

            IsReadyToPayRequest.Builder isReadyToPayRequestBuilder = IsReadyToPayRequest.newBuilder();

            // With options, the query uses the listed method types and card networks and falls
            // back to defaults when a list is absent. Without options, only the two default
            // methods are sent and no card networks.
            if (options != null) {

                // Any options table, even an empty one, makes the query require an existing
                // payment method.
                isReadyToPayRequestBuilder.setExistingPaymentMethodRequired(true);

                // Only Double entries in the array part are used, each mapped through
                // mapPaymentType. An empty list adds nothing and does not trigger the defaults,
                // since the defaults apply only when the entry is not a table.
                Object paymentMethodTypes = options.getTable("paymentMethodType");
                if (paymentMethodTypes instanceof LuaTable) {
                    for (Object paymentMethodType : ((LuaTable) paymentMethodTypes).list) {
                        if (paymentMethodType instanceof Double) {
                            isReadyToPayRequestBuilder.addAllowedPaymentMethod(mapPaymentType(((Double) paymentMethodType).intValue()));
                        }
                    }
                }
                else {
                    isReadyToPayRequestBuilder.addAllowedPaymentMethod(2);
                    isReadyToPayRequestBuilder.addAllowedPaymentMethod(1);
                }

                Object paymentCardNetworks = options.getTable("paymentCardNetworks");
                if (paymentCardNetworks instanceof LuaTable) {
                    for (Object paymentCardNetwork : ((LuaTable) paymentCardNetworks).list) {
                        if (paymentCardNetwork instanceof Double) {
                            isReadyToPayRequestBuilder.addAllowedCardNetwork(mapPaymentType(((Double) paymentCardNetwork).intValue()));
                        }
                    }
                }
                else {
                    isReadyToPayRequestBuilder.addAllowedCardNetwork(4);
                    isReadyToPayRequestBuilder.addAllowedCardNetwork(5);
                    isReadyToPayRequestBuilder.addAllowedCardNetwork(2);
                    isReadyToPayRequestBuilder.addAllowedCardNetwork(1);
                }
            }
            else {
                isReadyToPayRequestBuilder.addAllowedPaymentMethod(2);
                isReadyToPayRequestBuilder.addAllowedPaymentMethod(1);
            }

            this.readyTask = this.paymentsClient.isReadyToPay(isReadyToPayRequestBuilder.build());
            // The readiness result arrives in onComplete on this manager. The Tasks library also
            // calls a listener that is added after the task has already finished.
            this.readyTask.addOnCompleteListener(this);

        }
    }

    /*
        Builds a payment data request from the given table and starts loading the payment data.
        Validation errors are reported through the error callback.
     */
    public final void requestPaymentData(Object paymentRequest, Object success, Object error) {
        // The static task gates the whole method. A second call during loading is dropped, and a
        // log line is written only in debug builds.
        if (GooglePayManager.paymentDataTask == null || GooglePayManager.paymentDataTask.isComplete()) {

            // A success argument that is not a Function raises LuaError 101 instead of going
            // through callbacks. A request that is not a table is ignored silently.
            if (success instanceof Function) {
                this.successCallback = (Function) success;
                if (error instanceof Function)
                    this.errorCallback = (Function) error;

                if (paymentRequest instanceof LuaTable) {
                    PaymentDataRequest payDataRequest = null;
                    LuaTable paymentDataRequest = (LuaTable) paymentRequest;

                    if (paymentDataRequest != null) {
                        boolean isValidMerchantInfo = false, isValidPaymentDetails = false;

                        Object merchantInfoValue = paymentDataRequest.getTable("merchantInfo");
                        LuaTable merchantInfo = merchantInfoValue instanceof LuaTable ? (LuaTable) merchantInfoValue : null;
                        // 1: payment gateway tokenization, 3: direct tokenization
                        int type = 1;
                        // These flags are checked after parsing. With merchantInfo absent they all
                        // stay false and the type stays 1, so validation reports 104.
                        boolean isGatewayPresent = false, isGatewayMerchantIdPresent = false, isPublicKeyPresent = false;
                        if (merchantInfo instanceof LuaTable) {

                            Object tokenizationType = merchantInfo.getTable("tokenizationType");
                            if (tokenizationType instanceof Double) {
                                // Only the value 15 selects direct tokenization. Any other number,
                                // or a missing value, keeps gateway tokenization.
                                if (((Double)tokenizationType).intValue() == 15)
                                    type = 3;
                            }

                            // Each recognized field is added to the tokenization parameters
                            // whatever the type. Validation afterwards looks only at the flags
                            // that matter for the chosen type.
                            Object publicKey = merchantInfo.getTable("publicKey");
                            if (publicKey instanceof String) {
                                isPublicKeyPresent = true;
                                this.tokenizationParamsBuilder.addParameter("publicKey", (String)publicKey);
                            }

                            // The merchantName entry is sent as the gateway parameter.
                            Object gateway = merchantInfo.getTable("merchantName");
                            if (gateway instanceof String) {
                                isGatewayPresent = true;
                                this.tokenizationParamsBuilder.addParameter("gateway", 
                                                                            (String)(merchantInfo.getTable("merchantName")));
                            }

                            Object gatewayMerchantId = merchantInfo.getTable("merchantID");
                            if (gatewayMerchantId instanceof String) {
                                isGatewayMerchantIdPresent = true;
                                this.tokenizationParamsBuilder.addParameter("gatewayMerchantId", (String)gatewayMerchantId);
                            }

                            // Walks only the hash part of the table. Pairs whose key or value is
                            // not a String are skipped.
                            Object additionalParameters = merchantInfo.getTable("additionalParameters");
                            if (additionalParameters instanceof LuaTable) {
                                LuaTable additionalParametersTable = (LuaTable)additionalParameters;
                                //for loop all table values and add
                                for (Enumeration keys =additionalParametersTable.map.keys(); keys.hasMoreElements();) {
                                    Object key= keys.nextElement();
                                    if (key instanceof String) {
                                        Object value = additionalParametersTable.map.get(key);
                                        if (value instanceof String) {
                                            this.tokenizationParamsBuilder.addParameter((String)key, (String)value);
                                        }
                                    }
                                }
                            }
                        }

                        this.tokenizationParamsBuilder.setPaymentMethodTokenizationType(type);

                        isValidMerchantInfo = true;
                        // Only the first missing field is reported. For gateway tokenization
                        // merchantID is checked before merchantName, so a table lacking both
                        // yields 104 alone.
                        if (type == 1) {
                            if (!isGatewayMerchantIdPresent) {
                                isValidMerchantInfo = false;
                                this.notifyError(104);
                            } else if (!isGatewayPresent) {
                                isValidMerchantInfo = false;
                                this.notifyError(103);
                            }
                        } else if (type == 3) {
                            if (!isPublicKeyPresent) {
                                isValidMerchantInfo = false;
                                this.notifyError(107);
                            }
                        }

                        // On failure notifyError has already run and cleared the static instance.
                        // payDataRequest stays null, so no load starts.
                        if (!isValidMerchantInfo)
                            payDataRequest = null;
                        else {
                            Object paymentDetailsValue = paymentDataRequest.getTable("paymentSummary");
                            LuaTable paymentDetails = paymentDetailsValue instanceof LuaTable ? (LuaTable) paymentDetailsValue : null;
                            boolean isPricePresent = false, isCurrencyCodePresent = false;
                            // 3 is the status used when priceStatus is absent or matches neither
                            // 13 nor 11.
                            int totalPriceStatus = 3;
                            if (paymentDetails instanceof LuaTable) {

                                Object currencyCode = paymentDetails.getTable("currencyCode");
                                if (currencyCode instanceof String) {
                                    isCurrencyCodePresent = true;
                                    this.transactionInfoBuilder.setCurrencyCode((String)currencyCode);
                                }

                                Object priceDetails = paymentDetails.getTable("priceDetails");
                                if (priceDetails instanceof LuaTable) {
                                    Object price = ((LuaTable)priceDetails).getTable("price");

                                    if (price instanceof Double) {
                                        isPricePresent = true;
                                        // The Double becomes text through Double.toString, so
                                        // 19.99 becomes "19.99" and 20 becomes "20.0".
                                        this.transactionInfoBuilder.setTotalPrice(price.toString());
                                    }

                                    Object getTotalPriceStatus =  ((LuaTable)priceDetails).getTable("priceStatus");
                                    int totalStatus = getTotalPriceStatus instanceof Double ? ((Double)getTotalPriceStatus).intValue() : -1;

                                    // Script status 13 maps to 1, and 11 maps to 2.
                                    if (totalStatus == 13)
                                        totalPriceStatus = 1;
                                    else if (totalStatus == 11)
                                        totalPriceStatus = 2;
                                }
                            }

                            // Always set, so a missing paymentSummary table gives status 3 with no
                            // price or currency, and that then fails with 101.
                            this.transactionInfoBuilder.setTotalPriceStatus(totalPriceStatus);

                            isValidPaymentDetails = true;
                            // A price is optional only when the status mapped to 1. For example,
                            // priceStatus 13 with no price but a currencyCode passes, while
                            // priceStatus 11 with no price reports 101. Currency is checked only
                            // once the price check passes.
                            if (!(totalPriceStatus == 1) && !isPricePresent) {
                                isValidPaymentDetails = false;
                                this.notifyError(101);
                            }
                            else if (!isCurrencyCodePresent) {
                                 isValidPaymentDetails = false;
                                 this.notifyError(102);
                            }

                            if (!isValidPaymentDetails)
                                payDataRequest = null;
                            else {
                                boolean isCardNetworkPresent = false, isPaymentTypePresent = false;

                                // Card networks and method types are both optional; each falls
                                // back to defaults when no entry maps to a known value.
                                Object paymentCardsInfoValue = paymentDataRequest.getTable("paymentCardsInfo");
                                LuaTable paymentCardsInfo = paymentCardsInfoValue instanceof LuaTable ? (LuaTable) paymentCardsInfoValue : null;
                                if (paymentCardsInfo instanceof LuaTable) {

                                    Object paymentCardNetworks = paymentCardsInfo.getTable("paymentCardNetworks");

                                    if (paymentCardNetworks instanceof LuaTable) {
                                        for (Object paymentCardNetwork : ((LuaTable) paymentCardNetworks).list) {
                                            if (paymentCardNetwork instanceof Double) {
                                                int network = mapPaymentType(((Double)paymentCardNetwork).intValue());
                                                // Unknown values map to -1 and are skipped, so they
                                                // neither reach the builder nor set
                                                // isCardNetworkPresent.
                                                if (network != -1) {
                                                    isCardNetworkPresent = true;
                                                    this.cardRequirementsBuilder.addAllowedCardNetwork(network);
                                                }
                                            }
                                        }
                                    }

                                    Object paymentTypes = paymentCardsInfo.getTable("paymentMethodType");

                                    if (paymentTypes instanceof LuaTable) {
                                        for (Object paymentType : ((LuaTable) paymentTypes).list) {
                                            if (paymentType instanceof Double) {
                                                int pType = ((Double)paymentType).intValue();
                                                // Value 8 is handled before mapping, because
                                                // mapPaymentType would return -1 for it. It only
                                                // enables prepaid cards and does not count as a
                                                // method type, so a list holding only 8 still gets
                                                // the defaults 1 and 2.
                                                if (pType == 8) {
                                                    //Prepaid card type is true
                                                    this.cardRequirementsBuilder.setAllowPrepaidCards(true);
                                                }
                                                else {
                                                    pType = mapPaymentType(pType);
                                                    if (pType != -1) {
                                                        isPaymentTypePresent = true;
                                                        this.paymentDataRequestBuilder.addAllowedPaymentMethod(pType);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Defaults apply whenever no network was accepted, including when
                                // paymentCardsInfo is absent.
                                if (!isCardNetworkPresent) {
                                    this.cardRequirementsBuilder.addAllowedCardNetwork(4);
                                    this.cardRequirementsBuilder.addAllowedCardNetwork(5);
                                    this.cardRequirementsBuilder.addAllowedCardNetwork(1);
                                    this.cardRequirementsBuilder.addAllowedCardNetwork(2);
                                }
                                // Same rule for method types: the defaults 1 and 2 are added when
                                // no listed type mapped to a known value.
                                if (!isPaymentTypePresent) {
                                    this.paymentDataRequestBuilder.addAllowedPaymentMethod(1);
                                    this.paymentDataRequestBuilder.addAllowedPaymentMethod(2);
                                }

                                Object shippingAddressInfoValue = paymentDataRequest.getTable("shippingAddressInfo");
                                LuaTable shippingAddressInfo = shippingAddressInfoValue instanceof LuaTable ? (LuaTable) shippingAddressInfoValue : null;
                                // The defaults ask for name and postal address but not email or
                                // phone. A table value replaces a default only when
                                // parseBooleanOrNull yields a Boolean.
                                Boolean name = true, postalAddress = true, email = false, phoneNumber = false;
                                if (shippingAddressInfo instanceof LuaTable) {

                                    Object getName = CommonUtil.parseBooleanOrNull(shippingAddressInfo.getTable("name"));
                                    if (getName instanceof Boolean) {
                                        name = (Boolean) getName;
                                    }

                                    Object getPostalAddress = CommonUtil.parseBooleanOrNull(shippingAddressInfo.getTable("postalAddress"));
                                    if (getPostalAddress instanceof Boolean) {
                                        postalAddress = (Boolean) getPostalAddress;
                                    }

                                    Object getEmail = CommonUtil.parseBooleanOrNull(shippingAddressInfo.getTable("email"));
                                    if (getEmail instanceof Boolean) {
                                        email = (Boolean) getEmail;
                                    }

                                    Object getPhoneNumber = CommonUtil.parseBooleanOrNull(shippingAddressInfo.getTable("phoneNumber"));
                                    if (getPhoneNumber instanceof Boolean) {
                                        phoneNumber = (Boolean) getPhoneNumber;
                                    }

                                    // Entries in the country list that are not Strings are
                                    // skipped, and an absent list adds no country codes.
                                    Object shippingCountries = shippingAddressInfo.getTable("allowedShippingCountryCodes");
                                    if (shippingCountries instanceof LuaTable) {
                                        for (Object shippingCountry : ((LuaTable) shippingCountries).list) {
                                            if (shippingCountry instanceof String) {
                                                this.shippingAddressRequirementsBuilder.addAllowedCountryCode((String) shippingCountry);
                                            }
                                        }
                                    }
                                }

                                // A shipping address is required when either name or postal
                                // address is requested. With the defaults it is required unless
                                // the table sets both to false.
                                if (name || postalAddress)
                                    this.paymentDataRequestBuilder.setShippingAddressRequired(true);
                                else
                                    this.paymentDataRequestBuilder.setShippingAddressRequired(false);

                                this.paymentDataRequestBuilder.setEmailRequired(email);
                                this.paymentDataRequestBuilder.setPhoneNumberRequired(phoneNumber);

                                Object billingAddressInfoValue = paymentDataRequest.getTable("billingAddressInfo");
                                LuaTable billingAddressInfo = billingAddressInfoValue instanceof LuaTable ? (LuaTable) billingAddressInfoValue : null;
                                // The same defaults are restored before reading the billing table,
                                // so shipping choices do not carry over into billing.
                                name = true;
                                postalAddress = true;
                                email = false;
                                phoneNumber = false;
                                if (billingAddressInfo instanceof LuaTable) {

                                    Object getName = CommonUtil.parseBooleanOrNull(billingAddressInfo.getTable("name"));
                                    if (getName instanceof Boolean) {
                                        name = (Boolean) getName;
                                    }

                                    Object getPostalAddress = CommonUtil.parseBooleanOrNull(billingAddressInfo.getTable("postalAddress"));
                                    if (getPostalAddress instanceof Boolean) {
                                        postalAddress = (Boolean) getPostalAddress;
                                    }

                                    Object getEmail = CommonUtil.parseBooleanOrNull(billingAddressInfo.getTable("email"));
                                    if (getEmail instanceof Boolean) {
                                        email = (Boolean) getEmail;
                                    }

                                    Object getPhoneNumber = CommonUtil.parseBooleanOrNull(billingAddressInfo.getTable("phoneNumber"));
                                    if (getPhoneNumber instanceof Boolean) {
                                        phoneNumber = (Boolean) getPhoneNumber;
                                    }

                                    Object getBillingAddressFormat = billingAddressInfo.getTable("billingAddressFormat");
                                    // The format defaults to 0 when the billing table exists but
                                    // has no number. 10 maps to 1, and any other number passes
                                    // through unchanged. With no billing table, the format setter
                                    // is not called.
                                    int format = 0;
                                    if (getBillingAddressFormat instanceof Double) {
                                        format = ((Double) getBillingAddressFormat).intValue();
                                        if (format == 10)
                                            format = 1;
                                    }
                                    this.cardRequirementsBuilder.setBillingAddressFormat(format);
                                }

                                // As with shipping, a billing address is required unless both name
                                // and postal address are false.
                                if (name || postalAddress) {
                                    //Set this to true
                                    this.cardRequirementsBuilder.setBillingAddressRequired(true);
                                } else {
                                    this.cardRequirementsBuilder.setBillingAddressRequired(false);
                                }

                                // These are the same setters the shipping step called. The request
                                // therefore ends up with the billing table's email and phone
                                // values, or false from the defaults when there is no billing
                                // table.
                                this.paymentDataRequestBuilder.setEmailRequired(email);
                                this.paymentDataRequestBuilder.setPhoneNumberRequired(phoneNumber);

                                // The sub-builders are built only here, after every validation
                                // step has passed.
                                this.paymentDataRequestBuilder.setTransactionInfo(this.transactionInfoBuilder.build());
                                this.paymentDataRequestBuilder.setCardRequirements(this.cardRequirementsBuilder.build());
                                this.paymentDataRequestBuilder.setShippingAddressRequirements(this.shippingAddressRequirementsBuilder.build());
                                this.paymentDataRequestBuilder.setPaymentMethodTokenizationParameters(this.tokenizationParamsBuilder.build());

                                payDataRequest = this.paymentDataRequestBuilder.build();
                            }
                        }
                    }
                    else {
                        payDataRequest = this.paymentDataRequestBuilder.build();
                    }

                    // Null here after any validation failure, in which case nothing is loaded.
                    if (payDataRequest instanceof PaymentDataRequest) {
                        // Storing the task statically blocks further requests and keeps
                        // getInstance returning this manager until handlePaymentData, notifyError
                        // or reset clears it.
                        GooglePayManager.paymentDataTask = this.paymentsClient.loadPaymentData(payDataRequest);
                        // 991 is the request code of the payment data result
                        AutoResolveHelper.resolveTask(GooglePayManager.paymentDataTask, KonyMain.getActContext(), 991);
                    }
                }
            }
            else
                throw new LuaError(101, "Error", "Invalid type of arguments to getPaymentData()");

        }
        else if (KonyMain.DEBUG) {
            Log.d("KonyPaymentsManager", "New getPaymentData() cannot be processed, previous getPaymentData() task is not yet completed ");
        }
    }



    @Override
    public final void onComplete(@NonNull Task task) {
        // Only the readiness task registers this manager as listener, so the result is read as a
        // Boolean.
        try {
            // If the task failed, getResult throws. That exception, like any other thrown here, is
            // only printed, and the callback is not called.
            Boolean isReadyToPay = ((Boolean)task.getResult(ApiException.class));
            if (this.readyCallback instanceof Function)
                this.readyCallback.executeAsync(new Object[]{isReadyToPay});
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        finally {
            // Cleared in every case, so a later checkReadyToPay call must supply its own callback.
            this.readyCallback = null;
        }
    }
}
