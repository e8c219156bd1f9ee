/*
 * Describes one side-buy ticket: ids and flags, a name, commuter details, a reference date, a
 * possible-days string, and nested lists of documents and categories. The JSON constructor reads
 * every key through optional getters and passes list elements to the document and category
 * classes. The stream constructor follows save's field order but skips or substitutes fields
 * according to the app version code stored with the data.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.joda.time.DateMidnight;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsSideBuy$IpwsSideBuyTicket extends ApiBase$ApiParcelable {
    public final int iId;
    public final int iSectionIndex;
    public final String sName;
    public final int iFlags;
    public final int iCommuterType;
    public final String sCommuterApplicationIdent;
    public final DateMidnight dtReferenceUtc;
    public final String sPossibleDays;
    public final ImmutableList<IpwsSideBuy$IpwsSideBuyDoc> aoDoc;
    public final ImmutableList<IpwsSideBuy$IpwsSideBuyCategory> aoCategories;

    public IpwsSideBuy$IpwsSideBuyTicket(JSONObject oObj) throws JSONException {
        this.iId = oObj.optInt("iId");
        this.iSectionIndex = oObj.optInt("iSectionIndex");
        this.sName = JSONUtils.optStringNotNull(oObj, "sName");
        this.iFlags = oObj.optInt("iFlags");
        this.iCommuterType = oObj.optInt("iCommuterType");
        this.sCommuterApplicationIdent = JSONUtils.optStringNotNull(oObj, "sCommuterApplicationIdent");
        // The JSON key is "dtReference", while the field carries a Utc suffix; the string is
        // converted through IpwsUtils.convertJSONToDateUtc.
        this.dtReferenceUtc = IpwsUtils.convertJSONToDateUtc(JSONUtils.optStringNotNull(oObj, "dtReference"));
        this.sPossibleDays = JSONUtils.optStringNotNull(oObj, "sPossibleDays");

        ImmutableList.Builder<IpwsSideBuy$IpwsSideBuyDoc> aoDocData = new ImmutableList.Builder<IpwsSideBuy$IpwsSideBuyDoc>();
        JSONArray oArr = JSONUtils.optJSONArraytNotNull(oObj, "aoDoc");
        for (int i = 0; i < oArr.length(); i++) {
            aoDocData.add(new IpwsSideBuy$IpwsSideBuyDoc(oArr.getJSONObject(i)));
        }
        this.aoDoc = aoDocData.build();

        ImmutableList.Builder<IpwsSideBuy$IpwsSideBuyCategory> aoCategoriesData = new ImmutableList.Builder<IpwsSideBuy$IpwsSideBuyCategory>();
        JSONArray oArr2 = JSONUtils.optJSONArraytNotNull(oObj, "aoCategories");
        for (int i = 0; i < oArr2.length(); i++) {
            aoCategoriesData.add(new IpwsSideBuy$IpwsSideBuyCategory(oArr2.getJSONObject(i)));
        }
        this.aoCategories = aoCategoriesData.build();
    }
    /**
     * The version checks must stay in step with the read order, because each skipped field shifts
     * where the later reads start.
     */
    public IpwsSideBuy$IpwsSideBuyTicket(ApiDataIO$ApiDataInput dataInput) {
        this.iId = dataInput.readInt();
        // Data at version code 266 or lower holds no section index, so -1 is used and nothing is
        // read.
        this.iSectionIndex = dataInput.getDataAppVersionCode() <= 266 ? -1 : dataInput.readInt();
        this.sName = dataInput.readString();
        // Data at version code 290 or lower stored the flags as one boolean, mapped to 1 for true
        // and 0 for false; later data holds the full int.
        this.iFlags = dataInput.getDataAppVersionCode() <= 290 ? (dataInput.readBoolean() ? 1 : 0) : dataInput.readInt();
        // Data at version code 191 or lower has no commuter fields, so the type defaults to 0 and
        // the ident to an empty string.
        if (dataInput.getDataAppVersionCode() <= 191) {
            this.iCommuterType = 0;
            this.sCommuterApplicationIdent = "";
        }
        else {
            this.iCommuterType = dataInput.readInt();
            this.sCommuterApplicationIdent = dataInput.readString();
        }
        this.dtReferenceUtc = dataInput.readDateMidnight();
        this.sPossibleDays = dataInput.readString();
        this.aoDoc = dataInput.readImmutableList(IpwsSideBuy$IpwsSideBuyDoc.CREATOR);
        // Data at version code 300 or lower has no category list. For example, data at code 250
        // reads the id, uses -1 for the section index, reads the name and a boolean flag, and
        // reads both commuter fields because 250 is above 191. It then reads the date, the days
        // and the documents, and gets an empty category list.
        this.aoCategories = dataInput.getDataAppVersionCode() <= 300 ? ImmutableList.<IpwsSideBuy$IpwsSideBuyCategory>of() : dataInput.readImmutableList(IpwsSideBuy$IpwsSideBuyCategory.CREATOR);
    }
    @Override
    public void save(ApiDataIO$ApiDataOutput dataOutput, int flags) {
        dataOutput.write(iId);
        dataOutput.write(iSectionIndex);
        dataOutput.write(sName);
        dataOutput.write(iFlags);
        dataOutput.write(iCommuterType);
        dataOutput.write(sCommuterApplicationIdent);
        dataOutput.write(dtReferenceUtc);
        dataOutput.write(sPossibleDays);
        dataOutput.write(aoDoc, flags);
        dataOutput.write(aoCategories, flags);
    }

    public static final ApiBase$ApiCreator<IpwsSideBuy$IpwsSideBuyTicket> CREATOR = new ApiBase$ApiCreator<IpwsSideBuy$IpwsSideBuyTicket>() {
        public IpwsSideBuy$IpwsSideBuyTicket create(ApiDataIO$ApiDataInput dataInput) {
            return new IpwsSideBuy$IpwsSideBuyTicket(dataInput);
        }

        public IpwsSideBuy$IpwsSideBuyTicket[] newArray(int size) { return new IpwsSideBuy$IpwsSideBuyTicket[size]; }
    };
}
