/*
 * Shows the journey-search form of a transit app at the top of a list of shortcut rows built from
 * stored tickets, favourite journeys and recommended journeys. The form fields feed a
 * find-journeys parameter that is passed to the results screen, and a ticket row opens the detail
 * screen. Picker screens are started for a result under request codes, and onActivityResult
 * applies what they send back. A session timestamp, refreshed on each activity result, on stop and
 * on save, lets onStart clear the form after 30 minutes without activity. The price request in the
 * shared common db is read and written back as the travel class and passengers change.
 */
package com.bellenor.cd.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellenor.cd.api.base.BaseClasses$IPlace;
import com.bellenor.cd.api.base.BaseClasses$Place;
import com.bellenor.cd.api.base.BaseClasses$StopId;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjAlgId;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjCommonParam;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjExtParam;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjFindJourneysParam;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjPath;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjPlaceVia;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequest;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequestClass;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketTrain;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTrainData;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.AcActivity;
import com.bellenor.cd.app.activity.FjDetailActivity2;
import com.bellenor.cd.app.activity.FjParamExtActivity;
import com.bellenor.cd.app.activity.FjParamExtActivity.FjParamExtSettings;
import com.bellenor.cd.app.activity.FjResultActivity;
import com.bellenor.cd.app.activity.NearbyStationsActivity;
import com.bellenor.cd.app.activity.PassengersActivity;
import com.bellenor.cd.app.activity.base.BaseActivityWithDrawerBase;
import com.bellenor.cd.app.adapter.ParamFragmentAdapter;
import com.bellenor.cd.app.common.BpClasses$BpState2;
import com.bellenor.cd.app.common.FavHistDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.TicketsDb;
import com.bellenor.cd.app.dialog.DateTimePickerDialog;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.view.FjDateTimeView;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.CallbackScheduler;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.SimpleDialogs;
import com.bellenor.liban.fragment.BaseFragment;
import com.bellenor.liban.location.LocPoint;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.viewmodel.BaseViewModel;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import org.joda.time.DateTime;

/**
 * The hosting activity must be a BaseActivityWithDrawerBase, because launching results or details
 * casts to it to read the bottom-navigation type. The form view is not a separate child of the
 * fragment: it is handed to the adapter as its first row.
 */
public class FjParamFragment extends BaseFragment implements DateTimePickerDialog.OnDateTimePickerDialogDoneListener {

    public static final String FRAGMENT_TAG = FjParamFragment.class.getName();
    public static FjParamFragment newInstance() {
        return new FjParamFragment();
    }

    /**
     * Round-trips the from/to choice through the place picker and nearby-stations screens, so that
     * the returned place goes back to the side that asked for it.
     */
    public static class AcData extends ApiBase$ApiParcelable {
        public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
            public AcData create(ApiDataIO$ApiDataInput in) { return new AcData(in); }
            public AcData[] newArray(int size) { return new AcData[size]; }
        };

        public AcData(boolean isFrom) {
            this.isFrom = isFrom;
        }
        /**
         * Must read fields in the same order that save writes them; here there is only the single
         * boolean.
         */
        public AcData(ApiDataIO$ApiDataInput in) {
            isFrom = in.readBoolean();
        }

        @Override
        public void save(ApiDataIO$ApiDataOutput out, int flags) {
            out.write(isFrom);
        }

        private final boolean isFrom;
        public boolean getIsFrom() { return isFrom; }
    }

    /**
     * Holds the form state kept across recreation: both places, the extended settings, the travel
     * class and the session timestamp. The date and time are not part of it.
     */
    private static class SavedState extends ApiBase$ApiParcelable {
        public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
            public SavedState create(ApiDataIO$ApiDataInput in) { return new SavedState(in); }
            public SavedState[] newArray(int size) { return new SavedState[size]; }
        };

        public SavedState(BaseClasses$IPlace placeFrom, BaseClasses$IPlace placeTo, FjParamExtSettings extSettings, int travelClass, long sessionTimeStamp) {
            this.placeFrom = placeFrom;
            this.placeTo = placeTo;
            this.extSettings = extSettings;
            this.travelClass = travelClass;
            this.sessionTimeStamp = sessionTimeStamp;
        }
        /**
         * The read order has to match the write order in save exactly: place from, place to,
         * settings, class, timestamp. Reordering either side would corrupt the restored state.
         */
        public SavedState(ApiDataIO$ApiDataInput in) {
            placeFrom = in.readOptParcelableWithName();
            placeTo = in.readOptParcelableWithName();
            extSettings = in.readObject(FjParamExtSettings.CREATOR);
            travelClass = in.readInt();
            sessionTimeStamp = in.readLong();
        }

        @Override
        public void save(ApiDataIO$ApiDataOutput out, int flags) {
            // Places are written with the Opt/WithName variants, so a null place is allowed and
            // the concrete place type is restored on read.
            out.writeOptWithName(placeFrom, flags);
            out.writeOptWithName(placeTo, flags);
            out.write(extSettings, flags);
            out.write(travelClass);
            out.write(sessionTimeStamp);
        }

        final BaseClasses$IPlace placeFrom;
        final BaseClasses$IPlace placeTo;
        final FjParamExtSettings extSettings;
        final int travelClass;
        final long sessionTimeStamp;
    }

    public FjParamFragment() {
    }

    private GlobalContext gct;
    private SimpleDialogs simpleDialogs;
    private RecyclerView recyclerView;
    private Adapter adapter;

    private ViewGroup rootForm;
    private Button btnFrom;
    private View btnFromNearby;
    private Button btnTo;
    private View btnToNearby;
    private View btnSwitchDir;
    private FjDateTimeView fjDateTimeView;
    private Button btnPassengers;
    private View btnMore;
    private View btnMoreBadge;
    private Button btnClass;
    private View btnSearch;

    /**
     * Null means the side is not chosen yet. The search button then shows an error instead of
     * starting a search.
     */
    private BaseClasses$IPlace placeFrom;
    private BaseClasses$IPlace placeTo;
    private FjParamExtSettings extSettings = FjParamExtSettings.createDefault();
    /**
     * Takes the values 1, 2 or 3. Values 1 and 2 are the ordinary classes shown by
     * refreshBtnClass, and 3 is the business option, which createPriceRequest sends as class 1
     * with the flag set.
     */
    private int travelClass;
    /**
     * Holds a SystemClock.elapsedRealtime value, not wall time, so changes to the device clock do
     * not affect the 30-minute idle check in onStart.
     */
    private long sessionTimeStamp;

    /**
     * Inflates the outer list layout and also the form layout. The form is inflated against the
     * recycler view only to get correct layout params (attachToRoot is false), and it is later
     * attached as the ItemForm row.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View outerView = inflater.inflate(R.layout.param_fragment, null);
        recyclerView = outerView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        View view = inflater.inflate(R.layout.fj_param_form, recyclerView, false);
        rootForm = view.findViewById(R.id.root_form);
        btnFrom = (Button) view.findViewById(R.id.btn_from);
        btnFromNearby = view.findViewById(R.id.btn_from_nearby);
        btnTo = (Button) view.findViewById(R.id.btn_to);
        btnToNearby = view.findViewById(R.id.btn_to_nearby);
        btnSwitchDir = view.findViewById(R.id.btn_switch_dir);
        fjDateTimeView = (FjDateTimeView) view.findViewById(R.id.fj_date_time_view);
        btnMore = view.findViewById(R.id.btn_more);
        btnMoreBadge = view.findViewById(R.id.btn_more_badge);
        btnPassengers = (Button) view.findViewById(R.id.btn_passengers);
        btnClass = (Button) view.findViewById(R.id.btn_class);
        btnSearch = view.findViewById(R.id.btn_search);

        // Starts with empty labels and a hidden badge, because the setters only update views when
        // a value actually changes.
        btnFrom.setText("");
        btnTo.setText("");
        btnMoreBadge.setVisibility(View.GONE);

        return outerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fails early if the host activity type is wrong, before any listener that casts the owner
        // can run.
        checkActivityClass(BaseActivityWithDrawerBase.class);

        gct = GlobalContext.get(getActivity());
        simpleDialogs = BaseViewModel.loadFor(this).getSimpleDialogs();
        // Created here rather than in onCreateView because the rows read gct, which is only set
        // just above.
        adapter = new Adapter(recyclerView);

        btnFrom.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startAcActivity(true);
            }
        });

        btnTo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startAcActivity(false);
            }
        });

        btnFromNearby.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startNearbyStationsActivity(true);
            }
        });

        btnToNearby.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startNearbyStationsActivity(false);
            }
        });

        btnSwitchDir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Swaps the two sides through the setters, so each button label and content
                // description follows its new place.
                BaseClasses$IPlace tmp = placeFrom;
                setPlaceFrom(placeTo);
                setPlaceTo(tmp);
            }
        });

        fjDateTimeView.setOnBtnStartDateTimeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateTime dt = fjDateTimeView.getStartDateTime();
                // The date view reports the MIN_VALUE_DATE_TIME_UTC sentinel when no time is
                // chosen. In that case the picker opens at the current time.
                DateTimePickerDialog dialog = DateTimePickerDialog.newInstance(getText(R.string.prompt_date_and_time), EqualsUtils.equalsCheckNull(dt, TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC) ? new DateTime() : dt);
                // Setting the target fragment sends the picker's result back to
                // onDateTimePickerDialogDone on this fragment.
                dialog.setTargetFragment(FjParamFragment.this, 0);
                dialog.show(getParentFragmentManager(), DateTimePickerDialog.FRAGMENT_TAG);
            }
        });

        btnPassengers.setOnClickListener(view -> {
            // Passengers are read from the price request stored in the common db, not from any
            // field of this fragment. Request code 520 is handled in onActivityResult.
            IpwsBuyProcess$IpwsPriceRequest priceRequest = gct.getCommonDb().getPriceRequest();
            startActivityForResult(PassengersActivity.createIntent(view.getContext(),
                    new PassengersActivity.PassengersActivityData(priceRequest.aoPassengers, priceRequest.isAddedServicesOnly(), true, false, -1, -1, null)
            ), 520);
        });

        btnMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(FjParamExtActivity.createIntent(v.getContext(), extSettings, false), 503);
            }
        });

        btnClass.setOnClickListener(view -> {
            // Each tap moves the class one step around the cycle 1 → 3 → 2 → 1. For example, class
            // 2 becomes 1, and a second tap makes it 3 (business). Any other value is left
            // unchanged, and refreshBtnClass would then throw.
            switch (travelClass) {
                case 1: travelClass = 3; break;
                case 2: travelClass = 1; break;
                case 3: travelClass = 2; break;
            }
            refreshBtnClass();
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The current class is saved to the common db before the places are checked, so it
                // is kept even when the search is refused.
                IpwsBuyProcess$IpwsPriceRequest priceRequest = createPriceRequest();
                GlobalContext.get().getCommonDb().setPriceRequest(priceRequest);

                if (placeFrom == null) {
                    simpleDialogs.showErrorMsg(getString(R.string.fj_param_start_place_empty));
                }
                else if (placeTo == null) {
                    simpleDialogs.showErrorMsg(getString(R.string.fj_param_end_place_empty));
                }
                else {
                    // When no time is chosen, the sentinel is replaced by the current time. The
                    // arrival flag and the extended parameters come unchanged from the form.
                    DateTime dt = fjDateTimeView.getStartDateTime();
                    CmnFindJourneys$FjExtParam fjExtParam = extSettings.extParam;
                    CmnFindJourneys$FjFindJourneysParam fjParam = new CmnFindJourneys$FjFindJourneysParam(new CmnFindJourneys$FjAlgId(), new CmnFindJourneys$FjCommonParam(
                            new CmnFindJourneys$FjPath(
                                    placeFrom.getPlaceId(),
                                    CmnFindJourneys$FjPlaceVia.createIds(extSettings.vias),
                                    placeTo.getPlaceId()
                            ),
                            EqualsUtils.equalsCheckNull(dt, TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC) ? new DateTime() : dt,
                            fjDateTimeView.getByArrival(),
                            fjExtParam,
                            priceRequest
                    ));

                    // Once this is unregistered, favourite or history changes made while the
                    // results screen is open do not rebuild this list. onStart registers it again.
                    onFavHistDbChangedReceiver.unregister(view.getContext());

                    // Start result activity
                    startActivity(FjResultActivity.createIntent(getActivity(),
                            new FjResultFragment.FjResultFragmentParam(
                                    new FavHistDb.FjRecord(placeFrom, placeTo, extSettings.vias, fjExtParam),
                                    fjParam,
                                    false,
                                    null
                            ),
                            ((BaseActivityWithDrawerBase)getOwner()).getBottomNavFuncType()
                    ));
                }
            }
        });

        // Restores state. The saved bundle is expected to contain the SavedState under
        // FRAGMENT_TAG, since onSaveInstanceState always writes it there.
        if (savedInstanceState != null) {
            SavedState ss = savedInstanceState.getParcelable(FRAGMENT_TAG);

            // The fields are reset before the setters run, because the setters skip equal values.
            // Without the reset, the freshly inflated, empty buttons would not get their labels.
            placeFrom = placeTo = null;
            extSettings = FjParamExtSettings.createDefault();

            setPlaceFrom(ss.placeFrom);
            setPlaceTo(ss.placeTo);
            setExtSettings(ss.extSettings);
            travelClass = ss.travelClass;
            sessionTimeStamp = ss.sessionTimeStamp;
        }
        else {
            extSettings = FjParamExtSettings.createDefault();
            // On a fresh start, the class is derived from the class stored in the last saved price
            // request, so the choice carries over between visits.
            travelClass = BpClasses$BpState2.getBpClassType(gct.getCommonDb().getPriceRequest().oClass);
            sessionTimeStamp = SystemClock.elapsedRealtime();
        }
        // Runs on both paths so the class button matches travelClass before it is first shown.
        refreshBtnClass();
    }

    /**
     * Each handled request code first refreshes the session timestamp, so returning from a picker
     * counts as activity. A null result, such as a cancelled picker, leaves the form unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 500: // A/C
                sessionTimeStamp = SystemClock.elapsedRealtime();
                AcActivity.AcActivityResult acRes = ActivityUtils.getResultParcelable(data);
                if (acRes != null)  {
                    // The AcData passed as opt data when the picker was started tells which side
                    // the returned place belongs to.
                    boolean isFrom = ((AcData)acRes.getParam().getOptData()).getIsFrom();
                    if (isFrom) setPlaceFrom(acRes.getPlace());
                    else setPlaceTo(acRes.getPlace());
                }
                break;
            case 501: // Nearby stations
                sessionTimeStamp = SystemClock.elapsedRealtime();
                NearbyStationsActivity.NearbyStationsActivityResult nsaRes = ActivityUtils.getResultParcelable(data);
                if (nsaRes != null) {
                    boolean isFrom = ((AcData)nsaRes.getParam().getOptData()).getIsFrom();
                    if (isFrom) setPlaceFrom(nsaRes.getPlace());
                    else setPlaceTo(nsaRes.getPlace());
                }
                break;
            case 503: // Param ext
                sessionTimeStamp = SystemClock.elapsedRealtime();
                FjParamExtSettings newSettings = ActivityUtils.getResultParcelable(data);
                if (newSettings != null) {
                    setExtSettings(newSettings);
                }
                break;
            case 520: { // Passengers
                sessionTimeStamp = SystemClock.elapsedRealtime();
                final PassengersActivity.PassengersActivityData res = ActivityUtils.getResultParcelable(data);
                if (res != null) {
                    // The stored request is rebuilt from createPriceRequest so that it keeps the
                    // current class, and the passengers returned by the screen are then applied on
                    // top.
                    gct.getCommonDb().setPriceRequest(createPriceRequest().cloneWith(
                            res.passengers, res.addedServicesOnly ? 2 : 1
                    ));
                }
            } break;
            default: super.onActivityResult(requestCode, resultCode, data); break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The idle limit is 1000 × 60 × 30 = 1,800,000 ms. The timestamp was refreshed in onStop,
        // so the limit is measured from when the screen was last left. Math.abs guards against a
        // stored value that lies ahead of the current clock.
        if (Math.abs(SystemClock.elapsedRealtime() - sessionTimeStamp) > 1000 * 60 * 30) {
            sessionTimeStamp = SystemClock.elapsedRealtime();
            // 30 minut bez aktivity = novy vyhledavaci param
            clearState();
        }

        // Registered here and unregistered in onStop, so the list refreshes only while the
        // fragment is started.
        onFavHistDbChangedReceiver.register(getActivity(), true);
        onTicketsChangedReceiver.register(getActivity(), false);
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshPassengers();
    }

    @Override
    public void onPause() {
        super.onPause();

        // ulozeni paramu do db
        gct.getCommonDb().setPriceRequest(createPriceRequest());
    }

    @Override
    public void onStop() {
        super.onStop();

        // Marks when the screen was left, which is the reference point for the idle check in the
        // next onStart.
        sessionTimeStamp = SystemClock.elapsedRealtime();

        onFavHistDbChangedReceiver.unregister(getActivity());
        onTicketsChangedReceiver.unregister(getActivity());

        // Favourite reordering is saved with a delay. Flushing any pending save here means a drag
        // done just before leaving is not lost.
        saveFavItemsScheduler.runNowIfCallbackScheduled();
    }

    /**
     * The timestamp is refreshed before it is written, so a restored fragment starts its idle
     * window from the moment of saving.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        sessionTimeStamp = SystemClock.elapsedRealtime();

        outState.putParcelable(FRAGMENT_TAG, new SavedState(placeFrom, placeTo, extSettings, travelClass, sessionTimeStamp));

        LogUtils.d("FjParamFragment", "onSaveInstanceState");
    }

    // ====== Callbacks ======
    @Override
    public void onDateTimePickerDialogDone(DateTime dateTime, boolean isCanceled) {
        // A cancelled picker keeps the previously shown date and time.
        if (!isCanceled) {
            fjDateTimeView.setStartDateTime(dateTime);
        }
    }


    // ====== Methods ======
    private void startAcActivity(boolean isFrom) {
        // The from/to flag is sent both as AcData, which returns in the result, and as the int 0
        // or 1 passed to the picker parameter.
        startActivityForResult(AcActivity.createIntent(getActivity(),
                new AcActivity.AcActivityParam(getString(isFrom ? R.string.place_from : R.string.place_to), new AcData(isFrom), isFrom ? 0 : 1, false)
        ), 500);
    }

    /**
     * Resets places, date and time, and extended settings. It leaves the travel class and the
     * passengers in the price request as they were.
     */
    private void clearState() {
        setPlaceFrom(null);
        setPlaceTo(null);
        fjDateTimeView.clearState();
        setExtSettings(FjParamExtSettings.createDefault());
    }

    /**
     * Uses request code 501. The AcData routes the chosen station to the from or to side in
     * onActivityResult.
     */
    private void startNearbyStationsActivity(boolean isFrom) {
        startActivityForResult(
                NearbyStationsActivity.createIntent(getActivity(), new NearbyStationsActivity.NearbyStationsActivityParam(new AcData(isFrom), false, "", "")),
                501
        );
    }

    /**
     * Only updates when EqualsUtils reports a different place. A null place clears the label and
     * falls back to the plain "from" string as the accessibility description.
     */
    private void setPlaceFrom(BaseClasses$IPlace place) {
        if (!EqualsUtils.equalsCheckNull(placeFrom, place)) {
            this.placeFrom = place;
            btnFrom.setText(place != null ? place.getFullName(gct) : "");
            btnFrom.setContentDescription(place != null ? place.getFullName(gct) : getString(R.string.place_from));
        }
    }

    private void setPlaceTo(BaseClasses$IPlace place) {
        if (!EqualsUtils.equalsCheckNull(placeTo, place)) {
            this.placeTo = place;
            btnTo.setText(place != null ? place.getFullName(gct) : "");
            btnTo.setContentDescription(place != null ? place.getFullName(gct) : getString(R.string.place_to));
        }
    }

    /**
     * The badge on the More button appears when the settings differ from the defaults in anything
     * other than the carrier.
     */
    private void setExtSettings(FjParamExtSettings extSettings) {
        this.extSettings = extSettings;
        btnMoreBadge.setVisibility(extSettings.isDefaultExceptCarrier() ? View.GONE : View.VISIBLE);
    }

    /**
     * Rebuilds the favourites list from the adapter's current row order, keeping only favourite
     * rows, and stores it. This is how a drag reorder is persisted.
     */
    private final CallbackScheduler saveFavItemsScheduler = new CallbackScheduler() {
        @Override
        public void run() {
            ImmutableList.Builder<FavHistDb.FjRecord> favs = ImmutableList.builder();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                ParamFragmentAdapter.ItemBase item = adapter.getItemAt(i);
                if (item instanceof ItemFavHist && ((ItemFavHist)item).isFav)
                    favs.add(((ItemFavHist)item).rec);
            }

            gct.getFavHistDb().setFjFavs(favs.build());
        }
    };

    private final FavHistDb.OnFavHistDbChangedReceiver onFavHistDbChangedReceiver = new FavHistDb.OnFavHistDbChangedReceiver() {
        @Override
        public void onFavHistDbChanged(boolean hist) {
            // Only non-history changes rebuild the list. History updates alone do not trigger a
            // refresh.
            if (!hist) adapter.refreshItems();
        }
    };

    private final TicketsDb.OnTicketsChangedReceiver onTicketsChangedReceiver = new TicketsDb.OnTicketsChangedReceiver() {
        @Override
        public void onTicketsChanged() {
            adapter.refreshItems();
        }
    };

    /**
     * The passenger label is built as HTML from the stored passenger list data and the current
     * price request, which includes the class chosen here.
     */
    private void refreshPassengers() {
        btnPassengers.setText(CustomHtml.fromHtml(
                StringUtils.getPassengersSelectionTextHtml(btnPassengers.getContext(), gct.getFavHistDb().getPassengerListData(), createPriceRequest())
        ));
    }

    /**
     * Class 3 uses a single business label. Classes 1 and 2 show two lines, the first in a smaller
     * text size, joined by an HTML line break.
     */
    private void refreshBtnClass() {
        if (travelClass == 3) {
            btnClass.setText(R.string.fj_param_class_business);
        }
        else {
            int resId1, resId2;
            switch (travelClass) {
                case 1: resId1 = R.string.fj_param_class_1_line1; resId2 = R.string.fj_param_class_1_line2; break;
                case 2: resId1 = R.string.fj_param_class_2_line1; resId2 = R.string.fj_param_class_2_line2; break;
                // Reached for any class value other than 1, 2 or 3.
                default: throw new Exceptions$NotImplementedException();
            }
            btnClass.setText(CustomHtml.fromHtml(
                    CustomHtml.getTextSizeTag(getString(resId1), getResources().getDimensionPixelSize(R.dimen.text_small_medium)) + "<BR />" + getString(resId2)
            ));
        }
    }

    /**
     * Copies the stored price request with only the class replaced. For example, travelClass 2
     * gives class (2, false), and travelClass 3 gives (1, true).
     */
    private IpwsBuyProcess$IpwsPriceRequest createPriceRequest() {
        return gct.getCommonDb().getPriceRequest().cloneWith(
                new IpwsBuyProcess$IpwsPriceRequestClass(travelClass == 3 ? 1 : travelClass, travelClass == 3)
        );
    }


    // ====== List items ======
    private class ItemFavHist extends ParamFragmentAdapter.ItemBase implements View.OnClickListener {
        /**
         * One journey row, either favourite or recommended. Favourite rows get a drag handle and
         * take part in the saved favourites order.
         */
        final FavHistDb.FjRecord rec;
        final boolean isFav;
        final String viasText;

        ItemFavHist(FavHistDb.FjRecord rec, boolean isFav) {
            this.rec = rec;
            this.isFav = isFav;

            // Builds the second line from the vias. The first via is prefixed with the "change" or
            // "via" label according to its own interchange flag, and later vias are only
            // comma-separated. For example, an interchange via A followed by B gives the change
            // label, then "A, B".
            StringBuilder viasSb = new StringBuilder();
            for (CmnFindJourneys$FjPlaceVia via : rec.getVias()) {
                if (viasSb.length() > 0) {
                    viasSb.append(", ");
                }
                else {
                    viasSb.append(getString(via.getIsPlaceOfInterchange() ? R.string.place_change : R.string.place_via)).append(" ");
                }
                viasSb.append(via.getPlace().getFullName(gct));
            }

            this.viasText = viasSb.toString();
        }

        @Override
        public boolean isFavItem() { return isFav; }

        /**
         * The layout id doubles as the view type. There are four combinations: favourite or not,
         * with or without vias.
         */
        @Override
        public int getItemViewType() {
            if (isFav) return rec.getVias().size() > 0 ? R.layout.fav_hist_item_two_lines_wt_handle_padded : R.layout.fav_hist_item_single_line_wt_handle_padded;
            else return rec.getVias().size() > 0 ? R.layout.fav_hist_item_two_lines_padded : R.layout.fav_hist_item_single_line_padded;
        }

        @Override
        public ParamFragmentAdapter.ViewHolderBase onCreateViewHolder(ViewGroup parent) {
            // The holder type must match getItemViewType. The two-line holder is used exactly when
            // there are vias, because onBindViewHolder relies on this to fill text2.
            if (rec.getVias().size() > 0) return new ParamFragmentAdapter.ViewHolderItemTwoLines(parent, getLayoutInflater(), isFav);
            else return new ParamFragmentAdapter.ViewHolderItemSingleLine(parent, getLayoutInflater(), isFav);
        }

        @Override
        public void onBindViewHolder(ParamFragmentAdapter.ViewHolderBase q, int pos) {
            View handle;
            TextView text1;
            if (q instanceof ParamFragmentAdapter.ViewHolderItemTwoLines) {
                ParamFragmentAdapter.ViewHolderItemTwoLines w = (ParamFragmentAdapter.ViewHolderItemTwoLines) q;
                handle = w.handle;
                text1 = w.text1;
                w.text2.setText(viasText);
            }
            else {
                ParamFragmentAdapter.ViewHolderItemSingleLine w = (ParamFragmentAdapter.ViewHolderItemSingleLine) q;
                handle = w.handle;
                text1 = w.text;
            }

            text1.setText(rec.getFrom().getFullName(gct) + " - " + rec.getTo().getFullName(gct));

            // The row itself acts as the click target and searches this journey directly.
            q.itemView.setOnClickListener(this);

            // Only favourite rows start a drag from the handle. The holder is stored as the
            // handle's tag so the touch listener can find it.
            if (isFav) {
                handle.setTag(q);
                handle.setOnTouchListener(onHandleTouchListener);
            }
        }

        /**
         * Takes the places and vias from the row, but the time, arrival flag, extended parameters
         * and price request come from the current form.
         */
        @Override
        public void onClick(View view) {
            DateTime dt = fjDateTimeView.getStartDateTime();
            CmnFindJourneys$FjExtParam fjExtParam = extSettings.extParam;
            CmnFindJourneys$FjFindJourneysParam fjParam = new CmnFindJourneys$FjFindJourneysParam(new CmnFindJourneys$FjAlgId(), new CmnFindJourneys$FjCommonParam(
                    new CmnFindJourneys$FjPath(
                            rec.getFrom().getPlaceId(),
                            CmnFindJourneys$FjPlaceVia.createIds(rec.getVias()),
                            rec.getTo().getPlaceId()
                    ),
                    EqualsUtils.equalsCheckNull(dt, TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC) ? new DateTime() : dt,
                    fjDateTimeView.getByArrival(),
                    fjExtParam,
                    createPriceRequest()
            ));

            onFavHistDbChangedReceiver.unregister(view.getContext());

            // Copies the row's places into the form, so they are still shown after returning from
            // the results screen.
            setPlaceFrom(rec.getFrom());
            setPlaceTo(rec.getTo());

            // Start result activity
            startActivity(FjResultActivity.createIntent(getActivity(),
                    new FjResultFragment.FjResultFragmentParam(
                            new FavHistDb.FjRecord(rec.getFrom(), rec.getTo(), rec.getVias(), fjExtParam),
                            fjParam,
                            false,
                            null
                    ),
                    ((BaseActivityWithDrawerBase)getActivity()).getBottomNavFuncType()
            ));
        }

        @Override
        public boolean isFavoritesSectionItem() { return false; }

        private final View.OnTouchListener onHandleTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        adapter.startDrag((ParamFragmentAdapter.ViewHolderBase) view.getTag());
                        break;
                }
                // Returning false leaves the touch unconsumed, so the view still receives the rest
                // of the gesture.
                return false;
            }
        };
    }

    /**
     * One direction of a stored ticket. It is labelled from the first train's origin to the last
     * train's destination, and it opens the journey detail screen.
     */
    private class ItemTicket extends ParamFragmentAdapter.ItemBase implements View.OnClickListener {
        final ImmutableList<IpwsTickets$IpwsTrainData> trains;

        private ItemTicket(ImmutableList<IpwsTickets$IpwsTrainData> trains) {
            this.trains = trains;
        }

        @Override
        public int getItemViewType() {
            return R.layout.fav_hist_item_two_lines_padded;
        }

        @Override
        public ParamFragmentAdapter.ViewHolderBase onCreateViewHolder(ViewGroup parent) {
            return new ParamFragmentAdapter.ViewHolderItemTwoLines(parent, getLayoutInflater(), false);
        }

        @Override
        public void onBindViewHolder(ParamFragmentAdapter.ViewHolderBase q, int pos) {
            ParamFragmentAdapter.ViewHolderItemTwoLines w = (ParamFragmentAdapter.ViewHolderItemTwoLines) q;

            // The train list is not empty, since refreshItems only creates ticket rows for parts
            // with at least one train.
            IpwsTickets$IpwsTicketTrain trainFirst = trains.get(0);
            IpwsTickets$IpwsTicketTrain trainLast = trains.get(trains.size() - 1);
            w.text1.setText(trainFirst.oFrom.sStationName + " - " + trainLast.oTo.sStationName);
            w.text2.setText(TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM(w.text1.getContext(), trainFirst.oFrom.dtTime));
            w.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Collects the train ids in order; they go to the detail screen along with the journey
            // record.
            ImmutableList.Builder trainIds = ImmutableList.builder();
            for (IpwsTickets$IpwsTrainData tr : trains) {
                trainIds.add(tr.getTrainId());
            }

            IpwsTickets$IpwsTicketTrain trainFirst = trains.get(0);
            IpwsTickets$IpwsTicketTrain trainLast = trains.get(trains.size() - 1);
            // Builds places from just the station keys and names, with an invalid location and
            // empty extra fields. The record has no vias and uses default extended parameters.
            FavHistDb.FjRecord fjRecord = new FavHistDb.FjRecord(
                    new BaseClasses$Place(new BaseClasses$StopId(trainFirst.oFrom.iStationKey), trainFirst.oFrom.sStationName, LocPoint.INVALID, "", "", 0, 0),
                    new BaseClasses$Place(new BaseClasses$StopId(trainLast.oTo.iStationKey), trainLast.oTo.sStationName, LocPoint.INVALID, "", "", 0, 0),
                    ImmutableList.of(),
                    CmnFindJourneys$FjExtParam.createDefault()
            );

            onFavHistDbChangedReceiver.unregister(view.getContext());

            setPlaceFrom(fjRecord.getFrom());
            setPlaceTo(fjRecord.getTo());

            startActivity(FjDetailActivity2.createIntent(view.getContext(),
                    fjRecord.createFjDetailActivityParam(trainIds.build(), createPriceRequest(), null),
                    ((BaseActivityWithDrawerBase)getActivity()).getBottomNavFuncType()
            ));
        }

        @Override
        public boolean isFavItem() { return false; }

        @Override
        public boolean isFavoritesSectionItem() { return false; }
    }

    /**
     * Wraps the form view inflated in onCreateView, so the form scrolls as the list's first row.
     * Binding has nothing to do, because the form's own listeners update it.
     */
    private class ItemForm extends ParamFragmentAdapter.ItemBase {
        @Override
        public int getItemViewType() {
            return R.layout.fj_param_form;
        }

        @Override
        public ParamFragmentAdapter.ViewHolderBase onCreateViewHolder(ViewGroup parent) {
            // Reuses the one form view instead of inflating a new one, so the fields keep their
            // listeners and state.
            return new ParamFragmentAdapter.ViewHolderForm(rootForm);
        }

        @Override
        public void onBindViewHolder(ParamFragmentAdapter.ViewHolderBase q, int pos) { }

        @Override
        public boolean isFavItem() { return false; }

        @Override
        public boolean isFavoritesSectionItem() { return false; }
    }

    /**
     * A section title row. Only the favourites header reports itself as part of the favourites
     * section.
     */
    private class ItemSectionHeader extends ParamFragmentAdapter.ItemBase {
        final CharSequence title;
        final boolean isFavoritesSection;

        private ItemSectionHeader(CharSequence title, boolean isFavoritesSection) {
            this.title = title;
            this.isFavoritesSection = isFavoritesSection;
        }

        @Override
        public boolean isFavoritesSectionItem() {
            return isFavoritesSection;
        }

        @Override
        public int getItemViewType() {
            return R.layout.param_section_header;
        }

        @Override
        public ParamFragmentAdapter.ViewHolderBase onCreateViewHolder(ViewGroup parent) {
            return new ParamFragmentAdapter.ViewHolderSectionHeader(parent, getLayoutInflater());
        }

        @Override
        public void onBindViewHolder(ParamFragmentAdapter.ViewHolderBase q, int pos) {
            ParamFragmentAdapter.ViewHolderSectionHeader w = (ParamFragmentAdapter.ViewHolderSectionHeader) q;
            w.txtHeader.setText(title);
        }

        @Override
        public boolean isFavItem() {
            return false;
        }
    }


    // ====== Adapter ======
    private class Adapter extends ParamFragmentAdapter.Adapter {
        /**
         * Owns the row list, which is rebuilt in full on each refresh. Favourite drags cause a
         * delayed save through onScheduleFavItemsSave.
         */
        Adapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        void refreshItems() {
            // The rows are rebuilt from scratch in a fixed order: form, ticket section,
            // favourites, recommended.
            items.clear();
            items.add(new ItemForm());

            // at most 4 ticket journeys, each outbound and return part counted separately
            int num = 0;
            // Each record can add up to two rows, outbound and return, and num counts rows, not
            // records. The "by ticket" header is added only before the first row. For example, two
            // records that each have both parts give four rows, and the loop then stops.
            for (IpwsTickets$IpwsTicketRecord r : gct.getTicketsDb().generateTicketsByType(0)) {
                if (r.aoThere.size() > 0) {
                    if (num == 0) items.add(new ItemSectionHeader(getString(R.string.by_ticket), false));
                    items.add(new ItemTicket(r.aoThere));
                    num++;
                }

                if (r.aoBack.size() > 0) {
                    if (num == 0) items.add(new ItemSectionHeader(getString(R.string.by_ticket), false));
                    items.add(new ItemTicket(r.aoBack));
                    num++;
                }

                // The limit is checked once per record, after both of its parts.
                if (num >= 4) break;
            }

            // Favourites keep their stored order. That order is what the drag reorder changes and
            // what saveFavItemsScheduler writes back.
            ImmutableList<FavHistDb.FjRecord> favs = gct.getFavHistDb().getFjFav();
            if (favs.size() > 0) {
                items.add(new ItemSectionHeader(getString(R.string.fj_param_favorite_journeys), true));

                for (FavHistDb.FjRecord rec : favs) {
                    items.add(new ItemFavHist(rec, true));
                }
            }

            // Recommended rows have no handle and are never included when favourites are saved.
            ImmutableList<FavHistDb.FjRecord> recommended = gct.getFavHistDb().generateFjRecommended();
            if (recommended.size() > 0) {
                items.add(new ItemSectionHeader(getString(R.string.fj_param_recommended_journeys), false));

                for (FavHistDb.FjRecord rec : recommended) {
                    items.add(new ItemFavHist(rec, false));
                }
            }

            // Used instead of finer-grained notifications because the entire list is replaced.
            notifyDataSetChanged();
        }

        @Override
        protected void onScheduleFavItemsSave() {
            // Each reorder asks for a save 3000 ms later, and onStop flushes a pending save
            // immediately.
            saveFavItemsScheduler.schedule(3000, false);
        }
    }
}
