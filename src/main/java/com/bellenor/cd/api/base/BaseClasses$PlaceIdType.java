/*
 * Lists the three kinds of place identifier a getType call can return.
 */
package com.bellenor.cd.api.base;

public enum BaseClasses$PlaceIdType {
   GROUP_POI_ID,
   GLOBAL_LIST_ITEM,
   STOP_ID;
}
