/*
 * Application-wide context for the API layer, extending the library's global context with bitmap
 * loading and price text. get() casts whatever GlobalContextLib.get() returns, so a context of
 * another type fails with ClassCastException.
 */
package com.bellenor.cd.api.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.bellenor.cd.api.cmn.CmnCommon$FileIdent;
import com.bellenor.cd.api.cmn.CmnCommon$ICmnContext;
import com.bellenor.liban.base.GlobalContextLib;

public abstract class GlobalContextApi
extends GlobalContextLib
implements CmnCommon$ICmnContext
{	
	protected GlobalContextApi(Context appContext)
	{
		super(appContext);
	}
	
	public static GlobalContextApi get()
	{
		return (GlobalContextApi)GlobalContextLib.get();
	}
	
	public abstract Bitmap loadBitmap(CmnCommon$FileIdent fileIdent);
	public abstract String getPriceText(Context context, int priceDefaultCurrency);
}
