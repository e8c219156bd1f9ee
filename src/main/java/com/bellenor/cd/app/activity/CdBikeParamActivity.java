/*
 * Collects the pick-up station, pick-up date and time, drop-off station and drop-off date and time
 * for a bike rental, then opens CdBikeItemsActivity with them. Stations come back from picker
 * activities through onActivityResult, dates and times from DatePickerDialog and TimePickerDialog
 * callbacks. Each change ends in refreshGui, which checks the fields in dependency order, clears
 * or defaults the ones that no longer fit, and updates the buttons. In add-service mode the screen
 * first loads a service with the GetTckCdBike task to prefill the form, and it later passes the
 * buy result back to its caller. The six state fields survive recreation through the SavedState
 * parcelable.
 */
package com.bellenor.cd.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsCompletePriceData;
import com.bellenor.cd.api.ipws.IpwsCdBike$IpwsCdBikeRental;
import com.bellenor.cd.api.ipws.IpwsCdBike$IpwsCdBikeRentalSettings;
import com.bellenor.cd.api.ipws.IpwsCdBike$IpwsCdBikeRentalSuggestion;
import com.bellenor.cd.api.ipws.IpwsCdBike$IpwsCdBikeService;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResultSession;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.CdBikeClasses$CdBikeContact;
import com.bellenor.cd.app.common.CdBikeClasses$CdBikeTimeAndPlace;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.dialog.DatePickerDialog;
import com.bellenor.cd.app.dialog.TimePickerDialog;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.JSONUtils;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.CdBikeParamActivityBinding;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialogs and the task handler report back through the three listener interfaces, and the
 * dialog tag or task id tells the callbacks which field the result is for.
 */
public class CdBikeParamActivity extends BaseActivityWithActionBar implements DatePickerDialog.OnDatePickerDialogDoneListener, TimePickerDialog.OnTimePickerDialogDoneListener, TaskInterfaces$ITaskResultListener {

    /**
     * Each tag is used both as the fragment tag when a dialog is shown and as the key matched in
     * onDatePickerDialogDone or onTimePickerDialogDone.
     */
    private static final String DIALOG_PICK_UP_DATE = "DIALOG_PICK_UP_DATE";
    private static final String DIALOG_PICK_UP_TIME = "DIALOG_PICK_UP_TIME";
    private static final String DIALOG_DROP_OFF_DATE = "DIALOG_DROP_OFF_DATE";
    private static final String DIALOG_DROP_OFF_TIME = "DIALOG_DROP_OFF_TIME";

    /**
     * Besides routing the result in onTaskCompleted, this id is checked with containsTask so a
     * recreated activity does not start a second request while one is still running.
     */
    private static final String TASK_GET_TCK_CD_BIKE = "TASK_GET_TCK_CD_BIKE";


    private static final String EXTRA_IS_ADD_SERVICE = "isAddService";

    /**
     * onActivityResult tells the three started activities apart by these codes; any other code
     * goes to the superclass.
     */
    private static final int REQUEST_PICK_UP_STATION = 536;
    private static final int REQUEST_DROP_OFF_STATION = 537;
    private static final int REQUEST_DO_BUY = 539;



    private CdBikeParamActivityBinding views;
    private GlobalContext gct;


    /**
     * Set only by the GetTckCdBike task or restored state; in add-service mode refreshGui shows
     * only the progress bar while it is null.
     */
    private IpwsCdBike$IpwsCdBikeService service;

    /**
     * Always replaced together with pickUpStation, either from the station picker result or from
     * the loaded service; every date and time handler needs both.
     */
    private IpwsCdBike$IpwsCdBikeRentalSettings settings;

    /**
     * The four selection fields form a chain: pickUpTime depends on pickUpStation and settings,
     * dropOffStation on the pick-up station's returnable places, and dropOffTime on dropOffStation
     * and pickUpTime, so refreshGui clears downstream values when an upstream one becomes invalid.
     */
    private IpwsCdBike$IpwsCdBikeRentalSuggestion pickUpStation;
    private DateTime pickUpTime;
    private IpwsCdBike$IpwsCdBikeRental dropOffStation;
    private DateTime dropOffTime;


    private boolean isAddService;


    /**
     * The flag decides whether Continue waits for a buy result to return to the caller or simply
     * opens the next screen.
     */
    public static Intent createIntent(Context context, boolean isAddService) {
        return new Intent(context, CdBikeParamActivity.class)
                .putExtra(EXTRA_IS_ADD_SERVICE, isAddService);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        views = CdBikeParamActivityBinding.inflate(getLayoutInflater());
        setContentView(views.getRoot());

        gct = GlobalContext.get();

        // Without the extra the screen runs in the plain booking mode.
        isAddService = getIntent().getBooleanExtra(EXTRA_IS_ADD_SERVICE, false);


        // The stored contact is rewritten as a copy without its ticket number each time this
        // screen is created; when no contact is stored nothing changes.
        CdBikeClasses$CdBikeContact cdBikeContact = gct.getCommonDb().getCdBikeContact();
        if (cdBikeContact != null) {
            gct.getCommonDb().setCdBikeContact(cdBikeContact.cloneWithoutTicketNumber());
        }



        // Listeners
        views.btnPickUpStation.setOnClickListener(view -> startActivityForResult(CdBikePickUpStationActivity.createIntent(view.getContext()), REQUEST_PICK_UP_STATION));

        // The dialog opens on the current pick-up day, or else on the nearest future opening from
        // now, or on today when both are null; only dates from generatePossibleDates are
        // selectable.
        views.btnPickUpDate.setOnClickListener(view -> {
            if (pickUpStation == null || settings == null)
                return;

            DateTime dateFrom = pickUpTime != null ? pickUpTime : pickUpStation.oPlace.tryGetNearestFutureOpeningTime(DateTime.now(), settings, true);
            DatePickerDialog.newInstance(DIALOG_PICK_UP_DATE, getString(R.string.cd_bike_param_pick_up_date),
                            dateFrom != null ? dateFrom.toDateMidnight() : new DateMidnight(),
                            new DatePickerDialog.CustomDateValidatorExactDates(pickUpStation.oPlace.generatePossibleDates(DateTime.now(), settings)))
                    .show(getSupportFragmentManager(), DIALOG_PICK_UP_DATE);
        });

        views.btnPickUpTime.setOnClickListener(view -> {
            if (pickUpStation == null || settings == null || pickUpTime == null)
                return;

            // Offset 0 offers minutes from the start of the day; when the chosen day has no
            // minutes left, refreshGui(true, true) clears both times so the user has to pick a
            // date again.
            int[] possibleMinutes = pickUpStation.oPlace.generatePossibleMinutesOfDay(pickUpTime.toDateMidnight(), 0, settings);
            if (possibleMinutes.length > 0)
                TimePickerDialog.newInstance(DIALOG_PICK_UP_TIME, getString(R.string.cd_bike_param_pick_up_time), pickUpTime.getMinuteOfDay(), possibleMinutes)
                        .show(getSupportFragmentManager(), DIALOG_PICK_UP_TIME);
            else
                refreshGui(true, true);
        });
        
        views.btnDropOffStation.setOnClickListener(view -> {
            // With zero or one returnable place refreshGui picks the drop-off station itself, so
            // the picker is only opened when there is a real choice.
            if (pickUpStation == null || pickUpStation.aoReturnablePlaces.size() <= 1)
                return;

            startActivityForResult(CdBikeDropOffStationActivity.createIntent(view.getContext(), pickUpStation.aoReturnablePlaces), REQUEST_DROP_OFF_STATION);
        });

        views.btnDropOffDate.setOnClickListener(view -> {
            if (dropOffStation == null || settings == null || pickUpTime == null)
                return;

            // With no drop-off time yet, the dialog opens on the day of the first opening at least
            // three hours after pick-up; selectable dates start one minute after pick-up so
            // drop-off is strictly later.
            DateTime dateFrom = dropOffTime != null ? dropOffTime : dropOffStation.tryGetNearestFutureOpeningTime(pickUpTime.plusHours(3), settings);
            DatePickerDialog.newInstance(DIALOG_DROP_OFF_DATE, getString(R.string.cd_bike_param_drop_off_date),
                            dateFrom != null ? dateFrom.toDateMidnight() : new DateMidnight(),
                            new DatePickerDialog.CustomDateValidatorExactDates(dropOffStation.generatePossibleDates(pickUpTime.plusMinutes(1), settings)))
                    .show(getSupportFragmentManager(), DIALOG_DROP_OFF_DATE);
        });

        views.btnDropOffTime.setOnClickListener(view -> {
            if (dropOffStation == null || settings == null || pickUpTime == null || dropOffTime == null)
                return;

            // On the pick-up day the list starts one minute after the pick-up minute: for pick-up
            // at 10:30 (minute 630) the first offered minute is 631, i.e. 10:31; on later days it
            // starts at 0.
            int[] possibleMinutes = dropOffStation.generatePossibleMinutesOfDay(dropOffTime.toDateMidnight(),
                    pickUpTime.toDateMidnight().isEqual(dropOffTime.toDateMidnight()) ? pickUpTime.getMinuteOfDay() + 1 : 0, settings);
            if (possibleMinutes.length > 0)
                TimePickerDialog.newInstance(DIALOG_DROP_OFF_TIME, getString(R.string.cd_bike_param_drop_off_time), dropOffTime.getMinuteOfDay(), possibleMinutes)
                        .show(getSupportFragmentManager(), DIALOG_DROP_OFF_TIME);
            else
                refreshGui(false, true);
        });

        // The guard matches the enabled state set in refreshGui; in add-service mode the result of
        // the next screen comes back as REQUEST_DO_BUY.
        views.btnContinue.setOnClickListener(view -> {
            if (pickUpStation == null || pickUpTime == null || dropOffStation == null || dropOffTime == null)
                return;

            Intent intent = CdBikeItemsActivity.createIntent(view.getContext(), isAddService, new CdBikeClasses$CdBikeTimeAndPlace(pickUpStation.oPlace.iId, pickUpStation.oPlace.sName, pickUpTime,
                    dropOffStation.iId, dropOffStation.sName, dropOffTime));
            if (isAddService)
                startActivityForResult(intent, REQUEST_DO_BUY);
            else
                startActivity(intent);
        });



        // State is restored before the task check below, so a restored service keeps the request
        // from being sent again.
        if (savedInstanceState != null) {
            SavedState savedState = (SavedState) savedInstanceState.getParcelable("ss");
            service = savedState.service;
            settings = savedState.settings;
            pickUpStation = savedState.pickUpStation;
            pickUpTime = savedState.pickUpTime;
            dropOffStation = savedState.dropOffStation;
            dropOffTime = savedState.dropOffTime;
        }


        // The result is parsed from the "d" object of the response and delivered to
        // onTaskCompleted.
        if (isAddService && service == null && !getTaskHandler().containsTask(TASK_GET_TCK_CD_BIKE)) {
            getTaskHandler().executeTask(TASK_GET_TCK_CD_BIKE, new IpwsCommon$IpwsParamSessionSimple(2, "GetTckCdBike", new JSONObject()) {
                @Override protected IpwsCdBike$IpwsCdBikeService parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject oJson) throws JSONException {
                    return new IpwsCdBike$IpwsCdBikeService(JSONUtils.optJSONObjectNotNull(oJson, "d"));
                }
            }, null, false);
        }

        // In add-service mode with no service yet this only shows the progress bar.
        refreshGui();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_UP_STATION) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker result carries settings along with the station; refreshGui then
                // checks the existing times and drop-off station against the new station and drops
                // those that no longer fit.
                CdBikePickUpStationActivity.ActivityResult result = (CdBikePickUpStationActivity.ActivityResult) ActivityUtils.getResultParcelable(data);
                settings = result.settings;
                pickUpStation = result.pickUpStation;
                refreshGui();
            }
        } else if (requestCode == REQUEST_DROP_OFF_STATION) {
            if (resultCode == Activity.RESULT_OK) {
                dropOffStation = (IpwsCdBike$IpwsCdBikeRental) ActivityUtils.getResultParcelable(data);
                refreshGui();
            }
        } else if (requestCode == REQUEST_DO_BUY) {
            if (resultCode == Activity.RESULT_OK) {
                // The price data from the buy flow is handed unchanged to this activity's caller
                // before it closes.
                ActivityUtils.setResultParcelable(this, Activity.RESULT_OK, (IpwsBuyProcess$IpwsCompletePriceData) ActivityUtils.getResultParcelable(data));
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key "ss" has to match the one read in onCreate.
        outState.putParcelable("ss", new SavedState(service, settings, pickUpStation, pickUpTime, dropOffStation, dropOffTime));
    }


    @Override public String getOptTrackScreenName() { return "CdBikeForm"; }

    /**
     * Prefills the form from the loaded service; request times are used only when they differ from
     * MIN_VALUE_DATE_TIME_UTC, and are moved to the nearest future opening time of the respective
     * station. Any other task id throws NotImplementedException.
     */
    @Override public void onTaskCompleted(String taskId, TaskInterfaces$ITaskResult result, Bundle bundle) {
        if (taskId.equals(TASK_GET_TCK_CD_BIKE)) {
            if (result.isValidResult()) {
                service = (IpwsCdBike$IpwsCdBikeService) ((IpwsCommon$IpwsResultSession) result).getValue();
                settings = service.oSettings;

                this.pickUpStation = service.oRental;

                // pickUpStation here was just assigned from service.oRental, so this checks the
                // same rental that supplies the opening times.
                if (service.oRequest != null && pickUpStation != null && settings != null && !service.oRequest.dtFrom.isEqual(TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC)) {
                    pickUpTime = service.oRental.oPlace.tryGetNearestFutureOpeningTime(service.oRequest.dtFrom, service.oSettings);
                }


                if (service.oReturnRental != null)
                    dropOffStation = service.oReturnRental;

                if (service.oRequest != null && service.oReturnRental != null && service.oSettings != null && !service.oRequest.dtTo.isEqual(TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC)) {
                    dropOffTime = service.oReturnRental.tryGetNearestFutureOpeningTime(service.oRequest.dtTo, service.oSettings);
                }

                refreshGui();

            } else {
                // On failure no field changes and refreshGui is not called.
                getSimpleDialogs().showErrorMsg(gct, result, true);
            }
        } else {
            throw new Exceptions$NotImplementedException();
        }
    }

    /**
     * A new pick-up date first keeps the previous hour and minute on that day, moved to the
     * nearest opening; if that lands on another day or gives null, it falls back to the first
     * opening from the start of the chosen day. Example: previous time 14:20, new day the 5th; if
     * the nearest opening after 14:20 on the 5th is on the 6th, the search restarts from 00:00 on
     * the 5th.
     */
    @Override public void onDatePickerDialogDone(String theDialogTag, DateMidnight selectedDate, boolean wasCancelled) {
        if (theDialogTag.equals(DIALOG_PICK_UP_DATE)) {
            if (wasCancelled || pickUpStation == null || settings == null)
                return;

            if (pickUpTime != null) {
                pickUpTime = pickUpStation.oPlace.tryGetNearestFutureOpeningTime(selectedDate.toDateTime().withTime(
                        pickUpTime.getHourOfDay(), pickUpTime.getMinuteOfHour(), 0, 0), settings);
            }
            // isEqual compares instants, so a time moved to the next day never equals the selected
            // midnight.
            if (pickUpTime == null || !pickUpTime.withTimeAtStartOfDay().isEqual(selectedDate))
                pickUpTime = pickUpStation.oPlace.tryGetNearestFutureOpeningTime(selectedDate.toDateTime(), settings);

            // If no opening falls on the chosen day, the time is cleared rather than shown on a
            // different day.
            if (pickUpTime == null || !pickUpTime.withTimeAtStartOfDay().isEqual(selectedDate))
                refreshGui(true, false);
            else
                refreshGui();
        } else if (theDialogTag.equals(DIALOG_DROP_OFF_DATE)) {
            if (wasCancelled || dropOffStation == null || settings == null || pickUpTime == null)
                return;

            if (dropOffTime != null) {
                dropOffTime = dropOffStation.tryGetNearestFutureOpeningTime(selectedDate.toDateTime().withTime(
                        dropOffTime.getHourOfDay(), dropOffTime.getMinuteOfHour(), 0, 0), settings);
            }

            // The same keep-the-hour attempt as for pick-up, but the result must also be at least
            // one minute after pickUpTime.
            if (dropOffTime == null || !dropOffTime.withTimeAtStartOfDay().isEqual(selectedDate) || dropOffTime.isBefore(pickUpTime.plusMinutes(1))) {
                // po vybrani DDMM v dialogu je default cas rovnou +3hod. Kdyz ale DDMM vratim, tak potrebuju, aby vratil minimalne +1min od pickUpTime
                if (selectedDate.isBefore(pickUpTime.plusMinutes(1))) {
                    // Example: pick-up at 22:00 gives a first try from 01:00 next day; that misses
                    // the chosen day, so the search restarts from 22:01.
                    dropOffTime = dropOffStation.tryGetNearestFutureOpeningTime(pickUpTime.plusHours(3), settings);
                    if (dropOffTime == null || !dropOffTime.toDateMidnight().isEqual(selectedDate))
                        dropOffTime = dropOffStation.tryGetNearestFutureOpeningTime(pickUpTime.plusMinutes(1), settings);
                } else {
                    dropOffTime = dropOffStation.tryGetNearestFutureOpeningTime(selectedDate.toDateTime(), settings);
                }
            }

            // A drop-off time that still does not fall on the chosen day is cleared by
            // refreshGui(false, true).
            if (dropOffTime == null || !dropOffTime.withTimeAtStartOfDay().isEqual(selectedDate))
                refreshGui(false, true);
            else
                refreshGui();
        }
    }

    @Override public void onTimePickerDialogDone(String dialogTag, int selectedMinutesOfDay, boolean wasCancelled) {
        if (dialogTag.equals(DIALOG_PICK_UP_TIME)) {
            if (wasCancelled || pickUpStation == null || settings == null || pickUpTime == null)
                return;

            // Splits minutes of the day into hour and minute: 615 becomes 10:15.
            pickUpTime = pickUpTime.withTime(selectedMinutesOfDay / 60, selectedMinutesOfDay % 60, 0, 0);
            refreshGui();
        } else if (dialogTag.equals(DIALOG_DROP_OFF_TIME)) {
            if (wasCancelled || dropOffStation == null || settings == null || pickUpTime == null || dropOffTime == null)
                return;

            dropOffTime = dropOffTime.withTime(selectedMinutesOfDay / 60, selectedMinutesOfDay % 60, 0, 0);
            // The dialog offers only later minutes, but a drop-off earlier than one minute after
            // pick-up is still cleared here.
            if (dropOffTime.isBefore(pickUpTime.plusMinutes(1))) {
                refreshGui(false, true);
            } else {
                refreshGui();
            }
        }
    }






    private void refreshGui() {
        refreshGui(false, false);
    }

    /**
     * forcePickTime clears pickUpTime and forceDropOffTime clears dropOffTime; otherwise a time is
     * kept only if it equals its own nearest future opening, and a drop-off time also has to be
     * after pickUpTime. Pick-up is checked before drop-off because the drop-off checks read the
     * updated pickUpTime.
     */
    private void refreshGui(boolean forcePickTime, boolean forceDropOffTime) {
        if (isAddService && service == null) {
            views.progressBar.setVisibility(View.VISIBLE);
            views.rootContent.setVisibility(View.GONE);
            return;
        }

        views.progressBar.setVisibility(View.GONE);
        views.rootContent.setVisibility(View.VISIBLE);


        // Without a station or settings no time or drop-off can be validated, so all four
        // selections are reset.
        if (pickUpStation == null || settings == null) {
            pickUpStation = null;
            pickUpTime = null;
            dropOffStation = null;
            dropOffTime = null;
        } else {
            // kontrola jestli je vybrany pickup cas spravne
            if (forcePickTime || (pickUpTime != null && !pickUpTime.isEqual(pickUpStation.oPlace.tryGetNearestFutureOpeningTime(pickUpTime, settings))))
                pickUpTime = null;
            // default vybrane datum, kdyz nic nemame vybrane
            else if (pickUpTime == null) {
                pickUpTime = pickUpStation.oPlace.tryGetNearestFutureOpeningTime(new DateTime(), settings, true);
            }

            // kontrola jestli je vybrana dropOffStation spravne
            if (dropOffStation != null && pickUpStation.isReturnablePlaceIdPossible(dropOffStation.iId) == false)
                dropOffStation = null;
            // With no returnable places the bike goes back to the pick-up place, with exactly one
            // it goes there; with several the user has to choose.
            if (dropOffStation == null) {
                if (pickUpStation.aoReturnablePlaces.isEmpty())
                    dropOffStation = pickUpStation.oPlace;
                else if (pickUpStation.aoReturnablePlaces.size() == 1)
                    dropOffStation = pickUpStation.aoReturnablePlaces.get(0);
            }

            // kontrola jestli je vybrany dropOff cas spravne
            if (forceDropOffTime || (dropOffTime != null &&
                    (
                        dropOffStation == null || !(pickUpTime != null
                        && dropOffTime.isAfter(pickUpTime)
                        && dropOffTime.isEqual(dropOffStation.tryGetNearestFutureOpeningTime(dropOffTime, settings)))
                    )
                ))
                dropOffTime = null;
            // default vybrane datum, kdyz nic nemame vybrane
            else if (dropOffTime == null && dropOffStation != null && pickUpTime != null) {
                // The default drop-off is the first opening at least three hours after pick-up.
                dropOffTime = dropOffStation.tryGetNearestFutureOpeningTime(pickUpTime.plusHours(3), settings);
            }

        }

        // The enabled states below mirror the guards at the top of the matching click handlers.
        views.btnPickUpStation.setText(pickUpStation != null ? pickUpStation.oPlace.sName : "");

        views.btnPickUpDate.setText(pickUpTime != null ? TimeAndDistanceUtils.getDateToString(this, pickUpTime, false) : "");
        views.btnPickUpDate.setHint(pickUpStation != null ? getText(R.string.cd_bike_param_pick_up_prompt_date) : "");
        views.btnPickUpDate.setEnabled(pickUpStation == null ? false : true);

        views.btnPickUpTime.setText(pickUpTime != null ? TimeAndDistanceUtils.getTimeToString(this, pickUpTime) : "");
        views.btnPickUpTime.setEnabled(pickUpStation == null || pickUpTime == null ? false : true);


        views.btnDropOffStation.setText(dropOffStation != null ? dropOffStation.sName : "");
        views.btnDropOffStation.setHint(pickUpStation == null || pickUpTime == null ? "" : getText(R.string.cd_bike_param_drop_off_prompt_station));
        // Enabled only with more than one returnable place, matching the auto-selection in the
        // block above.
        views.btnDropOffStation.setEnabled(pickUpStation == null || pickUpStation.aoReturnablePlaces.size() <= 1 ? false : true);

        views.btnDropOffDate.setText(dropOffTime != null ? TimeAndDistanceUtils.getDateToString(this, dropOffTime, false) : "");
        views.btnDropOffDate.setHint(dropOffStation == null || pickUpTime == null ? "" : getText(R.string.cd_bike_param_drop_off_prompt_date));
        views.btnDropOffDate.setEnabled(dropOffStation == null || pickUpTime == null ? false : true);

        views.btnDropOffTime.setText(dropOffTime != null ? TimeAndDistanceUtils.getTimeToString(this, dropOffTime) : "");
        views.btnDropOffTime.setEnabled(dropOffStation == null || dropOffTime == null ? false : true);

        // Enabled only when all four values are set, which is also what the Continue handler
        // checks.
        views.btnContinue.setEnabled(pickUpStation == null || pickUpTime == null || dropOffStation == null || dropOffTime == null ? false : true);
    }



    /**
     * Parcelable snapshot of the six state fields; each field may be null, which is why every one
     * is written and read as optional.
     */
    private static class SavedState extends ApiBase$ApiParcelable {
        /**
         * Used by the parcel framework to rebuild SavedState through the ApiDataInput constructor.
         */
        public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
            public SavedState create(ApiDataIO$ApiDataInput data) { return new SavedState(data); }
            public SavedState[] newArray(int size) { return new SavedState[size]; }
        };

        public final IpwsCdBike$IpwsCdBikeService service;
        public final IpwsCdBike$IpwsCdBikeRentalSettings settings;
        public final IpwsCdBike$IpwsCdBikeRentalSuggestion pickUpStation;
        public final DateTime pickUpTime;
        public final IpwsCdBike$IpwsCdBikeRental dropOffStation;
        public final DateTime dropOffTime;

        public SavedState(IpwsCdBike$IpwsCdBikeService service, IpwsCdBike$IpwsCdBikeRentalSettings settings, IpwsCdBike$IpwsCdBikeRentalSuggestion pickUpStation, DateTime pickUpTime, IpwsCdBike$IpwsCdBikeRental dropOffStation, DateTime dropOffTime) {
            this.service = service;
            this.settings = settings;
            this.pickUpStation = pickUpStation;
            this.pickUpTime = pickUpTime;
            this.dropOffStation = dropOffStation;
            this.dropOffTime = dropOffTime;
        }

        /**
         * Fields are read in exactly the order save writes them; changing one order without the
         * other shifts every later field.
         */
        public SavedState(ApiDataIO$ApiDataInput data) {
            service = (IpwsCdBike$IpwsCdBikeService) data.readOptObject(IpwsCdBike$IpwsCdBikeService.CREATOR);
            settings = (IpwsCdBike$IpwsCdBikeRentalSettings) data.readOptObject(IpwsCdBike$IpwsCdBikeRentalSettings.CREATOR);
            pickUpStation = (IpwsCdBike$IpwsCdBikeRentalSuggestion) data.readOptObject(IpwsCdBike$IpwsCdBikeRentalSuggestion.CREATOR);
            pickUpTime = data.readOptDateTime();
            dropOffStation = (IpwsCdBike$IpwsCdBikeRental) data.readOptObject(IpwsCdBike$IpwsCdBikeRental.CREATOR);
            dropOffTime = data.readOptDateTime();
        }

        /**
         * Writes the fields in the same order the ApiDataInput constructor reads them.
         */
        @Override public void save(ApiDataIO$ApiDataOutput data, int flags) {
            data.writeOpt(service, flags);
            data.writeOpt(settings, flags);
            data.writeOpt(pickUpStation, flags);
            data.writeOpt(pickUpTime);
            data.writeOpt(dropOffStation, flags);
            data.writeOpt(dropOffTime);
        }
    }
}
