/*
 * Holds a spanned display text together with a separate description text; plain holder that is not
 * serialized.
 */
package com.bellenor.cd.api.cmn;

import android.text.Spanned;

public class CmnFindJourneys$FjStationText {
	public final Spanned textSpanned;
	public final CharSequence contentDesc;
	
	public CmnFindJourneys$FjStationText(Spanned textSpanned, CharSequence contentDesc) {
		this.textSpanned = textSpanned;
		this.contentDesc = contentDesc;
	}
}
