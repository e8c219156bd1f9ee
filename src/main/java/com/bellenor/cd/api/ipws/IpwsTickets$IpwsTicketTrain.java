/*
 * Abstract base for a train leg on a ticket: number, type, name, transport detail and the from and
 * to stations. It parses these from JSON, saves them in a fixed stream order that subclasses
 * extend by calling super first, and writes them back to JSON. getTrainId builds a train
 * identifier from the leg on first call and caches it; createTrainIds maps a list of legs to their
 * identifiers in order.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.cd.api.cmn.CmnCommon$ITrainIdDepArr;
import com.bellenor.cd.api.cmn.CmnCommon$TrainIdDepArr;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IpwsTickets$IpwsTicketTrain extends ApiBase$ApiParcelable {
    /**
     * Cache that getTrainId fills on first use; it is neither saved nor put into JSON, so it is
     * rebuilt after loading.
     */
    private CmnCommon$ITrainIdDepArr trainId;
    public final String sTrainName;
    public final String sTrainNum;
    public final String sTrainType;
    public final IpwsJourneys$IpwsTransportDetail oTransportDetail;
    public final IpwsTickets$IpwsTicketStation oFrom;
    public final IpwsTickets$IpwsTicketStation oTo;

    public IpwsTickets$IpwsTicketTrain(JSONObject o) {
        this.sTrainNum = JSONUtils.optStringNotNull(o, "sTrainNum");
        this.sTrainType = JSONUtils.optStringNotNull(o, "sTrainType");
        this.sTrainName = JSONUtils.optStringNotNull(o, "sTrainName");
        // The three sub-objects are always created, from the non-null object optJSONObjectNotNull
        // supplies when a key is missing, so after JSON parsing oTransportDetail, oFrom and oTo
        // are never null.
        this.oTransportDetail = new IpwsJourneys$IpwsTransportDetail(JSONUtils.optJSONObjectNotNull(o, "oTransportDetail"));
        this.oFrom = new IpwsTickets$IpwsTicketStation(JSONUtils.optJSONObjectNotNull(o, "oFrom"));
        this.oTo = new IpwsTickets$IpwsTicketStation(JSONUtils.optJSONObjectNotNull(o, "oTo"));
    }

    public IpwsTickets$IpwsTicketTrain(ApiDataIO$ApiDataInput in) {
        this.sTrainNum = in.readString();
        this.sTrainType = in.readString();
        this.sTrainName = in.readString();
        // Data from version code 210 or lower has no transport detail in the stream, so DEFAULT is
        // used and the next read is the from station.
        if (in.getDataAppVersionCode() <= 210) {
            this.oTransportDetail = IpwsJourneys$IpwsTransportDetail.DEFAULT;
        } else {
            this.oTransportDetail = (IpwsJourneys$IpwsTransportDetail) in.readObject(IpwsJourneys$IpwsTransportDetail.CREATOR);
        }
        this.oFrom = (IpwsTickets$IpwsTicketStation) in.readObject(IpwsTickets$IpwsTicketStation.CREATOR);
        this.oTo = (IpwsTickets$IpwsTicketStation) in.readObject(IpwsTickets$IpwsTicketStation.CREATOR);
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput output, int dest) {
        output.write(this.sTrainNum);
        output.write(this.sTrainType);
        output.write(this.sTrainName);
        output.write(this.oTransportDetail, dest);
        output.write(this.oFrom, dest);
        output.write(this.oTo, dest);
    }

    public CmnCommon$ITrainIdDepArr getTrainId() {
        if (this.trainId == null) {
            // The identifier gets the minimum UTC date-midnight as its date, the train number, and
            // the key, name and time of each end station, plus the transport detail.
            this.trainId = new CmnCommon$TrainIdDepArr(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC, this.sTrainNum, this.oFrom.iStationKey, this.oFrom.sStationName, this.oFrom.dtTime, this.oTo.iStationKey, this.oTo.sStationName, this.oTo.dtTime, this.oTransportDetail);
        }
        return this.trainId;
    }

    /**
     * Calls getTrainId on each leg, so it also fills every leg's cache; an empty list gives an
     * empty result.
     */
    public static ImmutableList<CmnCommon$ITrainIdDepArr> createTrainIds(List<? extends IpwsTickets$IpwsTicketTrain> trains) {
        ImmutableList.Builder<CmnCommon$ITrainIdDepArr> builder = ImmutableList.builder();
        for (IpwsTickets$IpwsTicketTrain t : trains) {
            builder.add(t.getTrainId());
        }
        return builder.build();
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("sTrainNum", this.sTrainNum);
        o.put("sTrainType", this.sTrainType);
        o.put("sTrainName", this.sTrainName);
        o.put("oTransportDetail", this.oTransportDetail.createJSON());
        o.put("oFrom", this.oFrom.createJSON());
        o.put("oTo", this.oTo.createJSON());
        return o;
    }
}
