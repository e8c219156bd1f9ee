/*
 * Holds the preview of one coach in a train schema: an id, an image string, a clickable flag and a
 * title. The JSON constructor needs the coach's position in its list so that a coach without an id
 * still gets a distinct one. The stream constructor reads the title only from data whose version
 * code is above 184 and uses an empty string otherwise.
 */
package com.bellenor.cd.api.ipws;

import android.text.TextUtils;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsBuyProcess$IpwsResCoachPreview extends ApiBase$ApiParcelable {

    public final String sCoachId;
    public final String sPreviewImg;
    public final boolean bClickable;
    public final String sTitle;

    public IpwsBuyProcess$IpwsResCoachPreview(JSONObject r, int coachIndex) {
        final String sCoachId = JSONUtils.optStringNotNull(r, "sCoachId");
        // An empty id is replaced by a fixed prefix plus the index, so the element at index 2 gets
        // an id ending in ":2" and id-less previews stay distinct from each other.
        this.sCoachId = TextUtils.isEmpty(sCoachId) ? "undefined@#$%:" + coachIndex : sCoachId;
        this.sPreviewImg = JSONUtils.optStringNotNull(r, "sPreviewImg");
        // optBoolean returns false when the key is missing.
        this.bClickable = r.optBoolean("bClickable");
        this.sTitle = JSONUtils.optStringNotNull(r, "sTitle");
    }

    /**
     * ApiParcelable methods and creator
     */

    public IpwsBuyProcess$IpwsResCoachPreview(ApiDataIO$ApiDataInput in) {
        this.sCoachId = in.readString();
        this.sPreviewImg = in.readString();
        this.bClickable = in.readBoolean();
        // At code 184 the title is not read and the stream ends after the flag; at 185 a title
        // string follows.
        this.sTitle = in.getDataAppVersionCode() > 184 ? in.readString() : "";
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        out.write(this.sCoachId);
        out.write(this.sPreviewImg);
        out.write(this.bClickable);
        out.write(this.sTitle);
    }

    public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsResCoachPreview> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsResCoachPreview>() {
        @Override
        public IpwsBuyProcess$IpwsResCoachPreview create(ApiDataIO$ApiDataInput in) {
            return new IpwsBuyProcess$IpwsResCoachPreview(in);
        }

        @Override
        public IpwsBuyProcess$IpwsResCoachPreview[] newArray(int size) {
            return new IpwsBuyProcess$IpwsResCoachPreview[size];
        }
    };
}
