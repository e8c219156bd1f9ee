/*
 * Process-wide cache of price offers keyed by connection description and price request, held in an
 * LRU map of up to 500 entries. Lookups return an offer only while it is under an hour old on the
 * elapsed-realtime clock. Stores add fresh offers and occasionally sweep out stale ones. Every
 * public method synchronizes on the single instance, so lookups, stores, sweeps and clear never
 * interleave.
 */
package com.bellenor.cd.api.ipws;

import android.os.SystemClock;

import com.bellenor.liban.base.CustomCollections$LRUCache;
import com.bellenor.liban.utils.EqualsUtils;

import java.util.List;
import java.util.Map;

public class IpwsPriceCache
{
	private static IpwsPriceCache singleton;

	/**
	 * Created lazily on the first call; the static lock keeps two threads from creating separate
	 * instances.
	 */
	public static synchronized IpwsPriceCache getInstance()
	{
		if(singleton == null) singleton = new IpwsPriceCache();
		return singleton;
	}
	
	
	private final CustomCollections$LRUCache cache = new CustomCollections$LRUCache(500);
	/**
	 * The sweep clock starts at construction, so the first sweep happens on the first store at
	 * least 600000 ms later.
	 */
	private long lastTrimTimestamp = SystemClock.elapsedRealtime();



	public synchronized IpwsBuyProcess$IpwsPriceOffer tryGetPriceOffer(String connDesc, IpwsBuyProcess$IpwsPriceRequest oPriceRequest)
	{
		IpwsPriceCache.PriceKey oPriceKey = new IpwsPriceCache.PriceKey(connDesc, oPriceRequest);
		IpwsPriceCache.PriceValue oPriceValue = (IpwsPriceCache.PriceValue)this.cache.get(oPriceKey);	
		// An expired entry yields null but stays in the map until a sweep, LRU eviction or clear
		// removes it.
		return oPriceValue == null || oPriceValue.isExpired() ? null : oPriceValue.priceOffer;
	}
	
	public synchronized void putFreshPriceOffer(String connDesc, IpwsBuyProcess$IpwsPriceRequest oPriceRequest, IpwsBuyProcess$IpwsPriceOffer oPriceOffer)
	{
		long currentTime = SystemClock.elapsedRealtime();

		IpwsPriceCache.PriceKey oPriceKey = new IpwsPriceCache.PriceKey(connDesc, oPriceRequest);
		IpwsPriceCache.PriceValue oPriceValue = new IpwsPriceCache.PriceValue(oPriceOffer, currentTime);
		this.cache.put(oPriceKey, oPriceValue);

		// drop expired entries at most once per 10 minutes
		if(Math.abs(currentTime - this.lastTrimTimestamp) >= 600000L)
		{
			// Every entry is checked, and those past an hour are removed by their key.
			List<Map.Entry> allItems = (List<Map.Entry>)this.cache.generateAll();
			for(Map.Entry it : allItems)
			{
				if(((PriceValue)it.getValue()).isExpired())
				{
					this.cache.remove((PriceKey)it.getKey());
				}
			}
			// Reset only after a sweep. Example: built at 0, stores at 300000 skip the sweep, and
			// a store at 600000 sweeps and moves the next sweep to 1200000 or later.
			this.lastTrimTimestamp = currentTime;
		}
	}

	
	
	public synchronized void clear()
	{
		this.cache.clear();
	}

	
	
	/**
	 * Both parts must match, so the same price request on another connection is a separate entry.
	 */
	private static class PriceKey
	{
		final String connDesc;
		final IpwsBuyProcess$IpwsPriceRequest priceRequest;
		
		PriceKey(String connDesc, IpwsBuyProcess$IpwsPriceRequest priceRequest)
		{
			this.connDesc = connDesc;
			this.priceRequest = priceRequest;
		}
		
		@Override
		public int hashCode()
		{
			int hashCode = 17;
			hashCode = (hashCode * 29) + EqualsUtils.hashCodeCheckNull(this.connDesc);
			hashCode = (hashCode * 29) + EqualsUtils.hashCodeCheckNull(this.priceRequest);
			return hashCode;
		}
		
		@Override
		public boolean equals(Object oOther)
		{
			if(this == oOther) return true;
			if(!(oOther instanceof PriceKey)) return false;
			PriceKey oo = (PriceKey)oOther;
			return  EqualsUtils.equalsCheckNull(this.connDesc, oo.connDesc) &&
					 EqualsUtils.equalsCheckNull(this.priceRequest, oo.priceRequest);
		}
	}
	
	private static class PriceValue
	{
		final IpwsBuyProcess$IpwsPriceOffer priceOffer;
		final long timestamp;
		
		PriceValue(IpwsBuyProcess$IpwsPriceOffer priceOffer, long timestamp)
		{
			this.priceOffer = priceOffer;
			this.timestamp = timestamp;
		}

		// an offer is valid for one hour
		boolean isExpired()
		{
			// Example: stored at 1000, at 3601000 the gap is exactly 3600000, so the offer is
			// still valid; at 3601001 it is expired.
			return Math.abs(SystemClock.elapsedRealtime() - this.timestamp) > 3600000L;
		}
	}
}
