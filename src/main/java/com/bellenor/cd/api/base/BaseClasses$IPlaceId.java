/*
 * Identifies a place by a type value and an integer category.
 */
package com.bellenor.cd.api.base;

import com.bellenor.liban.base.ApiBase$IApiParcelable;

public abstract interface BaseClasses$IPlaceId extends ApiBase$IApiParcelable {
   BaseClasses$PlaceIdType getType();

   int getCategory();
}
