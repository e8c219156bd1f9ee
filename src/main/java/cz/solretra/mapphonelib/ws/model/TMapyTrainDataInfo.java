/*
 * Train details for a leg: train info, remarks and the route as a list of stop entries.
 */
package cz.solretra.mapphonelib.ws.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TMapyTrainDataInfo implements Serializable {
    public TMapyTrainInfo info;
    public TMapyRemarksInfo remarks;
    public TMapyTrainRouteInfo[] route;
}
