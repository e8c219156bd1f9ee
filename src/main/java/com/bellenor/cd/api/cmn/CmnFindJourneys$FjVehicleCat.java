/*
 * Holds one vehicle category as a set of values fixed in the constructor: a native id, a title, a
 * subtitle, an order key and a wrapped array of train type ids. It has no logic and no
 * serialization, and the values are only read back through its getters.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.liban.base.CommonClasses$IntArrayWrp;

public class CmnFindJourneys$FjVehicleCat {
	// ============================================= CLASS FIELDS ============================================
	private final int							mainIdCpp;
	private final String	 		            title;
	private final String	 	                subtitle;
	/**
	 * This class only stores the key; it does no sorting itself.
	 */
	private final int                           orderKey;
	/**
	 * Kept as the same reference that was given to the constructor, and getTrTypeIds returns that
	 * reference.
	 */
	private final CommonClasses$IntArrayWrp     trTypeIds;
	// ============================================= END CLASS FIELDS ============================================
	
	public CmnFindJourneys$FjVehicleCat(int mainIdCpp, String title, String subtitle, int orderKey, CommonClasses$IntArrayWrp trTypeIds) {
		this.mainIdCpp = mainIdCpp;
		this.title = title;
		this.subtitle = subtitle;
		this.orderKey = orderKey;
		this.trTypeIds = trTypeIds;
	}
	
	// ============================================ GETTERS FOR FIELDS ============================================
	public int getMainIdCpp() { return mainIdCpp; }
	public String getTitle() { return title; }
	public String getSubtitle() { return subtitle; }
	public int getOrderKey() { return orderKey; }
	public CommonClasses$IntArrayWrp getTrTypeIds() { return trTypeIds; }
}
