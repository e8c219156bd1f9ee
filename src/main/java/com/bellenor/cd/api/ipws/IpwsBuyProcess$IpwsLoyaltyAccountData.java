/*
 * Keeps the two loyalty point counts of an account, read from server JSON or the API data stream.
 * equals and hashCode compare by value, so two reads of the same account data can be checked for
 * change.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.json.JSONObject;

/**
 * Loyalty part of the user account data: total and currently available points.
 */
public class IpwsBuyProcess$IpwsLoyaltyAccountData extends ApiBase$ApiParcelable {
	public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsLoyaltyAccountData> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsLoyaltyAccountData>() {
		public IpwsBuyProcess$IpwsLoyaltyAccountData create(ApiDataIO$ApiDataInput in) { return new IpwsBuyProcess$IpwsLoyaltyAccountData(in); }
		public IpwsBuyProcess$IpwsLoyaltyAccountData[] newArray(int size) { return new IpwsBuyProcess$IpwsLoyaltyAccountData[size]; }
	};

	public final int iTotalPoints;
	public final int iAvailablePoints;

	public IpwsBuyProcess$IpwsLoyaltyAccountData(int iTotalPoints, int iAvailablePoints) {
		this.iTotalPoints = iTotalPoints;
		this.iAvailablePoints = iAvailablePoints;
	}

	public IpwsBuyProcess$IpwsLoyaltyAccountData(JSONObject jo) {
		// optInt gives 0 for an absent count, so a missing field can't be told apart from a real
		// zero balance.
		this.iTotalPoints = jo.optInt("iTotalPoints");
		this.iAvailablePoints = jo.optInt("iAvailablePoints");
	}

	public IpwsBuyProcess$IpwsLoyaltyAccountData(ApiDataIO$ApiDataInput in) {
		// Reads in the same order that save writes: total first, then available. Swapping them
		// would swap the two counts without any error.
		this.iTotalPoints = in.readInt();
		this.iAvailablePoints = in.readInt();
	}

	@Override public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.write(iTotalPoints);
		out.write(iAvailablePoints);
	}

	@Override public int hashCode() {
		int hash = 17;
		// For example, a total of 10 and an available count of 4 give 29 * (29 * 17 + 10) + 4 = 29
		// * 503 + 4 = 14591.
		hash = 29 * hash + iTotalPoints;
		hash = 29 * hash + iAvailablePoints;
		return hash;
	}

	@Override public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof IpwsBuyProcess$IpwsLoyaltyAccountData)) return false;
		IpwsBuyProcess$IpwsLoyaltyAccountData o = (IpwsBuyProcess$IpwsLoyaltyAccountData)obj;
		// Uses both counts, the same fields hashCode uses, so equal objects always hash the same.
		return iTotalPoints == o.iTotalPoints && iAvailablePoints == o.iAvailablePoints;
	}
}
