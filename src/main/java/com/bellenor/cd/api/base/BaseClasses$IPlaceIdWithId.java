/*
 * Adds a long numeric id to the place identifier contract.
 */
package com.bellenor.cd.api.base;

public abstract interface BaseClasses$IPlaceIdWithId extends BaseClasses$IPlaceId {
   long getId();
}
