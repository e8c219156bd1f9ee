/*
 * Identifies and labels one train with a string id, a typed train id, a type, a name and a numIds
 * string. The constructors fill it from explicit values, from an IPWS train record or from a
 * native trip. A further constructor reads back the serialized form that save writes.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppTrips;
import com.bellenor.cd.api.ipws.IpwsTrains$IpwsTrainInfo;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

public class CmnTrains$TrainHeader extends ApiBase$ApiParcelable {
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public CmnTrains$TrainHeader create(ApiDataIO$ApiDataInput in) {
            return new CmnTrains$TrainHeader(in);
        }

        @Override
        public CmnTrains$TrainHeader[] newArray(int size) {
            return new CmnTrains$TrainHeader[size];
        }
    };

    /**
     * String form of the train identity produced by the encode helpers.
     * GetTrainDetailResult.isFromIpws passes this value to isTrainIdFromIpws.
     */
    private final String id;
    private final CmnCommon$ITrainId trainId;
    private final String type;
    private final String name;
    private final String numIds;

    public CmnTrains$TrainHeader(String id, CmnCommon$ITrainId trainId, String type, String name, String numIds) {
        this.id = id;
        this.trainId = trainId;
        this.type = type;
        this.name = name;
        this.numIds = numIds;
    }

    /**
     * The id is encoded from ttIndexPrefix, iTTIndex and iTrain. Type and name are taken from
     * sType and sNum2, and hasGvd only affects the typed train id.
     */
    public CmnTrains$TrainHeader(IpwsTrains$IpwsTrainInfo ipwsTrainInfo, String numIds, String ttIndexPrefix, boolean hasGvd) {
        this.id = CmnUtils$CmnTripUtils.encodeIpwsTrainId(ttIndexPrefix, ipwsTrainInfo.iTTIndex, ipwsTrainInfo.iTrain);
        this.trainId = new CmnCommon$TrainId(ipwsTrainInfo, hasGvd);

        this.type = ipwsTrainInfo.sType;
        this.name = ipwsTrainInfo.sNum2;
        this.numIds = numIds;
    }

    /**
     * Type and name are looked up on the trip for the given tripTransfersId. numIds is always
     * empty for trips built this way.
     */
    public CmnTrains$TrainHeader(CppCommon$CppContextWrp ctx, CmnCommon$ITrainId trainId, CppTrips.CppTrip trip, int tripTransfersId) {
        this.id = CmnUtils$CmnTripUtils.encodeCppTripId(trip);
        this.trainId = trainId;
        this.type = trip.getVehAbbrev(ctx, tripTransfersId);
        this.name = trip.getTripName(ctx, tripTransfersId);
        this.numIds = "";
    }

    /**
     * Field order matches save. trainId is read together with its type name, so any
     * CmnCommon$ITrainId implementation written by writeWithName can be restored.
     */
    public CmnTrains$TrainHeader(ApiDataIO$ApiDataInput in) {
        this.id = in.readString();
        this.trainId = (CmnCommon$ITrainId) in.readParcelableWithName();
        this.type = in.readString();
        this.name = in.readString();
        // Data from app version code 306 or lower has no numIds entry, so nothing is read and the
        // value becomes an empty string. save always writes the entry.
        this.numIds = in.getDataAppVersionCode() <= 306 ? "" : in.readString();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        out.write(this.id);
        out.writeWithName(this.trainId, flags);
        out.write(this.type);
        out.write(this.name);
        out.write(this.numIds);
    }

    public String getId() {
        return id;
    }

    public CmnCommon$ITrainId getTrainId() {
        return trainId;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getNumIds() {
        return numIds;
    }
}
