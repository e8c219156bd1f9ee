/*
 * Shows one train's coach previews and lets the user pick seats on one coach's seat schema,
 * returning the chosen coach and seats as the activity result. onCreate seeds or restores coachId
 * and selectedPlaces, then executeGetPreviews starts a background task that loads the train schema
 * and one preview bitmap per coach. Its completion in onTaskCompleted builds the preview buttons,
 * picks a coach and calls executeGetCoachDetail, whose result draws the coach bitmap with a
 * positioned checkbox per seat plus a legend. The fields coachId, selectedPlaces, resTrainSchema
 * and coachSchema are shared by all these steps, and refreshPreviewBgs and refreshSelection bring
 * the views back in line with them. A coach result whose sKmenDataGen differs from the train
 * schema's clears everything and reloads the previews; SavedState carries the four fields across
 * activity recreation.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bellenor.cd.api.cmn.CmnUtils$CmnTripUtils;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsResCoachPlace;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsResCoachPreview;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsResCoachSchema;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsResCoachSchemaLegendItem;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsResTrainSchema;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainPlaceRes;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainResInfo;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParam;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.view.PaddedLinearLayoutWtMaxBitmapSizeCheck;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.CommonClasses$IntMutableWrp;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskCommon$TaskExecutionSettings;
import com.bellenor.liban.task.TaskCommon$TaskParam;
import com.bellenor.liban.task.TaskCommon$TaskResult;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.utils.ViewUtils;
import com.bellenor.liban.view.LoadingView;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.BpSchemaSeatLegendBinding;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class BpSchemaActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener
{
	private static final String TAG = BpSchemaActivity.class.getSimpleName();
	
	/**
	 * Layout that reports the largest bitmap size it can show; while maxBitmapHeight is still
	 * negative, executeGetCoachDetail parks a retry in its pendingRunnable instead of starting the
	 * task.
	 */
	private PaddedLinearLayoutWtMaxBitmapSizeCheck rootWtBitmapCheck;
	private LoadingView loadingView, loadingViewCoach;
	private ScrollView scrollView;
	private TextView txtTrain, txtFromTo, txtTrainDirection;
	private ViewGroup rootPreviews, rootCoachWtLegend, rootCoach, rootLegendSeatBg, rootLegendSeatText, rootBottomPanel;
	private TextView txtSelection;
	private Button btnConfirmSelection;
	
	private GlobalContext gct;
	
	/**
	 * Null until the previews task returns, and reset to null when a coach result carries another
	 * sKmenDataGen; when non-null it is handed to GetPreviewsParam so the task only loads bitmaps
	 * instead of fetching the schema again.
	 */
	private IpwsBuyProcess$IpwsResTrainSchema resTrainSchema;
	private IpwsBuyProcess$IpwsTrainResInfo trainResInfo;
	private IpwsBuyProcess$IpwsTrainPlaceRes trainPlaceRes;
	
	/**
	 * Null or empty means no coach is chosen; ids starting with the "undefined@#$%:" prefix mark
	 * coaches that have no seat schema and are never requested from the server.
	 */
	private String coachId;
	/**
	 * Seat numbers in the order they were checked; the seat listener evicts from the front when
	 * full, and confirming needs exactly trainPlaceRes.iNumPlaces entries.
	 */
	private ArrayList<Integer> selectedPlaces;
	/**
	 * Null while no coach is drawn; when set, its aoPlaces order matches the children of rootCoach
	 * one to one, which refreshSelection relies on to find each seat's checkbox by index.
	 */
	private IpwsBuyProcess$IpwsResCoachSchema coachSchema;
	
	public BpSchemaActivity() { }
	
	/**
	 * Both extras are required: onCreate dereferences trainResInfo and trainPlaceRes without null
	 * checks.
	 */
	public static Intent createIntent(Context context, IpwsBuyProcess$IpwsTrainResInfo trainResInfo, IpwsBuyProcess$IpwsTrainPlaceRes trainPlaceRes)
	{
		return new Intent(context, BpSchemaActivity.class)
			.putExtra("trainResInfo", trainResInfo)
			.putExtra("trainPlaceRes", trainPlaceRes);
	}
	
	/** Called when the activity is first created. */
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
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
        
        trainResInfo = getIntent().getParcelableExtra("trainResInfo");
        trainPlaceRes = getIntent().getParcelableExtra("trainPlaceRes");
        
        // Saved state wins over the intent, so after recreation the user's coach, seats and both
        // fetched schemas come back instead of the intent's original seats.
        if(savedInstanceState != null)
        {
        	SavedState st = savedInstanceState.getParcelable(BpSchemaActivity.class.getName());
        	coachId = st.coachId;
        	selectedPlaces = new ArrayList<>(st.selectedPlaces);
        	resTrainSchema = st.resTrainSchema; 
        	coachSchema = st.coachSchema;
        }
        else
        {
        	// For any iType other than 16 the intent's coach and seat numbers become the starting
        	// selection; for 16 the selection starts empty and the train schema's default coach
        	// index picks the coach once previews arrive.
        	if(trainPlaceRes.iType != 16)
        	{
	        	coachId = trainPlaceRes.sCoachId;
	        	selectedPlaces = new ArrayList<>(trainPlaceRes.aiPlaceNum);
        	}
        	else
        	{
        		coachId = "";
	        	selectedPlaces = new ArrayList<>();
        	}
        }
        
        btnConfirmSelection.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// Ignores clicks until a coach schema has loaded for a chosen coach.
				if(coachSchema == null || TextUtils.isEmpty(coachId))
					return;
				
				// The button is also disabled by refreshSelection in this case; the check here
				// repeats the same exact-count rule.
				if(selectedPlaces.size() != trainPlaceRes.iNumPlaces)
					return;
				
				// selectedPlaces is copied into an ImmutableList so later edits to the list cannot
				// change the returned result; the result is a clone of trainPlaceRes carrying the
				// chosen coach and seats.
				ActivityUtils.setResultParcelable(BpSchemaActivity.this, RESULT_OK, trainPlaceRes.cloneWithSelectedSeats(coachId, ImmutableList.copyOf(selectedPlaces), true));
				finish();
			}
		});
        
        // Only the full-screen loading view shows until the previews task completes and reveals
        // the scroll view and bottom panel.
        loadingView.setVisibility(View.VISIBLE);
        loadingViewCoach.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        rootBottomPanel.setVisibility(View.GONE);
        
        // The result defaults to canceled, so leaving by back returns no seats; it is left alone
        // when the dialogs helper reports a dialog-to-finish was already shown.
        if(!getSimpleDialogs().getWasShownDialogToFinish())
        	setResult(RESULT_CANCELED);
        
        txtTrain.setText(CmnUtils$CmnTripUtils.generateTrainName(trainResInfo.sType, trainResInfo.sNum1, trainResInfo.sNum2));
        txtFromTo.setText(trainResInfo.sFromName + " - " + trainResInfo.sToName);
        
        txtSelection.setText("");
        // With coachSchema still unset on a fresh start this shows the blank direction text; after
        // a restore it already shows the saved coach's direction.
        refreshTrainDirection();
        
        executeGetPreviews();
	}
    
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the current selection and both schemas; onCreate reads them back under the same
		// key, the class name.
		outState.putParcelable(BpSchemaActivity.class.getName(), new SavedState(coachId, ImmutableList.copyOf(selectedPlaces), resTrainSchema, coachSchema));
	}
	
	@Override public String getOptTrackScreenName() { return "EShopSchema"; }
    
	@Override
	public void onTaskCompleted(String taskId, TaskInterfaces$ITaskResult result, Bundle optCachedData)
	{
		// Task ids are matched as plain strings and must equal those passed to executeTask in
		// executeGetPreviews and executeGetCoachDetail; any other id throws.
		if(taskId.equals("TASK_GET_PREVIEWS"))
		{
			if(result.isValidResult())
			{
				GetPreviewsResult typedResult = (GetPreviewsResult)result;
				resTrainSchema = typedResult.resTrainSchema;
				// When setKmenDataGen returns true for this schema's sKmenDataGen, coach, seats
				// and coach schema are dropped; coachId becomes null, which TextUtils.isEmpty
				// treats as empty, so the default coach index decides the coach below.
				if(gct.getCommonDb().setKmenDataGen(typedResult.resTrainSchema.sKmenDataGen))
				{
					coachId = null;
					selectedPlaces.clear();
					coachSchema = null;
				}
				
				// Adds coach previews
				
				rootPreviews.removeAllViews();
				
				// One preview view per entry of aoCoachPreviews; coachPreviewsBmp is built by
				// GetPreviewsParam in the same order, so index i in both lists refers to the same
				// coach.
				for(int i=0; i<resTrainSchema.aoCoachPreviews.size(); i++)
				{
					ViewHolderPreview holder = new ViewHolderPreview(getLayoutInflater().inflate(R.layout.bp_schema_coach_preview, rootPreviews, false));
					// The holder is kept as the view's tag so refreshPreviewBgs can reach it by
					// child index; that works only because children are added in list order.
					holder.root.setTag(holder);
					rootPreviews.addView(holder.root);
					
					final IpwsBuyProcess$IpwsResCoachPreview coachPreview = resTrainSchema.aoCoachPreviews.get(i);
					
					holder.txtCoachNum.setText(coachPreview.sTitle);
					
					Bitmap bmpCoachPreview = typedResult.coachPreviewsBmp.get(i);
					
					holder.imageButton.setImageBitmap(bmpCoachPreview);
					holder.imageButton.setContentDescription(getString(R.string.bp_reservation_coach) + " " + coachPreview.sCoachId);
					
					// Bitmap resize to fit width
			    	int btnWidth = getResources().getDimensionPixelSize(R.dimen.bp_schema_preview_btn_width) - holder.imageButton.getPaddingLeft() - holder.imageButton.getPaddingRight();
			    	int btnHeight = bmpCoachPreview.getHeight() * btnWidth / bmpCoachPreview.getWidth() + holder.imageButton.getPaddingTop() + holder.imageButton.getPaddingBottom();
			    	holder.imageButton.getLayoutParams().height = btnHeight;
			    	
			    	if(coachPreview.bClickable)
			    	{
			    		holder.imageButton.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Clears the drawn coach and shows the coach loading view before
								// anything else, so the old seats cannot be tapped while the new
								// coach loads.
								ViewUtils.setBackgroundDrawableKeepPadding(rootCoach, null);
								coachSchema = null;
								loadingViewCoach.setVisibility(View.VISIBLE);
								rootCoach.removeAllViews();
								rootCoachWtLegend.setVisibility(View.INVISIBLE);
								
								// Only a switch to another coach clears the seats; tapping the
								// already chosen coach keeps the selection and just reloads its
								// schema.
								if(!EqualsUtils.equalsCheckNull(coachId, coachPreview.sCoachId))
								{
									coachId = coachPreview.sCoachId;
									selectedPlaces.clear();
									refreshPreviewBgs();
									refreshSelection();
								}
								
								// Coaches without a schema have ids with this prefix
								if(coachPreview.sCoachId.startsWith("undefined@#$%:"))
								{
									loadingViewCoach.setProgresBarVisible(false);
									loadingViewCoach.setText(R.string.bp_reservation_coach_without_schema);
									return;
								}

								loadingViewCoach.setProgresBarVisible(true);
								loadingViewCoach.setText(R.string.loading);

								// Because coachSchema was set to null above, the task is given no
								// cached schema and fetches it again even for the same coach.
								executeGetCoachDetail(coachPreview.sCoachId);
							}
						});
			    	}
			    	else
			    	{
			    		holder.imageButton.setEnabled(false);
			    	}
				}
				
				// Displays bottom panel
				loadingView.setVisibility(View.GONE);
				// The coach area shows a spinner until a coach result arrives or the chosen coach
				// turns out to have no schema.
				loadingViewCoach.setVisibility(View.VISIBLE);
				loadingViewCoach.setProgresBarVisible(true);
				loadingViewCoach.setText(R.string.loading);
		        scrollView.setVisibility(View.VISIBLE);
		        rootBottomPanel.setVisibility(View.VISIBLE);
		        
		        rootCoachWtLegend.setVisibility(View.INVISIBLE);
				rootCoach.removeAllViews();
				ViewUtils.setBackgroundDrawableKeepPadding(rootCoach, null);

				// Checks whether the previously selected coach exists
				if(!TextUtils.isEmpty(coachId))
				{
					boolean wasFound = false;
					// If exists, booking on the same coach
					for(IpwsBuyProcess$IpwsResCoachPreview coachPreview : resTrainSchema.aoCoachPreviews)
					{
						if(EqualsUtils.equalsCheckNull(coachPreview.sCoachId, coachId))
						{
							wasFound = true;
							break;
						}
					}
					if(!wasFound)
					{
						// If not exists, reset selection
						coachId = "";
						selectedPlaces.clear();
						coachSchema = null;
					}
				}

	        	// Selects default coach by index from GetPreviews result
				if(TextUtils.isEmpty(coachId))
				{
					// A negative iDefaultCoachIndex means no default; coachId then stays empty and
					// the branch below shows an error and closes the activity.
					if(resTrainSchema.iDefaultCoachIndex >= 0)
		        	{
						coachId = resTrainSchema.aoCoachPreviews.get(resTrainSchema.iDefaultCoachIndex).sCoachId;
		        	}
				}

	        	if(!TextUtils.isEmpty(coachId))
	        	{
	        		refreshPreviewBgs();
	        		
					// Coaches with the no-schema prefix only get a message; no coach task is
					// started for them.
					if(coachId.startsWith("undefined@#$%:"))
					{
						loadingViewCoach.setProgresBarVisible(false);
						loadingViewCoach.setText(R.string.bp_reservation_coach_without_schema);
					}
					else
					{
						executeGetCoachDetail(coachId);
					}
	        	}
	        	else
	        	{
	        		// No coach could be chosen at all, so the screen reports it and exits.
	        		String msg = getString(R.string.bp_reservation_schema_no_clickable_coaches);
					LogUtils.e(TAG, "onTaskCompleted: " + taskId + ": " + msg);
					getSimpleDialogs().showErrorMsgAndExit(msg);
	        	}

	        	refreshSelection();
			}
			else
			{
				// A failed previews load only shows the error; the full-screen loading view stays
				// up and nothing else is built.
				getSimpleDialogs().showErrorMsg(gct, result, true);
				return;
			}
		}
		else if(taskId.equals("TASK_GET_COACH_SCHEMA"))
		{
			GetCoachDetailResult typedResult = (GetCoachDetailResult)result;
			
			// A failed coach load leaves the previews usable and puts the error text, without a
			// spinner, in the coach area so the user can tap a coach again.
			if(!typedResult.isValidResult())
			{
				rootCoachWtLegend.setVisibility(View.INVISIBLE);
				loadingViewCoach.setVisibility(View.VISIBLE);
				loadingViewCoach.setProgresBarVisible(false);
				loadingViewCoach.setText(typedResult.getError().getMsg(gct));
				return;
			}
			
			// A coach result whose sKmenDataGen differs from the train schema's, or arriving with
			// no train schema, clears all selection and schemas and restarts from the previews
			// task, which fetches the train schema anew because resTrainSchema is now null.
			if(resTrainSchema == null || !EqualsUtils.equalsCheckNull(resTrainSchema.sKmenDataGen, typedResult.coachSchema.sKmenDataGen))
			{
				// Schema has changed, so reloads all schemas
				coachId = "";
				selectedPlaces.clear();
				resTrainSchema = null;
				coachSchema = null;
				
				loadingView.setVisibility(View.VISIBLE);
				loadingViewCoach.setVisibility(View.GONE);
		        scrollView.setVisibility(View.GONE);
		        rootBottomPanel.setVisibility(View.GONE);
				
				executeGetPreviews();
				return;
			}
			
			coachSchema = typedResult.coachSchema;
			
			// Restores coachId from GetCoachDetailResult
			if(!EqualsUtils.equalsCheckNull(coachId, ((GetCoachDetailParam)typedResult.getParam()).coachId))
			{
				coachId = ((GetCoachDetailParam)typedResult.getParam()).coachId;
				selectedPlaces.clear();
				refreshPreviewBgs();
			}
			
			// Coach drawing
			loadingViewCoach.setVisibility(View.GONE);
			rootCoachWtLegend.setVisibility(View.VISIBLE);
			rootCoach.removeAllViews();
			
			// coachImgRatio maps decoded bitmap pixels to screen pixels, and dividing by
			// sampleSize scales the seat rectangles as if measured on the image before
			// down-sampling; for a 900 px coach width, a 450 px bitmap and sampleSize 2, imgRatio
			// is 2.0 and scaleRatio 1.0, so a seat at fLeft 300 gets a 300 px left margin.
			float coachImgRatio = getResources().getDimensionPixelSize(R.dimen.bp_schema_coach_width) / (float)typedResult.coachBitmap.getWidth();
			float coachScaleRatio = coachImgRatio / typedResult.sampleSize;
			rootCoach.getLayoutParams().height = Math.round(coachImgRatio * typedResult.coachBitmap.getHeight());
			rootCoach.requestLayout();
			
			ViewUtils.setBackgroundDrawableKeepPadding(rootCoach, new BitmapDrawable(getResources(), typedResult.coachBitmap));
			
			LayoutInflater inflater = getLayoutInflater();
			
			// One checkbox per place, added in aoPlaces order; rootCoach must hold nothing else,
			// or refreshSelection's index lookup would pair seats with the wrong boxes.
			for(IpwsBuyProcess$IpwsResCoachPlace place : typedResult.coachSchema.aoPlaces)
			{
				CheckBox btnSeat = (CheckBox)inflater.inflate(R.layout.bp_schema_seat, rootCoach, false);
				rootCoach.addView(btnSeat);
				
				ViewGroup.MarginLayoutParams btnSeatLp = (ViewGroup.MarginLayoutParams)btnSeat.getLayoutParams();
				
				btnSeatLp.width = Math.round(place.oRect.fWidth * coachScaleRatio);
				btnSeatLp.height = Math.round(place.oRect.fHeight * coachScaleRatio);
				btnSeatLp.leftMargin = Math.round(place.oRect.fLeft * coachScaleRatio);
				btnSeatLp.topMargin = Math.round(place.oRect.fTop * coachScaleRatio);
				btnSeat.setLayoutParams(btnSeatLp);
				
				btnSeat.setText(String.valueOf(place.iNum));
				btnSeat.setTextColor(place.textColor);
				// Only places with iStatus 1 can be toggled; others are drawn but disabled.
				btnSeat.setEnabled(place.iStatus == 1);
				ViewUtils.setBackgroundDrawableKeepPadding(btnSeat, getSeatBgDrawable(place.bgColor, coachSchema.selectedBgColor));
				
				// The checked state is set before the listener is attached, so restoring a saved
				// selection does not run the selection logic.
				if(selectedPlaces.contains(place.iNum))
					btnSeat.setChecked(true);
				
				final int iNumFinal = place.iNum;
				
				// When checked, a seat already in the list is ignored, which stops
				// refreshSelection's own setChecked calls from looping; otherwise the oldest seats
				// are evicted until there is room. With iNumPlaces 2 and [12, 14], checking 15
				// gives [14, 15], and refreshSelection then unchecks seat 12, whose listener
				// returns early because 12 is no longer listed.
				btnSeat.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if(isChecked)
                    {
                        if(selectedPlaces.contains(iNumFinal))
                            return;

                        while(selectedPlaces.size() >= trainPlaceRes.iNumPlaces)
                            selectedPlaces.remove(0);

                        selectedPlaces.add(iNumFinal);
                    }
                    else
                    {
                        if(selectedPlaces.contains(iNumFinal))
                            selectedPlaces.remove((Integer)iNumFinal);
                        else
                            return;
                    }
                    // Updates the summary text, the confirm button and every seat's checked state
                    // to match selectedPlaces.
                    refreshSelection();
                });
			}
			
			refreshSelection();
			
			// Legend
			
			rootLegendSeatBg.removeAllViews();
			for(IpwsBuyProcess$IpwsResCoachSchemaLegendItem item : typedResult.coachSchema.aoLegendBg)
			{
				// Each background legend entry shows a plain seat swatch in that item's color next
				// to its description.
				BpSchemaSeatLegendBinding bnd = BpSchemaSeatLegendBinding.inflate(inflater, rootLegendSeatBg, true);
				bnd.txtLegend.setBackground(getSeatBgDrawable(item.color));
				bnd.txtLegendDesc.setText(item.sDesc);
			}
			
			rootLegendSeatText.removeAllViews();
			for(IpwsBuyProcess$IpwsResCoachSchemaLegendItem item : typedResult.coachSchema.aoLegendText)
			{
				BpSchemaSeatLegendBinding bnd = BpSchemaSeatLegendBinding.inflate(inflater, rootLegendSeatText, true);
				// Text legend entries show a sample seat number on a white swatch, colored with
				// the item's text color.
				bnd.txtLegend.setBackground(getSeatBgDrawable(Color.WHITE));
				bnd.txtLegend.setText("10");
				bnd.txtLegend.setTextColor(item.color);
				bnd.txtLegendDesc.setText(item.sDesc);
			}
		}
		else
		{
			throw new Exceptions$NotImplementedException();
		}
	}
	
	/**
	 * Does nothing while a previews task is already queued or the screen is finishing. The image
	 * width is the preview button width minus its two padding dimensions, the same width the
	 * buttons later scale to.
	 */
	private void executeGetPreviews()
	{
		if(getTaskHandler().containsTask("TASK_GET_PREVIEWS") || getSimpleDialogs().getWasShownDialogToFinish())
			return;
		
		int imgWidth = getResources().getDimensionPixelSize(R.dimen.bp_schema_preview_btn_width) -
				getResources().getDimensionPixelOffset(R.dimen.bp_schema_preview_padding_left) -
				getResources().getDimensionPixelOffset(R.dimen.bp_schema_preview_padding_right);
		
		// A pending coach task is cancelled because its result would be checked against a train
		// schema that is about to be replaced.
		getTaskHandler().cancelTask("TASK_GET_COACH_SCHEMA");
		getTaskHandler().executeTask("TASK_GET_PREVIEWS", new GetPreviewsParam(trainPlaceRes.iTrainId, trainPlaceRes.iNumPlaces, resTrainSchema, imgWidth), null, false);
	}
	
	/**
	 * The parameter coachId shadows the field; this.coachId is compared against it to decide
	 * whether the cached coachSchema may be reused.
	 */
	private void executeGetCoachDetail(String coachId)
	{
		// Without a train schema, or while previews are loading, the call is dropped; the previews
		// completion starts the coach load itself.
		if(resTrainSchema == null || getTaskHandler().containsTask("TASK_GET_PREVIEWS"))
			return;
		
		// Until the layout has measured the largest showable bitmap, the request is stored as a
		// retry in pendingRunnable; a later call replaces the stored runnable, so the latest
		// stored request is the one kept.
		if(rootWtBitmapCheck.maxBitmapHeight < 0)
		{
			rootWtBitmapCheck.pendingRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					executeGetCoachDetail(coachId);
				}
			};
			return;
		}

		// Cancelling first keeps only the latest coach request alive, so fast taps on several
		// coaches cannot draw an older coach last.
		getTaskHandler().cancelTask("TASK_GET_COACH_SCHEMA");
		// The existing coachSchema is passed as a cache only when it belongs to the requested
		// coach; otherwise null makes the task fetch the schema.
		getTaskHandler().executeTask("TASK_GET_COACH_SCHEMA", new GetCoachDetailParam(trainPlaceRes.iTrainId, trainPlaceRes.iNumPlaces, coachId,
				getResources().getDimensionPixelSize(R.dimen.bp_schema_coach_width), EqualsUtils.equalsCheckNull(this.coachId, coachId) ? coachSchema : null,
				rootWtBitmapCheck.maxBitmapWidth, rootWtBitmapCheck.maxBitmapHeight), null, false);
	}
	
	/**
	 * Assumes rootPreviews holds exactly one tagged child per entry of aoCoachPreviews in the same
	 * order; the selected preview gets the selected text color and background.
	 */
	private void refreshPreviewBgs()
	{
		if(resTrainSchema == null)
			return;
		
		for(int i=0; i<resTrainSchema.aoCoachPreviews.size(); i++)
		{
			boolean isSelected = EqualsUtils.equalsCheckNull(coachId, resTrainSchema.aoCoachPreviews.get(i).sCoachId);
			ViewHolderPreview holder = (ViewHolderPreview)rootPreviews.getChildAt(i).getTag();
			holder.txtCoachNum.setTextColor(ContextCompat.getColor(BpSchemaActivity.this, isSelected ? R.color.text_selected_coach : R.color.text_secondary));
			
			ViewUtils.setBackgroundResourceKeepPadding(holder.imageButton, isSelected ? R.drawable.bg_coach_selected : R.drawable.bg_coach_notselected);
		}
	}
	
	/**
	 * The header with coach id and seats label appears only for a real coach, not an empty or
	 * no-schema id. The seat list and confirm button depend on coachSchema being loaded; the list
	 * is shown from a sorted copy, so [14, 3] displays as "3, 14" while selectedPlaces keeps click
	 * order for eviction.
	 */
	private void refreshSelection()
	{
		String txt = "";
		if(!TextUtils.isEmpty(coachId) && !coachId.startsWith("undefined@#$%:"))
		{
			txt = CustomHtml.getBoldTag(CustomHtml.getFontColorTag(getString(R.string.bp_reservation_coach) + ": " + coachId,
							getResources().getColor(R.color.primary_normal)))
			    + "\n" +
			    CustomHtml.getTextSizeTag(getString(R.string.bp_reservation_seats) + ": ", getResources().getDimensionPixelSize(R.dimen.text_micro));
		}
		
		if(coachSchema == null)
		{
			txtSelection.setText(CustomHtml.fromHtml(txt));
			btnConfirmSelection.setEnabled(false);
		}
		else
		{
			StringBuilder sb = new StringBuilder();
			ArrayList<Integer> selectedPlacesSorted = new ArrayList<>(selectedPlaces);
			Collections.sort(selectedPlacesSorted);
			for(Integer placeNum : selectedPlacesSorted)
			{
				if(sb.length() > 0) sb.append(", ");
				sb.append(placeNum);
			}
			
			txtSelection.setText(CustomHtml.fromHtml(txt + CustomHtml.getTextSizeTag(sb.toString(), getResources().getDimensionPixelSize(R.dimen.text_micro))));
			
			// Set places state
			for(int i=0; i<coachSchema.aoPlaces.size(); i++)
			{
				// getChildAt returns null when the index is past the last child, so a seat without
				// a checkbox is skipped.
				CheckBox btnSeat = (CheckBox)rootCoach.getChildAt(i);
				if(btnSeat != null)
					btnSeat.setChecked(selectedPlaces.contains(coachSchema.aoPlaces.get(i).iNum));
			}
			
			btnConfirmSelection.setEnabled(selectedPlaces.size() == this.trainPlaceRes.iNumPlaces);
		}
		
		refreshTrainDirection();
	}
	
	/**
	 * An iDirection of 1 shows the arrow and direction text; any other value shows the
	 * not-guaranteed text, and with no schema the text is a non-breaking space with no icon.
	 */
	@SuppressWarnings("deprecation")
	private void refreshTrainDirection()
	{
		if(coachSchema == null)
		{
			txtTrainDirection.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			txtTrainDirection.setText("\u00a0");
			return;
		}
		
		if(coachSchema.iDirection == 1)
		{
			txtTrainDirection.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up_grey, 0, 0, 0);
			txtTrainDirection.setText(R.string.bp_reservation_train_direction);
		}
		else
		{
			txtTrainDirection.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			txtTrainDirection.setText(R.string.bp_reservation_train_direction_not_guaranteed);
		}
	}
	
	/**
	 * Seat background that switches to selectedBgColor while the checkbox is checked and uses
	 * bgColor otherwise; the selector drawable is layered on top of it.
	 */
	private Drawable getSeatBgDrawable(int bgColor, int selectedBgColor)
	{
		StateListDrawable d = new StateListDrawable();
		d.addState(new int[] { android.R.attr.state_checked }, getSeatBgDrawable(selectedBgColor));
		d.addState(StateSet.WILD_CARD, getSeatBgDrawable(bgColor));

		Drawable[] drwArr = new Drawable[2];
		drwArr[0] = d;
		drwArr[1] = ContextCompat.getDrawable(this, R.drawable.list_selector_holo_light);

		return new LayerDrawable(drwArr);
	}
	
	/**
	 * A 24 dp square filled with the color and outlined with a 0.5 dp stroke, used for seats and
	 * legend swatches.
	 */
	private Drawable getSeatBgDrawable(int bgColor)
	{
		GradientDrawable x = new GradientDrawable();
		x.setSize(ViewUtils.getPixelsFromDp(this, 24), ViewUtils.getPixelsFromDp(this, 24));
		x.setColor(bgColor);
		x.setStroke(ViewUtils.getPixelsFromDp(this, 0.5f), ContextCompat.getColor(this, R.color.secondary_normal_dark));
		return x;
	}
	
	/**
	 * Holds one preview's views so refreshPreviewBgs can restyle them through the view tag.
	 */
	private static class ViewHolderPreview
	{
		final View root;
		final TextView txtCoachNum;
		final ImageButton imageButton;

		ViewHolderPreview(View root)
		{
			this.root = root;
			this.txtCoachNum = root.findViewById(R.id.txt_coach_num);
			this.imageButton = root.findViewById(R.id.button);
		}
	}
	
	/**
	 * Task input for loading one coach: the schema is taken from optCoachSchema or fetched, then
	 * the coach bitmap is loaded from the local schema store or downloaded and saved there, within
	 * maxBmpWidth and maxBmpHeight.
	 */
	private static class GetCoachDetailParam extends TaskCommon$TaskParam
	{
		public final int trainId, numPlaces;
		public final String coachId;
		public final int coachImgWidth, maxBmpWidth, maxBmpHeight; 
		public final IpwsBuyProcess$IpwsResCoachSchema optCoachSchema;
		
		public GetCoachDetailParam(int trainId, int numPlaces, String coachId, int coachImgWidth,
				IpwsBuyProcess$IpwsResCoachSchema optCoachSchema,
				int maxBmpWidth, int maxBmpHeight)
		{
			super();
			this.trainId = trainId;
			this.numPlaces = numPlaces;
			this.coachId = coachId;
			this.coachImgWidth = coachImgWidth;
			this.optCoachSchema = optCoachSchema;
			this.maxBmpWidth = maxBmpWidth;
			this.maxBmpHeight = maxBmpHeight;
		}

		@Override
		public final TaskCommon$TaskExecutionSettings getExecutionSettings(TaskInterfaces$ITaskContext taskContext)
		{
			return IpwsCommon$IpwsParam.TASK_EXECUTION_SETTINGS_IPWS;
		}
		
		@Override
		public final GetCoachDetailResult createResultUncached(TaskInterfaces$ITaskContext taskContext, TaskInterfaces$ITask task)
		{
			try
			{
				IpwsBuyProcess$IpwsResCoachSchema coachSchema = optCoachSchema;
				if(coachSchema == null)
				{
					// Requests the coach schema for this train, seat count and coach, with the
					// drawn coach width and the largest bitmap height passed to the server.
					IpwsCommon$IpwsParamSessionSimple params = new IpwsCommon$IpwsParamSessionSimple(3,
							"GetTckCoachReservationSchema", new JSONObject()
							.put("iTrainId", trainId)
							.put("iNumPlaces", numPlaces)
							.put("sCoachId", coachId)
							.put("iWidth", coachImgWidth)
							.put("iMaxHeight", maxBmpHeight))
					{
						@Override protected Object parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask task, JSONObject result) throws JSONException
						{
							return new IpwsBuyProcess$IpwsResCoachSchema(JSONUtils.optJSONObjectNotNull(result, "d"));
						}
					};
					IpwsCommon$IpwsResult typedResult = params.createResult(taskContext, task);
					if(!typedResult.isValidResult())
						return createErrorResult(taskContext, task, typedResult.getError());
					coachSchema = (IpwsBuyProcess$IpwsResCoachSchema)typedResult.getValue();
				}
				
				int sampleSize;
				Bitmap coachBitmap;
				
				{
					// The sample size starts at 1 and is passed to the load and save calls with
					// the bitmap limits; its final value goes into the result so the seat
					// rectangles can be scaled to the decoded bitmap.
					CommonClasses$IntMutableWrp sampleSizeWrp = new CommonClasses$IntMutableWrp(1);
					
					coachBitmap = GlobalContext.get().getBpSchemaDb().loadBitmapIfCan(coachSchema.sImg, false, maxBmpWidth, maxBmpHeight, sampleSizeWrp);
					// Only when no local copy loads is the image requested from the server by its
					// sImg name, with bIsPreview false.
					if(coachBitmap == null)
					{
						IpwsCommon$IpwsParamSessionSimple params = new IpwsCommon$IpwsParamSessionSimple(3,
								"GetReservationSchemaImage", new JSONObject()
								.put("sImg", coachSchema.sImg)
								.put("bIsPreview", false))
						{
							@Override protected Object parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask task, JSONObject result) throws JSONException
							{
								return JSONUtils.optStringNotNull(result, "d");
							}
						};
						IpwsCommon$IpwsResult typedResult = params.createResult(taskContext, task);
						if(!typedResult.isValidResult())
							return createErrorResult(taskContext, task, typedResult.getError());
						
						String coachImageString = (String)typedResult.getValue();
						// An empty image string is turned into an unexpected-response error
						// instead of being saved.
						if(TextUtils.isEmpty(coachImageString))
							return createErrorResult(taskContext, task, TaskErrors$BaseError.createConnectionUnexpectedRes(TaskErrors$TaskErrorDebugInfo.createErr(this, task, null, "coachImageString is empty")));
						
						// saveImage stores the downloaded string and returns the decoded bitmap;
						// null is reported as an error.
						coachBitmap = GlobalContext.get().getBpSchemaDb().saveImage(coachSchema.sImg, false, coachImageString, maxBmpWidth, maxBmpHeight, sampleSizeWrp);						
						if(coachBitmap == null)
							return createErrorResult(taskContext, task, TaskErrors$BaseError.createConnectionUnexpectedRes(TaskErrors$TaskErrorDebugInfo.createErr(this, task, null, "coachBitmap is empty")));
					}
					
					sampleSize = sampleSizeWrp.value;
				}
				
				return new GetCoachDetailResult(this, TaskErrors$BaseError.createOk(this, task), coachSchema, coachBitmap, sampleSize);
			}
			catch(JSONException ex)
			{
				// A JSONException from building the request objects or parsing a response becomes
				// an unexpected-response error.
				return createErrorResult(taskContext, task, TaskErrors$BaseError.createConnectionUnexpectedRes(TaskErrors$TaskErrorDebugInfo.createErr(this, task, ex, "")));
			}
		}
		
		@Override
		public GetCoachDetailResult createErrorResult(TaskInterfaces$ITaskContext taskContext, TaskInterfaces$ITask task, TaskErrors$ITaskError error)
		{
			// Error results carry no schema, no bitmap and a sample size of 0; callers read these
			// only after isValidResult succeeds.
			return new GetCoachDetailResult(this, error, null, null, 0);
		}
	}
	
	/**
	 * Task input for the previews: the train schema is taken from optResTrainSchema or fetched,
	 * then one preview bitmap per coach is loaded locally or downloaded and saved.
	 */
	private static class GetPreviewsParam extends TaskCommon$TaskParam
	{
		public final int trainId, numPlaces, previewWidth; 
		public final IpwsBuyProcess$IpwsResTrainSchema optResTrainSchema;
		
		public GetPreviewsParam(int trainId, int numPlaces, IpwsBuyProcess$IpwsResTrainSchema optResTrainSchema, int previewWidth)
		{
			super();
			this.trainId = trainId;
			this.numPlaces = numPlaces;
			this.optResTrainSchema = optResTrainSchema;
			this.previewWidth = previewWidth;
		}

		@Override
		public final TaskCommon$TaskExecutionSettings getExecutionSettings(TaskInterfaces$ITaskContext taskContext)
		{
			return IpwsCommon$IpwsParam.TASK_EXECUTION_SETTINGS_IPWS;
		}
		
		@Override
		public final GetPreviewsResult createResultUncached(TaskInterfaces$ITaskContext taskContext, TaskInterfaces$ITask task)
		{
			try
			{
				GlobalContext gct = GlobalContext.get();
				
				IpwsBuyProcess$IpwsResTrainSchema resTrainSchema = optResTrainSchema;
				if(resTrainSchema == null)
				{			
					IpwsCommon$IpwsParamSessionSimple getSchemaParams = new IpwsCommon$IpwsParamSessionSimple(3,
							"GetTckTrainReservationSchema", new JSONObject()
							.put("iTrainId", trainId)
							.put("iNumPlaces", numPlaces)
							.put("iPreviewWidth", previewWidth))
					{
						@Override
						protected Object parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask task, JSONObject result) throws JSONException
						{
							return new IpwsBuyProcess$IpwsResTrainSchema(JSONUtils.optJSONObjectNotNull(result, "d"));
						}
					};
					IpwsCommon$IpwsResult getShemaRes = getSchemaParams.createResult(taskContext, task);
					if(!getShemaRes.isValidResult())
						return createErrorResult(taskContext, task, getShemaRes.getError());
					resTrainSchema = (IpwsBuyProcess$IpwsResTrainSchema)getShemaRes.getValue();
				}
				
				ImmutableList.Builder<Bitmap> coachPreviewsBmp = ImmutableList.builder();
				// One sample size holder is shared by all previews, and its value is not read
				// afterwards.
				CommonClasses$IntMutableWrp sampleSizeWrp = new CommonClasses$IntMutableWrp();
				
				for(IpwsBuyProcess$IpwsResCoachPreview coachPreview : resTrainSchema.aoCoachPreviews)
				{
					// Preview bitmaps are limited to 2048 px per side when loaded or saved.
					Bitmap previewBitmap = gct.getBpSchemaDb().loadBitmapIfCan(coachPreview.sPreviewImg, true, 2048, 2048, sampleSizeWrp);
					if(previewBitmap == null)
					{
						IpwsCommon$IpwsParamSessionSimple getPreviewParams = new IpwsCommon$IpwsParamSessionSimple(3,
								"GetReservationSchemaImage", new JSONObject()
								.put("sImg", coachPreview.sPreviewImg)
								.put("bIsPreview", true))
						{
							@Override protected Object parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask task, JSONObject result) throws JSONException
							{
								return JSONUtils.optStringNotNull(result, "d");
							}
						};
						IpwsCommon$IpwsResult getPreviewRes = getPreviewParams.createResult(taskContext, task);
						// Any single preview that fails fails the whole task, so the result always
						// holds a bitmap for every coach preview.
						if(!getPreviewRes.isValidResult())
							return createErrorResult(taskContext, task, getPreviewRes.getError());
						
						String previewImageString = (String)getPreviewRes.getValue();
						if(TextUtils.isEmpty(previewImageString))
							return createErrorResult(taskContext, task, TaskErrors$BaseError.createConnectionUnexpectedRes(TaskErrors$TaskErrorDebugInfo.createErr(this, task, null, "previewImageString is empty")));

						previewBitmap = gct.getBpSchemaDb().saveImage(coachPreview.sPreviewImg, true, previewImageString, 2048, 2048, sampleSizeWrp);
						if(previewBitmap == null)
							return createErrorResult(taskContext, task, TaskErrors$BaseError.createConnectionUnexpectedRes(TaskErrors$TaskErrorDebugInfo.createErr(this, task, null, "previewImageBmp is empty")));
					}
					
					// Bitmaps are added in aoCoachPreviews order, which onTaskCompleted relies on
					// when pairing them by index.
					coachPreviewsBmp.add(previewBitmap);
				}
				
				return new GetPreviewsResult(this, TaskErrors$BaseError.createOk(this, task), resTrainSchema, coachPreviewsBmp.build());
			}
			catch(JSONException ex)
			{
				return createErrorResult(taskContext, task, TaskErrors$BaseError.createConnectionUnexpectedRes(TaskErrors$TaskErrorDebugInfo.createErr(this, task, ex, "")));
			}
		}
		
		@Override
		public GetPreviewsResult createErrorResult(TaskInterfaces$ITaskContext taskContext, TaskInterfaces$ITask task, TaskErrors$ITaskError error)
		{
			return new GetPreviewsResult(this, error, null, null);
		}
	}
	
	/**
	 * Carries the coach schema, the decoded bitmap and the sample size used to decode it; all are
	 * unset on error.
	 */
	private static class GetCoachDetailResult extends TaskCommon$TaskResult
	{
		public final IpwsBuyProcess$IpwsResCoachSchema coachSchema;
		public final Bitmap coachBitmap;
		public final int sampleSize;
		
		public GetCoachDetailResult(GetCoachDetailParam param, TaskErrors$ITaskError error,
				IpwsBuyProcess$IpwsResCoachSchema coachSchema, Bitmap coachBitmap, int sampleSize)
		{
			super(param, error);
			this.coachSchema = coachSchema;
			this.coachBitmap = coachBitmap;
			this.sampleSize = sampleSize;
		}
	}
	
	/**
	 * Carries the train schema and its preview bitmaps in the same order; both are null on error.
	 */
	private static class GetPreviewsResult extends TaskCommon$TaskResult
	{
		public final IpwsBuyProcess$IpwsResTrainSchema resTrainSchema;
		public final ImmutableList<Bitmap> coachPreviewsBmp;

		public GetPreviewsResult(GetPreviewsParam param, TaskErrors$ITaskError error,
				IpwsBuyProcess$IpwsResTrainSchema resTrainSchema, ImmutableList<Bitmap> coachPreviewsBmp)
		{
			super(param, error);
			this.resTrainSchema = resTrainSchema;
			this.coachPreviewsBmp = coachPreviewsBmp;
		}
	}
	
	/**
	 * Parcelable snapshot of the selection and both schemas; save and the reading constructor must
	 * keep the same field order: coachId, selectedPlaces, resTrainSchema, coachSchema.
	 */
	private static class SavedState extends ApiBase$ApiParcelable
	{
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator<SavedState>()
		{
			@Override
			public SavedState create(ApiDataIO$ApiDataInput in)
			{
				return new SavedState(in);
			}
	
			@Override
			public SavedState[] newArray(int size)
			{
				return new SavedState[size];
			}
		};
		
		public final String coachId;
		/**
		 * Seat numbers in selection order, kept immutable; onCreate copies them into a new
		 * ArrayList before editing.
		 */
		public final ImmutableList selectedPlaces;
		public final IpwsBuyProcess$IpwsResTrainSchema resTrainSchema;
		public final IpwsBuyProcess$IpwsResCoachSchema coachSchema;
		
		public SavedState(String coachId, ImmutableList selectedPlaces, IpwsBuyProcess$IpwsResTrainSchema resTrainSchema, IpwsBuyProcess$IpwsResCoachSchema coachSchema)
		{
			this.coachId = coachId;
			this.selectedPlaces = selectedPlaces;
			this.resTrainSchema = resTrainSchema;
			this.coachSchema = coachSchema;
		}

		public SavedState(ApiDataIO$ApiDataInput in)
		{
			// The optional reads allow a null coach id and null schemas, matching the writeOpt
			// calls in save.
			this.coachId = in.readOptString();
			this.selectedPlaces = in.readIntegers();
			this.resTrainSchema = (IpwsBuyProcess$IpwsResTrainSchema)in.readOptObject(IpwsBuyProcess$IpwsResTrainSchema.CREATOR);
			this.coachSchema = (IpwsBuyProcess$IpwsResCoachSchema)in.readOptObject(IpwsBuyProcess$IpwsResCoachSchema.CREATOR);
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags)
		{
			out.writeOpt(coachId);
			out.writeIntegers(selectedPlaces);
			out.writeOpt(resTrainSchema, flags);
			out.writeOpt(coachSchema, flags);
		}
	}
}
