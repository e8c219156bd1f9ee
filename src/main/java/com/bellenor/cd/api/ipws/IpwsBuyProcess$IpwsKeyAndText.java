/*
 * Holds one key and text pair, read from server JSON or from the API data stream, and compares
 * pairs by both fields. createSparseArray turns a list of pairs into a SparseArray for lookup by
 * key.
 */
package com.bellenor.cd.api.ipws;

import android.util.SparseArray;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONObject;

/**
 * A server code list item: numeric key and its display text.
 */
public class IpwsBuyProcess$IpwsKeyAndText extends ApiBase$ApiParcelable {
	public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsKeyAndText> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsKeyAndText>() {
		public IpwsBuyProcess$IpwsKeyAndText create(ApiDataIO$ApiDataInput in) { return new IpwsBuyProcess$IpwsKeyAndText(in); }
		public IpwsBuyProcess$IpwsKeyAndText[] newArray(int size) { return new IpwsBuyProcess$IpwsKeyAndText[size]; }
	};

	public final int iKey;
	public final String sText;

	public IpwsBuyProcess$IpwsKeyAndText(int iKey, String sText) {
		this.iKey = iKey;
		this.sText = sText;
	}

	public IpwsBuyProcess$IpwsKeyAndText(JSONObject jo) {
		// optInt gives 0 for a missing or non-numeric iKey, so every such item gets key 0 and they
		// collide in createSparseArray.
		this.iKey = jo.optInt("iKey");
		this.sText = JSONUtils.optStringNotNull(jo, "sText");
	}

	public IpwsBuyProcess$IpwsKeyAndText(ApiDataIO$ApiDataInput in) {
		this.iKey = in.readInt();
		this.sText = in.readString();
	}

	@Override public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.write(iKey);
		out.write(sText);
	}

	/**
	 * Maps each item by its iKey. With duplicate keys the later item wins.
	 */
	public static SparseArray<IpwsBuyProcess$IpwsKeyAndText> createSparseArray(ImmutableList<IpwsBuyProcess$IpwsKeyAndText> items) {
		// The initial capacity is the list size, but keys that repeat leave fewer entries than
		// items. For example, three items with keys 5, 2 and 5 give a SparseArray of size 2.
		SparseArray<IpwsBuyProcess$IpwsKeyAndText> ret = new SparseArray<IpwsBuyProcess$IpwsKeyAndText>(items.size());
		for (IpwsBuyProcess$IpwsKeyAndText item : items) ret.put(item.iKey, item);
		return ret;
	}

	@Override public int hashCode() {
		// Folds iKey and then sText into a seed of 17 with a factor of 29. For example, iKey 3
		// with null text gives 29 * (29 * 17 + 3) + 0 = 29 * 496 = 14384.
		int hash = 17;
		hash = 29 * hash + iKey;
		hash = 29 * hash + (sText != null ? sText.hashCode() : 0);
		return hash;
	}

	@Override public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof IpwsBuyProcess$IpwsKeyAndText)) return false;
		IpwsBuyProcess$IpwsKeyAndText o = (IpwsBuyProcess$IpwsKeyAndText)obj;
		// Two null texts count as equal, in step with hashCode using 0 for a null text.
		return iKey == o.iKey && (sText == null ? o.sText == null : sText.equals(o.sText));
	}
}
