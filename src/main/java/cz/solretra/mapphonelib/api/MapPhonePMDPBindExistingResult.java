/*
 * Pairs a status with a user name, both set by the only constructor.
 */
package cz.solretra.mapphonelib.api;

public class MapPhonePMDPBindExistingResult {
    public MapPhonePMDPBindExistingResult(MapPhoneStatus status, String userName) {
        this.status = status;
        this.userName = userName;
    }

    public MapPhoneStatus status;
    public String userName;
}
