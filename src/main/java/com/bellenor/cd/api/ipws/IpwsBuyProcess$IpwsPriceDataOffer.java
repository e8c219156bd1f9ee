/*
 * Holds one purchasable offer from a price response and converts it between server JSON and a
 * binary ApiDataIO stream. Both constructors let IpwsBuyProcess$IpwsPriceData fill the inherited
 * fields first, and save writes the parent's fields first. The field order in save must therefore
 * match the read order in the stream constructor exactly. Nested tickets, the commuter ticket info
 * and the promo are handled by their own classes in the same two ways.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsPriceDataOffer extends IpwsBuyProcess$IpwsPriceData {

	/**
	 * Stream readers such as readImmutableList or readOptObject use this to rebuild instances from
	 * binary data; create goes through the stream constructor.
	 */
	public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsPriceDataOffer> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsPriceDataOffer>() {
        @Override public IpwsBuyProcess$IpwsPriceDataOffer create(ApiDataIO$ApiDataInput input) { return new IpwsBuyProcess$IpwsPriceDataOffer(input); }
        @Override public IpwsBuyProcess$IpwsPriceDataOffer[] newArray(int size) { return new IpwsBuyProcess$IpwsPriceDataOffer[size]; }
    };
	
	public final String sTitle;
	
	public final int iOfferIndex;
	public final ImmutableList<IpwsBuyProcess$IpwsPriceDataOfferTicket> aoTicket;
	public final ImmutableList<String> asCondition;
	public final ImmutableList<String> asNotice;
	public final String sUpps;
	public final String sBackgroundColor;
	public final String sTitleColor;
	public final String sTextColor;
	public final String sOfferUrl;
	public final boolean bInverseSelect;
	public final IpwsInkarta$IpwsCommuterTicketInfo oCommuterTicketInfo;
	public final IpwsBuyProcess$IpwsPriceDataPromo oPromo;
	public final int iNumFreePlaces;
	public final int iOfferIcon;
	
	/**
	 * Missing scalar keys fall back to org.json's opt defaults, 0 for ints and false for booleans.
	 * Each of the three lists is built in its own block, so an array with no elements gives an
	 * empty ImmutableList.
	 */
	public IpwsBuyProcess$IpwsPriceDataOffer(JSONObject json) throws JSONException {
		super(json);
		this.sTitle = JSONUtils.optStringNotNull(json, "sTitle");
		this.iOfferIndex = json.optInt("iOfferIndex");
		{
			ImmutableList.Builder<IpwsBuyProcess$IpwsPriceDataOfferTicket> valuesBuilder = new ImmutableList.Builder<IpwsBuyProcess$IpwsPriceDataOfferTicket>();
			JSONArray valuesJsonArray = JSONUtils.optJSONArraytNotNull(json, "aoTicket");
			for (int i = 0; i < valuesJsonArray.length(); i++) {
				// getJSONObject throws JSONException when an element is not an object, which
				// aborts the whole offer rather than skipping one ticket.
				valuesBuilder.add(new IpwsBuyProcess$IpwsPriceDataOfferTicket(valuesJsonArray.getJSONObject(i)));
			}
			this.aoTicket = valuesBuilder.build();
		}
		{
			ImmutableList.Builder<String> valuesBuilder = new ImmutableList.Builder<String>();
			JSONArray valuesJsonArray = JSONUtils.optJSONArraytNotNull(json, "asCondition");
			for (int i = 0; i < valuesJsonArray.length(); i++)  valuesBuilder.add(valuesJsonArray.getString(i));
			this.asCondition = valuesBuilder.build();
		}
		{
			ImmutableList.Builder<String> valuesBuilder = new ImmutableList.Builder<String>();
			JSONArray valuesJsonArray = JSONUtils.optJSONArraytNotNull(json, "asNotice");
			for (int i = 0; i < valuesJsonArray.length(); i++)  valuesBuilder.add(valuesJsonArray.getString(i));
			this.asNotice = valuesBuilder.build();
		}
		this.sUpps = JSONUtils.optStringNotNull(json, "sUpps");
		this.sBackgroundColor = JSONUtils.optStringNotNull(json, "sBackgroundColor");
		this.sTitleColor = JSONUtils.optStringNotNull(json, "sTitleColor");
		this.sTextColor = JSONUtils.optStringNotNull(json, "sTextColor");
		this.sOfferUrl = JSONUtils.optStringNotNull(json, "sOfferUrl");
		this.bInverseSelect = json.optBoolean("bInverseSelect");
		// isNull is true both when the key is missing and when it holds JSON null, so either case
		// leaves the field null. Any other non-object value makes getJSONObject throw.
		this.oCommuterTicketInfo = json.isNull("oCommuterTicketInfo") ? null : new IpwsInkarta$IpwsCommuterTicketInfo(json.getJSONObject("oCommuterTicketInfo"));
		this.oPromo = json.isNull("oPromo") ? null : new IpwsBuyProcess$IpwsPriceDataPromo(json.getJSONObject("oPromo"));
		this.iNumFreePlaces = json.optInt("iNumFreePlaces");
		this.iOfferIcon = json.optInt("iOfferIcon");
	}

    /**
     * Reads fields in the order save writes them. Some reads are skipped when the data's app
     * version code is at or below a threshold: a default is used and no bytes are consumed for
     * that field.
     */
    public IpwsBuyProcess$IpwsPriceDataOffer(ApiDataIO$ApiDataInput input) {
        super(input);
        this.sTitle = input.readString();
        this.iOfferIndex = input.readInt();
        this.aoTicket = input.readImmutableList(IpwsBuyProcess$IpwsPriceDataOfferTicket.CREATOR);
        this.asCondition = input.readStrings();
        // For data at version code 294 or lower, no notice list is read and an empty list is used;
        // sTextColor below uses the same threshold.
        this.asNotice = input.getDataAppVersionCode() <= 294 ? ImmutableList.<String>of() : input.readStrings();
        this.sUpps = input.readString();
        this.sBackgroundColor = input.readString();
        this.sTitleColor = input.readString();
        // When nothing is read, the text color copies sTitleColor, so that assignment must stay
        // earlier in this constructor.
        this.sTextColor = input.getDataAppVersionCode() <= 294 ? sTitleColor : input.readString();
        this.sOfferUrl = input.readString();
        this.bInverseSelect = input.readBoolean();
        // Thresholds differ per field: commuter info needs a version code above 191, the promo
        // above 230, and the two ints after it above 271. For example, data at code 250 reads the
        // commuter info and promo but sets iNumFreePlaces and iOfferIcon to 0.
        this.oCommuterTicketInfo = input.getDataAppVersionCode() <= 191 ? null : (IpwsInkarta$IpwsCommuterTicketInfo) input.readOptObject(IpwsInkarta$IpwsCommuterTicketInfo.CREATOR);
        this.oPromo = input.getDataAppVersionCode() <= 230 ? null : (IpwsBuyProcess$IpwsPriceDataPromo) input.readOptObject(IpwsBuyProcess$IpwsPriceDataPromo.CREATOR);
        this.iNumFreePlaces = input.getDataAppVersionCode() <= 271 ? 0 : input.readInt();
        this.iOfferIcon = input.getDataAppVersionCode() <= 271 ? 0 : input.readInt();
    }

    /**
     * Writes every field unconditionally, including those the reader gates by version. writeOpt
     * pairs with readOptObject, which lets the two nullable objects be null.
     */
    @Override
    public void save(ApiDataIO$ApiDataOutput output, int flags) {
        super.save(output, flags);
        output.write(this.sTitle);
        output.write(this.iOfferIndex);
        output.write(this.aoTicket, flags);
        output.writeStrings(this.asCondition);
        output.writeStrings(this.asNotice);
        output.write(this.sUpps);
        output.write(this.sBackgroundColor);
        output.write(this.sTitleColor);
        output.write(this.sTextColor);
        output.write(this.sOfferUrl);
        output.write(this.bInverseSelect);
        output.writeOpt(this.oCommuterTicketInfo, flags);
        output.writeOpt(this.oPromo, flags);
        output.write(this.iNumFreePlaces);
        output.write(this.iOfferIcon);
    }

}
