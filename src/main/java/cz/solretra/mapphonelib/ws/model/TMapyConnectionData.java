/*
 * Fare and error code for one connection; both are ints, so they are 0 when absent.
 */
package cz.solretra.mapphonelib.ws.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TMapyConnectionData implements Serializable {
    public int fare;
    public int errorCode;
}
