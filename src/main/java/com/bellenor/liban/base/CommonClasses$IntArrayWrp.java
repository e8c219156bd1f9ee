/*
 * Wraps an int array with element-wise equality and hashing, and saves it as the length followed
 * by each int, the layout the stream constructor reads back. Copies on the way in and out keep
 * outside code from changing the wrapped array, except when the caller hands it over with
 * takeOwnership.
 */
package com.bellenor.liban.base;

import java.util.Arrays;

/**
 * Read-only wrapper of an int array, with value equality and parcelable.
 */
public class CommonClasses$IntArrayWrp extends ApiBase$ApiParcelable {
	public static final ApiBase$ApiCreator<CommonClasses$IntArrayWrp> CREATOR = new ApiBase$ApiCreator<CommonClasses$IntArrayWrp>() {
		@Override public CommonClasses$IntArrayWrp create(ApiDataIO$ApiDataInput in) { return new CommonClasses$IntArrayWrp(in); }
		@Override public CommonClasses$IntArrayWrp[] newArray(int size) { return new CommonClasses$IntArrayWrp[size]; }
	};

	private final int[] values;

	public CommonClasses$IntArrayWrp(int[] values) {
		this(values, false);
	}

	/**
	 * With takeOwnership the array is kept as given, so the caller must not change it afterwards;
	 * otherwise it is copied.
	 */
	public CommonClasses$IntArrayWrp(int[] values, boolean takeOwnership) {
		// A null array throws NullPointerException here unless takeOwnership is set.
		this.values = takeOwnership ? values : values.clone();
	}

	public CommonClasses$IntArrayWrp(ApiDataIO$ApiDataInput in) {
		// The length prefix sizes the array before any element is read; e.g. the stream 3, 7, 8, 9
		// gives {7, 8, 9}.
		values = new int[in.readInt()];
		for (int i = 0; i < values.length; i++)
			values[i] = in.readInt();
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.write(values.length);
		for (int value : values)
			out.write(value);
	}

	public int size() { return values.length; }
	/**
	 * Throws ArrayIndexOutOfBoundsException outside 0 to size() - 1.
	 */
	public int valueAt(int index) { return values[index]; }

	/**
	 * A copy, so changing the result leaves this wrapper unchanged.
	 */
	public int[] toArray() { return values.clone(); }

	@Override
	public int hashCode() {
		return Arrays.hashCode(values);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof CommonClasses$IntArrayWrp)) return false;
		return Arrays.equals(values, ((CommonClasses$IntArrayWrp)o).values);
	}
}
