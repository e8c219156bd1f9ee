/*
 * Holds the seat layout of one coach: its id, a data-generation string, the list of places, an
 * image, a direction, the color for selected places, and two legends for background and text
 * colors. The JSON constructor builds each list by turning every array element into the matching
 * item type. The stream constructor reads the fields in the order save writes them, and later
 * fields are gated by the stored data's version code: direction needs at least 230, while the
 * selected color and both legends need above 234. Absent fields become 0 or empty lists.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsResCoachSchema extends ApiBase$ApiParcelable {

    public final String sCoachId;
    public final String sKmenDataGen;
    public final ImmutableList<IpwsBuyProcess$IpwsResCoachPlace> aoPlaces;
    public final String sImg;
    public final int iDirection;
    public final int selectedBgColor;
    public final ImmutableList<IpwsBuyProcess$IpwsResCoachSchemaLegendItem> aoLegendBg;
    public final ImmutableList<IpwsBuyProcess$IpwsResCoachSchemaLegendItem> aoLegendText;

    public IpwsBuyProcess$IpwsResCoachSchema(JSONObject r) throws JSONException {
        this.sCoachId = JSONUtils.optStringNotNull(r, "sCoachId");
        this.sKmenDataGen = JSONUtils.optStringNotNull(r, "sKmenDataGen");
        {
            // Each list is filled through an ImmutableList builder so the finished field cannot
            // change; getJSONObject throws JSONException when an element is not an object, which
            // is why the constructor declares it.
            ImmutableList.Builder<IpwsBuyProcess$IpwsResCoachPlace> b = new ImmutableList.Builder<>();
            final JSONArray a = JSONUtils.optJSONArraytNotNull(r, "aoPlaces");
            for (int i = 0; i < a.length(); i++) {
                b.add(new IpwsBuyProcess$IpwsResCoachPlace(a.getJSONObject(i)));
            }
            this.aoPlaces = b.build();
        }
        this.sImg = JSONUtils.optStringNotNull(r, "sImg");
        this.iDirection = r.optInt("iDirection");
        this.selectedBgColor = IpwsUtils.convertIpwsColorToAndroidColor(JSONUtils.optStringNotNull(r, "sSelectedBgColor"));
        {
            // Background and text legends are parsed the same way, each element becoming a legend
            // item with a color and a description.
            ImmutableList.Builder<IpwsBuyProcess$IpwsResCoachSchemaLegendItem> b = new ImmutableList.Builder<>();
            final JSONArray a = JSONUtils.optJSONArraytNotNull(r, "aoLegendBg");
            for (int i = 0; i < a.length(); i++) {
                b.add(new IpwsBuyProcess$IpwsResCoachSchemaLegendItem(a.getJSONObject(i)));
            }
            this.aoLegendBg = b.build();
        }
        {
            ImmutableList.Builder<IpwsBuyProcess$IpwsResCoachSchemaLegendItem> b = new ImmutableList.Builder<>();
            final JSONArray a = JSONUtils.optJSONArraytNotNull(r, "aoLegendText");
            for (int i = 0; i < a.length(); i++) {
                b.add(new IpwsBuyProcess$IpwsResCoachSchemaLegendItem(a.getJSONObject(i)));
            }
            this.aoLegendText = b.build();
        }
    }

    /**
     * ApiParcelable methods and creator
     */

    public IpwsBuyProcess$IpwsResCoachSchema(ApiDataIO$ApiDataInput in) {
        this.sCoachId = in.readString();
        this.sKmenDataGen = in.readString();
        this.aoPlaces = in.readImmutableList(IpwsBuyProcess$IpwsResCoachPlace.CREATOR);
        this.sImg = in.readString();
        // Data at version code 229 reads 0 here, and data at 230 reads the stored int.
        this.iDirection = in.getDataAppVersionCode() >= 230 ? in.readInt() : 0;
        // These three use a strict comparison, so data at exactly 234 skips all of them and falls
        // back to 0 and empty lists, while a place at 234 already reads its colors.
        this.selectedBgColor = in.getDataAppVersionCode() > 234 ? in.readInt() : 0;
        this.aoLegendBg = in.getDataAppVersionCode() > 234 ? in.readImmutableList(IpwsBuyProcess$IpwsResCoachSchemaLegendItem.CREATOR) : ImmutableList.<IpwsBuyProcess$IpwsResCoachSchemaLegendItem>of();
        this.aoLegendText = in.getDataAppVersionCode() > 234 ? in.readImmutableList(IpwsBuyProcess$IpwsResCoachSchemaLegendItem.CREATOR) : ImmutableList.<IpwsBuyProcess$IpwsResCoachSchemaLegendItem>of();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        // This write order defines the stream layout; a new field must go at the end and be gated
        // in the stream constructor, or older data would be read into the wrong fields.
        out.write(this.sCoachId);
        out.write(this.sKmenDataGen);
        out.write(this.aoPlaces, flags);
        out.write(this.sImg);
        out.write(this.iDirection);
        out.write(this.selectedBgColor);
        out.write(this.aoLegendBg, flags);
        out.write(this.aoLegendText, flags);
    }

    public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsResCoachSchema> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsResCoachSchema>() {
        @Override
        public IpwsBuyProcess$IpwsResCoachSchema create(ApiDataIO$ApiDataInput in) {
            return new IpwsBuyProcess$IpwsResCoachSchema(in);
        }

        @Override
        public IpwsBuyProcess$IpwsResCoachSchema[] newArray(int size) {
            return new IpwsBuyProcess$IpwsResCoachSchema[size];
        }
    };
}
