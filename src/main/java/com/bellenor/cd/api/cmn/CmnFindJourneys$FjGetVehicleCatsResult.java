/*
 * Result of the vehicle category task: it carries the task error and the sorted categories, which
 * are null when the task failed.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.liban.task.TaskCommon$TaskResult;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.google.common.collect.ImmutableList;

public class CmnFindJourneys$FjGetVehicleCatsResult extends TaskCommon$TaskResult {
   private final ImmutableList vehicleCats;

   public CmnFindJourneys$FjGetVehicleCatsResult(CmnFindJourneys$FjGetVehicleCatsParam param, TaskErrors$ITaskError error, ImmutableList vehicleCats) {
      super(param, error);
      this.vehicleCats = vehicleCats;
   }

   /**
    * Returns null for an error result, so callers check the error first.
    */
   public ImmutableList<CmnFindJourneys$FjVehicleCat> getVehicleCats() {
      return this.vehicleCats;
   }
}
