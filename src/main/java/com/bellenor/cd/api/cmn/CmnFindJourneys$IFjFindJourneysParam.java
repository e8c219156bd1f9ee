/*
 * Extends CmnCommon$IParam for journey-search parameters that carry a shared FjCommonParam,
 * returned by getCommonParam.
 */
package com.bellenor.cd.api.cmn;

public interface CmnFindJourneys$IFjFindJourneysParam extends CmnCommon$IParam {
	// ============================================ GETTER FOR COMMON ============================================= 
	CmnFindJourneys$FjCommonParam getCommonParam();
	// ============================================ END GETTER FOR COMMON ============================================= 
}
