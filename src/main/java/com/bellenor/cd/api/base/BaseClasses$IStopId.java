/*
 * Adds a long station key to an id-bearing place identifier.
 */
package com.bellenor.cd.api.base;

public abstract interface BaseClasses$IStopId extends BaseClasses$IPlaceIdWithId {
   long getStationKey();
}
