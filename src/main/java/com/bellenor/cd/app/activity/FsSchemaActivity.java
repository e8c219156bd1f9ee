/*
 * Shows the seat layout of one train in a journey and lets the user pick seats, or shows the seats
 * already bought on a ticket. On start, a background task fetches the train's coach list and
 * preview images. A second task fetches the chosen coach's seat schema and full image. Seats are
 * drawn as checkboxes placed over that image. Choices live in selectedPlaces and coachId and are
 * saved in SavedState. Confirming either opens this activity again for the next train still to
 * cover, or runs a sell-options request and the passengers screen before opening the basket.
 */
package com.bellenor.cd.app.activity;

import static com.bellenor.liban.utils.ActivityUtils.getResultParcelable;
import static com.bellenor.liban.utils.EqualsUtils.equalsCheckNull;
import static com.bellenor.liban.utils.ViewUtils.setBackgroundDrawableKeepPadding;
import static com.bellenor.liban.utils.ViewUtils.setBackgroundResourceKeepPadding;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bellenor.cd.api.base.BaseClasses$StopId;
import com.bellenor.cd.api.cmn.CmnCommon$ITrainIdDepArr;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjExtParam;
import com.bellenor.cd.api.cmn.CmnUtils$CmnTripUtils;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsFSMapTrainSchema;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsFSSelectedPlaces;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsFSSellOptions;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsFSTrainSchema;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPassengerWithCards;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequest;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequestClass;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequestPassenger;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsResCoachPlace;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsResCoachPreview;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsResCoachSchema;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsResCoachSchemaLegendItem;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParam;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsStationInfo1;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTrainData;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.BpClasses$BpJourneyInfo;
import com.bellenor.cd.app.common.BpClasses$BpState2;
import com.bellenor.cd.app.common.BpClasses$BpVlakPlusInfo;
import com.bellenor.cd.app.common.FavHistDb.FjRecord;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.view.PaddedLinearLayoutWtMaxBitmapSizeCheck;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.CommonClasses$IntMutableWrp;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.location.LocPoint;
import com.bellenor.liban.task.TaskCommon$TaskParam;
import com.bellenor.liban.task.TaskCommon$TaskResult;
import com.bellenor.liban.task.TaskCommon$TaskExecutionSettings;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;
import com.bellenor.liban.utils.JSONUtils;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.utils.ViewUtils;
import com.bellenor.liban.view.LoadingView;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.BpSchemaSeatLegendBinding;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results of the preview, coach-schema and sell-options tasks all come back through
 * onTaskCompleted, which tells them apart by task name. The activity state held in the fields
 * below is read and changed only on those callbacks and on view click handlers.
 */
public class FsSchemaActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener {
    private static final String TAG = FsSchemaActivity.class.getSimpleName();

    /**
     * Every launch must go through this method, because onCreate reads the parameter back under
     * the same "activityParam" key and uses it without a null check.
     */
    public static Intent createIntent(Context context, FsSchemaActivityParam activityParam) {
        return new Intent(context, FsSchemaActivity.class)
                .putExtra("activityParam", activityParam);
    }

    /**
     * Layout container whose maxBitmapWidth and maxBitmapHeight give the size limits for decoding
     * the coach image. A negative maxBitmapHeight means the limits are not known yet, and
     * executeGetCoachDetail then parks its work in pendingRunnable.
     */
    private PaddedLinearLayoutWtMaxBitmapSizeCheck rootWtBitmapCheck;

    private LoadingView loadingView;
    private LoadingView loadingViewCoach;
    private ScrollView scrollView;
    private TextView txtTrain;
    private TextView txtFromTo;
    private TextView txtTrainDirection;
    private ViewGroup rootPreviews;
    private ViewGroup rootCoachWtLegend;
    private ViewGroup rootCoach;
    private ViewGroup rootLegendSeatBg;
    private ViewGroup rootLegendSeatText;
    private ViewGroup rootBottomPanel;
    private TextView txtSelection;
    private Button btnConfirmSelection;

    private GlobalContext gct;

    private FsSchemaActivityParam activityParam;

    /**
     * Id of the coach whose schema is shown or requested. It is null or empty when none is chosen.
     * An id that starts with the marker prefix checked elsewhere has no schema to fetch.
     */
    private String coachId;
    /**
     * Seat numbers picked in the current coach, in the order they were picked. The checkbox
     * listener uses this order to evict the oldest pick when the maximum is reached.
     */
    private ArrayList<Integer> selectedPlaces;
    /**
     * Train schema from the last successful preview task. It is null until then, and set back to
     * null when a coach schema arrives with a different data generation.
     */
    private IpwsBuyProcess$IpwsFSTrainSchema resTrainSchema;
    /**
     * Session handle and connection id sent with later requests. They start from the activity
     * parameter and are replaced by the values in each preview result, which may come from a
     * lookup by train id.
     */
    private int handle;
    private int connId;

    /**
     * Schema of the coach now shown. While it is null, the confirm button stays disabled and the
     * direction hint is blank.
     */
    private IpwsBuyProcess$IpwsResCoachSchema coachSchema;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bp_schema_activity);

        rootWtBitmapCheck = findViewById(R.id.root_wt_bitmap_check);

        loadingView = findViewById(R.id.loading_view);

        loadingViewCoach = findViewById(R.id.loading_view_coach);

        scrollView = findViewById(R.id.scroll_view);

        txtTrain = findViewById(R.id.txt_train);
        txtFromTo = findViewById(R.id.txt_from_to);

        txtTrainDirection = findViewById(R.id.txt_train_direction);

        rootPreviews = findViewById(R.id.root_previews);

        rootCoachWtLegend = findViewById(R.id.root_coach_wt_legend);

        rootCoach = findViewById(R.id.root_coach);

        rootLegendSeatBg = findViewById(R.id.root_legend_seat_bg);
        rootLegendSeatText = findViewById(R.id.root_legend_seat_text);

        rootBottomPanel = findViewById(R.id.root_bottom_panel);

        txtSelection = findViewById(R.id.txt_selection);

        btnConfirmSelection = findViewById(R.id.btn_confirm_selection);

        gct = GlobalContext.get();

        activityParam = getIntent().getParcelableExtra("activityParam");

        // The title depends only on whether ticket data was passed: without it the screen is for
        // choosing free seats, with it the screen only displays the ticket's seats.
        getSupportActionBar().setTitle(activityParam.optTicketTrainData == null ? R.string.fs_free_seats : R.string.tickets_where_is_my_seat);

        // On re-creation, the previous coach, picks and schemas come back from SavedState. The
        // preview task still runs again at the end of onCreate, because the view hierarchy is
        // rebuilt from scratch.
        if (savedInstanceState != null) {
            SavedState savedState = savedInstanceState.getParcelable(FsSchemaActivity.class.getName());
            coachId = savedState.coachId;
            // SavedState holds an ImmutableList, so the picks are copied into a mutable list that
            // the checkbox listeners can change.
            selectedPlaces = new ArrayList<>(savedState.selectedPlaces);
            resTrainSchema = savedState.resTrainSchema;
            handle = savedState.handle;
            connId = savedState.connId;
            coachSchema = savedState.coachSchema;
        } else {
            // In ticket mode the first coach listed on the ticket is shown first. Otherwise
            // coachId starts as null, and the server's default coach index decides once previews
            // arrive.
            coachId = activityParam.optTicketTrainData != null && activityParam.optTicketTrainData.aoCoachPlaces.size() > 0 ? activityParam.optTicketTrainData.aoCoachPlaces.get(0).sCoachId : null;
            selectedPlaces = new ArrayList<>();
            handle = activityParam.handle;
            connId = activityParam.connId;
        }

        // The confirm action exists only in selection mode. In ticket mode the button is hidden,
        // and the seat checkboxes are disabled later.
        if (activityParam.optTicketTrainData == null) {
            btnConfirmSelection.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The && binds tighter than ||, so the count check reads "no seats, or between
                    // min and max inclusive". With min 2 and max 4, counts 0, 2, 3 and 4 pass,
                    // while 1 and 5 do nothing.
                    if (coachSchema != null && !TextUtils.isEmpty(coachId) &&
                            resTrainSchema != null && resTrainSchema.oSellOptions != null &&
                            (selectedPlaces.size() == 0 || selectedPlaces.size() >= resTrainSchema.oSellOptions.iMinPassengersCount && selectedPlaces.size() <= resTrainSchema.oSellOptions.iMaxPassengersCount)) {
                        // Ignores taps while any task is still running, such as a coach load or an
                        // earlier sell-options request, so one confirmation never starts twice.
                        if (!getTaskHandler().containsAnyTask()) {
                            ImmutableList.Builder<IpwsBuyProcess$IpwsFSSelectedPlaces> newSelectedPlacesBuilder = ImmutableList.builder();
                            // Seat picks from trains handled earlier in the chain come first. This
                            // train's picks are added only when there are any, so skipping a train
                            // leaves no empty entry behind.
                            newSelectedPlacesBuilder.addAll(activityParam.selectedPlaces);
                            if (selectedPlaces.size() > 0) {
                                newSelectedPlacesBuilder.add(new IpwsBuyProcess$IpwsFSSelectedPlaces(resTrainSchema.oTrain.oTrainDesc, coachId, ImmutableList.copyOf(selectedPlaces)));
                            }

                            // If another train in the connection has a schema and has not been
                            // handled yet, the flow goes on to that train instead of buying.
                            int nextTrainIndToCoverIfAny = getNextTrainIndToCoverIfAny();
                            if (nextTrainIndToCoverIfAny >= 0) {
                                ImmutableList.Builder<Integer> newCoveredTrainIndsBuilder = ImmutableList.builder();
                                newCoveredTrainIndsBuilder.addAll(activityParam.coveredTrainInds);
                                // The current train is marked as covered for the next screen, so
                                // getNextTrainIndToCoverIfAny there will not offer it again.
                                newCoveredTrainIndsBuilder.add(activityParam.trainIndInConn);

                                // The next screen starts with the session handle and connection id
                                // learned here, so its preview task takes the session branch
                                // rather than looking the train up again.
                                startActivity(createIntent(v.getContext(),
                                        new FsSchemaActivityParam(activityParam.connTrains,
                                                handle, connId, nextTrainIndToCoverIfAny,
                                                activityParam.optFjRecord, activityParam.fjExtParam,
                                                activityParam.canSelectSeats, newSelectedPlacesBuilder.build(),
                                                newCoveredTrainIndsBuilder.build(), null)));
                            } else {
                                ImmutableList<IpwsBuyProcess$IpwsFSSelectedPlaces> newSelectedPlaces = newSelectedPlacesBuilder.build();

                                // No seats were picked on any train, so no sell options are
                                // needed. The stored price request opens the passengers screen
                                // with -1 for both passenger limits.
                                if (newSelectedPlaces.size() == 0) {
                                    IpwsBuyProcess$IpwsPriceRequest priceRequest = gct.getCommonDb().getPriceRequest();
                                    startActivityForResult(
                                            PassengersActivity.createIntent(FsSchemaActivity.this,
                                                    new PassengersActivity.PassengersActivityData(priceRequest.aoPassengers, false, false, false, -1, -1, priceRequest.oClass)),
                                            520);
                                } else {
                                    // Seats were picked: the server is asked for sell options for
                                    // the whole selection. Its answer arrives in onTaskCompleted
                                    // under TASK_GET_SELL_OPTIONS.
                                    try {
                                        JSONObject reqJson = new JSONObject()
                                                .put("iHandle", handle)
                                                .put("iConnID", connId);
                                        if (newSelectedPlaces.size() > 0) {
                                            JSONArray aoSelectedPlaces = new JSONArray();
                                            for (IpwsBuyProcess$IpwsFSSelectedPlaces it : newSelectedPlaces) {
                                                aoSelectedPlaces.put(it.createJSON());
                                            }
                                            reqJson.put("aoSelectedPlaces", aoSelectedPlaces);
                                        }

                                        IpwsCommon$IpwsParamSessionSimple<IpwsBuyProcess$IpwsFSSellOptions> param =
                                                new IpwsCommon$IpwsParamSessionSimple<IpwsBuyProcess$IpwsFSSellOptions>(3, "GetTrainSchemaSellOptions", reqJson) {
                                                    @Override protected IpwsBuyProcess$IpwsFSSellOptions parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject json) {
                                                        return new IpwsBuyProcess$IpwsFSSellOptions(JSONUtils.optJSONObjectNotNull(json, "d"));
                                                    }
                                                };

                                        // The progress dialog is hidden in the
                                        // TASK_GET_SELL_OPTIONS branch of onTaskCompleted, whether
                                        // the request succeeds or fails.
                                        getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
                                        getTaskHandler().executeTask(TASK_GET_SELL_OPTIONS, param, null, false);
                                    } catch (JSONException e) {
                                        // Only puts with fixed keys and ints happen here, so a
                                        // JSONException is turned into an unchecked exception
                                        // instead of being shown to the user.
                                        throw new RuntimeException(e);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        } else {
            btnConfirmSelection.setVisibility(View.GONE);
        }

        // Only the full-screen loader is visible until the preview task ends. The content and
        // bottom panel are shown in onTaskCompleted.
        loadingView.setVisibility(View.VISIBLE);
        loadingViewCoach.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        rootBottomPanel.setVisibility(View.GONE);

        // Runs before any coach schema exists, so it clears the direction row.
        refreshTrainDirection();
        executeGetPreviews();
    }

    /**
     * Request code 520 is used by both paths that open the passengers screen: the no-seat path and
     * the sell-options path. Both end in continueToReservation, with the price class taken from
     * the result's optTag.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 520) {
            if (resultCode == RESULT_OK) {
                PassengersActivity.PassengersActivityData activityData = getResultParcelable(data);
                continueToReservation((IpwsBuyProcess$IpwsPriceRequestClass) activityData.optTag, activityData.passengers);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The picks are copied into an immutable list because SavedState writes them as a list of
        // integers.
        outState.putParcelable(FsSchemaActivity.class.getName(), new SavedState(coachId, ImmutableList.copyOf(selectedPlaces), resTrainSchema, handle, connId, coachSchema));
    }

    @Override public String getOptTrackScreenName() {
        return "TrainDetailSchema";
    }

    /**
     * Handles the three task names this activity starts. Any other name throws, so a new task
     * needs its own branch here.
     */
    @Override public void onTaskCompleted(@NonNull String taskName, @NonNull TaskInterfaces$ITaskResult taskResult, Bundle bundleToPass) {
        if (taskName.equals(TASK_GET_PREVIEWS)) {
            if (taskResult.isValidResult()) {
                GetPreviewsResult result = (GetPreviewsResult) taskResult;

                // These values replace the ones from the launch parameter. Later coach-detail and
                // sell-options requests use this handle and connection id.
                resTrainSchema = result.resTrainSchema;
                handle = result.handle;
                connId = result.connId;

                // If setKmenDataGen returns true, the selection is reset to the ticket's first
                // coach, or to nothing, so a coach and seats from the old data are not reused.
                if (gct.getCommonDb().setKmenDataGen(result.resTrainSchema.oTrainSchema.sKmenDataGen)) {
                    // Kmen změněn, celý vybraný stav resetujeme
                    coachId =  activityParam.optTicketTrainData != null && activityParam.optTicketTrainData.aoCoachPlaces.size() > 0 ? activityParam.optTicketTrainData.aoCoachPlaces.get(0).sCoachId : null;
                    selectedPlaces.clear();
                    coachSchema = null;
                }

                // Preview views are rebuilt in the same order as aoCoachPreviews.
                // refreshPreviewBgs depends on child i of rootPreviews matching preview i.
                rootPreviews.removeAllViews();

                for (int i = 0; i < resTrainSchema.oTrainSchema.aoCoachPreviews.size(); i++) {
                    final ViewHolderPreview tagHolder = new ViewHolderPreview(getLayoutInflater().inflate(R.layout.bp_schema_coach_preview, rootPreviews, false));
                    tagHolder.root.setTag(tagHolder);
                    rootPreviews.addView(tagHolder.root);

                    final IpwsBuyProcess$IpwsResCoachPreview coachPreview = resTrainSchema.oTrainSchema.aoCoachPreviews.get(i);

                    tagHolder.txtCoachNum.setText(coachPreview.sTitle);

                    // coachPreviewsBmp is built in the same loop order as aoCoachPreviews in the
                    // task, so the bitmap at index i belongs to preview i.
                    Bitmap bmp = result.coachPreviewsBmp.get(i);

                    tagHolder.imageButton.setImageBitmap(bmp);

                    tagHolder.imageButton.setContentDescription(getString(R.string.bp_reservation_coach) + " " + coachPreview.sCoachId);

                    // The button height is set so the bitmap, scaled to the inner width of the
                    // button, keeps its aspect ratio. Example: inner width 100 px and a 200×60
                    // bitmap give 60·100/200 = 30 px, plus the top and bottom padding.
                    final int maxBmpWidth = getResources().getDimensionPixelSize(R.dimen.bp_schema_preview_btn_width) - tagHolder.imageButton.getPaddingLeft() - tagHolder.imageButton.getPaddingRight();
                    final int maxBmpHeight = bmp.getHeight() * maxBmpWidth / bmp.getWidth();
                    tagHolder.imageButton.getLayoutParams().height = maxBmpHeight + tagHolder.imageButton.getPaddingTop() + tagHolder.imageButton.getPaddingBottom();

                    // Only clickable previews get a handler. Others are disabled and still shown.
                    if (coachPreview.bClickable) {
                        tagHolder.imageButton.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                // A click always clears the shown coach and starts a reload, even
                                // for the coach already selected. The picks are kept in that case.
                                setBackgroundDrawableKeepPadding(rootCoach, null);

                                coachSchema = null;

                                loadingViewCoach.setVisibility(View.VISIBLE);

                                rootCoach.removeAllViews();
                                rootCoachWtLegend.setVisibility(View.INVISIBLE);

                                // Picks are cleared only when switching to a different coach,
                                // because seat numbers belong to one coach.
                                if (!equalsCheckNull(coachId, coachPreview.sCoachId)) {
                                    coachId = coachPreview.sCoachId;
                                    selectedPlaces.clear();
                                    refreshPreviewBgs();
                                    refreshSelection();
                                }

                                // Coach ids with this prefix are not requested. The loader's
                                // progress bar is turned off, and it shows the no-schema message.
                                if (coachPreview.sCoachId.startsWith("undefined@#$%:")) {
                                    loadingViewCoach.setProgresBarVisible(false);
                                    loadingViewCoach.setText(R.string.bp_reservation_coach_without_schema);
                                } else {
                                    loadingViewCoach.setProgresBarVisible(true);
                                    loadingViewCoach.setText(R.string.loading);

                                    executeGetCoachDetail(coachPreview.sCoachId);
                                }
                            }
                        });
                    } else {
                        tagHolder.imageButton.setEnabled(false);
                    }
                }

                loadingView.setVisibility(View.GONE);

                // Defaultní nastavení view
                loadingViewCoach.setVisibility(View.VISIBLE);
                loadingViewCoach.setProgresBarVisible(true);
                loadingViewCoach.setText(R.string.loading);

                int nextTrainIndToCoverIfAny = getNextTrainIndToCoverIfAny();

                scrollView.setVisibility(View.VISIBLE);
                // The bottom panel is shown in ticket mode, when another train is still to be
                // covered, or when seats can be sold and selecting is allowed. Here && binds
                // tighter than ||, so the last two conditions form one term.
                rootBottomPanel.setVisibility(activityParam.optTicketTrainData != null
                        || nextTrainIndToCoverIfAny >= 0
                        || resTrainSchema.oSellOptions != null && activityParam.canSelectSeats
                        ? View.VISIBLE
                        : View.GONE
                );

                // INVISIBLE rather than GONE keeps the coach area's space in the layout while its
                // schema loads.
                rootCoachWtLegend.setVisibility(View.INVISIBLE);

                txtTrain.setText(CmnUtils$CmnTripUtils.generateTrainName(resTrainSchema.oTrain.sTrainType, resTrainSchema.oTrain.oTrainDesc.sTrainNum, resTrainSchema.oTrain.sTrainName));
                txtFromTo.setText(resTrainSchema.oTrain.sFromName + " - " + resTrainSchema.oTrain.sToName);

                txtSelection.setText("");

                rootCoach.removeAllViews();

                setBackgroundDrawableKeepPadding(rootCoach, null);

                // The button reads "continue" when another train follows, and "buy" on the last
                // train to cover.
                btnConfirmSelection.setText(nextTrainIndToCoverIfAny >= 0 ? R.string.text_continue : R.string.fs_buy);

                // A coachId that is restored or comes from the ticket may not be among this
                // train's previews. In that case it and its picks are dropped before a default is
                // chosen.
                if (!TextUtils.isEmpty(coachId)) {
                    boolean coachIdValid = false;
                    for (IpwsBuyProcess$IpwsResCoachPreview it : resTrainSchema.oTrainSchema.aoCoachPreviews) {
                        if (equalsCheckNull(it.sCoachId, coachId)) {
                            coachIdValid = true;
                            break;
                        }
                    }

                    if (!coachIdValid) {
                        coachId = "";
                        selectedPlaces.clear();
                        coachSchema = null;
                    }
                }

                // A negative iDefaultCoachIndex means the server gave no default. coachId then
                // stays empty, which leads to the error-and-exit branch below.
                if (TextUtils.isEmpty(coachId)) {
                    if (resTrainSchema.oTrainSchema.iDefaultCoachIndex >= 0) {
                        coachId = resTrainSchema.oTrainSchema.aoCoachPreviews.get(resTrainSchema.oTrainSchema.iDefaultCoachIndex).sCoachId;
                    }
                }

                if (!TextUtils.isEmpty(coachId)) {
                    refreshPreviewBgs();

                    if (coachId.startsWith("undefined@#$%:")) {
                        loadingViewCoach.setProgresBarVisible(false);
                        loadingViewCoach.setText(R.string.bp_reservation_coach_without_schema);
                    } else {
                        // executeGetCoachDetail may reuse the saved coachSchema here, because
                        // coachId equals the requested id.
                        executeGetCoachDetail(coachId);
                    }
                } else {
                    // The screen has no coach to show, so it reports an error and closes instead
                    // of leaving an empty view.
                    String errMsg = getString(R.string.bp_reservation_schema_no_clickable_coaches);
                    LogUtils.e(TAG, "onTaskCompleted: " + taskName + ": " + errMsg);
                    getSimpleDialogs().showErrorMsgAndExit(errMsg);
                }

                refreshSelection();
            } else {
                getSimpleDialogs().showErrorMsg(gct, taskResult, true);
            }
        } else if (taskName.equals(TASK_GET_COACH_SCHEMA)) {
            // The cast happens before the validity check, because a failed result is of the same
            // class and carries its error.
            GetCoachDetailResult result = (GetCoachDetailResult) taskResult;

            if (result.isValidResult()) {
                // The coach schema is used only when its data generation matches the current train
                // schema. Otherwise the whole screen reloads through the else branch.
                if (resTrainSchema != null && equalsCheckNull(resTrainSchema.oTrainSchema.sKmenDataGen, result.coachSchema.sKmenDataGen)) {
                    coachSchema = result.coachSchema;

                    // The coach id is taken from the finished request, not from the field. If they
                    // differ, this result wins and the picks are cleared.
                    if (!equalsCheckNull(coachId, ((GetCoachDetailParam) result.getParam()).coachId)) {
                        coachId = ((GetCoachDetailParam) result.getParam()).coachId;
                        selectedPlaces.clear();
                        refreshPreviewBgs();
                    }

                    boolean selectedSameCoachAsTicket = activityParam.optTicketTrainData != null && activityParam.optTicketTrainData.aoCoachPlaces.size() > 0 && equalsCheckNull(coachId, activityParam.optTicketTrainData.aoCoachPlaces.get(0).sCoachId);
                    if (selectedSameCoachAsTicket) {
                        // Zobrazený vůz je vůz z jízdenky - vybereme zakoupená místa
                        selectedPlaces.clear();
                        // In ticket mode the seats bought on the ticket are shown as picked. They
                        // are set fresh each time that coach loads.
                        selectedPlaces.addAll(activityParam.optTicketTrainData.aoCoachPlaces.get(0).aiPlaceNum);
                    }

                    loadingViewCoach.setVisibility(View.GONE);
                    rootCoachWtLegend.setVisibility(View.VISIBLE);

                    rootCoach.removeAllViews();

                    // fillRatio scales the decoded bitmap to the fixed coach width. Dividing by
                    // sampleSize applies it to place rectangles given in units of the image before
                    // sampling. Example: 1000 px width, a 500 px bitmap and sampleSize 2 give
                    // fillRatio 2.0 and originalRatio 1.0.
                    float fillRatio = (float) getResources().getDimensionPixelSize(R.dimen.bp_schema_coach_width) / result.coachBitmap.getWidth();
                    float originalRatio = fillRatio / result.sampleSize;
                    rootCoach.getLayoutParams().height = Math.round(result.coachBitmap.getHeight() * fillRatio);
                    rootCoach.requestLayout();

                    // The coach image becomes the container's background. The seat checkboxes are
                    // positioned over it by their margins.
                    setBackgroundDrawableKeepPadding(rootCoach, new BitmapDrawable(getResources(), result.coachBitmap));


                    final LayoutInflater inflater = getLayoutInflater();

                    // Checkboxes are added in aoPlaces order and nothing else goes into rootCoach.
                    // refreshSelection relies on this when it takes child i as the box for place
                    // i.
                    for (final IpwsBuyProcess$IpwsResCoachPlace place : result.coachSchema.aoPlaces) {
                        final CheckBox chk = (CheckBox) inflater.inflate(R.layout.bp_schema_seat, rootCoach, false);

                        rootCoach.addView(chk);

                        final MarginLayoutParams lp = (MarginLayoutParams) chk.getLayoutParams();
                        // Width, height and the left and top margins all use the same
                        // originalRatio, so seats stay lined up with the background image.
                        lp.width = Math.round(originalRatio * place.oRect.fWidth);
                        lp.height = Math.round(originalRatio * place.oRect.fHeight);
                        lp.leftMargin = Math.round(originalRatio * place.oRect.fLeft);
                        lp.topMargin = Math.round(originalRatio * place.oRect.fTop);
                        chk.setLayoutParams(lp);

                        chk.setText(String.valueOf(place.iNum));
                        chk.setTextColor(place.textColor);

                        // A seat can be picked only if all of these hold: sell options exist,
                        // selecting is allowed, this is not ticket mode, and the seat status is 1.
                        // Every other seat is disabled.
                        if (resTrainSchema.oSellOptions != null && activityParam.canSelectSeats && activityParam.optTicketTrainData == null && place.iStatus == 1) {
                            chk.setEnabled(true);
                            setBackgroundDrawableKeepPadding(chk, getSeatBgDrawable(place.bgColor, coachSchema.selectedBgColor));

                            if (selectedPlaces.contains(place.iNum)) {
                                chk.setChecked(true);
                            }

                            final int placeNum = place.iNum;
                            // When a new pick would pass iMaxPassengersCount, the oldest picks are
                            // removed first. Example with max 2: [5, 7] plus 9 gives [7, 9].
                            // refreshSelection then unchecks 5.
                            chk.setOnCheckedChangeListener((buttonView, isChecked) -> {
                                if (resTrainSchema.oSellOptions != null) {
                                    if (isChecked) {
                                        if (!selectedPlaces.contains(placeNum)) {
                                            while (selectedPlaces.size() >= resTrainSchema.oSellOptions.iMaxPassengersCount) {
                                                selectedPlaces.remove(0); //FIXME lepsi FIFO
                                            }
                                            selectedPlaces.add(placeNum);
                                            refreshSelection();
                                        }
                                    } else if (selectedPlaces.contains(placeNum)) {
                                        // The cast makes remove match the seat number as an
                                        // Integer object, not remove by list position.
                                        selectedPlaces.remove((Integer) placeNum);
                                        refreshSelection();
                                    }
                                }
                            });
                        } else {
                            // A disabled seat shows the selected color only for this coach's
                            // ticket seats. Any other seat shows its own color.
                            chk.setEnabled(false);
                            setBackgroundDrawableKeepPadding(chk, getSeatBgDrawable(
                                    selectedSameCoachAsTicket && activityParam.optTicketTrainData.aoCoachPlaces.get(0).aiPlaceNum.contains(place.iNum) ? coachSchema.selectedBgColor : place.bgColor));

                        }
                    }

                    // The listeners see picks that already match the checkboxes, so the callbacks
                    // triggered by setChecked change nothing.
                    refreshSelection(); // Must be after chk.setOnCheckedChangeListener()

                    rootLegendSeatBg.removeAllViews();

                    // Legend items for seat background colors are drawn as plain colored squares
                    // with their descriptions.
                    for (IpwsBuyProcess$IpwsResCoachSchemaLegendItem it : result.coachSchema.aoLegendBg) {
                        BpSchemaSeatLegendBinding binding = BpSchemaSeatLegendBinding.inflate(inflater, rootLegendSeatBg, true);

                        binding.txtLegend.setBackground(getSeatBgDrawable(it.color));

                        binding.txtLegendDesc.setText(it.sDesc);
                    }

                    rootLegendSeatText.removeAllViews();

                    // Legend items for seat text colors use the sample number "10" on opaque white
                    // (0xffffffff), colored like a seat label.
                    for (IpwsBuyProcess$IpwsResCoachSchemaLegendItem it : result.coachSchema.aoLegendText) {
                        BpSchemaSeatLegendBinding binding = BpSchemaSeatLegendBinding.inflate(inflater, rootLegendSeatText, true);

                        binding.txtLegend.setBackground(getSeatBgDrawable(0xffffffff));
                        binding.txtLegend.setText("10");
                        binding.txtLegend.setTextColor(it.color);

                        binding.txtLegendDesc.setText(it.sDesc);
                    }
                } else {
                    // The coach data is from a different generation. The selection is reset as on
                    // first launch, and the previews are loaded again, which hides the content
                    // behind the main loader.
                    coachId =  activityParam.optTicketTrainData != null && activityParam.optTicketTrainData.aoCoachPlaces.size() > 0 ? activityParam.optTicketTrainData.aoCoachPlaces.get(0).sCoachId : null;
                    selectedPlaces.clear();
                    resTrainSchema = null;
                    coachSchema = null;

                    loadingView.setVisibility(View.VISIBLE);
                    loadingViewCoach.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    rootBottomPanel.setVisibility(View.GONE);

                    executeGetPreviews();
                }
            } else {
                // On failure the previews stay. The coach area shows the error text in place of
                // the loader, without a progress bar.
                rootCoachWtLegend.setVisibility(View.INVISIBLE);

                loadingViewCoach.setVisibility(View.VISIBLE);
                loadingViewCoach.setProgresBarVisible(false);
                loadingViewCoach.setText(result.getError().getMsg(gct));
            }
        } else if (taskName.equals(TASK_GET_SELL_OPTIONS)) {
            getSimpleDialogs().hideProgressDialog();

            if (taskResult.isValidResult()) {
                IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsFSSellOptions> res = (IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsFSSellOptions>) taskResult;

                if (res.isValidResult()) {
                    IpwsBuyProcess$IpwsFSSellOptions sellOptions = res.getValue();

                    IpwsBuyProcess$IpwsPriceRequest priceRequest = gct.getCommonDb().getPriceRequest();

                    // With a single passenger whose count is 1, and a required minimum of 1, the
                    // passengers screen is skipped and the flow goes straight to the basket.
                    if (priceRequest.aoPassengers.size() == 1 && priceRequest.aoPassengers.get(0).iCount == 1 && sellOptions.iMinPassengersCount == 1) {
                        continueToReservation(new IpwsBuyProcess$IpwsPriceRequestClass(sellOptions.iClass, sellOptions.bBusiness), priceRequest.aoPassengers);
                    } else {
                        ArrayList<IpwsBuyProcess$IpwsPriceRequestPassenger> newPas = new ArrayList<>(priceRequest.aoPassengers);

                        int defPasIdx = -1;
                        int totalPas = 0;

                        // Sums the passenger counts and remembers the index of the default
                        // passenger, if the list has one, so a shortfall can be added to it.
                        for (int i = 0; i < newPas.size(); i++) {
                            IpwsBuyProcess$IpwsPriceRequestPassenger pas = newPas.get(i);
                            totalPas += pas.iCount;

                            if (pas.oPassenger.equals(IpwsBuyProcess$IpwsPassengerWithCards.DEFAULT)) {
                                defPasIdx = i;
                            }
                        }

                        // Tops up to the minimum. Example: a minimum of 3 and a total of 1 adds 2
                        // to the default passenger's count, or adds a new default passenger with
                        // count 2 if there is none.
                        if (totalPas < sellOptions.iMinPassengersCount) {
                            if (defPasIdx >= 0) {
                                IpwsBuyProcess$IpwsPriceRequestPassenger pas = newPas.get(defPasIdx);
                                newPas.set(defPasIdx, pas.cloneWtCount(pas.iCount + sellOptions.iMinPassengersCount - totalPas));
                            } else {
                                newPas.add(new IpwsBuyProcess$IpwsPriceRequestPassenger(IpwsBuyProcess$IpwsPassengerWithCards.DEFAULT, sellOptions.iMinPassengersCount - totalPas, -1));
                            }
                        }

                        // The passengers screen is limited to the sell-options minimum and
                        // maximum, and it carries the price class. onActivityResult passes that
                        // class to continueToReservation.
                        startActivityForResult(
                                PassengersActivity.createIntent(FsSchemaActivity.this,
                                        new PassengersActivity.PassengersActivityData(ImmutableList.copyOf(newPas), false, false, false, sellOptions.iMinPassengersCount, sellOptions.iMaxPassengersCount, new IpwsBuyProcess$IpwsPriceRequestClass(sellOptions.iClass, sellOptions.bBusiness))),
                                520);
                    }
                } else {
                    getSimpleDialogs().showErrorMsg(gct, res, false);
                }
            } else {
                getSimpleDialogs().showErrorMsg(gct, taskResult, false);
            }
        } else {
            // Fails loudly for any task name that has no branch above.
            throw new Exceptions$NotImplementedException();
        }
    }

    // ===========================================================================
    // Tasks
    // ===========================================================================
    private static final String TASK_GET_PREVIEWS = "TASK_GET_PREVIEWS";
    /**
     * Carries the train schema, the session handle and connection id to use from now on, and one
     * preview bitmap per coach preview in the same order. All are null or 0 on error.
     */
    private static class GetPreviewsResult extends TaskCommon$TaskResult {
        public final IpwsBuyProcess$IpwsFSTrainSchema resTrainSchema;
        public final int handle;
        public final int connId;
        public final ImmutableList<Bitmap> coachPreviewsBmp;

        public GetPreviewsResult(GetPreviewsParam param, TaskErrors$ITaskError error, IpwsBuyProcess$IpwsFSTrainSchema resTrainSchema, int handle, int connId, ImmutableList<Bitmap> coachPreviewsBmp) {
            super(param, error);

            this.resTrainSchema = resTrainSchema;
            this.handle = handle;
            this.connId = connId;
            this.coachPreviewsBmp = coachPreviewsBmp;
        }
    }
    /**
     * The preview request takes the whole activity parameter, because it needs the train index,
     * the earlier picks, and either the session or the train id.
     */
    private static class GetPreviewsParam extends TaskCommon$TaskParam {
        public final FsSchemaActivityParam activityParam;
        public final int previewWidth;

        public GetPreviewsParam(FsSchemaActivityParam activityParam, int previewWidth) {
            this.activityParam = activityParam;
            this.previewWidth = previewWidth;
        }

        @Override public TaskCommon$TaskExecutionSettings getExecutionSettings(TaskInterfaces$ITaskContext context) {
            return IpwsCommon$IpwsParam.TASK_EXECUTION_SETTINGS_IPWS;
        }

        /**
         * Runs on the task thread. It fetches the train schema, then each missing preview image,
         * and fails the whole task on the first error.
         */
        @Override public GetPreviewsResult createResultUncached(TaskInterfaces$ITaskContext context, TaskInterfaces$ITask task) {
            try {
                GlobalContext gct = GlobalContext.get();

                JSONObject reqJson = new JSONObject()
                        .put("iConnTrain", activityParam.trainIndInConn)
                        .put("iPreviewWidth", previewWidth);
                // Picks from earlier trains in the chain are sent, so the server's answer can
                // reflect them.
                if (activityParam.selectedPlaces.size() > 0) {
                    JSONArray aoSelectedPlaces = new JSONArray();
                    for (IpwsBuyProcess$IpwsFSSelectedPlaces it : activityParam.selectedPlaces) {
                        aoSelectedPlaces.put(it.createJSON());
                    }
                    reqJson.put("aoSelectedPlaces", aoSelectedPlaces);
                }

                int resHandle, resConnId;
                IpwsBuyProcess$IpwsFSTrainSchema resultTrainSchema;
                // A session exists only when both values are nonzero. Then the schema is requested
                // within it. Otherwise the train is looked up by its id, and the reply also
                // supplies a new handle and connection id.
                if (activityParam.handle != 0 && activityParam.connId != 0) {
                    reqJson.put("iHandle", activityParam.handle)
                            .put("iConnID", activityParam.connId);

                    IpwsCommon$IpwsParamSessionSimple<IpwsBuyProcess$IpwsFSTrainSchema> param =
                            new IpwsCommon$IpwsParamSessionSimple<IpwsBuyProcess$IpwsFSTrainSchema>(3, "GetTrainSchema", reqJson) {
                                @Override protected IpwsBuyProcess$IpwsFSTrainSchema parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject json) throws JSONException {
                                    return new IpwsBuyProcess$IpwsFSTrainSchema(JSONUtils.optJSONObjectNotNull(json, "d"));
                                }
                            };

                    IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsFSTrainSchema> result = param.createResult(context, task);
                    if (!result.isValidResult()) {
                        return createErrorResult(context, task, result.getError());
                    }
                    resultTrainSchema = result.getValue();
                    resHandle = activityParam.handle;
                    resConnId = activityParam.connId;
                } else {
                    reqJson.put("sDesc", activityParam.getCurrTrainId().generateIpwsTrainId());

                    IpwsCommon$IpwsParamSessionSimple<IpwsBuyProcess$IpwsFSMapTrainSchema> param =
                            new IpwsCommon$IpwsParamSessionSimple<IpwsBuyProcess$IpwsFSMapTrainSchema>(3, "GetTrainSchemaAuxDesc", reqJson) {
                                @Override protected IpwsBuyProcess$IpwsFSMapTrainSchema parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject json) throws JSONException {
                                    return new IpwsBuyProcess$IpwsFSMapTrainSchema(JSONUtils.optJSONObjectNotNull(json, "d"));

                                }
                            };

                    IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsFSMapTrainSchema> result = param.createResult(context, task);
                    if (!result.isValidResult()) {
                        return createErrorResult(context, task, result.getError());
                    }
                    IpwsBuyProcess$IpwsFSMapTrainSchema mapResult = result.getValue();
                    resultTrainSchema = mapResult.oTrainSchema;
                    resHandle = mapResult.iHandle;
                    resConnId = mapResult.iConnID;
                }

                ImmutableList.Builder<Bitmap> coachPreviewsBmpBuilder = ImmutableList.builder();

                // Náhledy bereme z lokální cache, chybějící stáhneme a uložíme
                CommonClasses$IntMutableWrp sampleSize = new CommonClasses$IntMutableWrp();
                // Each preview comes from the local cache when possible, within 2048×2048. A cache
                // miss triggers a download that is stored and decoded by saveImage.
                for (IpwsBuyProcess$IpwsResCoachPreview coach : resultTrainSchema.oTrainSchema.aoCoachPreviews) {
                    Bitmap coachPreviewBmp = gct.getBpSchemaDb().loadBitmapIfCan(coach.sPreviewImg, true, 2048, 2048, sampleSize);
                    if (coachPreviewBmp == null) {
                        IpwsCommon$IpwsParamSessionSimple<String> param2 =
                                new IpwsCommon$IpwsParamSessionSimple<String>(3, "GetReservationSchemaImage", new JSONObject()
                                        .put("sImg", coach.sPreviewImg)
                                        .put("bIsPreview", true)) {

                                    @Override protected String parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject json) {
                                        return JSONUtils.optStringNotNull(json, "d");
                                    }
                                };

                        IpwsCommon$IpwsResult<String> result2 = param2.createResult(context, task);
                        if (!result2.isValidResult()) {
                            return createErrorResult(context, task, result2.getError());
                        }
                        String previewImageString = result2.getValue();
                        // An empty image string counts as an unexpected server reply, so the whole
                        // preview task fails.
                        if (TextUtils.isEmpty(previewImageString)) {
                            return createErrorResult(context, task, TaskErrors$BaseError.createConnectionUnexpectedRes(TaskErrors$TaskErrorDebugInfo.createErr(this, task, null, "previewImageString is empty")));
                        }

                        coachPreviewBmp = gct.getBpSchemaDb().saveImage(coach.sPreviewImg, true, previewImageString, 2048, 2048, sampleSize);
                        // A null bitmap from saveImage also fails the task, so every coach preview
                        // has a bitmap on success.
                        if (coachPreviewBmp == null) {
                            return createErrorResult(context, task, TaskErrors$BaseError.createConnectionUnexpectedRes(TaskErrors$TaskErrorDebugInfo.createErr(this, task, null, "previewImageBmp is empty")));
                        }
                    }

                    coachPreviewsBmpBuilder.add(coachPreviewBmp);
                }

                return new GetPreviewsResult(this, TaskErrors$BaseError.createOk(this, task), resultTrainSchema, resHandle, resConnId, coachPreviewsBmpBuilder.build());
            } catch (JSONException e) {
                return createErrorResult(context, task, TaskErrors$BaseError.createConnectionUnexpectedRes(TaskErrors$TaskErrorDebugInfo.createErr(this, task, e, "")));
            }
        }
        /**
         * Returns a result with no data. onTaskCompleted checks validity before reading any field.
         */
        @Override public GetPreviewsResult createErrorResult(TaskInterfaces$ITaskContext context, TaskInterfaces$ITask task, TaskErrors$ITaskError error) {
            return new GetPreviewsResult(this, error, null, 0, 0, null);
        }
    }
    private void executeGetPreviews() {
        // Does nothing while previews are already loading, or after a dialog that finishes the
        // activity has been shown. The preview width is the button width minus the preview
        // padding.
        if (!getTaskHandler().containsTask(TASK_GET_PREVIEWS) && !getSimpleDialogs().getWasShownDialogToFinish()) {
            final int previewWidth = getResources().getDimensionPixelSize(R.dimen.bp_schema_preview_btn_width) - getResources().getDimensionPixelOffset(R.dimen.bp_schema_preview_padding_left) - getResources().getDimensionPixelOffset(R.dimen.bp_schema_preview_padding_right);

            // Any running coach request is cancelled first, because its result could belong to a
            // schema being replaced.
            getTaskHandler().cancelTask(TASK_GET_COACH_SCHEMA);
            getTaskHandler().executeTask(TASK_GET_PREVIEWS, new GetPreviewsParam(activityParam, previewWidth), null, false);
        }
    }

    private static final String TASK_GET_COACH_SCHEMA = "TASK_GET_COACH_SCHEMA";
    /**
     * sampleSize is the factor used when decoding the coach image. onTaskCompleted uses it to map
     * place rectangles onto the displayed bitmap.
     */
    private static class GetCoachDetailResult extends TaskCommon$TaskResult {
        public final IpwsBuyProcess$IpwsResCoachSchema coachSchema;
        public final Bitmap coachBitmap;
        public final int sampleSize;

        public GetCoachDetailResult(GetCoachDetailParam param, TaskErrors$ITaskError error, IpwsBuyProcess$IpwsResCoachSchema coachSchema, Bitmap coachBitmap, int sampleSize) {
            super(param, error);
            this.coachSchema = coachSchema;
            this.coachBitmap = coachBitmap;
            this.sampleSize = sampleSize;
        }
    }
    /**
     * If optCoachSchema is set, only the image is loaded, and no schema request is made.
     * maxBmpWidth and maxBmpHeight bound the decoded bitmap and, for a fetched schema, the image
     * height asked from the server.
     */
    private static class GetCoachDetailParam extends TaskCommon$TaskParam {
        public final int handle;
        public final int connId;
        public final int trainIndInConn;
        public final ImmutableList<IpwsBuyProcess$IpwsFSSelectedPlaces> selectedPlaces;
        public final String coachId;
        public final int coachImgWidth;
        public final IpwsBuyProcess$IpwsResCoachSchema optCoachSchema;
        public final int maxBmpWidth;
        public final int maxBmpHeight;

        public GetCoachDetailParam(int handle, int connId, int trainIndInConn, ImmutableList<IpwsBuyProcess$IpwsFSSelectedPlaces> selectedPlaces, String coachId, int coachImgWidth, IpwsBuyProcess$IpwsResCoachSchema optCoachSchema, int maxBmpWidth, int maxBmpHeight) {
            this.handle = handle;
            this.connId = connId;
            this.trainIndInConn = trainIndInConn;
            this.selectedPlaces = selectedPlaces;
            this.coachId = coachId;
            this.coachImgWidth = coachImgWidth;
            this.optCoachSchema = optCoachSchema;
            this.maxBmpWidth = maxBmpWidth;
            this.maxBmpHeight = maxBmpHeight;
        }

        @Override public TaskCommon$TaskExecutionSettings getExecutionSettings(TaskInterfaces$ITaskContext context) {
            return IpwsCommon$IpwsParam.TASK_EXECUTION_SETTINGS_IPWS;
        }

        /**
         * Gets the schema, from optCoachSchema or the server, then its image, from the cache or a
         * download. Either step can fail the task with its error.
         */
        @Override public GetCoachDetailResult createResultUncached(TaskInterfaces$ITaskContext context, TaskInterfaces$ITask task) {
            try {
                IpwsBuyProcess$IpwsResCoachSchema coachSchema = optCoachSchema;
                if (coachSchema == null) {
                    JSONObject reqJson = new JSONObject()
                            .put("iHandle", handle)
                            .put("iConnID", connId)
                            .put("iConnTrain", trainIndInConn)
                            .put("sCoachId", coachId)
                            .put("iWidth", coachImgWidth)
                            .put("iMaxHeight", maxBmpHeight);

                    if (selectedPlaces.size() > 0) {
                        JSONArray aoSelectedPlaces = new JSONArray();
                        for (IpwsBuyProcess$IpwsFSSelectedPlaces it : selectedPlaces) {
                            aoSelectedPlaces.put(it.createJSON());
                        }
                        reqJson.put("aoSelectedPlaces", aoSelectedPlaces);
                    }

                    IpwsCommon$IpwsParamSessionSimple<IpwsBuyProcess$IpwsResCoachSchema> param =
                            new IpwsCommon$IpwsParamSessionSimple<IpwsBuyProcess$IpwsResCoachSchema>(3, "GetCoachSchema", reqJson) {
                                @Override protected IpwsBuyProcess$IpwsResCoachSchema parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject json) throws JSONException {
                                    return new IpwsBuyProcess$IpwsResCoachSchema(JSONUtils.optJSONObjectNotNull(json, "d"));
                                }
                            };

                    IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsResCoachSchema> result = param.createResult(context, task);

                    if (!result.isValidResult()) {
                        return createErrorResult(context, task, result.getError());
                    }

                    coachSchema = result.getValue();
                }

                // Starts at 1, so the ratio math in onTaskCompleted stays sensible when the loader
                // leaves the value unchanged.
                CommonClasses$IntMutableWrp sampleSize = new CommonClasses$IntMutableWrp(1);
                Bitmap bitmap = GlobalContext.get().getBpSchemaDb().loadBitmapIfCan(coachSchema.sImg, false, maxBmpWidth, maxBmpHeight, sampleSize);
                if (bitmap == null) {
                    IpwsCommon$IpwsParamSessionSimple<String> param2 =
                            new IpwsCommon$IpwsParamSessionSimple<String>(3, "GetReservationSchemaImage", new JSONObject()
                                    .put("sImg", coachSchema.sImg)
                                    .put("bIsPreview", false)) {

                                @Override protected String parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject json) {
                                    return JSONUtils.optStringNotNull(json, "d");
                                }
                            };

                    IpwsCommon$IpwsResult<String> result2 = param2.createResult(context, task);
                    if (!result2.isValidResult()) {
                        return createErrorResult(context, task, result2.getError());
                    }
                    String coachImageString = result2.getValue();
                    if (TextUtils.isEmpty(coachImageString)) {
                        return createErrorResult(context, task, TaskErrors$BaseError.createConnectionUnexpectedRes(TaskErrors$TaskErrorDebugInfo.createErr(this, task, null, "coachImageString is empty")));
                    }

                    // The downloaded image is stored and decoded within the bitmap limits. The
                    // same sampleSize holder receives the factor used.
                    bitmap = GlobalContext.get().getBpSchemaDb().saveImage(coachSchema.sImg, false, coachImageString, maxBmpWidth, maxBmpHeight, sampleSize);

                    if (bitmap == null) {
                        return createErrorResult(context, task, TaskErrors$BaseError.createConnectionUnexpectedRes(TaskErrors$TaskErrorDebugInfo.createErr(this, task, null, "coachBitmap is empty")));
                    }
                }

                return new GetCoachDetailResult(this, TaskErrors$BaseError.createOk(this, task), coachSchema, bitmap, sampleSize.value);
            } catch (JSONException e) {
                return createErrorResult(context, task, TaskErrors$BaseError.createConnectionUnexpectedRes(TaskErrors$TaskErrorDebugInfo.createErr(this, task, e, "")));
            }
        }
        @Override public GetCoachDetailResult createErrorResult(TaskInterfaces$ITaskContext context, TaskInterfaces$ITask task, TaskErrors$ITaskError error) {
            return new GetCoachDetailResult(this, error, null, null, 0);
        }
    }
    /**
     * Skipped until previews exist and while they are reloading, because a preview result picks
     * its own coach. If the layout has not measured the bitmap limits yet, the call is stored in
     * pendingRunnable to be retried with the same coach id.
     */
    private void executeGetCoachDetail(final String coachId) {
        if (resTrainSchema != null && !getTaskHandler().containsTask(TASK_GET_PREVIEWS)) {
            if (rootWtBitmapCheck.maxBitmapHeight < 0) {
                rootWtBitmapCheck.pendingRunnable = new Runnable() {
                    @Override public void run() {
                        executeGetCoachDetail(coachId);
                    }
                };
            } else {
                getTaskHandler().cancelTask(TASK_GET_COACH_SCHEMA);
                // The saved coachSchema is reused only when the requested coach equals the current
                // coachId, which saves a schema request after re-creation.
                getTaskHandler().executeTask(TASK_GET_COACH_SCHEMA, new GetCoachDetailParam(handle, connId, activityParam.trainIndInConn, activityParam.selectedPlaces, coachId, getResources().getDimensionPixelSize(R.dimen.bp_schema_coach_width),
                        equalsCheckNull(this.coachId, coachId) ? coachSchema : null, rootWtBitmapCheck.maxBitmapWidth, rootWtBitmapCheck.maxBitmapHeight), null, false);
            }
        }
    }


    private static final String TASK_GET_SELL_OPTIONS = "TASK_GET_SELL_OPTIONS";
    // ===========================================================================
    // Helper functions
    // ===========================================================================

    private void refreshPreviewBgs() {
        // Preview views exist only after a preview result, so nothing is done before that. The
        // selected preview gets a highlighted label color and background, and the others get the
        // plain style.
        if (resTrainSchema != null) { // FIXME hack
            for (int i = 0; i < resTrainSchema.oTrainSchema.aoCoachPreviews.size(); i++) {
                boolean isSelected = equalsCheckNull(coachId, resTrainSchema.oTrainSchema.aoCoachPreviews.get(i).sCoachId);

                final ViewHolderPreview tagHolder = (ViewHolderPreview) rootPreviews.getChildAt(i).getTag();

                tagHolder.txtCoachNum.setTextColor(ContextCompat.getColor(this, isSelected ? R.color.text_selected_coach : R.color.text_secondary));
                setBackgroundResourceKeepPadding(tagHolder.imageButton, isSelected ? R.drawable.bg_coach_selected : R.drawable.bg_coach_notselected);
            }
        }
    }

    /**
     * Builds the summary text from the coach id and the sorted seat numbers. In selection mode it
     * also sets every checkbox to match selectedPlaces, and it enables the confirm button by the
     * same count rule as the click handler.
     */
    private void refreshSelection() {
        String prefix = "";
        // The coach prefix is skipped when there is no coach or for ids with the no-schema marker
        // prefix.
        if (!TextUtils.isEmpty(coachId) && !coachId.startsWith("undefined@#$%:")) {
            prefix = CustomHtml.getBoldTag(CustomHtml.getFontColorTag(getString(R.string.bp_reservation_coach) + ": " + coachId, getResources().getColor(R.color.primary_normal))) +
                    "\n" + CustomHtml.getTextSizeTag(getString(R.string.bp_reservation_seats) + ": ", getResources().getDimensionPixelSize(R.dimen.text_micro));
        }

        if (coachSchema == null) {
            txtSelection.setText(CustomHtml.fromHtml(prefix));
            btnConfirmSelection.setEnabled(false);
        } else {
            StringBuilder selSeats = new StringBuilder();
            // A sorted copy is used so the summary lists seats in ascending order while pick order
            // in selectedPlaces is kept for eviction.
            ArrayList<Integer> selPlaces = new ArrayList<>(selectedPlaces);
            Collections.sort(selPlaces);
            for (Integer it : selPlaces) {
                if (selSeats.length() > 0) {
                    selSeats.append(", ");
                }
                selSeats.append(it);
            }
            txtSelection.setText(CustomHtml.fromHtml(prefix + CustomHtml.getTextSizeTag(selSeats.toString(), getResources().getDimensionPixelSize(R.dimen.text_micro))));

            if (activityParam.optTicketTrainData == null) {
                for (int i = 0; i < coachSchema.aoPlaces.size(); i++) {
                    final CheckBox chk = (CheckBox) rootCoach.getChildAt(i);
                    if (chk != null) {
                        int placeNum = coachSchema.aoPlaces.get(i).iNum;

                        chk.setChecked(selectedPlaces.contains(placeNum));
                    }
                }

                // Without sell options the button's enabled state is left as it was.
                if (resTrainSchema.oSellOptions != null) {
                    btnConfirmSelection.setEnabled(selectedPlaces.size() == 0 || selectedPlaces.size() >= resTrainSchema.oSellOptions.iMinPassengersCount && selectedPlaces.size() <= resTrainSchema.oSellOptions.iMaxPassengersCount);
                }
            }
        }

        // The direction hint changes with coachSchema, so it is refreshed each time the selection
        // changes.
        refreshTrainDirection();
    }

    /**
     * Uses the saved journey record if there is one. Otherwise it builds one from the first
     * train's departure station and the last train's arrival station, with invalid coordinates.
     */
    private BpClasses$BpJourneyInfo createBpJourneyInfo() {
        FjRecord rec = activityParam.optFjRecord;
        if (rec == null) {
            CmnCommon$ITrainIdDepArr firstConn = activityParam.connTrains.get(0);
            CmnCommon$ITrainIdDepArr lastConn = activityParam.connTrains.get(activityParam.connTrains.size() - 1);
            rec = new FjRecord(new IpwsCommon$IpwsStationInfo1(
                    firstConn.getStationName1(),
                    new BaseClasses$StopId(firstConn.getStationKey1()),
                    LocPoint.INVALID),
                    new IpwsCommon$IpwsStationInfo1(
                            lastConn.getStationName2(),
                            new BaseClasses$StopId(lastConn.getStationKey2()),
                            LocPoint.INVALID),
                    ImmutableList.of(),
                    activityParam.fjExtParam);
        }

        return new BpClasses$BpJourneyInfo(rec, handle, connId, ImmutableList.<CmnCommon$ITrainIdDepArr>copyOf(activityParam.connTrains), null);
    }

    /**
     * Returns the first train index in aiConnTrainsWithSchema that is neither this train nor
     * already covered, or -1. Example: [0, 2, 3] on train 0 with 2 covered returns 3.
     */
    private int getNextTrainIndToCoverIfAny() {
        for (Integer trainInd : resTrainSchema.aiConnTrainsWithSchema) {
            if (trainInd != activityParam.trainIndInConn && !activityParam.coveredTrainInds.contains(trainInd)) {
                return trainInd;
            }
        }

        return -1;
    }

    /**
     * Adds this train's picks to the earlier ones, as in the confirm handler, and opens the basket
     * with the journey, passengers and price class.
     */
    private void continueToReservation(IpwsBuyProcess$IpwsPriceRequestClass priceClass, ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> passengers) {
        ImmutableList.Builder<IpwsBuyProcess$IpwsFSSelectedPlaces> newSelectedPlacesBuilder = ImmutableList.builder();
        newSelectedPlacesBuilder.addAll(activityParam.selectedPlaces);
        if (selectedPlaces.size() > 0) {
            newSelectedPlacesBuilder.add(new IpwsBuyProcess$IpwsFSSelectedPlaces(resTrainSchema.oTrain.oTrainDesc, coachId, ImmutableList.copyOf(selectedPlaces)));
        }

        startActivity(BpBasketActivity.createIntent(this, new BpClasses$BpState2(createBpJourneyInfo(),
                null, 1, passengers, priceClass, null, newSelectedPlacesBuilder.build(), BpClasses$BpVlakPlusInfo.DEFAULT), null));
    }

    private void refreshTrainDirection() {
        // A non-breaking space keeps one line of height, so the layout does not jump when the hint
        // appears.
        if (coachSchema == null) {
            txtTrainDirection.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            txtTrainDirection.setText("\u00A0");
        } else {
            // Only iDirection 1 shows the arrow and the direction text. Every other value shows
            // that the direction is not guaranteed.
            if (coachSchema.iDirection == 1) {
                txtTrainDirection.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up_grey, 0, 0, 0);
                txtTrainDirection.setText(R.string.bp_reservation_train_direction);
            } else {
                txtTrainDirection.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                txtTrainDirection.setText(R.string.bp_reservation_train_direction_not_guaranteed);
            }
        }
    }


    /**
     * The checked state shows selectedBg and any other state shows seatBg. The list selector layer
     * on top gives press feedback.
     */
    private Drawable getSeatBgDrawable(int seatBg, int selectedBg) {
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[] { android.R.attr.state_checked }, getSeatBgDrawable(selectedBg)); // Checked
        d.addState(StateSet.WILD_CARD, getSeatBgDrawable(seatBg)); // Default

        Drawable[] layers = new Drawable[2];
        layers[0] = d;
        layers[1] = ContextCompat.getDrawable(this, R.drawable.list_selector_holo_light);

        return new LayerDrawable(layers);
    }

    /**
     * Plain fill of 24×24 dp with a 0.5 dp border, used both for seats and for legend swatches.
     */
    private Drawable getSeatBgDrawable(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setSize(ViewUtils.getPixelsFromDp(this, 24), ViewUtils.getPixelsFromDp(this, 24));
        d.setColor(color);
        d.setStroke(ViewUtils.getPixelsFromDp(this, 0.5f), ContextCompat.getColor(this, R.color.secondary_normal_dark));

        return d;
    }

    /**
     * Holds one preview's views, stored as the root's tag so refreshPreviewBgs can reach them by
     * child index.
     */
    private static class ViewHolderPreview {
        final View root;
        final TextView txtCoachNum;
        final ImageButton imageButton;

        ViewHolderPreview(View root) {
            this.root = root;
            this.txtCoachNum = root.findViewById(R.id.txt_coach_num);
            this.imageButton = root.findViewById(R.id.button);
        }
    }

    /**
     * Launch data, passed again, with more covered trains and picks, to each next activity in a
     * chain.
     */
    public static class FsSchemaActivityParam extends ApiBase$ApiParcelable {
        public static final ApiBase$ApiCreator<FsSchemaActivityParam> CREATOR = new ApiBase$ApiCreator<FsSchemaActivityParam>() {
            public FsSchemaActivityParam create(ApiDataIO$ApiDataInput source) {
                return new FsSchemaActivityParam(source);
            }

            public FsSchemaActivityParam[] newArray(int size) {
                return new FsSchemaActivityParam[size];
            }
        };

        /**
         * trainIndInConn indexes connTrains. coveredTrainInds lists the trains already handled in
         * the chain. selectedPlaces holds their picks. Handle and connId are 0 when no session
         * exists yet.
         */
        public final ImmutableList<? extends CmnCommon$ITrainIdDepArr> connTrains;
        public final int handle;
        public final int connId;
        public final int trainIndInConn;
        public final FjRecord optFjRecord;
        public final CmnFindJourneys$FjExtParam fjExtParam;

        public final boolean canSelectSeats;
        public final ImmutableList<IpwsBuyProcess$IpwsFSSelectedPlaces> selectedPlaces;
        public final ImmutableList<Integer> coveredTrainInds;
        public final IpwsTickets$IpwsTrainData optTicketTrainData; // Pokud != null, zobrazujeme zakoupená místa

        public FsSchemaActivityParam(ImmutableList<? extends CmnCommon$ITrainIdDepArr> connTrains, int handle, int connId, int trainIndInConn, FjRecord optFjRecord, CmnFindJourneys$FjExtParam fjExtParam,
                                     boolean canSelectSeats, ImmutableList<IpwsBuyProcess$IpwsFSSelectedPlaces> selectedPlaces, ImmutableList<Integer> coveredTrainInds, IpwsTickets$IpwsTrainData optTicketTrainData) {
            this.connTrains = connTrains;
            this.handle = handle;
            this.connId = connId;
            this.trainIndInConn = trainIndInConn;
            this.optFjRecord = optFjRecord;
            this.fjExtParam = fjExtParam;
            this.canSelectSeats = canSelectSeats;
            this.selectedPlaces = selectedPlaces;
            this.coveredTrainInds = coveredTrainInds;
            this.optTicketTrainData = optTicketTrainData;
        }

        /**
         * Reads fields in exactly the order save writes them, so the two methods must change
         * together.
         */
        public FsSchemaActivityParam(ApiDataIO$ApiDataInput source) {
            this.connTrains = source.readImmutableListWithNames();
            this.handle = source.readInt();
            this.connId = source.readInt();
            this.trainIndInConn = source.readInt();
            this.optFjRecord = source.readOptObject(FjRecord.CREATOR);
            this.fjExtParam = source.readObject(CmnFindJourneys$FjExtParam.CREATOR);
            this.canSelectSeats = source.readBoolean();
            this.selectedPlaces = source.readImmutableList(IpwsBuyProcess$IpwsFSSelectedPlaces.CREATOR);
            this.coveredTrainInds = source.readIntegers();
            this.optTicketTrainData = source.readOptObject(IpwsTickets$IpwsTrainData.CREATOR);
        }

        @Override public void save(ApiDataIO$ApiDataOutput target, int flags) {
            target.writeWithNames(connTrains, flags);
            target.write(handle);
            target.write(connId);
            target.write(trainIndInConn);
            target.writeOpt(optFjRecord, flags);
            target.write(fjExtParam, flags);
            target.write(canSelectSeats);
            target.write(selectedPlaces, flags);
            target.writeIntegers(coveredTrainInds);
            target.writeOpt(optTicketTrainData, flags);
        }

        /**
         * Throws if trainIndInConn is outside connTrains.
         */
        public CmnCommon$ITrainIdDepArr getCurrTrainId() {
            return connTrains.get(trainIndInConn);
        }

    }

    /**
     * What survives re-creation: the coach, picks, both schemas and the session values. Views are
     * rebuilt from these after the preview task runs again.
     */
    private static class SavedState extends ApiBase$ApiParcelable {
        public static final ApiBase$ApiCreator<SavedState> CREATOR = new ApiBase$ApiCreator<SavedState>() {
            public SavedState create(ApiDataIO$ApiDataInput source) {
                return new SavedState(source);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public final String coachId;
        public final ImmutableList<Integer> selectedPlaces;
        public final IpwsBuyProcess$IpwsFSTrainSchema resTrainSchema;
        public final int handle;
        public final int connId;

        public final IpwsBuyProcess$IpwsResCoachSchema coachSchema;


        public SavedState(String coachId, ImmutableList<Integer> selectedPlaces, IpwsBuyProcess$IpwsFSTrainSchema resTrainSchema, int handle, int connId, IpwsBuyProcess$IpwsResCoachSchema coachSchema) {
            this.coachId = coachId;
            this.selectedPlaces = selectedPlaces;
            this.resTrainSchema = resTrainSchema;
            this.handle = handle;
            this.connId = connId;
            this.coachSchema = coachSchema;
        }

        /**
         * Reads in the same order as save writes. coachId and both schemas are optional and may
         * come back null.
         */
        public SavedState(ApiDataIO$ApiDataInput source) {
            this.coachId = source.readOptString();
            this.selectedPlaces = source.readIntegers();
            this.resTrainSchema = source.readOptObject(IpwsBuyProcess$IpwsFSTrainSchema.CREATOR);
            this.handle = source.readInt();
            this.connId = source.readInt();
            this.coachSchema = source.readOptObject(IpwsBuyProcess$IpwsResCoachSchema.CREATOR);
        }

        @Override public void save(ApiDataIO$ApiDataOutput target, int flags) {
            target.writeOpt(coachId);
            target.writeIntegers(selectedPlaces);
            target.writeOpt(resTrainSchema, flags);
            target.write(handle);
            target.write(connId);
            target.writeOpt(coachSchema, flags);
        }
    }
}
