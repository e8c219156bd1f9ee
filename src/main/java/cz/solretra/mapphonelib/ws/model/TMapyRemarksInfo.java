/*
 * Holder for an array of remarks, used by both connections and train data.
 */
package cz.solretra.mapphonelib.ws.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TMapyRemarksInfo implements Serializable {
    public TMapyRemarkInfo[] remarks;
}
