/*
 * Holds the buyer's identity and payment context for a purchase as one immutable value. It covers
 * the offered and chosen card types, card and contact details, date of birth, optional benefit,
 * account, login, reservation-change and discount objects, agreements, cart messages and document
 * conditions. Instances come either from a server JSON object or from the binary ApiDataIO stream
 * through CREATOR. save writes the fields back in exactly the order the stream constructor reads
 * them. cloneWtNaklik derives a copy with a different NaKlik list and shares every other field
 * with its source.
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

public class IpwsBuyProcess$IpwsIdentityData extends ApiBase$ApiParcelable {
    public final int iCardType;

    public final String sCardName;

    public final String sCardNum;
    public final ImmutableList<Integer> aiCardTypeList;
    public final int iPaymentCAAvailableFlags;
    public final int iPaymentCAAvailableBenefitFlags;
    /**
     * Unlike the other nested objects, this one is built unconditionally by the JSON constructor.
     * It is read with readObject and written with write rather than the Opt variants.
     */
    public final IpwsBuyProcess$IpwsNaKlikList oNaKlik;

    public final String sEmail;

    public final String sPhone;
    public final int iFlags;

    public final DateMidnight dtDOB;
    public final IpwsBuyProcess$IpwsBenefitData oAvailableBenefit;
    public final IpwsBuyProcess$IpwsUserAccountDataInfo oUserAccountDataInfo;
    public final IpwsSessionAndLogin$IpwsLoginInfo oLoginInfo;
    public final int iPriceHal;
    public final IpwsBuyProcess$IpwsIdentityReservationChangeData oReservationChangeData;
    public final String sWarningText;
    public final ImmutableList aoAgreements;
    public final ImmutableList<String> asShopCartMessages;
    public final IpwsBuyProcess$IpwsDiscountsInfo oDiscountsInfo;
    public final ImmutableList aoDocConditions;
    /**
     * Factory the stream reader uses to rebuild instances from ApiDataIO input, for example when
     * this type is nested inside another saved object. newArray only allocates an empty array of
     * the requested size.
     */
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public IpwsBuyProcess$IpwsIdentityData create(ApiDataIO$ApiDataInput in) {
            return new IpwsBuyProcess$IpwsIdentityData(in);
        }

        @Override
        public IpwsBuyProcess$IpwsIdentityData[] newArray(int size) {
            return new IpwsBuyProcess$IpwsIdentityData[size];
        }
    };
    /**
     * Reads the fields in the fixed order save writes them, so reordering either side shifts every
     * later field. Any stream whose data app version code is 281 or lower is rejected with
     * IllegalArgumentException, so such saved data cannot be restored through this path.
     */
    public IpwsBuyProcess$IpwsIdentityData(ApiDataIO$ApiDataInput in) {
        if (in.getDataAppVersionCode() > 281) {
            this.aiCardTypeList = in.readIntegers();
            this.iCardType = in.readInt();
            this.sEmail = in.readString();
            this.sCardName = in.readString();
            this.sCardNum = in.readString();
            this.sPhone = in.readString();
            this.iFlags = in.readInt();
            this.dtDOB = in.readDateMidnight();
            // These readOptObject fields pair with writeOpt in save, and each may be null on both
            // sides.
            this.oAvailableBenefit = (IpwsBuyProcess$IpwsBenefitData) in.readOptObject(IpwsBuyProcess$IpwsBenefitData.CREATOR);
            this.oUserAccountDataInfo = (IpwsBuyProcess$IpwsUserAccountDataInfo) in.readOptObject(IpwsBuyProcess$IpwsUserAccountDataInfo.CREATOR);
            this.oLoginInfo = (IpwsSessionAndLogin$IpwsLoginInfo) in.readOptObject(IpwsSessionAndLogin$IpwsLoginInfo.CREATOR);
            this.iPaymentCAAvailableFlags = in.readInt();
            this.iPaymentCAAvailableBenefitFlags = in.readInt();
            this.iPriceHal = in.readInt();
            this.oReservationChangeData = (IpwsBuyProcess$IpwsIdentityReservationChangeData) in.readOptObject(IpwsBuyProcess$IpwsIdentityReservationChangeData.CREATOR);
            this.sWarningText = in.readString();
            this.aoAgreements = in.readImmutableList(IpwsBuyProcess$IpwsAgreement.CREATOR);
            this.oNaKlik = (IpwsBuyProcess$IpwsNaKlikList) in.readObject(IpwsBuyProcess$IpwsNaKlikList.CREATOR);
            this.asShopCartMessages = in.readStrings();
            this.oDiscountsInfo = (IpwsBuyProcess$IpwsDiscountsInfo) in.readOptObject(IpwsBuyProcess$IpwsDiscountsInfo.CREATOR);
            // aoDocConditions is read only for version codes above 300. For codes 282 to 300, an
            // empty list is used instead, so the field is not left null. For example, code 290
            // gives an empty list and code 301 reads the list.
            if (in.getDataAppVersionCode() > 300) {
                this.aoDocConditions = in.readImmutableList(IpwsBuyProcess$IpwsDocConditions.CREATOR);
            } else {
                this.aoDocConditions = ImmutableList.of();
            }

        } else {
            throw new IllegalArgumentException();
        }
    }
    /**
     * Mirrors the stream constructor field by field, with aoDocConditions last. A new field
     * therefore belongs after it on both sides, gated on read by a version check the way
     * aoDocConditions is. The flags value is passed on to every nested object and list.
     */
    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        out.writeIntegers(this.aiCardTypeList);
        out.write(this.iCardType);
        out.write(this.sEmail);
        out.write(this.sCardName);
        out.write(this.sCardNum);
        out.write(this.sPhone);
        out.write(this.iFlags);
        out.write(this.dtDOB);
        out.writeOpt(this.oAvailableBenefit, flags);
        out.writeOpt(this.oUserAccountDataInfo, flags);
        out.writeOpt(this.oLoginInfo, flags);
        out.write(this.iPaymentCAAvailableFlags);
        out.write(this.iPaymentCAAvailableBenefitFlags);
        out.write(this.iPriceHal);
        out.writeOpt(this.oReservationChangeData, flags);
        out.write(this.sWarningText);
        out.write(this.aoAgreements, flags);
        out.write(this.oNaKlik, flags);
        out.writeStrings(this.asShopCartMessages);
        out.writeOpt(this.oDiscountsInfo, flags);
        out.write(this.aoDocConditions, flags);
    }
    /**
     * optInt turns a missing int key into 0, and the string, array and nested-object keys go
     * through the JSONUtils NotNull helpers. Each nullable object is built only when org.json
     * isNull reports the key as present and non-null, so a missing key and an explicit JSON null
     * both leave the field null.
     */
    public IpwsBuyProcess$IpwsIdentityData(JSONObject obj) throws JSONException {
        ImmutableList.Builder<Integer> aiCardTypeList = new ImmutableList.Builder<Integer>();
        JSONArray aiCardTypeListJson = JSONUtils.optJSONArraytNotNull(obj, "aiCardTypeList");

        for (int i = 0; i < aiCardTypeListJson.length(); ++i) {
            // getInt throws JSONException when an element cannot be read as an int, and that
            // aborts the whole construction.
            aiCardTypeList.add(aiCardTypeListJson.getInt(i));
        }

        this.aiCardTypeList = aiCardTypeList.build();
        this.iCardType = obj.optInt("iCardType");
        this.sEmail = JSONUtils.optStringNotNull(obj, "sEmail");
        this.sCardName = JSONUtils.optStringNotNull(obj, "sCardName");
        this.sCardNum = JSONUtils.optStringNotNull(obj, "sCardNum");
        this.sPhone = JSONUtils.optStringNotNull(obj, "sPhone");
        this.iFlags = obj.optInt("iFlags");
        this.dtDOB = IpwsUtils.convertJSONToDateUtc(JSONUtils.optStringNotNull(obj, "dtDOB"));
        this.oAvailableBenefit = obj.isNull("oAvailableBenefit")?null:new IpwsBuyProcess$IpwsBenefitData(obj.getJSONObject("oAvailableBenefit"));
        this.oUserAccountDataInfo = obj.isNull("oUserAccountDataInfo")?null:new IpwsBuyProcess$IpwsUserAccountDataInfo(obj.getJSONObject("oUserAccountDataInfo"));
        this.oLoginInfo = obj.isNull("oLoginInfo")?null:new IpwsSessionAndLogin$IpwsLoginInfo(obj.getJSONObject("oLoginInfo"));
        this.iPaymentCAAvailableFlags = obj.optInt("iPaymentCAAvailableFlags");
        this.iPaymentCAAvailableBenefitFlags = obj.optInt("iPaymentCAAvailableBenefitFlags");
        this.iPriceHal = obj.optInt("iPriceHal");
        // Presence is checked with isNull first, so the NotNull helper is reached only when a
        // value exists. When it exists, the helper supplies the object passed to the nested
        // constructor.
        this.oReservationChangeData = obj.isNull("oReservationChangeData") ? null : new IpwsBuyProcess$IpwsIdentityReservationChangeData(JSONUtils.optJSONObjectNotNull(obj, "oReservationChangeData"));
        this.sWarningText = JSONUtils.optStringNotNull(obj, "sWarningText");

        ImmutableList.Builder<IpwsBuyProcess$IpwsAgreement> aoAgreements =
                new ImmutableList.Builder<IpwsBuyProcess$IpwsAgreement>();
        JSONArray aoAgreementsJson = JSONUtils.optJSONArraytNotNull(obj, "aoAgreements");

        for (int i = 0; i < aoAgreementsJson.length(); ++i) {
            // Each element must be a JSON object. Otherwise getJSONObject throws, and the
            // agreement list, like the whole instance, is not built.
            aoAgreements.add(new IpwsBuyProcess$IpwsAgreement(aoAgreementsJson.getJSONObject(i)));
        }

        this.aoAgreements = aoAgreements.build();
        // Built even when the key is absent, so an instance from JSON always has a non-null
        // oNaKlik, whatever the list inside turns out to hold.
        this.oNaKlik = new IpwsBuyProcess$IpwsNaKlikList(JSONUtils.optJSONObjectNotNull(obj, "oNaKlik"));
        ImmutableList.Builder<String> asShopCartMessages =
                new ImmutableList.Builder<String>();
        JSONArray asShopCartMessagesJson = JSONUtils.optJSONArraytNotNull(obj, "asShopCartMessages");

        for (int i = 0; i < asShopCartMessagesJson.length(); ++i) {
            asShopCartMessages.add(asShopCartMessagesJson.getString(i));
        }

        this.asShopCartMessages = asShopCartMessages.build();
        this.oDiscountsInfo = obj.isNull("oDiscountsInfo")?null:new IpwsBuyProcess$IpwsDiscountsInfo(obj.getJSONObject("oDiscountsInfo"));
        ImmutableList.Builder<IpwsBuyProcess$IpwsDocConditions> aoDocConds = new
                ImmutableList.Builder<IpwsBuyProcess$IpwsDocConditions>();
        // Unlike the stream path, JSON input has no version gate, so this list is read whenever
        // the key is present and is empty otherwise.
        JSONArray aoDocCondsArr = JSONUtils.optJSONArraytNotNull(obj, "aoDocConditions");

        for (int i = 0; i < aoDocCondsArr.length(); ++i) {
            aoDocConds.add(new IpwsBuyProcess$IpwsDocConditions(aoDocCondsArr.getJSONObject(i)));
        }

        this.aoDocConditions = aoDocConds.build();
    }
    /**
     * Returns a new instance equal to this one except for oNaKlik. The immutable lists and nested
     * objects are shared with this instance, not copied. naKlik is stored as given, so passing
     * null yields a null oNaKlik.
     */
    public IpwsBuyProcess$IpwsIdentityData cloneWtNaklik(IpwsBuyProcess$IpwsNaKlikList naKlik) {
        return new IpwsBuyProcess$IpwsIdentityData(this.aiCardTypeList,
                this.iCardType,
                this.sEmail,
                this.sCardName,
                this.sCardNum,
                this.sPhone,
                this.iFlags,
                this.dtDOB,
                this.oAvailableBenefit,
                this.oUserAccountDataInfo,
                this.oLoginInfo,
                this.iPaymentCAAvailableFlags,
                this.iPaymentCAAvailableBenefitFlags,
                this.iPriceHal,
                this.oReservationChangeData,
                this.sWarningText,
                this.aoAgreements,
                naKlik,
                this.asShopCartMessages,
                this.oDiscountsInfo,
                this.aoDocConditions);
    }

    /**
     * Assigns each argument unchanged and does no checking. Within this class only cloneWtNaklik
     * calls it, so every field except oNaKlik comes from an already built instance.
     */
    private IpwsBuyProcess$IpwsIdentityData(ImmutableList aiCardTypeList,
                                            int iCardType,
                                            String sEmail,
                                            String sCardName,
                                            String sCardNum,
                                            String sPhone, int iFlags,
                                            DateMidnight dtDOB,
                                            IpwsBuyProcess$IpwsBenefitData oAvailableBenefit,
                                            IpwsBuyProcess$IpwsUserAccountDataInfo oUserAccountDataInfo,
                                            IpwsSessionAndLogin$IpwsLoginInfo oLoginInfo,
                                            int iPaymentCAAvailableFlags,
                                            int iPaymentCAAvailableBenefitFlags,
                                            int iPriceHal,
                                            IpwsBuyProcess$IpwsIdentityReservationChangeData oReservationChangeData,
                                            String sWarningText,
                                            ImmutableList aoAgreements,
                                            IpwsBuyProcess$IpwsNaKlikList oNaKlik,
                                            ImmutableList asShopCartMessages,
                                            IpwsBuyProcess$IpwsDiscountsInfo oDiscountsInfo,
                                            ImmutableList aoDocConditions) {
        this.aiCardTypeList = aiCardTypeList;
        this.iCardType = iCardType;
        this.sEmail = sEmail;
        this.sCardName = sCardName;
        this.sCardNum = sCardNum;
        this.sPhone = sPhone;
        this.iFlags = iFlags;
        this.dtDOB = dtDOB;
        this.oAvailableBenefit = oAvailableBenefit;
        this.oUserAccountDataInfo = oUserAccountDataInfo;
        this.oLoginInfo = oLoginInfo;
        this.iPaymentCAAvailableFlags = iPaymentCAAvailableFlags;
        this.iPaymentCAAvailableBenefitFlags = iPaymentCAAvailableBenefitFlags;
        this.iPriceHal = iPriceHal;
        this.oReservationChangeData = oReservationChangeData;
        this.sWarningText = sWarningText;
        this.aoAgreements = aoAgreements;
        this.oNaKlik = oNaKlik;
        this.asShopCartMessages = asShopCartMessages;
        this.oDiscountsInfo = oDiscountsInfo;
        this.aoDocConditions = aoDocConditions;
    }
}
