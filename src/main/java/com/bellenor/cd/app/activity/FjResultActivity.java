/*
 * Shows journey search results by hosting a FjResultFragment, which drives the loading view, list,
 * bottom panel and offline panel that this activity hands out through its getters. The search
 * param comes either from the intent extras or, when those lack it, from the Uri query parameters
 * fn, fk, tn, tk and dt. Searching online and changing the price request both finish this activity
 * and start a new one with a changed param, instead of updating the fragment in place.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.bellenor.cd.api.base.BaseClasses$Place;
import com.bellenor.cd.api.base.BaseClasses$StopId;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjAlgId;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjCommonParam;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjExtParam;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjFindJourneysParam;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjPath;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequest;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithDrawer;
import com.bellenor.cd.app.common.FavHistDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.fragment.FjResultFragment;
import com.bellenor.liban.location.LocPoint;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.view.CustomListView;
import com.bellenor.liban.view.LoadingView;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import org.joda.time.DateTime;

public class FjResultActivity extends BaseActivityWithDrawer implements FjResultFragment.IFjResultFragmentActivity {

    /**
     * Used for the shared common database, which supplies the default price request when the
     * search is built from a Uri.
     */
    private GlobalContext gct;

    private LoadingView loadingView;
    private View rootFoundOfflinePanel, btnSearchOnline;
    private CustomListView listView;
    private ViewGroup rootBottomPanel;

    /**
     * Added without a container view, so it shows nothing of its own and works only through the
     * views this activity provides.
     */
    private FjResultFragment fjResultFragment;

    public static Intent createIntent(Context ctx, FjResultFragment.FjResultFragmentParam fjResultFragmentParam, int bottomNavigationSelectedFuncType) {
        final Intent intent = new Intent(ctx, FjResultActivity.class);
        // The param is stored under the class's simple name, and onCreate reads it back under the
        // same key.
        intent.putExtra(FjResultActivity.class.getSimpleName(), fjResultFragmentParam);
        return setupIntentBase(intent, bottomNavigationSelectedFuncType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gct = GlobalContext.get();

        // Without a param in the extras, the search is built from the Uri query parameters
        if (getIntent().getParcelableExtra(FjResultActivity.class.getSimpleName()) == null) {
            // Any failure closes the screen with a generic error before a layout is set: no Uri
            // data, a missing or non-numeric fk or tk (parseLong throws on null), or a dt that
            // DateTime.parse rejects.
            try {
                final Uri uri = getIntent().getData();
                final String fName = uri.getQueryParameter("fn");
                final long fKey = Long.parseLong(uri.getQueryParameter("fk"));
                final String tName = uri.getQueryParameter("tn");
                final long tKey = Long.parseLong(uri.getQueryParameter("tk"));
                final String dt = uri.getQueryParameter("dt");

                final BaseClasses$StopId fStopId = new BaseClasses$StopId(fKey);
                final BaseClasses$StopId tStopId = new BaseClasses$StopId(tKey);

                // Places built from the Uri carry only a stop id and a name; the location is
                // LocPoint.INVALID and the other fields are empty or zero.
                final BaseClasses$Place fPlace = new BaseClasses$Place(fStopId, fName, LocPoint.INVALID, "", "", 0, 0);
                final BaseClasses$Place tPlace = new BaseClasses$Place(tStopId, tName, LocPoint.INVALID, "", "", 0, 0);

                final FavHistDb.FjRecord fjRecord = new FavHistDb.FjRecord(fPlace, tPlace, ImmutableList.of(), CmnFindJourneys$FjExtParam.createDefault());

                final CmnFindJourneys$FjFindJourneysParam findJourneysParam = new CmnFindJourneys$FjFindJourneysParam(
                    new CmnFindJourneys$FjAlgId(),
                    new CmnFindJourneys$FjCommonParam(
                        new CmnFindJourneys$FjPath(fStopId, ImmutableList.of(), tStopId),
                        TextUtils.isEmpty(dt) ? TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC : DateTime.parse(dt),
                        false,
                        CmnFindJourneys$FjExtParam.createDefault(),
                        gct.getCommonDb().getPriceRequest()
                    ));

                // A search built from a Uri starts with the online search flag set to false and no
                // purchase state.
                final FjResultFragment.FjResultFragmentParam fjResultFragmentParam = new FjResultFragment.FjResultFragmentParam(fjRecord, findJourneysParam, false, null);

                // The built param is written back into the intent, so the shared code below reads
                // it from the extras in the same way as an intent from createIntent.
                getIntent().putExtra(FjResultActivity.class.getSimpleName(), fjResultFragmentParam);
            }
            catch (Exception e) {
                LogUtils.e(FjResultActivity.class.getSimpleName(), "Exception while parsing input params from Uri", e);
                Toast.makeText(this, R.string.err_unknown_error, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }

        setContentView(R.layout.fj_result_activity);

        setActionBarShadowVisibility(false);

        loadingView = (LoadingView)findViewById(R.id.loading_view);
        rootFoundOfflinePanel = findViewById(R.id.root_found_offline_panel);
        btnSearchOnline = findViewById(R.id.btn_search_online);
        listView = (CustomListView)findViewById(R.id.list_view);
        rootBottomPanel = (ViewGroup)findViewById(R.id.root_bottom_panel);

        final FjResultFragment.FjResultFragmentParam fjResultFragmentParam = getIntent().getParcelableExtra(FjResultActivity.class.getSimpleName());

        final FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment under its tag,
        // so a new one is added only on first creation; adding again would create a second copy.
        fjResultFragment = (FjResultFragment) fm.findFragmentByTag(FjResultFragment.FRAGMENT_TAG);
        if (fjResultFragment == null) {
            fjResultFragment = FjResultFragment.newInstance(fjResultFragmentParam, true);
            fm.beginTransaction().add(fjResultFragment, FjResultFragment.FRAGMENT_TAG).commit();
        }
    }

    @Override
    public String getOptTrackScreenName() {
        return "FindJourneysResults";
    }

    @Override
    public LoadingView getLoadingView() {
        return loadingView;
    }

    /**
     * The two offline-panel getters are marked Nullable, so the fragment must cope with either
     * view being absent.
     */
    @Nullable
    @Override
    public View getOptRootFoundOfflinePanel() {
        return rootFoundOfflinePanel;
    }

    @Nullable
    @Override
    public View getOptBtnSearchOnline() {
        return btnSearchOnline;
    }

    @Override
    public CustomListView getListView() {
        return listView;
    }

    @Override
    public ViewGroup getRootBottomPanel() {
        return rootBottomPanel;
    }

    @Override
    public void searchJourneyOnline(FjResultFragment.FjResultFragmentParam fragmentParam) {
        finish();
        startActivity(createIntent(this, new FjResultFragment.FjResultFragmentParam(fragmentParam.getRecord(), fragmentParam.getParam(), true, fragmentParam.getOptBpState()), getBottomNavFuncType()));
    }

    @Override
    public void restartWithNewPriceRequest(IpwsBuyProcess$IpwsPriceRequest ipwsPriceRequest) {
        if (fjResultFragment != null && fjResultFragment.getFragmentParam() != null) {
            final FjResultFragment.FjResultFragmentParam origFragmentParam = fjResultFragment.getFragmentParam();
            final FjResultFragment.FjResultFragmentParam newFragmentParam = new FjResultFragment.FjResultFragmentParam(origFragmentParam.getRecord(),
                    origFragmentParam.getParam().cloneWithCommonParam(origFragmentParam.getParam().getCommonParam().cloneWithPriceRequest(ipwsPriceRequest)),
                    origFragmentParam.getSearchOnlineBtnClicked(),
                    origFragmentParam.getOptBpState()
            );
            finish();
            startActivity(createIntent(this, newFragmentParam, getBottomNavFuncType()));
            overridePendingTransition(0, 0);
        }
    }
}
