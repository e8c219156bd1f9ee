/*
 * Converts place identifiers between three forms: global list items, stop ids and group POI ids. A
 * stop id becomes a global list item whose text is "#" followed by the station key, and
 * getGroupPoiId turns such "#" names back into a number. Conversions that need group POI data run
 * inside the engine's processBlock, which hands the lambda a context wrapper and a group and
 * returns the lambda's result. Any other id type throws NotImplementedException.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.cd.api.base.BaseClasses$IPlace;
import com.bellenor.cd.api.base.BaseClasses$IPlaceId;
import com.bellenor.cd.api.base.BaseClasses$IStopId;
import com.bellenor.cd.api.base.BaseClasses$Place;
import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppFuncBase$CppError;
import com.bellenor.cd.api.cpp.CppPlaces$CppGroupPoi;
import com.bellenor.cd.api.cpp.CppPlaces$CppGroupPoiId;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsGlobalListItemInfo;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskErrors$TaskException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskParam;

abstract class CmnUtils$CmnPlaceUtils
{
    /**
     * Works from the id of an already built place and never calls the engine, so a group POI id
     * falls back to building the item from the whole place.
     */
    public static IpwsCommon$IpwsGlobalListItemInfo getGlobalListItem(CmnCommon$ICmnContext context, BaseClasses$IPlace place, boolean preferStopId)
    {
        switch (place.getPlaceId().getType())
        {
            case GLOBAL_LIST_ITEM:
                return (IpwsCommon$IpwsGlobalListItemInfo)place.getPlaceId();
            case STOP_ID:
                return convertStopIdToGlobalListItem((BaseClasses$IStopId)place.getPlaceId());
            case GROUP_POI_ID:
                CppPlaces$CppGroupPoiId groupPoiId = (CppPlaces$CppGroupPoiId)place.getPlaceId();
                // Flag 2 in the POI category type flags
                if (preferStopId && ((groupPoiId.getPoiCatTypeFlags() & 2) != 0))
                {
                    // Only when the caller prefers stop ids and bit 2 of the category flags is set
                    // is the POI's id used as a station key, e.g. id 5400 gives the text "#5400".
                    return convertStopIdToGlobalListItem(groupPoiId.getId());
                }
                else
                    return IpwsCommon$IpwsGlobalListItemInfo.createFromPlace(context, place);
            default:
                throw new Exceptions$NotImplementedException();
        }
    }

    /**
     * Takes a bare id with no place, so for a group POI the place is first built on the engine
     * from the POI id and then converted like any other place.
     */
    public static IpwsCommon$IpwsGlobalListItemInfo getGlobalListItem(CmnCommon$ICmnContext context, TaskInterfaces$ITaskParam param, TaskInterfaces$ITask task, BaseClasses$IPlaceId placeId)
    {
        switch (placeId.getType())
        {
            case GLOBAL_LIST_ITEM:
                return (IpwsCommon$IpwsGlobalListItemInfo)placeId;
            case STOP_ID:
                return convertStopIdToGlobalListItem((BaseClasses$IStopId)placeId);
            case GROUP_POI_ID:
                return context.getEngine().processBlock(new CppCommon$CppContextWrp(context, param, task), (cppContextWrp, group) ->
                {
                    BaseClasses$Place place = CppPlaces$CppGroupPoi.createFromId(cppContextWrp, group, ((CppPlaces$CppGroupPoiId)placeId).getPoiId())
                            .createPlace(cppContextWrp);

                    return IpwsCommon$IpwsGlobalListItemInfo.createFromPlace(context, place);
                });
            default:
                throw new Exceptions$NotImplementedException();
        }
    }

    /**
     * Reverse direction: resolves any supported id to a group POI id, looking it up on the engine
     * unless it already is one.
     */
    public static CppPlaces$CppGroupPoiId getGroupPoiId(CppCommon$CppContextWrp cppContextWrp, TaskInterfaces$ITaskParam param, TaskInterfaces$ITask task, BaseClasses$IPlaceId placeId)
    {
        switch (placeId.getType())
        {
            case GLOBAL_LIST_ITEM:
                final IpwsCommon$IpwsGlobalListItemInfo globalListItem = (IpwsCommon$IpwsGlobalListItemInfo)placeId;

                return cppContextWrp.context.getEngine().processBlock(cppContextWrp, (wrp, group) ->
                {
                    try
                    {
                        // A "#" prefix marks the stop-id form built by
                        // convertStopIdToGlobalListItem, so the rest is parsed as a station key,
                        // e.g. "#5400" gives 5400.
                        if (globalListItem.getBaseName().startsWith("#"))
                        {
                            long number;
                            try
                            {
                                number = Long.parseLong(globalListItem.getBaseName().substring(1));
                            }
                            catch (Exception ex)
                            {
                                // Non-numeric text after the "#", or no text at all, is reported
                                // as a group POI not found error instead of a parse failure.
                                throw new TaskErrors$TaskException(CppFuncBase$CppError.createGroupPoiNotFound(TaskErrors$TaskErrorDebugInfo.createErr(param, task, ex, "")));
                            }
                            return CppPlaces$CppGroupPoi.createFromStopId(wrp, group, (int)number).getGroupPoiId(wrp);
                        }
                        else
                        {
                            // Map the list category to a group POI type mask
                            int groupPoiType = -1;
                            // Only the remainder modulo 1000 counts, e.g. list id 1002 gives 2 and
                            // mask 4. Any remainder other than 1, 2, 3 or 9 leaves the mask at -1.
                            switch (globalListItem.getListId() % 1000)
                            {
                                case 1:
                                    groupPoiType = 3;
                                    break;
                                case 2:
                                    groupPoiType = 4;
                                    break;
                                case 3:
                                case 9:
                                    groupPoiType = 6;
                                    break;
                            }

                            return CppPlaces$CppGroupPoi.createByMask(wrp, group, globalListItem.getFullName(), groupPoiType)
                                    .getGroupPoiId(wrp);
                        }
                    }
                    catch (Throwable thrown)
                    {
                        // Rethrows whatever the body threw, as the same object and without
                        // wrapping, so it leaves the lambda unchanged.
                        throw sneakyThrow(thrown);
                    }
                });
            case STOP_ID:
                final BaseClasses$IStopId stopId = (BaseClasses$IStopId)placeId;
                // Looks up the group POI from the station key directly, with no text parsing.
                return cppContextWrp.context.getEngine().processBlock(cppContextWrp, (wrp, group) ->
                        CppPlaces$CppGroupPoi.createFromStopId(wrp, group, (int)stopId.getStationKey())
                                .getGroupPoiId(wrp));
            case GROUP_POI_ID:
                return (CppPlaces$CppGroupPoiId)placeId;
            default:
                throw new Exceptions$NotImplementedException();
        }
    }

    private static IpwsCommon$IpwsGlobalListItemInfo convertStopIdToGlobalListItem(BaseClasses$IStopId stopId)
    {
        return convertStopIdToGlobalListItem(stopId.getStationKey());
    }
    private static IpwsCommon$IpwsGlobalListItemInfo convertStopIdToGlobalListItem(long stationKey)
    {
        // Only the "#" plus station key text carries data; the other fields are zero or empty.
        return new IpwsCommon$IpwsGlobalListItemInfo(0, "#" + stationKey, "", "", 0, 0);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }
}
