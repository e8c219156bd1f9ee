/*
 * Read-only parcelable contract exposing a direction, error message, count, maximum count, price
 * and direction list, plus two methods that each return another instance from an int argument.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$IApiParcelable;
import com.google.common.collect.ImmutableList;

public interface IpwsBuyProcess$IIpwsLuggDog extends ApiBase$IApiParcelable {
	int getIDirection();

	String getSErrMessage();

	int getINum();

	int getIMaxCount();

	int getIPriceHal();

	ImmutableList getAoDirections();

	IpwsBuyProcess$IIpwsLuggDog cloneWithDir(int p0);

	IpwsBuyProcess$IIpwsLuggDog cloneWithNum(int p0);
}
