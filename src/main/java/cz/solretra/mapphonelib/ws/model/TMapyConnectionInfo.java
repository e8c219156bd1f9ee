/*
 * One found connection: its distance, duration, remarks, train legs, a combination ID and extra
 * fare data.
 */
package cz.solretra.mapphonelib.ws.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TMapyConnectionInfo implements Serializable {
    public String distance;
    public int id;
    public String timeLength;
    public TMapyRemarksInfo remarks;
    public TMapyConnectionTrainInfo[] trains;
    public String combId;
    public TMapyConnectionData tmData;
}
