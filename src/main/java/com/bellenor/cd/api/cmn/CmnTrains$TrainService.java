/*
 * Holds one train service entry: an int ttChar plus text and description strings. save writes
 * these fields in that order and the stream constructor reads them back the same way.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

public class CmnTrains$TrainService extends ApiBase$ApiParcelable {
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public CmnTrains$TrainService create(ApiDataIO$ApiDataInput in) {
            return new CmnTrains$TrainService(in);
        }

        @Override
        public CmnTrains$TrainService[] newArray(int size) {
            return new CmnTrains$TrainService[size];
        }
    };

    private final int ttChar;
    private final String text;
    private final String desc;

    public CmnTrains$TrainService(int ttChar, String text, String desc) {
        this.ttChar = ttChar;
        this.text = text;
        this.desc = desc;
    }

    /**
     * Reads the int first, then the two strings, exactly as save writes them. Changing the layout
     * on one side requires the same change on the other, or later fields are misread.
     */
    public CmnTrains$TrainService(ApiDataIO$ApiDataInput in) {
        this.ttChar = in.readInt();
        this.text = in.readString();
        this.desc = in.readString();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        out.write(this.ttChar);
        out.write(this.text);
        out.write(this.desc);
    }

    public int getTtChar() {
        return ttChar;
    }

    public String getText() {
        return text;
    }

    public String getDesc() {
        return desc;
    }
}
