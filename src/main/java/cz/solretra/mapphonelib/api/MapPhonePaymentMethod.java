/*
 * Three payment method constants, with no serialized names or index lookup.
 */
package cz.solretra.mapphonelib.api;

public enum MapPhonePaymentMethod {

    MASTERPASS,

    CSOBGATEWAY,

    CSOBGATEWAY_ONECLICK

}
