/*
 * Builds the detail of one journey, or of a journey with one train shifted earlier or later, from
 * a list of base train ids. The class is a serializable task parameter. Online, createResultOnline
 * picks one of four server requests based on editJourneyParams and the stored handles, then wraps
 * the connection info in a detail result. Offline, createResultOffline runs a local journey search
 * inside an engine block and splices the found trains into the base list, with checkJourney as the
 * final filter. An error with id 22 or 26 triggers one retry with all handles cleared. The task's
 * process object store records that the retry has been used.
 */
package com.bellenor.cd.api.cmn;

import android.os.SystemClock;

import com.bellenor.cd.api.base.BaseClasses$StopId;
import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppFuncBase$CppError;
import com.bellenor.cd.api.cpp.CppGroups$CppGroup;
import com.bellenor.cd.api.cpp.CppTrips;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsError;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsGlobalListItemInfo;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsConnectionInfo;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsEditConnectionParam;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsGetConnectionParam;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsMapConnectionAuxDescParam;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsMapConnectionAuxDescResult;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiIncompatibleDataVersion;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskErrors$TaskException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskParam;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.tt.cg.an.wrp.WrpTtComp;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CmnFindJourneys$FjGetJourneyDetailParam extends CmnCommon$Param {
   /**
    * Key of a task process object that is set once the handle-less retry has been made, so the
    * same task never retries a second time.
    */
   private static final String BUNDLE_CANNOT_GET_NEW_HANDLE = CmnFindJourneys$FjGetJourneyDetailParam.class.getSimpleName() + ".BUNDLE_CANNOT_GET_NEW_HANDLE";
   public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
      @Override
      public CmnFindJourneys$FjGetJourneyDetailParam create(ApiDataIO$ApiDataInput data) {
         return new CmnFindJourneys$FjGetJourneyDetailParam(data);
      }

      @Override
      public CmnFindJourneys$FjGetJourneyDetailParam[] newArray(int size) {
         return new CmnFindJourneys$FjGetJourneyDetailParam[size];
      }
   };
   /**
    * A zero handleForRefresh, with no edit parameters, makes createResultOnline map the connection
    * from the train ids instead of reusing a server handle.
    */
   public final int handleForRefresh;
   public final int connIdForRefresh;
   /**
    * The paging handle and connection id are passed through to the result, and the online shift
    * branch also uses them to judge which search results continue the current paging.
    */
   public final int handleForPaging;
   public final int connIdForPaging;
   /**
    * The elements are cast to CmnCommon$ITrainIdDepArr and read in journey order: index 0 is the
    * first train, the last index is the final train.
    */
   public final ImmutableList baseTrainIds;
   public final CmnFindJourneys$FjCommonParam fjCommonParam;
   public final boolean canExecuteOffline;
   /**
    * A null value means plain detail or refresh; otherwise trainInd, next, firstTrainOnly and
    * transferTime select and shape the shift.
    */
   public final CmnFindJourneys$FjEditJourneyParams editJourneyParams;
   public final String wasInfo;

   public CmnFindJourneys$FjGetJourneyDetailParam(
      int handleForRefresh, int connIdForRefresh, int handleForPaging, int connIdForPaging, ImmutableList baseTrainIds, CmnFindJourneys$FjCommonParam fjCommonParam, boolean canExecuteOffline, CmnFindJourneys$FjEditJourneyParams editJourneyParams, String wasInfo
   ) {
      this.handleForRefresh = handleForRefresh;
      this.connIdForRefresh = connIdForRefresh;
      this.handleForPaging = handleForPaging;
      this.connIdForPaging = connIdForPaging;
      this.baseTrainIds = baseTrainIds;
      this.fjCommonParam = fjCommonParam;
      this.canExecuteOffline = canExecuteOffline;
      this.editJourneyParams = editJourneyParams;
      this.wasInfo = wasInfo;
   }

   public CmnFindJourneys$FjGetJourneyDetailParam(ApiDataIO$ApiDataInput data) {
      // Data written by app version 101 or earlier has an incompatible layout, so it is rejected
      // instead of being misread.
      if (data.getDataAppVersionCode() <= 101) {
         throw new ApiBase$ApiIncompatibleDataVersion();
      } else {
         this.handleForRefresh = data.readInt();
         this.connIdForRefresh = data.readInt();
         this.handleForPaging = data.readInt();
         this.connIdForPaging = data.readInt();
         this.baseTrainIds = data.readImmutableListWithNames();
         this.fjCommonParam = (CmnFindJourneys$FjCommonParam) data.readObject(CmnFindJourneys$FjCommonParam.CREATOR);
         this.canExecuteOffline = data.readBoolean();
         this.editJourneyParams = (CmnFindJourneys$FjEditJourneyParams) data.readOptObject(CmnFindJourneys$FjEditJourneyParams.CREATOR);
         // wasInfo exists only in data written from version 230 on; older data leaves it null and
         // reads no further field.
         this.wasInfo = data.getDataAppVersionCode() < 230 ? null : data.readOptString();
      }
   }

   @Override
   public void save(ApiDataIO$ApiDataOutput data, int flags) {
      // The write order must match the read order in the data constructor field for field, because
      // the stream carries no field tags apart from the named list.
      data.write(this.handleForRefresh);
      data.write(this.connIdForRefresh);
      data.write(this.handleForPaging);
      data.write(this.connIdForPaging);
      data.writeWithNames(this.baseTrainIds, flags);
      data.write(this.fjCommonParam, flags);
      data.write(this.canExecuteOffline);
      data.writeOpt(this.editJourneyParams, flags);
      data.writeOpt(this.wasInfo);
   }

   @Override
   public boolean isAutocomplete() {
      return false;
   }

   @Override
   public boolean canExecuteOffline() {
      return this.canExecuteOffline;
   }

   @Override
   public CmnFindJourneys$FjGetJourneyDetailResult createResultOnline(CmnCommon$ICmnContext context, TaskInterfaces$ITask task) {
      // Every branch below assigns err, and the final success check depends on that. handle and
      // iId stay 0 when a request fails.
      TaskErrors$ITaskError err = null;
      int handle = 0;
      int iId = 0;
      IpwsJourneys$IpwsConnectionInfo oConnInfo = null;
      int tmpConnIdForPaging = this.connIdForPaging;
      // A shift starting at the first train without firstTrainOnly moves the whole journey by
      // paging the original search. Any other edit goes to the server edit request. Without edits,
      // a stored refresh handle is reused, and failing that the train ids are mapped to a new
      // connection.
      if (this.editJourneyParams != null && this.editJourneyParams.trainInd == 0 && !this.editJourneyParams.firstTrainOnly) {
         // The reference time is the first train's departure when moving forward and the last
         // train's arrival when moving back. The sixth argument passes !next.
         TaskInterfaces$ITaskParam rtParam = CmnFindJourneys$FjFindJourneysResult.createParamFindJourneyPrevNext(
            this.fjCommonParam,
            this.handleForPaging,
            this.connIdForPaging,
            this.editJourneyParams.next ? ((CmnCommon$ITrainIdDepArr) this.baseTrainIds.get(0)).getDateTimeDep1() : ((CmnCommon$ITrainIdDepArr) this.baseTrainIds.get(this.baseTrainIds.size() - 1)).getDateTimeArr2(),
            !this.editJourneyParams.next,
            false,
            TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC,
            0,
            this.wasInfo
         );
         CmnFindJourneys$FjFindJourneysResult rtResult = (CmnFindJourneys$FjFindJourneysResult) rtParam.createResult(context, task);
         if (!rtResult.isValidResult()) {
            err = rtResult.getError();
         } else {
            CmnCommon$ITrainIdDepArr baseTrain = (CmnCommon$ITrainIdDepArr) this.baseTrainIds.get(0);
            CmnFindJourneys$FjJourney nextJourney = null;
            if (this.editJourneyParams.next) {
               for(CmnFindJourneys$FjJourney j : (List<CmnFindJourneys$FjJourney>) rtResult.journeys) {
                  // A journey is skipped unless one of three things holds: it has a nonzero connId
                  // under the same paging handle, it departs after the base train, or it departs
                  // at the same time but arrives later. The first journey that passes is taken.
                  if ((j.connId == 0 || rtResult.handle != this.handleForPaging) && !j.getDepTime().isAfter(baseTrain.getDateTimeDep1()) && (!j.getDepTime().isEqual(baseTrain.getDateTimeDep1()) || !j.getArrTime().isAfter(baseTrain.getDateTimeArr2()))) {
                     continue;
                  }

                  nextJourney = j;
                  break;
               }
            } else {
               // Going backwards, the list is scanned from its end, and the first journey that
               // departs earlier wins. A journey with the same departure and an earlier arrival
               // also wins, as does one with a connId under the same paging handle.
               for(int i = rtResult.journeys.size() - 1; i >= 0; --i) {
                  CmnFindJourneys$FjJourney j = rtResult.journeys.get(i);
                  if (j.connId != 0 && rtResult.handle == this.handleForPaging || j.getDepTime().isBefore(baseTrain.getDateTimeDep1()) || j.getDepTime().isEqual(baseTrain.getDateTimeDep1()) && j.getArrTime().isBefore(baseTrain.getDateTimeArr2())) {
                     nextJourney = j;
                     break;
                  }
               }
            }

            if (nextJourney == null) {
               // The debug info points at the paging search parameter rather than this one,
               // because that search produced the empty choice.
               err = CppFuncBase$CppError.createNoJourneysFound(TaskErrors$TaskErrorDebugInfo.createErr(rtParam, task));
            } else {
               IpwsJourneys$IpwsGetConnectionParam grcParam = new IpwsJourneys$IpwsGetConnectionParam(
                     this.resolveShortTimeoutsMode(false),
                     rtResult.handle,
                     nextJourney.connId,
                     this.fjCommonParam.priceRequest,
                     CmnCommon$TrainIdDepArr.generateIpwsConnId(CmnFindJourneys$FjTrain.createTrainIdDepArrs(nextJourney.trains))
                  );
               IpwsCommon$IpwsResult grcRes = grcParam.createResult(context, task);
               err = grcRes.getError();
               if (grcRes.isValidResult()) {
                  oConnInfo = (IpwsJourneys$IpwsConnectionInfo) grcRes.getValue();
               }
               // iHandle is read after createResult has run, and tmpConnIdForPaging follows the
               // newly chosen journey, so the result's paging position moves with the shift.
               handle = grcParam.iHandle;
               iId = nextJourney.connId;
               tmpConnIdForPaging = nextJourney.connId;
            }
         }
      } else if (this.editJourneyParams != null) {
         ImmutableList.Builder<IpwsCommon$IpwsGlobalListItemInfo> placesViaTo = ImmutableList.builder();
         ImmutableList.Builder<IpwsCommon$IpwsGlobalListItemInfo> placesViaChangeTime = ImmutableList.builder();

         // Via places flagged as interchange points go to the change-time list, and all others go
         // to the plain via list. Each place is resolved to a global list item first.
         for(CmnFindJourneys$FjPlaceViaId pid : (List<CmnFindJourneys$FjPlaceViaId>) this.fjCommonParam.path.placesVia) {
            IpwsCommon$IpwsGlobalListItemInfo globalPlaceInfo = CmnUtils$CmnPlaceUtils.getGlobalListItem(context, this, task, pid.getPlace());
            if (pid.getIsPlaceOfInterchange()) {
               placesViaChangeTime.add(globalPlaceInfo);
            } else {
               placesViaTo.add(globalPlaceInfo);
            }
         }

         IpwsCommon$IpwsResult mcadRes = new IpwsJourneys$IpwsEditConnectionParam(
               this.resolveShortTimeoutsMode(false),
               CmnCommon$TrainIdDepArr.generateIpwsConnId(this.baseTrainIds),
               this.editJourneyParams.trainInd,
               this.editJourneyParams.next,
               CmnUtils$CmnPlaceUtils.getGlobalListItem(context, this, task, this.fjCommonParam.path.placeFrom),
               placesViaTo.build(),
               placesViaChangeTime.build(),
               CmnUtils$CmnPlaceUtils.getGlobalListItem(context, this, task, this.fjCommonParam.path.placeTo),
               this.fjCommonParam.extParam.createIpwsSearchConnectionParmsInfo(),
               this.fjCommonParam.priceRequest
            )
            .createResult(context, task);
         err = mcadRes.getError();
         // The value is read before the validity check. It is only dereferenced when the result is
         // valid, or through oConnInfo, which stays null otherwise.
         IpwsJourneys$IpwsMapConnectionAuxDescResult mcadResVal = (IpwsJourneys$IpwsMapConnectionAuxDescResult) mcadRes.getValue();
         if (mcadRes.isValidResult()) {
            oConnInfo = mcadResVal.oConnInfo;
         }

         handle = mcadRes.isValidResult() ? mcadResVal.iHandle : 0;
         iId = oConnInfo != null ? oConnInfo.iID : 0;
      } else if (this.handleForRefresh != 0) {
         IpwsCommon$IpwsResult grcRes = new IpwsJourneys$IpwsGetConnectionParam(
               this.resolveShortTimeoutsMode(false),
               this.handleForRefresh,
               this.connIdForRefresh,
               this.fjCommonParam.priceRequest,
               CmnCommon$TrainIdDepArr.generateIpwsConnId(this.baseTrainIds)
            )
            .createResult(context, task);
         err = grcRes.getError();
         if (grcRes.isValidResult()) {
            oConnInfo = (IpwsJourneys$IpwsConnectionInfo) grcRes.getValue();
         }

         // The stored refresh handle and id are echoed back only on success; a failed refresh
         // reports 0 for both.
         handle = grcRes.isValidResult() ? this.handleForRefresh : 0;
         iId = grcRes.isValidResult() ? this.connIdForRefresh : 0;
      } else {
         // Mapping the train ids yields a new server handle and connection id, taken from the
         // mapped connection info.
         IpwsCommon$IpwsResult mcadRes = new IpwsJourneys$IpwsMapConnectionAuxDescParam(
               this.resolveShortTimeoutsMode(false), CmnCommon$TrainIdDepArr.generateIpwsConnId(this.baseTrainIds), this.fjCommonParam.priceRequest
            )
            .createResult(context, task);
         err = mcadRes.getError();
         IpwsJourneys$IpwsMapConnectionAuxDescResult mcadResVal = (IpwsJourneys$IpwsMapConnectionAuxDescResult) mcadRes.getValue();
         if (mcadRes.isValidResult()) {
            oConnInfo = mcadResVal.oConnInfo;
         }

         handle = mcadRes.isValidResult() ? mcadResVal.iHandle : 0;
         iId = oConnInfo != null ? oConnInfo.iID : 0;
      }

      if (err.isOk()) {
         return new CmnFindJourneys$FjGetJourneyDetailResult(context, this, err, SystemClock.elapsedRealtime(), handle, iId, this.handleForPaging, tmpConnIdForPaging, oConnInfo, this.wasInfo);
      } else {
         // On an expired handle, retry once without the stored handles
         if (task.getProcessObj(BUNDLE_CANNOT_GET_NEW_HANDLE) == null && IpwsCommon$IpwsError.isIpwsError(err)) {
            // Before recursing, the process object is set, so any failure of the handle-less clone
            // falls through to the ordinary error result. The clone has zero handles, so with no
            // edit parameters it takes the mapping branch instead of the refresh branch.
            switch(((IpwsCommon$IpwsError)err).id) {
               case 22:
               case 26:
                  task.putProcessObj(BUNDLE_CANNOT_GET_NEW_HANDLE, Boolean.TRUE);
                  return (CmnFindJourneys$FjGetJourneyDetailResult)this.cloneWithoutHandleForPagingAndRefresh().createResult(context, task);
            }
         }

         return this.createErrResult(context, err, false, SystemClock.elapsedRealtime());
      }
   }

   @Override
   public CmnFindJourneys$FjGetJourneyDetailResult createResultOffline(CmnCommon$ICmnContext context, TaskInterfaces$ITask task) {
      return context.getEngine().processBlock(new CppCommon$CppContextWrp(context, this, task), (wrp, engineComp) -> {
         // Without edit parameters, no search is needed: the result is built straight from the
         // base train ids with the engine wrapper.
         if (this.editJourneyParams == null) {
            return new CmnFindJourneys$FjGetJourneyDetailResult(
               this, TaskErrors$BaseError.createOk(wrp.createDebugInfoOk()), SystemClock.elapsedRealtime(), wrp, engineComp, this.baseTrainIds
            );
         } else if (this.editJourneyParams.trainInd == 0 && this.editJourneyParams.firstTrainOnly) {
            CmnCommon$ITrainIdDepArr baseTrain = (CmnCommon$ITrainIdDepArr) this.baseTrainIds.get(0);
            // The search runs from the journey origin to the arrival station of the first train,
            // with no interchanges allowed. Its reference time is the first train's departure when
            // moving forward, and its arrival when moving back.
            Object rtRes = new CmnFindJourneys$FjFindJourneysParam(
                  new CmnFindJourneys$FjAlgId(),
                  new CmnFindJourneys$FjCommonParam(
                     new CmnFindJourneys$FjPath(this.fjCommonParam.path.placeFrom, ImmutableList.of(), new BaseClasses$StopId(baseTrain.getStationKey2())),
                     this.editJourneyParams.next ? baseTrain.getDateTimeDep1() : baseTrain.getDateTimeArr2(),
                     !this.editJourneyParams.next,
                     this.fjCommonParam.extParam.cloneWtMaxInterchanges(0),
                     this.fjCommonParam.priceRequest
                  )
               )
               .createResultOffline(context, task);
            if (!((CmnFindJourneys$FjFindJourneysResult)rtRes).isValidResult()) {
               return this.createErrResult(context, ((CmnFindJourneys$FjFindJourneysResult)rtRes).getError(), true, SystemClock.elapsedRealtime());
            } else {
               List<CmnFindJourneys$FjJourney> journeys;
               if (this.editJourneyParams.next) {
                  journeys = (List<CmnFindJourneys$FjJourney>) ((CmnFindJourneys$FjFindJourneysResult)rtRes).journeys;
               } else {
                  // For a backward shift, the results are copied and reversed so the loop tries
                  // journeys nearest the base train first.
                  journeys = new ArrayList<>(((CmnFindJourneys$FjFindJourneysResult)rtRes).journeys);
                  Collections.reverse(journeys);
               }

               ImmutableList newTrainIds = null;

               for(CmnFindJourneys$FjJourney j : journeys) {
                  // A journey is skipped when it repeats the base train, meaning the same
                  // departure and an arrival that is not beyond it in the shift direction. It is
                  // also skipped when its arrival plus the transfer time (negative clamped to 0)
                  // is not strictly before the next base train's departure. Example: arrival
                  // 10:00, transfer 5, next train at 10:05 gives a skip.
                  if (j.getDepTime().equals(baseTrain.getDateTimeDep1()) && (this.editJourneyParams.next ? !j.getArrTime().isAfter(baseTrain.getDateTimeArr2()) : !j.getArrTime().isBefore(baseTrain.getDateTimeArr2()))
                     || !j.getArrTime()
                        .plusMinutes(Math.max(0, this.editJourneyParams.transferTime))
                        .isBefore(((CmnCommon$ITrainIdDepArr) this.baseTrainIds.get(this.editJourneyParams.trainInd + 1)).getDateTimeDep1())) {
                     continue;
                  }

                  // The replacement trains come first, followed by every base train after
                  // trainInd, so only the leading part of the journey changes.
                  ImmutableList.Builder trainIds = ImmutableList.builder();

                  for(CmnFindJourneys$FjTrain train : (List<CmnFindJourneys$FjTrain>) j.getTrains()) {
                     trainIds.add(train.getTrainId().getId());
                  }

                  for(int i = this.editJourneyParams.trainInd + 1; i < this.baseTrainIds.size(); ++i) {
                     trainIds.add(this.baseTrainIds.get(i));
                  }

                  newTrainIds = trainIds.build();
                  // Here trainInd is 0, so checkJourney always returns true and the first
                  // candidate that passes the time filter is kept.
                  if (this.checkJourney(wrp, engineComp, newTrainIds)) {
                     break;
                  }

                  // The list is reset so that running out of candidates ends with newTrainIds null
                  // and a no-journeys error.
                  newTrainIds = null;
               }

               return newTrainIds == null
                  ? this.createErrResult(
                     context,
                     CppFuncBase$CppError.createNoJourneysFound(TaskErrors$TaskErrorDebugInfo.createErr(this, task)),
                     true,
                     SystemClock.elapsedRealtime()
                  )
                  : new CmnFindJourneys$FjGetJourneyDetailResult(
                     this, TaskErrors$BaseError.createOk(wrp.createDebugInfoOk()), SystemClock.elapsedRealtime(), wrp, engineComp, newTrainIds
                  );
            }
         } else {
            // baseTrain1 is the train being replaced, and baseTrain2 is the last train. The search
            // replaces everything from trainInd to the end.
            CmnCommon$ITrainIdDepArr baseTrain1 = (CmnCommon$ITrainIdDepArr) this.baseTrainIds.get(this.editJourneyParams.trainInd);
            CmnCommon$ITrainIdDepArr baseTrain2 = (CmnCommon$ITrainIdDepArr) this.baseTrainIds.get(this.baseTrainIds.size() - 1);
            Object rtRes = new CmnFindJourneys$FjFindJourneysParam(
                  new CmnFindJourneys$FjAlgId(),
                  new CmnFindJourneys$FjCommonParam(
                     new CmnFindJourneys$FjPath(
                        this.editJourneyParams.trainInd == 0 ? this.fjCommonParam.path.placeFrom : new BaseClasses$StopId(baseTrain1.getStationKey1()),
                        ImmutableList.of(),
                        this.fjCommonParam.path.placeTo
                     ),
                     this.editJourneyParams.next ? baseTrain1.getDateTimeDep1() : baseTrain2.getDateTimeArr2(),
                     !this.editJourneyParams.next,
                     this.fjCommonParam.extParam,
                     this.fjCommonParam.priceRequest
                  )
               )
               .createResultOffline(context, task);
            if (!((CmnFindJourneys$FjFindJourneysResult)rtRes).isValidResult()) {
               return this.createErrResult(context, ((CmnFindJourneys$FjFindJourneysResult)rtRes).getError(), true, SystemClock.elapsedRealtime());
            } else {
               List<CmnFindJourneys$FjJourney> journeys;
               if (this.editJourneyParams.next) {
                  journeys = (List<CmnFindJourneys$FjJourney>) ((CmnFindJourneys$FjFindJourneysResult)rtRes).journeys;
               } else {
                  journeys = new ArrayList<>(((CmnFindJourneys$FjFindJourneysResult)rtRes).journeys);
                  Collections.reverse(journeys);
               }

               ImmutableList newTrainIds = null;

               for(CmnFindJourneys$FjJourney j : journeys) {
                  // A journey is accepted when it differs from the current tail and, for trainInd
                  // above 0, departs strictly after the previous train's arrival plus the transfer
                  // time. Example: previous arrival 14:20 with transfer 10 needs a departure after
                  // 14:30.
                  if ((!j.getDepTime().equals(baseTrain1.getDateTimeDep1()) || !(this.editJourneyParams.next ? !j.getArrTime().isAfter(baseTrain2.getDateTimeArr2()) : !j.getArrTime().isBefore(baseTrain2.getDateTimeArr2())))
                     && (
                        this.editJourneyParams.trainInd <= 0
                           || ((CmnCommon$ITrainIdDepArr) this.baseTrainIds
                              .get(this.editJourneyParams.trainInd - 1))
                              .getDateTimeArr2()
                              .plusMinutes(Math.max(0, this.editJourneyParams.transferTime))
                              .isBefore(j.getDepTime())
                     )) {
                     ImmutableList.Builder trainIds = ImmutableList.builder();

                     // The kept base trains before trainInd come first, then the found journey's
                     // trains replace the rest.
                     for(int i = 0; i < this.editJourneyParams.trainInd; ++i) {
                        trainIds.add(this.baseTrainIds.get(i));
                     }

                     for(CmnFindJourneys$FjTrain train : (List<CmnFindJourneys$FjTrain>) j.getTrains()) {
                        trainIds.add(train.getTrainId().getId());
                     }

                     newTrainIds = trainIds.build();
                     if (this.checkJourney(wrp, engineComp, newTrainIds)) {
                        break;
                     }

                     newTrainIds = null;
                  }
               }

               return newTrainIds == null
                  ? this.createErrResult(
                     context,
                     CppFuncBase$CppError.createNoJourneysFound(TaskErrors$TaskErrorDebugInfo.createErr(this, task)),
                     true,
                     SystemClock.elapsedRealtime()
                  )
                  : new CmnFindJourneys$FjGetJourneyDetailResult(
                     this, TaskErrors$BaseError.createOk(wrp.createDebugInfoOk()), SystemClock.elapsedRealtime(), wrp, engineComp, newTrainIds
                  );
            }
         }
      });
   }

   @Override
   public CmnFindJourneys$FjGetJourneyDetailResult createErrResult(CmnCommon$ICmnContext context, TaskErrors$ITaskError err, boolean isOfflineResult, long receivedTime) {
      // Every numeric field of the error result is 0 and every object field is null; only the
      // error, the offline flag and the receive time carry data.
      return new CmnFindJourneys$FjGetJourneyDetailResult(context, this, err, isOfflineResult, receivedTime, 0, 0, 0, 0, null, null, null, 0, null, null, null, null);
   }

   /**
    * Only the four handle and connection fields are cleared, and every other field is shared with
    * this instance.
    */
   private CmnFindJourneys$FjGetJourneyDetailParam cloneWithoutHandleForPagingAndRefresh() {
      return new CmnFindJourneys$FjGetJourneyDetailParam(
         0, 0, 0, 0, this.baseTrainIds, this.fjCommonParam, this.canExecuteOffline, this.editJourneyParams, this.wasInfo
      );
   }

   // Short domestic journeys must arrive by 6:00 of the next day, others within two days of departure
   private boolean checkJourney(CppCommon$CppContextWrp wrp, CppGroups$CppGroup engineComp, ImmutableList trainIds) {
      // The limit is applied only when an inner train was replaced; with trainInd 0 every
      // candidate passes.
      if (this.editJourneyParams.trainInd > 0) {
         int distance = calculateDistance(wrp, engineComp, trainIds);
         // A short case needs a summed distance below 50000, with both the first departure stop
         // and the final arrival stop passing isStopIdCz.
         boolean isCzD = distance < 50000 && isStopIdCz(((CmnCommon$ITrainIdDepArr) trainIds.get(0)).getStationKey1()) && isStopIdCz(((CmnCommon$ITrainIdDepArr) trainIds.get(trainIds.size() - 1)).getStationKey2());
         if (isCzD) {
            // Example: departing at 22:10 on day D, the short case must arrive by 06:00 on day
            // D+1. Arriving exactly at 06:00 still passes, because the test is isAfter.
            if (((CmnCommon$ITrainIdDepArr) trainIds.get(trainIds.size() - 1))
               .getDateTimeArr2()
               .isAfter(((CmnCommon$ITrainIdDepArr) trainIds.get(0)).getDateTimeDep1().plusDays(1).withTime(6, 0, 0, 0))) {
               return false;
            }
         } else if (((CmnCommon$ITrainIdDepArr) trainIds.get(trainIds.size() - 1)).getDateTimeArr2().isAfter(((CmnCommon$ITrainIdDepArr) trainIds.get(0)).getDateTimeDep1().withTimeAtStartOfDay().plusDays(2))) {
            return false;
         }
      }

      return true;
   }

   /**
    * The result is the sum over all trains of the stop-to-stop distance within each trip section,
    * with each negative value counted as 0.
    */
   private static int calculateDistance(CppCommon$CppContextWrp wrp, CppGroups$CppGroup engineComp, Collection<CmnCommon$ITrainId> trainIds) {
      int distance = 0;

      for(CmnCommon$ITrainId trainId : trainIds) {
         try {
            CppTrips.CppTripSection ts = trainId.getCppTripSection(wrp, engineComp);
            distance += Math.max(
               0,
               WrpTtComp.WrpTrips.WrpStops.getDistanceBetweenStops(
                  ts.getTrip().getTt().getTtComp(wrp).getPointer(), ts.getTrip().getTripInd(), ts.getTripStopInd1(), ts.getOptTripStopInd2()
               )
            );
         } catch (TaskErrors$TaskException e) {
            // A train whose section cannot be resolved is logged and contributes 0, so the sum can
            // come out lower and favour the short case.
            LogUtils.e(CmnFindJourneys$FjGetJourneyDetailParam.class.getSimpleName(), "createResultOffline: Task exception thrown while computing computing distance", e);
         }
      }

      return distance;
   }

   // Reduces the stop id to its leading digits and compares them with the Czech country code
   private static boolean isStopIdCz(long stopid) {
      // Example: 541234 becomes 5412 and then 54, which stops the loop and returns true. 5412345
      // ends at 5, since division continues while the value is above 100.
      while (stopid > 100L) {
         stopid /= 100L;
      }

      return stopid == 54L;
   }
}
