/*
 * Describes a named place with an identifier, a location, country and region strings, flags and a
 * tariff zone, and can be parceled through the ApiBase machinery. BaseClasses$Place is the
 * implementation shown, and it builds the full name from these parts.
 */
package com.bellenor.cd.api.base;

import com.bellenor.liban.base.ApiBase$IApiParcelable;
import com.bellenor.liban.location.LocPoint;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;

public abstract interface BaseClasses$IPlace extends ApiBase$IApiParcelable {
   BaseClasses$IPlaceId getPlaceId();

   String getBaseName(TaskInterfaces$ITaskContext context);

   LocPoint getLocPoint(LocPoint point);

   boolean canDisplayName();

   String getCountry();

   String getRegion();

   int getPlaceFlags();

   int getTariffZone();

   String getFullName(TaskInterfaces$ITaskContext context);
}
