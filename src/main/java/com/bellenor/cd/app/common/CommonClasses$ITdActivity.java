/*
 * Contract for a train-detail activity: it reloads detail data, tracks the selected detail by
 * index, exposes the loaded result and opens related screens.
 */
package com.bellenor.cd.app.common;

import com.bellenor.cd.api.cmn.CmnTrains$GetTrainDetailResult;
import com.bellenor.cd.api.cmn.CmnTrains$TrainDetail;

public interface CommonClasses$ITdActivity {
    void refreshTrainDetailData(boolean forceLoad);

    void setCurrTrainDetailInt(int ind);

    CmnTrains$GetTrainDetailResult getTdResult();
    int getCurrTrainDetailInd();
    CmnTrains$TrainDetail getCurrTrainDetail();
    FavHistDb.FjRecord getOptFjRecord();

    void showOutStopsActivity();
    void showOutStopsOrderingActivity();
    void showOperInfoPage();
}
