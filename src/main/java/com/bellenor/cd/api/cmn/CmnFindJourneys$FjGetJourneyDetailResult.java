/*
 * Holds the details of one journey: its train sections, merged notes, restrictions, flags,
 * duration, distance and price offer. Three constructors fill it from three sources: the local
 * timetable engine, which walks the train ids section by section and sums time and distance; an
 * IpwsConnectionInfo from the server; and a serialized stream read back through CREATOR. save
 * writes the fields in the same order the stream constructor reads them, and
 * cloneWithNotifRegistered copies everything while switching one notification bit. When the result
 * is not valid, every int field is 0 and every reference field is null, so callers must check
 * isValidResult first.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.cd.api.base.BaseClasses$Note;
import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppGroups$CppGroup;
import com.bellenor.cd.api.cpp.CppNatObjects$CppNatObj;
import com.bellenor.cd.api.cpp.CppPlaces$CppGroupPoi;
import com.bellenor.cd.api.cpp.CppTrips;
import com.bellenor.cd.api.cpp.CppUtils$CppDateTimeUtils;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceOffer;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsExceptionExclusionData;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsConnectionInfo;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsConnectionTrainInfo;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.tt.cg.an.wrp.WrpTtComp;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.joda.time.Duration;

public class CmnFindJourneys$FjGetJourneyDetailResult extends CmnCommon$Result {
   /**
    * Refresh and paging handles with their connection ids; the local-engine constructor and
    * invalid results set all four to 0, while the other constructors take them from their
    * arguments or the stream.
    */
   public final int handleForRefresh;
   public final int connIdForRefresh;
   public final int handleForPaging;
   public final int connIdForPaging;
   /**
    * One FjTrainDetail per journey section, in travel order.
    */
   public final ImmutableList<CmnFindJourneys$FjTrainDetail> trains;
   /**
    * Note strings; from the engine these are merged lines built by FjJourneyGroupNoteBuilder, from
    * the server the remarks as received.
    */
   public final ImmutableList notes;
   public final ImmutableList restrictions;
   /**
    * Bit set; cloneWithNotifRegistered sets or clears bit 2 or bit 4, and the engine path starts
    * it at 0.
    */
   public final int flags;
   /**
    * Display strings already formatted; from the engine, distance is an empty string when any
    * section's distance is unknown.
    */
   public final String duration;
   public final String distance;
   public final IpwsBuyProcess$IpwsPriceOffer priceOffer;
   public final String wasInfo;
   /**
    * Rebuilds a result from an ApiDataInput through the stream constructor, so saved results can
    * be read back.
    */
   public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
      public CmnFindJourneys$FjGetJourneyDetailResult create(ApiDataIO$ApiDataInput input) {
         return new CmnFindJourneys$FjGetJourneyDetailResult(input);
      }

      public CmnFindJourneys$FjGetJourneyDetailResult[] newArray(int length) {
         return new CmnFindJourneys$FjGetJourneyDetailResult[length];
      }
   };

   /**
    * Builds the result from the local engine, telling super that it is offline; trIds must be in
    * travel order because transfers are measured between neighbouring entries. The total time
    * includes each section's ride plus the wait before each later section.
    */
   public CmnFindJourneys$FjGetJourneyDetailResult(CmnFindJourneys$FjGetJourneyDetailParam param, TaskErrors$ITaskError error, long timeStamp, CppCommon$CppContextWrp cppCtx, CppGroups$CppGroup cppGroup, ImmutableList trIds) {
      super((CmnCommon$ICmnContext)cppCtx.context, param, error, true, timeStamp);
      boolean offline = false;
      if(this.isValidResult()) {
         this.handleForRefresh = 0;
         this.connIdForRefresh = 0;
         this.handleForPaging = 0;
         this.connIdForPaging = 0;
         ImmutableList.Builder trainsBuilder = ImmutableList.builder();
         Duration sumDurVeh = Duration.ZERO;
         CppTrips.CppTripSection prevTrSection = null;
         FjJourneyGroupNoteBuilder sumNotesBuilderWithReserv = new FjJourneyGroupNoteBuilder();
         FjJourneyGroupNoteBuilder sumNotesBuilderNoReserv = new FjJourneyGroupNoteBuilder();
         // -1 once any section has an unknown distance
         int sumDist = 0;

         for(int tripIdx = 0; tripIdx < trIds.size(); ++tripIdx) {
            CmnCommon$ITrainId tid = (CmnCommon$ITrainId)trIds.get(tripIdx);
            CppTrips.CppTripSection trSection = tid.getCppTripSection(cppCtx, cppGroup);
            CppNatObjects$CppNatObj tt = trSection.getTrip().getTt().getTtComp(cppCtx);
            // Ride time of this section between its first stop and its optional end stop,
            // converted from the engine's time span.
            sumDurVeh = sumDurVeh.plus(CppUtils$CppDateTimeUtils.getTimeSpanFromCpp(WrpTtComp.WrpTrips.WrpStops.getTimeSpanBetweenStops(tt.getPointer(), trSection.getTrip().getTripInd(), trSection.getTripStopInd1(), trSection.getOptTripStopInd2())));
            // Once sumDist is -1 the remaining sections are skipped, so the total stays -1 and
            // distance becomes an empty string; e.g. distances 40, -1, 30 end at -1, not 70.
            if(sumDist >= 0) {
               int dist = WrpTtComp.WrpTrips.WrpStops.getDistanceBetweenStops(tt.getPointer(), trSection.getTrip().getTripInd(), trSection.getTripStopInd1(), trSection.getOptTripStopInd2());
               if(dist < 0) {
                  sumDist = -1;
               } else {
                  sumDist += dist;
               }
            }

            // A trip with flag 16 makes offline true for the whole journey, because the flags are
            // ORed; the value only feeds createForOffline.
            boolean tripFlag = WrpTtComp.WrpTrips.getTripFlag(trSection.getTrip().getTt().getTtComp(cppCtx).getPointer(), trSection.getTrip().getTripInd(), 16);
            offline |= tripFlag;
            // Label made from the vehicle abbreviation and the trip number at the section's first
            // stop; it names trips in the merged notes.
            String tripIdent = trSection.getTrip().getVehAbbrev(cppCtx, trSection.getTripStopInd1()) + " " + trSection.getTrip().getTripNumber(cppCtx, trSection.getTripStopInd1());
            // Notes of kind 512 and kind 2048 go to separate builders, so each kind is merged on
            // its own, and the 512 lines come first in notes.
            Iterator it = trSection.getTrip().getNotes(cppCtx, 512).iterator();

            while(it.hasNext()) {
               BaseClasses$Note note = (BaseClasses$Note)it.next();
               sumNotesBuilderWithReserv.addNote(tripIdx, tripIdent, note.getText());
            }

            Iterator noReservIt = trSection.getTrip().getNotes(cppCtx, 2048).iterator();

            while(noReservIt.hasNext()) {
               BaseClasses$Note n = (BaseClasses$Note)noReservIt.next();
               sumNotesBuilderNoReserv.addNote(tripIdx, tripIdent, n.getText());
            }

            Duration transfDur;
            // The first section has no transfer. For later ones, the transfer duration comes from
            // the group's POI data between the previous end stop and this start stop, and the gap
            // from the previous in-time to this out-time is added to the total.
            if(prevTrSection != null) {
               transfDur = CppPlaces$CppGroupPoi.getTransferDurationBetweenStops(cppCtx, cppGroup, prevTrSection.getTrip().getTt(), prevTrSection.getTrip().getTripStopStopInd(cppCtx, prevTrSection.getOptTripStopInd2()), trSection.getTrip().getTt(), trSection.getTrip().getTripStopStopInd(cppCtx, trSection.getTripStopInd1()));
               sumDurVeh = sumDurVeh.plus(new Duration(prevTrSection.getTrip().getTripStopInTime(cppCtx, prevTrSection.getBaseDate(), prevTrSection.getOptTripStopInd2()), trSection.getTrip().getTripStopOutTime(cppCtx, trSection.getBaseDate(), trSection.getTripStopInd1())));
            } else {
               transfDur = Duration.ZERO;
            }

            trainsBuilder.add(new CmnFindJourneys$FjTrainDetail(cppCtx, cppGroup, trSection.getTrip(), trSection.getTripStopInd1(), trSection.getOptTripStopInd2(), trSection.getBaseDate(), transfDur));
            // Kept so the next section can compute its transfer and waiting time.
            prevTrSection = trSection;
         }

         this.trains = trainsBuilder.build();
         ImmutableList.Builder notesBuilder = ImmutableList.builder();
         // The trip count lets generateNotes tell whether a note covers every trip.
         notesBuilder.addAll(sumNotesBuilderWithReserv.generateNotes(trIds.size()));
         notesBuilder.addAll(sumNotesBuilderNoReserv.generateNotes(trIds.size()));
         this.notes = notesBuilder.build();
         this.restrictions = ImmutableList.of();
         this.flags = 0;
         this.duration = TimeAndDistanceUtils.getDurationToStringHM(cppCtx.context.getAndroidContext(), sumDurVeh, false);
         this.distance = sumDist >= 0?TimeAndDistanceUtils.getDistanceToString(cppCtx.context.getAndroidContext(), sumDist):"";
         // Carries only whether any trip was marked offline.
         this.priceOffer = IpwsBuyProcess$IpwsPriceOffer.createForOffline(offline);
         this.wasInfo = null;
      } else {
         this.handleForRefresh = 0;
         this.connIdForRefresh = 0;
         this.handleForPaging = 0;
         this.connIdForPaging = 0;
         this.trains = null;
         this.notes = null;
         this.restrictions = null;
         this.flags = 0;
         this.duration = null;
         this.distance = null;
         this.priceOffer = null;
         this.wasInfo = null;
      }

   }

   /**
    * Field-by-field constructor used by cloneWithNotifRegistered; the given lists and strings are
    * stored as they are.
    */
   public CmnFindJourneys$FjGetJourneyDetailResult(CmnCommon$ICmnContext context, CmnFindJourneys$FjGetJourneyDetailParam param, TaskErrors$ITaskError error, boolean isOffline, long timeStamp, int handleForRefresh, int connIdForRefresh, int handleForPaging, int connIdForPaging, ImmutableList trains, ImmutableList notes, ImmutableList restrictions, int flags, String duration, String distance, IpwsBuyProcess$IpwsPriceOffer priceOffer, String wasInfo) {
      super(context, param, error, isOffline, timeStamp);
      this.handleForRefresh = handleForRefresh;
      this.connIdForRefresh = connIdForRefresh;
      this.handleForPaging = handleForPaging;
      this.connIdForPaging = connIdForPaging;
      this.trains = trains;
      this.notes = notes;
      this.restrictions = restrictions;
      this.flags = flags;
      this.duration = duration;
      this.distance = distance;
      this.priceOffer = priceOffer;
      this.wasInfo = wasInfo;
   }

   /**
    * Builds the result from a server connection, telling super that it is not offline. Notes,
    * restrictions, flags, duration, distance and price offer are taken directly from srcConnInfo.
    */
   public CmnFindJourneys$FjGetJourneyDetailResult(CmnCommon$ICmnContext context, CmnFindJourneys$FjGetJourneyDetailParam param, TaskErrors$ITaskError error, long timeStamp, int handleForRefresh, int connIdForRefresh, int handleForPaging, int connIdForPaging, IpwsJourneys$IpwsConnectionInfo srcConnInfo, String wasInfo) {
      super(context, param, error, false, timeStamp);
      if(this.isValidResult()) {
         this.handleForRefresh = handleForRefresh;
         this.connIdForRefresh = connIdForRefresh;
         this.handleForPaging = handleForPaging;
         this.connIdForPaging = connIdForPaging;
         ImmutableList.Builder trainsBuilder = ImmutableList.builder();
         // Each server train info becomes one FjTrainDetail, in the order of aoTrains.
         Iterator it = srcConnInfo.aoTrains.iterator();

         while(it.hasNext()) {
            IpwsJourneys$IpwsConnectionTrainInfo sti = (IpwsJourneys$IpwsConnectionTrainInfo)it.next();
            trainsBuilder.add(new CmnFindJourneys$FjTrainDetail(sti));
         }

         this.trains = trainsBuilder.build();
         this.notes = srcConnInfo.asRemarks;
         this.restrictions = srcConnInfo.aoExceptionExclusion;
         this.flags = srcConnInfo.iFlags;
         this.duration = srcConnInfo.sTimeLength;
         this.distance = srcConnInfo.sDistance;
         this.priceOffer = srcConnInfo.oPriceOffer;
         this.wasInfo = wasInfo;
      } else {
         this.handleForRefresh = 0;
         this.connIdForRefresh = 0;
         this.handleForPaging = 0;
         this.connIdForPaging = 0;
         this.trains = null;
         this.notes = null;
         this.restrictions = null;
         this.flags = 0;
         this.duration = null;
         this.distance = null;
         this.priceOffer = null;
         this.wasInfo = null;
      }

   }

   /**
    * Reads what save wrote, after the base fields, and only for a valid result.
    */
   public CmnFindJourneys$FjGetJourneyDetailResult(ApiDataIO$ApiDataInput input) {
      super(input);
      if(this.isValidResult()) {
         this.handleForRefresh = input.readInt();
         this.connIdForRefresh = input.readInt();
         // Data written by app version code 101 or lower has no paging fields, so they default to
         // 0; priceOffer (134 or lower) and wasInfo (below 230) are gated the same way.
         if(input.getDataAppVersionCode() <= 101) {
            this.handleForPaging = 0;
            this.connIdForPaging = 0;
         } else {
            this.handleForPaging = input.readInt();
            this.connIdForPaging = input.readInt();
         }

         this.trains = input.readImmutableList(CmnFindJourneys$FjTrainDetail.CREATOR);
         this.notes = input.readStrings();
         this.restrictions = input.readImmutableList(IpwsCommon$IpwsExceptionExclusionData.CREATOR);
         this.flags = input.readInt();
         this.duration = input.readString();
         this.distance = input.readString();
         if(input.getDataAppVersionCode() <= 134) {
            this.priceOffer = null;
         } else {
            this.priceOffer = (IpwsBuyProcess$IpwsPriceOffer)input.readObject(IpwsBuyProcess$IpwsPriceOffer.CREATOR);
         }

         this.wasInfo = input.getDataAppVersionCode() < 230?null:input.readOptString();
      } else {
         this.handleForRefresh = 0;
         this.connIdForRefresh = 0;
         this.handleForPaging = 0;
         this.connIdForPaging = 0;
         this.trains = null;
         this.notes = null;
         this.restrictions = null;
         this.flags = 0;
         this.duration = null;
         this.distance = null;
         this.priceOffer = null;
         this.wasInfo = null;
      }

   }

   /**
    * The write order must match the stream constructor's read order. A new field goes at the end
    * here and must be gated by version code there, or older streams would be misread.
    */
   public void save(ApiDataIO$ApiDataOutput output, int flags) {
      super.save(output, flags);
      if(this.isValidResult()) {
         output.write(this.handleForRefresh);
         output.write(this.connIdForRefresh);
         output.write(this.handleForPaging);
         output.write(this.connIdForPaging);
         output.write(this.trains, flags);
         output.writeStrings(this.notes);
         output.write(this.restrictions, flags);
         output.write(this.flags);
         output.write(this.duration);
         output.write(this.distance);
         output.write(this.priceOffer, flags);
         output.writeOpt(this.wasInfo);
      }

   }

   /**
    * Returns a copy that differs only in flags and in the given context; all other fields,
    * including the lists, are shared with this result.
    */
   public CmnFindJourneys$FjGetJourneyDetailResult cloneWithNotifRegistered(CmnCommon$ICmnContext context, boolean notifEnabled, boolean fullNotif) {
      int flag = fullNotif?4:2;
      // fullNotif picks bit 4, otherwise bit 2, and only that bit changes; e.g. flags 6 with
      // notifEnabled false and fullNotif true gives 6 & ~4 = 2.
      int newFlags = notifEnabled?(this.flags | flag):this.flags & ~flag;
      return new CmnFindJourneys$FjGetJourneyDetailResult(context, this.getParam(), this.getError(), this.isOfflineResult(), this.getTimeStampElapsedRealtime(), this.handleForRefresh, this.connIdForRefresh, this.handleForPaging, this.connIdForPaging, this.trains, this.notes, this.restrictions, newFlags, this.duration, this.distance, this.priceOffer, this.wasInfo);
   }

   /**
    * Collects notes from several trips and merges identical texts into one line that names the
    * trips carrying them.
    */
   private static class FjJourneyGroupNoteBuilder {
      private final ArrayList items = new ArrayList();

      public void addNote(int tripInJourney, String tripName, String note) {
         this.items.add(new Item(tripInJourney, tripName, note));
      }

      /**
       * No items gives an empty list. One note on a single-trip journey is returned without a trip
       * name, and so is a note shared by all trips when there is one item per trip.
       */
      public ArrayList generateNotes(int totalTrips) {
         ArrayList programInfoText = new ArrayList();
         if(this.items.size() != 0) {
            if(this.items.size() == 1 && totalTrips == 1) {
               programInfoText.add(((Item)this.items.get(0)).note);
               return programInfoText;
            }

            String tripNames;
            if(this.items.size() == totalTrips) {
               // a note shared by every trip is shown once, without trip names
               Iterator itemIt = this.items.iterator();
               String noteToShow = null;

               while(itemIt.hasNext()) {
                  Item item = (Item)itemIt.next();
                  if(noteToShow == null) {
                     noteToShow = item.note;
                  } else if(!noteToShow.equals(item.note)) {
                     noteToShow = null;
                     break;
                  }
               }

               if(noteToShow != null) {
                  programInfoText.add(noteToShow);
                  return programInfoText;
               }
            }

            // Groups items by exact note text; within a group, items keep the order in which they
            // were added, which is trip order.
            HashMap groupsByNote = new HashMap();
            Iterator itemIt = this.items.iterator();

            while(itemIt.hasNext()) {
               Item item = (Item)itemIt.next();
               ArrayList group = (ArrayList)groupsByNote.get(item.note);
               if(group == null) {
                  group = new ArrayList();
                  groupsByNote.put(item.note, group);
               }

               group.add(item);
            }

            ArrayList groups = new ArrayList(groupsByNote.values());
            // Groups are ordered by the trip index of their first item, which is their earliest
            // trip. Groups starting on the same trip stay in HashMap order, because
            // Collections.sort is stable.
            Collections.sort(groups, new Comparator<ArrayList>() {
               public int compare(ArrayList group1, ArrayList group2) {
                  return ((Item)group1.get(0)).tripInJourney - ((Item)group2.get(0)).tripInJourney;
               }
            });
            Iterator groupIt = groups.iterator();

            while(groupIt.hasNext()) {
               ArrayList gr = (ArrayList)groupIt.next();
               if(gr.size() == 1) {
                  tripNames = ((Item)gr.get(0)).tripName;
               } else {
                  tripNames = "";

                  Item it;
                  // Joins trip names with ", "; e.g. items from "R 1" and "R 3" give "R 1, R 3".
                  for(Iterator grItemIt = gr.iterator(); grItemIt.hasNext(); tripNames = tripNames + it.tripName) {
                     it = (Item)grItemIt.next();
                     if(tripNames.length() > 0) {
                        tripNames = tripNames + ", ";
                     }
                  }
               }

               // Produces "note (names)", such as "A (R 1, R 3)" for a note on the first and third
               // trips.
               programInfoText.add(((Item)gr.get(0)).note + " (" + tripNames + ")");
            }
         }

         return programInfoText;
      }

      private static class Item {
         final int tripInJourney;
         final String tripName;
         final String note;

         Item(int tripInJourney, String tripName, String note) {
            this.tripInJourney = tripInJourney;
            this.tripName = tripName;
            this.note = note;
         }
      }
   }

   @Override
   public CmnFindJourneys$FjGetJourneyDetailParam getParam() {
      return (CmnFindJourneys$FjGetJourneyDetailParam)super.getParam();
   }
}
