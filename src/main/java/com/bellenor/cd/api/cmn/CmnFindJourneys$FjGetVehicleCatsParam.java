/*
 * Lists the vehicle categories of every timetable in the engine group whose ident equals "vlakc",
 * ignoring case. createResultUncached runs one block on the engine: for each category it splits
 * the name into text and subtext, reads its id list and order key, and then sorts the categories.
 * An error result carries a null list.
 */
package com.bellenor.cd.api.cmn;

import android.text.TextUtils;

import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppCommon$ICppContext;
import com.bellenor.cd.api.cpp.CppFuncBase$ICppGroupBlock;
import com.bellenor.cd.api.cpp.CppGroups$CppGroup;
import com.bellenor.cd.api.cpp.CppTrips;
import com.bellenor.cd.api.cpp.CppTts$CppTt;
import com.bellenor.liban.base.CommonClasses$IntArrayWrp;
import com.bellenor.liban.task.TaskCommon$TaskExecutionSettings;
import com.bellenor.liban.task.TaskCommon$TaskParam;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;
import com.bellenor.tt.cg.an.wrp.WrpTtBase;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class CmnFindJourneys$FjGetVehicleCatsParam extends TaskCommon$TaskParam {
   public TaskCommon$TaskExecutionSettings getExecutionSettings(TaskInterfaces$ITaskContext context) {
      return CmnCommon$Param.TASK_EXECUTION_SETTINGS_CMN;
   }

   /**
    * Runs inside processBlock, which provides the context wrapper and group; the block's return
    * value becomes the task result.
    */
   public CmnFindJourneys$FjGetVehicleCatsResult createResultUncached(TaskInterfaces$ITaskContext context, TaskInterfaces$ITask task) {
      CppCommon$ICppContext cppCtx = (CppCommon$ICppContext)context;
      return (CmnFindJourneys$FjGetVehicleCatsResult)cppCtx.getEngine().processBlock(new CppCommon$CppContextWrp(cppCtx, this, task), new CppFuncBase$ICppGroupBlock() {
         public CmnFindJourneys$FjGetVehicleCatsResult process(CppCommon$CppContextWrp cppCtx, CppGroups$CppGroup cppGroup) {
            ArrayList list = new ArrayList();
            Iterator ttIt = cppGroup.getTts().iterator();

            while(ttIt.hasNext()) {
               CppTts$CppTt tt = (CppTts$CppTt)ttIt.next();
               if(tt.getIdent().equalsIgnoreCase("vlakc")) {
                  long ttBase = tt.getTtBase(cppCtx).getPointer();
                  int cnt = WrpTtBase.WrpVehicleCats.getLength(ttBase);

                  for(int i = 0; i < cnt; ++i) {
                     CppTrips.CppVehCat cppVehCat = new CppTrips.CppVehCat(tt, i);
                     // subStart must be above 0, so a name that starts with the bracket keeps its
                     // full text; subEnd must be beyond subStart + 1, so empty brackets stay in
                     // the text.
                     String text = cppVehCat.getName(cppCtx, 1);
                     String subText = "";
                     // a name like "Text (SubText)" is split into text and subtext
                     int subStart = text.indexOf(40);
                     if(subStart > 0) {
                        int subEnd = text.indexOf(41, subStart + 1);
                        if(subEnd > subStart + 1) {
                           subText = text.substring(subStart + 1, subEnd).trim();
                           text = text.substring(0, subStart).trim();
                        }
                     }

                     int id = cppVehCat.getId(cppCtx);
                     // The category's second name field holds its id list.
                     String idsText = cppVehCat.getName(cppCtx, 6);

                     // ids separated by '|'; the category's own id when none are given
                     CommonClasses$IntArrayWrp idsWrp;
                     if(TextUtils.isEmpty(idsText)) {
                        idsWrp = new CommonClasses$IntArrayWrp(new int[]{id});
                     } else {
                        // Integer.parseInt throws NumberFormatException on any part that is not a
                        // number, including an empty part from "1||2".
                        String[] parts = idsText.split("\\|");
                        int[] ids = new int[parts.length];

                        for(int j = 0; j < parts.length; ++j) {
                           ids[j] = Integer.parseInt(parts[j]);
                        }

                        idsWrp = new CommonClasses$IntArrayWrp(ids);
                     }

                     list.add(new CmnFindJourneys$FjVehicleCat(id, text, subText, WrpTtBase.WrpVehicleCats.getOrderKey(ttBase, i), idsWrp));
                  }
               }
            }

            // Sorts by order key, then by main id, both ascending; e.g. keys 5 and 2 put the key-2
            // category first.
            Collections.sort(list, new Comparator<CmnFindJourneys$FjVehicleCat>() {
               public int compare(CmnFindJourneys$FjVehicleCat o1, CmnFindJourneys$FjVehicleCat o2) {
                  return o1.getOrderKey() != o2.getOrderKey()?(o1.getOrderKey() < o2.getOrderKey()?-1:1):(o1.getMainIdCpp() == o2.getMainIdCpp()?0:(o1.getMainIdCpp() < o2.getMainIdCpp()?-1:1));
               }
            });
            return new CmnFindJourneys$FjGetVehicleCatsResult(CmnFindJourneys$FjGetVehicleCatsParam.this, TaskErrors$BaseError.createOk(cppCtx.createDebugInfoOk()), ImmutableList.copyOf(list));
         }
      });
   }

   /**
    * Carries the error with a null category list.
    */
   public CmnFindJourneys$FjGetVehicleCatsResult createErrorResult(TaskInterfaces$ITaskContext context, TaskInterfaces$ITask task, TaskErrors$ITaskError error) {
      return new CmnFindJourneys$FjGetVehicleCatsResult(this, error, (ImmutableList)null);
   }
}
