/*
 * Common read view implemented by both detail records: callers get one validity window, track,
 * attachment and link lists and a parse timestamp without knowing which record they hold.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$IApiParcelable;
import com.google.common.collect.ImmutableList;

// IIpwsTrainRestrictionDetailInfo -----------------------------------------------------------
public interface IpwsExclusionsExceptions$IIpwsTrainRestrictionDetailInfo extends ApiBase$IApiParcelable
{
	public abstract IpwsExclusionsExceptions$IpwsExclusionValidity getOValidity();
	public abstract ImmutableList getAoTrack();
	public abstract ImmutableList getAoAppx();
	public abstract ImmutableList getAoUrl();
    public abstract long getTimeStampElapsedRealtime();
}
