/*
 * Turns payment settings received as JSON into a Google Pay PaymentDataRequest object. The
 * constructor copies the settings into final fields. getPaymentDataRequest then builds the base
 * version fields, a single card payment method with its tokenization specification, the
 * transaction info for a given price in cents, and the merchant info. Each helper returns a new
 * object, so repeated calls do not share JSON state.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsGooglePayInitParams {

    /**
     * Divisor used by centsToString to turn cents into whole currency units.
     */
    private static final BigDecimal CENTS_IN_A_UNIT = new BigDecimal(100);

    public final int iApiVersion;
    public final int iApiVersionMinor;

    public final String sPaymentMethodType;
    public final ImmutableList<String> asAllowedCardNetworks;
    public final ImmutableList<String> asAllowedCardAuthMethods;
    public final boolean bAssuranceDetailsRequired;
    public final boolean bBillingAddressRequired;
    public final String sBillingAddressParametersFormat;

    public final String sTokenizationSpecificationType;
    public final String sGateway;
    public final String sGatewayMerchantId;

    public final String sMerchantName;
    public final String sEnvironment;

    public final String sTotalPriceStatus;
    public final String sCountryCode;

    public IpwsBuyProcess$IpwsGooglePayInitParams(JSONObject json) throws JSONException {
        // optInt yields 0 for a missing version, and that 0 goes into the request unchanged.
        this.iApiVersion = json.optInt("iApiVersion");
        this.iApiVersionMinor = json.optInt("iApiVersionMinor");

        this.sPaymentMethodType = JSONUtils.optStringNotNull(json, "sPaymentMethodType");

        ImmutableList.Builder<String> asAllowedCardNetworksBldr = new ImmutableList.Builder<>();
        JSONArray asAllowedCardNetworksArray = JSONUtils.optJSONArraytNotNull(json, "asAllowedCardNetworks");
        for (int i = 0; i < asAllowedCardNetworksArray.length(); i++)
            asAllowedCardNetworksBldr.add(asAllowedCardNetworksArray.getString(i));
        asAllowedCardNetworks = asAllowedCardNetworksBldr.build();

        ImmutableList.Builder<String> asAllowedCardAuthMethodsBldr = new ImmutableList.Builder<>();
        JSONArray asAllowedCardAuthMethodsArray = JSONUtils.optJSONArraytNotNull(json, "asAllowedCardAuthMethods");
        for (int i = 0; i < asAllowedCardAuthMethodsArray.length(); i++)
            asAllowedCardAuthMethodsBldr.add(asAllowedCardAuthMethodsArray.getString(i));
        asAllowedCardAuthMethods = asAllowedCardAuthMethodsBldr.build();

        // optBoolean yields false when the key is missing.
        this.bAssuranceDetailsRequired = json.optBoolean("bAssuranceDetailsRequired");
        this.bBillingAddressRequired = json.optBoolean("bBillingAddressRequired");
        this.sBillingAddressParametersFormat = JSONUtils.optStringNotNull(json, "sBillingAddressParametersFormat");

        this.sTokenizationSpecificationType = JSONUtils.optStringNotNull(json, "sTokenizationSpecificationType");
        this.sGateway = JSONUtils.optStringNotNull(json, "sGateway");
        this.sGatewayMerchantId = JSONUtils.optStringNotNull(json, "sGatewayMerchantId");

        this.sMerchantName = JSONUtils.optStringNotNull(json, "sMerchantName");
        this.sEnvironment = JSONUtils.optStringNotNull(json, "sEnvironment");

        this.sTotalPriceStatus = JSONUtils.optStringNotNull(json, "sTotalPriceStatus");
        this.sCountryCode = JSONUtils.optStringNotNull(json, "sCountryCode");
    }

    /**
     * Top-level object that the other request parts are added to.
     */
    private JSONObject getBaseRequest() throws JSONException {
        return new JSONObject()
                .put("apiVersion", this.iApiVersion)
                .put("apiVersionMinor", this.iApiVersionMinor);
    }

    private JSONObject getGatewayTokenizationSpecification() throws JSONException {
        // Double-brace initialization: anonymous JSONObject subclasses whose initializers put
        // "type" and a nested "parameters" object holding the gateway and merchant id.
        return new JSONObject() {{
            put("type", sTokenizationSpecificationType);
            put("parameters", new JSONObject() {{
                put("gateway", sGateway);
                put("gatewayMerchantId", sGatewayMerchantId);
            }});
        }};
    }

    private JSONObject getBaseCardPaymentMethod() throws JSONException {
        JSONObject cardPaymentMethod = new JSONObject();
        cardPaymentMethod.put("type", sPaymentMethodType);

        JSONObject parameters = new JSONObject();
        // new JSONArray(Collection) copies the list items into a JSON array.
        parameters.put("allowedAuthMethods", new JSONArray(asAllowedCardAuthMethods));
        parameters.put("allowedCardNetworks", new JSONArray(asAllowedCardNetworks));
        parameters.put("billingAddressRequired", bBillingAddressRequired);

        JSONObject billingAddressParameters = new JSONObject();
        billingAddressParameters.put("format", sBillingAddressParametersFormat);

        // billingAddressParameters is always included, even when billingAddressRequired is false.
        parameters.put("billingAddressParameters", billingAddressParameters);
        cardPaymentMethod.put("parameters", parameters);

        return cardPaymentMethod;
    }

    private JSONObject getCardPaymentMethod() throws JSONException {
        JSONObject cardPaymentMethod = getBaseCardPaymentMethod();
        // Completes the base card method with tokenization, giving the full method object Google
        // Pay expects in allowedPaymentMethods.
        cardPaymentMethod.put("tokenizationSpecification", getGatewayTokenizationSpecification());
        return cardPaymentMethod;
    }

    private JSONObject getTransactionInfo(int iTotalPriceCent) throws JSONException {
        JSONObject transactionInfo = new JSONObject();
        // Price goes out as a decimal string, e.g. 12345 cents gives "123.45".
        transactionInfo.put("totalPrice", centsToString(iTotalPriceCent));
        transactionInfo.put("totalPriceStatus", sTotalPriceStatus);
        transactionInfo.put("countryCode", sCountryCode);
        // Currency and checkout option are fixed here rather than taken from the received
        // settings.
        transactionInfo.put("currencyCode", "CZK");
        transactionInfo.put("checkoutOption", "COMPLETE_IMMEDIATE_PURCHASE");
        return transactionInfo;
    }

    private JSONObject getMerchantInfo() throws JSONException {
        return new JSONObject().put("merchantName", sMerchantName);
    }

    /**
     * Only public builder; it wraps any JSONException in a RuntimeException so callers need not
     * handle a checked exception.
     */
    public JSONObject getPaymentDataRequest(final int iTotalPriceCent) {
        try {
            final JSONObject paymentDataRequest = getBaseRequest();
            // allowedPaymentMethods holds exactly one entry, the card method.
            paymentDataRequest.put("allowedPaymentMethods", new JSONArray().put(getCardPaymentMethod()));
            paymentDataRequest.put("transactionInfo", getTransactionInfo(iTotalPriceCent));
            paymentDataRequest.put("merchantInfo", getMerchantInfo());

            return paymentDataRequest;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Dividing whole cents by 100 never yields more than two decimals, so the HALF_EVEN rounding
     * never changes a value, and scale 2 keeps trailing zeros: 5 gives "0.05", 100 gives "1.00",
     * -250 gives "-2.50".
     */
    public static String centsToString(long cents) {
        return new BigDecimal(cents)
                .divide(CENTS_IN_A_UNIT, 2, RoundingMode.HALF_EVEN)
                .setScale(2, RoundingMode.HALF_EVEN)
                .toString();
    }

}
