package com.bellenor.liban.base;

import java.util.Arrays;

/**
 * Read-only wrapper of a boolean array, with value equality and parcelable.
 */
public class CommonClasses$BoolArrayWrp extends ApiBase$ApiParcelable {
	public static final ApiBase$ApiCreator<CommonClasses$BoolArrayWrp> CREATOR = new ApiBase$ApiCreator<CommonClasses$BoolArrayWrp>() {
		@Override public CommonClasses$BoolArrayWrp create(ApiDataIO$ApiDataInput in) { return new CommonClasses$BoolArrayWrp(in); }
		@Override public CommonClasses$BoolArrayWrp[] newArray(int size) { return new CommonClasses$BoolArrayWrp[size]; }
	};

	private final boolean[] values;

	public CommonClasses$BoolArrayWrp(boolean[] values) {
		this(values, false);
	}

	/**
	 * With takeOwnership the array is kept as given, so the caller must not change it afterwards;
	 * otherwise it is copied.
	 */
	public CommonClasses$BoolArrayWrp(boolean[] values, boolean takeOwnership) {
		this.values = takeOwnership ? values : values.clone();
	}

	public CommonClasses$BoolArrayWrp(ApiDataIO$ApiDataInput in) {
		values = new boolean[in.readInt()];
		for (int i = 0; i < values.length; i++)
			values[i] = in.readBoolean();
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.write(values.length);
		for (boolean value : values)
			out.write(value);
	}

	public int size() { return values.length; }
	public boolean valueAt(int index) { return values[index]; }

	@Override
	public int hashCode() {
		return Arrays.hashCode(values);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof CommonClasses$BoolArrayWrp)) return false;
		return Arrays.equals(values, ((CommonClasses$BoolArrayWrp)o).values);
	}
}
