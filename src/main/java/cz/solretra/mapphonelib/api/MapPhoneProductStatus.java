/*
 * Three product states, OK, CANCELLED and UNCONFIRMED, with no further behavior.
 */
package cz.solretra.mapphonelib.api;

public enum MapPhoneProductStatus {
    OK,
    CANCELLED,
    UNCONFIRMED
}
