/*
 * Implemented by callers to supply extra NFC data for a challenge and the selected account's
 * username.
 */
package cz.solretra.mapphonelib.api;

public interface MapPhoneCallbacks {

    byte[] getAdditionalDataForNFC(String challenge);

    String getSelectedAccountUserName();

}
