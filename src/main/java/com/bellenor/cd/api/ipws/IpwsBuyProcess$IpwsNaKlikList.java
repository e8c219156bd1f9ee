/*
 * Holds a list of card entries plus two int fields, built from a JSON object or from the library's
 * binary stream, and written back to that stream by save. The JSON constructor builds an immutable
 * card list and sets both ints to -1 when they are absent. The stream constructor reads the fields
 * in the order save writes them, so the two must change together. getCardById scans the list for a
 * matching iId.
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

public class IpwsBuyProcess$IpwsNaKlikList extends ApiBase$ApiParcelable {
	public final ImmutableList<IpwsBuyProcess$IpwsNaKlikCard> aoCard;
	public final int iEditCardIndex;
	public final int iDefaultCardIndex;

	public IpwsBuyProcess$IpwsNaKlikList(ImmutableList<IpwsBuyProcess$IpwsNaKlikCard> aoCard, int iEditCardIndex, int iDefaultCardIndex) {
		this.aoCard = aoCard;
		this.iEditCardIndex = iEditCardIndex;
		this.iDefaultCardIndex = iDefaultCardIndex;
	}

	public IpwsBuyProcess$IpwsNaKlikList(JSONObject jo) throws JSONException {
		ImmutableList.Builder<IpwsBuyProcess$IpwsNaKlikCard> builderAoCard = new ImmutableList.Builder<IpwsBuyProcess$IpwsNaKlikCard>();
		// Each array element becomes a card through the card's own JSON constructor, in array
		// order, so aoCard keeps the server's ordering.
		JSONArray aAoCard = JSONUtils.optJSONArraytNotNull(jo, "aoCard");
		for (int i = 0; i < aAoCard.length(); i++)
			builderAoCard.add(new IpwsBuyProcess$IpwsNaKlikCard(aAoCard.getJSONObject(i)));
		aoCard = builderAoCard.build();
		// optInt with a default yields -1 when the key is missing or not numeric, so an absent
		// value stays apart from index 0.
		iEditCardIndex = jo.optInt("iEditCardIndex", -1);
		iDefaultCardIndex = jo.optInt("iDefaultCardIndex", -1);
	}

	public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsNaKlikList> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsNaKlikList>() {
		public IpwsBuyProcess$IpwsNaKlikList create(ApiDataIO$ApiDataInput in) { return new IpwsBuyProcess$IpwsNaKlikList(in); }
		public IpwsBuyProcess$IpwsNaKlikList[] newArray(int size) { return new IpwsBuyProcess$IpwsNaKlikList[size]; }
	};
	public IpwsBuyProcess$IpwsNaKlikList(ApiDataIO$ApiDataInput in) {
		aoCard = in.readImmutableList(IpwsBuyProcess$IpwsNaKlikCard.CREATOR);
		iEditCardIndex = in.readInt();
		iDefaultCardIndex = in.readInt();
	}

	@Override public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.write(aoCard, flags);
		out.write(iEditCardIndex);
		out.write(iDefaultCardIndex);
	}

	/**
	 * Linear scan that returns the first card whose iId matches, so with duplicate ids the later
	 * ones are never reached; null comes back when nothing matches or the list is empty.
	 */
	public IpwsBuyProcess$IpwsNaKlikCard getCardById(int iCardId) {
		for (IpwsBuyProcess$IpwsNaKlikCard oCard : aoCard)
			if (oCard.iId == iCardId) return oCard;
		return null;
	}
}
