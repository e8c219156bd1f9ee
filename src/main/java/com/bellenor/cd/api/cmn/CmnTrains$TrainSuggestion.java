/*
 * Pairs a train header with a description string to form one suggestion entry. save writes the
 * header object and then the description, and the stream constructor reads them back in that
 * order.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

public class CmnTrains$TrainSuggestion extends ApiBase$ApiParcelable {
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public CmnTrains$TrainSuggestion create(ApiDataIO$ApiDataInput in) {
            return new CmnTrains$TrainSuggestion(in);
        }

        @Override
        public CmnTrains$TrainSuggestion[] newArray(int size) {
            return new CmnTrains$TrainSuggestion[size];
        }
    };

    private final CmnTrains$TrainHeader header;
    private final String desc;

    public CmnTrains$TrainSuggestion(CmnTrains$TrainHeader header, String desc) {
        this.header = header;
        this.desc = desc;
    }

    public CmnTrains$TrainSuggestion(ApiDataIO$ApiDataInput in) {
        // The header is read with TrainHeader.CREATOR and no type name, matching the plain write
        // in save. The stored object must therefore be read back as exactly this type.
        this.header = (CmnTrains$TrainHeader) in.readObject(CmnTrains$TrainHeader.CREATOR);
        this.desc = in.readString();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        out.write(this.header, flags);
        out.write(this.desc);
    }

    public CmnTrains$TrainHeader getHeader() {
        return header;
    }

    public String getDesc() {
        return desc;
    }
}
