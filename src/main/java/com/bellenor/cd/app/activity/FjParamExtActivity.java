/*
 * Lets the user edit extended journey-search settings and returns them as the activity result.
 * onCreate takes the incoming settings from the intent, or from saved state, hides the content and
 * starts a background task that loads vehicle categories. onTaskCompleted builds one checkable row
 * per category, shows the content and calls applySettings to push the settings into views and
 * fields. Beds, carrier and interchange values change through SingleChoiceDialog, which reports
 * back to onSingleChoiceDialogDone. Via places return from picker activities through
 * onActivityResult, carrying their row index in AcData. On back or up, createCurrSettings reads
 * the views into a FjParamExtSettings, which becomes the result, but only once the content is
 * visible.
 */
package com.bellenor.cd.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bellenor.cd.api.cmn.CmnFindJourneys$FjExtParam;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjGetVehicleCatsParam;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjGetVehicleCatsResult;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjPlaceVia;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjVehicleCat;
import com.bellenor.cd.app.activity.AcActivity.AcActivityParam;
import com.bellenor.cd.app.activity.AcActivity.AcActivityResult;
import com.bellenor.cd.app.activity.NearbyStationsActivity.NearbyStationsActivityParam;
import com.bellenor.cd.app.activity.NearbyStationsActivity.NearbyStationsActivityResult;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.BaseDialogFragmentExt;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.view.CheckableLinearLayout;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class FjParamExtActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener
{
	/**
	 * Each id is used both as the fragment tag when showing the dialog and as the key that
	 * onSingleChoiceDialogDone dispatches on.
	 */
	private static final String DIALOG_BEDS = "DIALOG_BEDS";
	private static final String DIALOG_CARRIER = "DIALOG_CARRIER";
	private static final String DIALOG_MAX_INTERCHANGES = "DIALOG_MAX_INTERCHANGES";
	private static final String DIALOG_MIN_INTERCHANGE_TIME = "DIALOG_MIN_INTERCHANGE_TIME";
	
	/**
	 * The same name is used to cancel and start the task, and to recognise its completion in
	 * onTaskCompleted.
	 */
	private static final String TASK_GET_VEHICLE_CATS = "TASK_GET_VEHICLE_CATS";
	
	/**
	 * Request codes that tell apart a place chosen by search from one chosen among nearby
	 * stations; onActivityResult handles both the same way.
	 */
	private static final int ACTIVITY_RESULT_PLACE = 500;
	private static final int ACTIVITY_RESULT_PLACE_NEARBY = 501;
	
	/**
	 * contentRoot holds the option rows and the generated category rows. contentRootTop holds the
	 * via rows and the add button, and is hidden when vias can't be changed.
	 */
	private ViewGroup contentRoot, contentRootTop;
	private RadioButton rbChange;
	private Button btnAddVia;
	private CheckBox txtLimitBicycles, txtLimitChildren, txtLimitWheelchair;
	private View rootBeds, rootCarrier, rootMaxInterchanges, rootMinInterchangeTime;
	private CheckableLinearLayout rootDirectJourneys, rootNoReservations, rootHistTrains;
	private TextView txtTrTypesTitle;
	private View btnSetDefault;
	
	/**
	 * The order matches the via rows on screen, and a row's index in this list is what AcData
	 * carries to the picker activities; it holds at most 3 entries.
	 */
	private final ArrayList<ViaView> viaViews = new ArrayList<ViaView>();
	/**
	 * Holds the check views of the category rows, each tagged with its FjVehicleCat;
	 * onTaskCompleted clears and rebuilds this list.
	 */
	private final ArrayList<CheckableLinearLayout> trTypesViews = new ArrayList<CheckableLinearLayout>();
	
	/**
	 * 0 = default, 1 = with bed, 2 = with seat, following the labels chosen in setBeds.
	 */
	private int beds = 0;
	private int carrier = 2;
	/**
	 * 4 stands for no limit: createCurrSettings sends it as -1, and setMaxInterchanges shows a
	 * negative value as 4.
	 */
	private int maxInterchanges = 4;
	/**
	 * -1 selects the default label in getMinInterchangeTimeString; any other value is minutes.
	 */
	private int minInterchangeTime = -1;
	private boolean cantChangeVia;
	
	private GlobalContext gct;
	/**
	 * origSettings comes from the intent. pendingSettings holds whatever is waiting to be applied
	 * until the categories load, and is what onSaveInstanceState stores while the content is
	 * hidden.
	 */
	private FjParamExtSettings origSettings;
	private FjParamExtSettings pendingSettings;

	/**
	 * The settings are stored under the class's simple name, the same key that onCreate and
	 * onSaveInstanceState use.
	 */
	public static Intent createIntent(Context context, FjParamExtSettings settings, boolean cantChangeVia)
	{
		Intent intent = new Intent(context, FjParamExtActivity.class);
		intent.putExtra(FjParamExtSettings.class.getSimpleName(), settings);
		intent.putExtra("cantChangeVia", cantChangeVia);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fj_param_ext_activity);
		
		contentRoot = findViewById(R.id.content_root);
		contentRootTop = findViewById(R.id.content_root_top);
		rbChange = findViewById(R.id.rb_change);
		btnAddVia = findViewById(R.id.btn_add_via);
		txtLimitBicycles = findViewById(R.id.txt_limit_bicycles);
		txtLimitChildren = findViewById(R.id.txt_limit_children);
		txtLimitWheelchair = findViewById(R.id.txt_limit_wheelchair);
		rootDirectJourneys = findViewById(R.id.root_direct_journeys);
		rootNoReservations = findViewById(R.id.root_no_reservations);
		rootBeds = findViewById(R.id.root_beds);
		rootCarrier = findViewById(R.id.root_carrier);
		rootMaxInterchanges = findViewById(R.id.root_max_interchanges);
		rootMinInterchangeTime = findViewById(R.id.root_min_interchange_time);
		txtTrTypesTitle = findViewById(R.id.txt_tr_types_title);
		rootHistTrains = findViewById(R.id.root_hist_trains);
		btnSetDefault = findViewById(R.id.btn_set_default);
		
		gct = GlobalContext.get();
		
		origSettings = getIntent().getParcelableExtra(FjParamExtSettings.class.getSimpleName());
		cantChangeVia = getIntent().getBooleanExtra("cantChangeVia", false);
		if (cantChangeVia)
		{
			contentRootTop.setVisibility(View.GONE);
		}
		
		// Switching between change and via relabels every row and re-clones each chosen place with
		// the new interchange flag, so createCurrSettings picks the flag up from the place
		// objects.
		rbChange.setOnCheckedChangeListener((buttonView, isChecked) -> {
			for (ViaView viaView : viaViews)
			{
				viaView.txtViaCaption.setText(isChecked ? R.string.place_change : R.string.place_via);
				
				if (viaView.place != null)
					viaView.place = viaView.place.cloneWtPlaceOfInterchange(isChecked);
			}
			
			btnAddVia.setText(isChecked ? R.string.fj_param_ext_add_change : R.string.fj_param_ext_add_via);
		});
		btnAddVia.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				addPlaceViaIfCan();
			}
		});

		rootBeds.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The ids 0, 1 and 2 are the values that setBeds maps to the same three labels.
				SingleChoiceDialog.newInstance(DIALOG_BEDS,
					getString(R.string.fj_param_ext_bed_title),
					new String[] {
						getString(R.string.fj_param_ext_bed_default),
						getString(R.string.fj_param_ext_bed_with_bed),
						getString(R.string.fj_param_ext_bed_with_seat),
					}, new int[] { 0, 1, 2 }, beds
				).show(getSupportFragmentManager(), DIALOG_BEDS);
			}
		});
		
		rootCarrier.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 2 = any carrier, 0 = ČD and partners, 1 = ČD only
				SingleChoiceDialog.newInstance(DIALOG_CARRIER,
					getString(R.string.fj_param_ext_carrier_title),
					new String[] {
						getString(R.string.fj_param_ext_carrier_default),
						getString(R.string.fj_param_ext_carrier_only_cd_and_partners),
						getString(R.string.fj_param_ext_carrier_only_cd),
					}, new int[] { 2, 0, 1 }, carrier
				).show(getSupportFragmentManager(), DIALOG_CARRIER);
			}
		});
		

		rootMaxInterchanges.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Offers 0 to 10 interchanges; each entry's id equals the number it shows.
				final int COUNT = 11;
				
				String[] values = new String[COUNT];
				int[] ids = new int[COUNT];
				for (int i = 0; i < COUNT; i++)
				{
					values[i] = String.valueOf(i);
					ids[i] = i;
				}
				
				SingleChoiceDialog.newInstance(DIALOG_MAX_INTERCHANGES,
					getString(R.string.fj_param_ext_max_interchanges),
					values, ids, maxInterchanges
				).show(getSupportFragmentManager(), DIALOG_MAX_INTERCHANGES);				
			}
		});
		
		rootMinInterchangeTime.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ArrayList<String> values = new ArrayList<String>();
				ArrayList<Integer> ids = new ArrayList<Integer>();
				
				// -1 comes first and shows the default label; 60 is rendered with the hour plural
				// as 1 hour.
				addValue(values, ids, -1);
				addValue(values, ids, 0);
				addValue(values, ids, 1);
				addValue(values, ids, 2);
				addValue(values, ids, 3);
				addValue(values, ids, 4);
				addValue(values, ids, 5);
				addValue(values, ids, 10);
				addValue(values, ids, 15);
				addValue(values, ids, 20);
				addValue(values, ids, 25);
				addValue(values, ids, 30);
				addValue(values, ids, 35);
				addValue(values, ids, 40);
				addValue(values, ids, 45);
				addValue(values, ids, 60);
				
				// The ids are unboxed into an int[] because newInstance takes a primitive array.
				int[] intIds = new int[ids.size()];
				for (int i = 0; i < ids.size(); i++)
				{
					intIds[i] = ids.get(i);
				}
				
				SingleChoiceDialog.newInstance(DIALOG_MIN_INTERCHANGE_TIME,
					getString(R.string.fj_param_ext_min_interchange_time),
					values.toArray(new String[values.size()]), intIds, minInterchangeTime
				).show(getSupportFragmentManager(), DIALOG_MIN_INTERCHANGE_TIME);				
			}
			
			void addValue(ArrayList<String> values, ArrayList<Integer> ids, int time)
			{
				values.add(getMinInterchangeTimeString(time));
				ids.add(time);
			}
		});
		
		btnSetDefault.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Resetting writes carrier 2 to the database at once, then shows the default
				// settings; the result itself is still built only when the screen is left.
				gct.getCommonDb().setFjExtParamsCarrier(2);
				applySettings(FjParamExtSettings.createDefault());
			}
		});
		
		// After recreation, the saved settings take precedence over those from the intent.
		FjParamExtSettings settings = (savedInstanceState != null) ? (FjParamExtSettings)savedInstanceState.getParcelable(FjParamExtSettings.class.getSimpleName()) : origSettings;
		pendingSettings = settings;
		
		// The content stays hidden until the categories arrive, and back, up and
		// onSaveInstanceState check this visibility before reading any views.
		contentRoot.setVisibility(View.GONE);
		
		// The settings travel in the task data bundle and come back as the data argument of
		// onTaskCompleted, where they are applied. Any running task of the same name is cancelled
		// before the new one starts.
		Bundle taskData = new Bundle();
		taskData.putParcelable("currSettings", settings);
		getTaskHandler().cancelTask(TASK_GET_VEHICLE_CATS);
		getTaskHandler().executeTask(TASK_GET_VEHICLE_CATS, new CmnFindJourneys$FjGetVehicleCatsParam(), taskData, false);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case ACTIVITY_RESULT_PLACE:
			{
				// With no result parcelable the request is still consumed here and super is not
				// called. Otherwise the AcData passed when starting the picker names the via row,
				// and the place is wrapped with the current change flag.
				AcActivityResult result = ActivityUtils.getResultParcelable(data);
				if (result != null)
				{
					AcData acDdata = (AcData)result.getParam().getOptData();
					setPlaceVia(new CmnFindJourneys$FjPlaceVia(result.getPlace(), rbChange.isChecked()), acDdata.getViaInd());
					return;
				}
			}
			return;
		case ACTIVITY_RESULT_PLACE_NEARBY:
			{
				// Handled exactly like ACTIVITY_RESULT_PLACE, with the row index again read from
				// the AcData.
				NearbyStationsActivityResult result = ActivityUtils.getResultParcelable(data);
				if (result != null)
				{
					AcData acDdata = (AcData)result.getParam().getOptData();
					setPlaceVia(new CmnFindJourneys$FjPlaceVia(result.getPlace(), rbChange.isChecked()), acDdata.getViaInd());
					return;
				}				
			}
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// While the content is visible, the views are the source of truth; before that they are
		// unfilled, so the settings still pending are kept instead.
		FjParamExtSettings currSettings = (contentRoot.getVisibility() == View.VISIBLE) ? createCurrSettings() : pendingSettings;
		outState.putParcelable(FjParamExtSettings.class.getSimpleName(), currSettings);
	}
	
	@Override
	public void onBackPressed()
	{
		// Once the settings are applied, the carrier is persisted when the screen is left, and
		// the current settings are returned as the result.
		if (contentRoot.getVisibility() == View.VISIBLE)
		{
			// The carrier is persisted to the common database and the current settings are set as
			// the result before the activity finishes.
			FjParamExtSettings currentSettings = createCurrSettings();
			gct.getCommonDb().setFjExtParamsCarrier(currentSettings.extParam.getCarrier());
			ActivityUtils.setResultParcelable(this, Activity.RESULT_OK, currentSettings);
		}
		super.onBackPressed();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			// Up does the same as back, then finishes directly instead of calling super.
			if (contentRoot.getVisibility() == View.VISIBLE)
			{
				FjParamExtSettings currentSettings = createCurrSettings();
				gct.getCommonDb().setFjExtParamsCarrier(currentSettings.extParam.getCarrier());
				ActivityUtils.setResultParcelable(this, Activity.RESULT_OK, currentSettings);
			}
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);		
	}

	@Override
	public String getOptTrackScreenName()
	{
		return "FindJourneysMore";
	}	
	
	//======================================================
	// TaskInterfaces
	
	@Override
	public void onTaskCompleted(String taskName, TaskInterfaces$ITaskResult result, Bundle data)
	{
		if (taskName.equals(TASK_GET_VEHICLE_CATS))
		{
			if (result.isValidResult())
			{
				CmnFindJourneys$FjGetVehicleCatsResult res = (CmnFindJourneys$FjGetVehicleCatsResult)result;
				
				// remove vehicle category rows left between the title and the historic trains row
				int trTypeIdsStart = contentRoot.indexOfChild(txtTrTypesTitle);
				// Example: with the title at index 5 and the historic trains row at 9, three views
				// at 6 to 8 are removed. This keeps category rows from doubling if the task
				// completes again.
				int trTypeIdsEnd = contentRoot.indexOfChild(rootHistTrains);
				if (trTypeIdsStart + 1 < trTypeIdsEnd)
					contentRoot.removeViews(trTypeIdsStart + 1, trTypeIdsEnd - trTypeIdsStart - 1);
				
				trTypesViews.clear();
				for (int i = 0; i < res.getVehicleCats().size(); i++)
				{
					// Each row is inserted just before the historic trains row, so the rows keep
					// the order of the returned list. Clicking the row toggles the row itself,
					// while the inner view with id button is the one tagged and tracked.
					final CmnFindJourneys$FjVehicleCat it = res.getVehicleCats().get(i);
					
					final CheckableLinearLayout root = (CheckableLinearLayout)getLayoutInflater().inflate(R.layout.fj_ext_item_two_lines_wt_check, contentRoot, false);
					contentRoot.addView(root, contentRoot.indexOfChild(rootHistTrains));
					root.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							root.toggle();
						}
					});
					setupItemTwoLines(root, it.getTitle(), it.getSubtitle());
					
					CheckableLinearLayout button = (CheckableLinearLayout)root.findViewById(R.id.button);
					button.setTag(it);
					trTypesViews.add(button);
				}
				
				// The content is made visible before applySettings, so the visibility checks
				// elsewhere start reading from the views from this point on.
				contentRoot.setVisibility(View.VISIBLE);
				applySettings(data.getParcelable("currSettings"));
				
				return;
			}
			else
			{
				// On failure the content stays hidden, so leaving the screen sets no result.
				getSimpleDialogs().showErrorMsg(gct, result, true);
				return;
			}
		}

		// Any other task name throws.
		throw new Exceptions$NotImplementedException();
	}

	//======================================================
	// SingleChoiceDialog
	
	public static class SingleChoiceDialog extends BaseDialogFragmentExt
	{
		/**
		 * Set from the arguments in onCreateDialog and sent back with every choice or cancel, so
		 * the activity knows which field to update.
		 */
		private String dialogId;
		
		/**
		 * values and ids are parallel arrays of the same length; activeId is an id, not an index.
		 */
		public static SingleChoiceDialog newInstance(String id, String title, String[] values, int[] ids, int activeId)
		{
			Bundle args = new Bundle();
			args.putString("dialogId", id);
			args.putString("title", title);
			args.putStringArray("values", values);			
			args.putIntArray("ids", ids);
			args.putInt("checkedId", activeId);
			
			SingleChoiceDialog frag = new SingleChoiceDialog();
			frag.setArguments(args);
			return frag;
		}
		
		public SingleChoiceDialog()
		{
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(getContext());
			Bundle args = getArguments();
			
			dialogId = args.getString("dialogId");
			final String[] values = args.getStringArray("values");
			final int[] ids = args.getIntArray("ids");
			
			// The active id is turned into a list position; if no id matches, -1 leaves no item
			// checked.
			int checkedIndex = -1;
			int checkedId = args.getInt("checkedId");
			for (int i = 0; i < ids.length; i++)
			{
				if (ids[i] == checkedId)
				{
					checkedIndex = i;
					break;
				}
			}

			dialog.setTitle(args.getString("title"));
			
			// The id at the chosen position is reported back; the cast requires the host activity
			// to be FjParamExtActivity.
			dialog.setSingleChoiceItems(new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item_single_choice, values), checkedIndex, (dial, index) -> {
				((FjParamExtActivity)getActivity()).onSingleChoiceDialogDone(dialogId, false, ids[index]);
		        dismiss();
		    });
			
			return dialog.create();
		}
		
		@Override
		public void onCancel(DialogInterface dialog)
		{
	        // A cancel is reported with canceled set and id 0, which onSingleChoiceDialogDone
	        // ignores.
	        super.onCancel(dialog);
	        ((FjParamExtActivity)getActivity()).onSingleChoiceDialogDone(dialogId, true, 0);
		}
	}
	
	public void onSingleChoiceDialogDone(String dialogId, boolean canceled, int selectedId)
	{
		// A cancel leaves every value unchanged; otherwise the dialog id selects which setter
		// receives the chosen id, and an unknown id throws.
		if (canceled)
			return;
		
		if (dialogId.equals(DIALOG_BEDS))
		{
			setBeds(selectedId);
		}
		else if (dialogId.equals(DIALOG_CARRIER))
		{
			setCarrier(selectedId);
		}
		else if (dialogId.equals(DIALOG_MAX_INTERCHANGES))
		{
			setMaxInterchanges(selectedId);
		}
		else if (dialogId.equals(DIALOG_MIN_INTERCHANGE_TIME))
		{
			setMinInterchangeTime(selectedId);
		}
		else
			throw new Exceptions$NotImplementedException();
	}

	//======================================================
	// Utils

	private void setupItemTwoLines(View root, int textId1, int textId2)
	{
		// A second text id of 0 means no second line: the empty string makes the other overload
		// hide text2.
		setupItemTwoLines(root, getString(textId1), (textId2 == 0) ? "" : getString(textId2));
	}
	private void setupItemTwoLines(View root, CharSequence text1, CharSequence text2)
	{
		TextView txtText1 = ((TextView)root.findViewById(R.id.text1));
		TextView txtText2 = ((TextView)root.findViewById(R.id.text2));
		
		txtText1.setText(text1);
		// When the second line is null or empty, its view is hidden, so the row shows a single
		// line.
		if (!TextUtils.isEmpty(text2))
		{
			txtText2.setVisibility(View.VISIBLE);
			txtText2.setText(text2);
		}
		else
		{
			txtText2.setVisibility(View.GONE);
		}		
	}	
	/**
	 * Sets the texts and the checked state, and installs a click listener that toggles the row;
	 * callers may replace that listener afterwards.
	 */
	private void setupItemTwoLinesWithCheck(final CheckableLinearLayout root, CharSequence text1, CharSequence text2, boolean value)
	{
		setupItemTwoLines(root, text1, text2);
		root.setChecked(value);
		root.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				root.toggle();
			}
		});
	}
	
	
	//=================================================

	private void addPlaceViaIfCan()
	{
		// Rows are capped at 3. A new row goes just above the add button, and the button is hidden
		// once the third row exists.
		if (viaViews.size() < 3)
		{
			View viaRoot = getLayoutInflater().inflate(R.layout.fj_param_ext_via, contentRootTop, false);
			contentRootTop.addView(viaRoot, contentRootTop.indexOfChild(btnAddVia));
			ViaView view = new ViaView(viaRoot);
			view.txtViaCaption.setText(rbChange.isChecked() ? R.string.place_change : R.string.place_via);
			viaViews.add(view);
			btnAddVia.setVisibility(viaViews.size() >= 3 ? View.GONE : View.VISIBLE);
		}
	}
	
	/**
	 * Out-of-range indexes are ignored. The last remaining row is only cleared, not removed, so at
	 * least one via row always stays on screen.
	 */
	private void removePlaceViaIfCan(int index)
	{
		if (index < 0 || index >= viaViews.size())
			return;

		if (viaViews.size() == 1)
		{
			setPlaceVia(null, index);
		}
		else
		{
			ViaView view = viaViews.get(index);
			contentRootTop.removeView(view.root);
			viaViews.remove(view);
		}
		
		btnAddVia.setVisibility(viaViews.size() >= 3 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Out-of-range indexes are ignored. A chosen place shows its full name and a remove button in
	 * place of the nearby button; null restores the empty row.
	 */
	private void setPlaceVia(CmnFindJourneys$FjPlaceVia place, int index)
	{
		if (index < 0 || index >= viaViews.size())
			return;
		
		ViaView viaView = viaViews.get(index);
		
		if (place != null)
		{
			viaView.btnVia.setText(place.getPlace().getFullName(gct));
			viaView.btnVia.setContentDescription(place.getPlace().getFullName(gct));
			viaView.place = place;
			viaView.btnNearby.setVisibility(View.GONE);
			viaView.btnRemove.setVisibility(View.VISIBLE);
		}
		else
		{
			viaView.btnVia.setText("");
			viaView.btnVia.setContentDescription(getString(R.string.place_via));
			viaView.place = null;
			viaView.btnNearby.setVisibility(View.VISIBLE);
			viaView.btnRemove.setVisibility(View.GONE);
		}
	}
	
	//================================	
	//================================
	
	private static class AcData extends ApiBase$ApiParcelable
	{
		/**
		 * Carries the via row index through the picker activity as its optional data, and is
		 * written and read as a single int.
		 */
		private final int viaInd;
		
		public AcData(int viaInd)
		{
			this.viaInd = viaInd;
		}
		
		//================================
		
		public int getViaInd()
		{
			return viaInd;
		}

		//================================
		
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator()
		{
			@Override
			public AcData create(ApiDataIO$ApiDataInput in)
			{
				return new AcData(in);
			}

			@Override
			public AcData[] newArray(int size)
			{
				return new AcData[size];
			}
		};
		
		public AcData(ApiDataIO$ApiDataInput in)
		{
			viaInd = in.readInt();
		}
		
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags)
		{
			out.write(viaInd);			
		}		
	}	
	
	private class ViaView
	{
		/**
		 * null means the row has no place yet; createCurrSettings skips such rows.
		 */
		public CmnFindJourneys$FjPlaceVia place;
		
		public final View root;
		public final TextView txtViaCaption;
		public final Button btnVia;
		public final View btnNearby;
		public final View btnRemove;
		
		public ViaView(View root)
		{
			this.root = root;
			txtViaCaption = root.findViewById(R.id.txt_via_caption);
			btnVia = root.findViewById(R.id.btn_via);
			btnNearby = root.findViewById(R.id.btn_nearby);
			btnRemove = root.findViewById(R.id.btn_remove);
			
			btnVia.setText("");
			btnVia.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The row index is looked up when clicked, not when built, so it stays right
					// after earlier rows have been removed.
					startActivityForResult(AcActivity.createIntent(v.getContext(), new AcActivityParam(getString(R.string.place_via), new AcData(viaViews.indexOf(ViaView.this)), 1, false)), ACTIVITY_RESULT_PLACE);
				}
			});
			
			btnNearby.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startActivityForResult(NearbyStationsActivity.createIntent(v.getContext(), new NearbyStationsActivityParam(new AcData(viaViews.indexOf(ViaView.this)), false, "", "")), ACTIVITY_RESULT_PLACE_NEARBY);
				}
			});
			
			btnRemove.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					removePlaceViaIfCan(viaViews.indexOf(ViaView.this));
				}
			});
			
			// A new row starts empty, showing the nearby button and hiding the remove button.
			btnNearby.setVisibility(View.VISIBLE);
			btnRemove.setVisibility(View.GONE);
		}
	}
	
	//=====================

	private FjParamExtSettings createCurrSettings()
	{
		
		// Only rows with a chosen place become vias, so empty rows leave no gaps in the list.
		ImmutableList.Builder<CmnFindJourneys$FjPlaceVia> vias = ImmutableList.builder();
		for (ViaView via : viaViews)
		{
			if (via.place != null)
				vias.add(via.place);
		}
		
		// search connection flags: 1 bicycles, 2 children, 4 wheelchair, 16 no reservation, 32 no historic trains
		int flags = 0;
		flags |= txtLimitBicycles.isChecked() ? 1 : 0;
		flags |= txtLimitChildren.isChecked() ? 2 : 0;
		flags |= txtLimitWheelchair.isChecked() ? 4 : 0;
		flags |= rootNoReservations.isChecked() ? 16 : 0;
		
		// If every category or none is checked, both id lists are sent empty. Example: with 3
		// categories and 2 checked, the result holds all type ids of those two plus their two main
		// ids.
		boolean trTypeIdsAll = true, trTypeIdsNone = true;
		ImmutableList.Builder<Integer> trTypeIds = ImmutableList.builder();
		ImmutableList.Builder<Integer> trTypeIdsCpp = ImmutableList.builder();
		for (CheckableLinearLayout trTypesView : trTypesViews)
		{
			CmnFindJourneys$FjVehicleCat gid = (CmnFindJourneys$FjVehicleCat)trTypesView.getTag();
			if (trTypesView.isChecked())
			{
				for (int i = 0; i < gid.getTrTypeIds().size(); i++)
				{
					trTypeIds.add(gid.getTrTypeIds().valueAt(i));
				}
				
				trTypeIdsCpp.add(gid.getMainIdCpp());
				trTypeIdsNone = false;
			}
			else
			{
				trTypeIdsAll = false;
			}
		}
		// Bit 32 is set when the historic trains row is unchecked.
		flags |= rootHistTrains.isChecked() ? 0 : 32;
		
		// The no-limit value 4 is sent as -1; other counts pass through unchanged.
		int maxInterchanges = (this.maxInterchanges == 4) ? -1 : this.maxInterchanges;
		FjParamExtSettings settings = new FjParamExtSettings(
			vias.build(),
			new CmnFindJourneys$FjExtParam(flags, maxInterchanges, minInterchangeTime, beds, carrier, (trTypeIdsAll || trTypeIdsNone) ? ImmutableList.<Integer>of() : trTypeIds.build(), (trTypeIdsAll || trTypeIdsNone) ? ImmutableList.<Integer>of() : trTypeIdsCpp.build()));
		
		return settings;
	}
	
	private void applySettings(FjParamExtSettings settings)
	{
		// Change mode is on only if the first via is a place of interchange; with no vias it shows
		// via mode.
		rbChange.setChecked(settings.vias.size() > 0 && settings.vias.get(0).getIsPlaceOfInterchange());
		
		// Ensures at least one via row exists before the counts are matched.
		if (viaViews.size() == 0)
			addPlaceViaIfCan();
		
		CmnFindJourneys$FjExtParam extParam = settings.extParam;
		
		// The rows grow or shrink to the number of vias, capped at 3 and kept at a minimum of 1.
		// Example: 0 vias with 3 rows removes two rows, and the loop below then clears the last
		// one.
		while (viaViews.size() < settings.vias.size() && viaViews.size() < 3)
			addPlaceViaIfCan();
		while (viaViews.size() > settings.vias.size() && viaViews.size() > 1)
			removePlaceViaIfCan(viaViews.size() - 1);
		for (int i = 0; i < viaViews.size(); i++)
		{
			setPlaceVia(i < settings.vias.size() ? settings.vias.get(i) : null, i);
		}		

		int flags = extParam.getSearchConnectionFlags();
		txtLimitBicycles.setChecked((flags & 1) != 0);
		txtLimitChildren.setChecked((flags & 2) != 0);
		txtLimitWheelchair.setChecked((flags & 4) != 0);
		
		// The plain toggle listener set here is replaced at once, so toggling the direct row also
		// sets the maximum interchanges to 0 or back to 4.
		setupItemTwoLinesWithCheck(rootDirectJourneys, getString(R.string.fj_param_ext_direct_journeys_only), "", extParam.getMaxInterchanges() == 0);
		rootDirectJourneys.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				rootDirectJourneys.toggle();
				if (rootDirectJourneys.isChecked())
				{
					setMaxInterchanges(0);
				}
				else
				{
					setMaxInterchanges(4);
				}
			}
		});
		
		setupItemTwoLinesWithCheck(rootNoReservations, getString(R.string.fj_param_ext_no_reservation), "", (flags & 16) != 0);
		
		setBeds(extParam.getUseBeds());
		setCarrier(extParam.getCarrier());
		// setMaxInterchanges also sets the direct row's checked state, so the two stay in step.
		setMaxInterchanges(extParam.getMaxInterchanges());
		setMinInterchangeTime(extParam.getMinInterchangeTime());
		
		// An empty main-id list means all categories, which is the same way createCurrSettings
		// encodes an all-or-none selection.
		if (extParam.getTrTypeIdsCpp().isEmpty())
		{
			for (CheckableLinearLayout cv : trTypesViews)
				cv.setChecked(true);
		}
		else
		{
			Set<Integer> trTypeIdsCpp = new HashSet<Integer>(extParam.getTrTypeIdsCpp());		
			for (CheckableLinearLayout cv : trTypesViews)
				cv.setChecked(trTypeIdsCpp.contains(((CmnFindJourneys$FjVehicleCat)cv.getTag()).getMainIdCpp()));
		}
		
		// The row is checked when bit 32 is clear, the inverse of how createCurrSettings sets it.
		setupItemTwoLinesWithCheck(rootHistTrains, getString(R.string.fj_param_ext_hist_trains), "", (flags & 32) == 0);
	}
	
	private void setBeds(int beds)
	{
	    // The value is stored as given; anything other than 1 or 2 shows the default label.
	    this.beds = beds;
	    int textId;
        switch (beds)
        {
        case 2:
            textId = R.string.fj_param_ext_bed_with_seat;
            break;
        case 1:
            textId = R.string.fj_param_ext_bed_with_bed;
            break;
        default:
            textId = R.string.fj_param_ext_bed_default;
            break;                        
        }
        setupItemTwoLines(rootBeds, R.string.fj_param_ext_bed_title, textId);
	}
	
	private void setCarrier(int carrier)
	{
		// 2 shows the default label and 1 its own label; any other value shows the partners label,
		// which is the id 0 in the carrier dialog.
		this.carrier = carrier;
        int textId;
        
        if (carrier == 2)
        	textId = R.string.fj_param_ext_carrier_default;
        else if (carrier == 1)
        	textId = R.string.fj_param_ext_carrier_only_cd;
        else
        	textId = R.string.fj_param_ext_carrier_only_cd_and_partners;
	    
        setupItemTwoLines(rootCarrier, R.string.fj_param_ext_carrier_title, textId);		
	}
	
	private void setMaxInterchanges(int count)
	{
	    // Any count other than 0 unchecks the direct row. A negative count is shown as 4, the
	    // no-limit value.
	    rootDirectJourneys.setChecked(count == 0);
	    
	    maxInterchanges = count;
	    setupItemTwoLines(rootMaxInterchanges, getString(R.string.fj_param_ext_max_interchanges), String.valueOf(count < 0 ? 4 : count)); 
	}
	
	private void setMinInterchangeTime(int minutes)
	{
	    minInterchangeTime = minutes;
	    setupItemTwoLines(rootMinInterchangeTime, getString(R.string.fj_param_ext_min_interchange_time), getMinInterchangeTimeString(minutes));
	}
	
	private String getMinInterchangeTimeString(int minutes)
	{
		// Negative values show the default label, 1 to 59 use the minute plural, and 60 or more
		// show whole hours by integer division: 60 and 90 both show 1 hour.
		if (minutes < 0)
			return getString(R.string.fj_param_ext_min_interchange_time_default);

		if (minutes < 60)
			return getResources().getQuantityString(R.plurals.minute, minutes, minutes);
		
		return getResources().getQuantityString(R.plurals.hour, minutes / 60, minutes / 60);
	}
	
	/**
	 * Immutable pair of via places and extended parameters that moves through the intent, the
	 * activity result and saved state.
	 */
	public static class FjParamExtSettings extends ApiBase$ApiParcelable
	{
		public final ImmutableList<CmnFindJourneys$FjPlaceVia> vias;
		public final CmnFindJourneys$FjExtParam extParam;
		
		public static FjParamExtSettings createDefault()
		{
			return new FjParamExtSettings(ImmutableList.<CmnFindJourneys$FjPlaceVia>of(), CmnFindJourneys$FjExtParam.createDefault());
		}

		//================================

		public FjParamExtSettings(
			ImmutableList<CmnFindJourneys$FjPlaceVia> vias, CmnFindJourneys$FjExtParam extParam
		)
		{
			this.vias = vias;
			this.extParam = extParam;
		}
		
		public boolean isDefaultExceptCarrier()
		{
			// Also requires an empty via list; the method below checks only the parameters.
			return vias.size() == 0 && extParam.isDefaultExceptCarrier();
		}
		public boolean isDefaultExceptCarrierAndVias()
		{
			return extParam.isDefaultExceptCarrier();
		}
		
		//================================
		
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator()
		{
			@Override
			public FjParamExtSettings create(ApiDataIO$ApiDataInput in)
			{
				return new FjParamExtSettings(in);
			}

			@Override
			public FjParamExtSettings[] newArray(int size)
			{
				return new FjParamExtSettings[size];
			}
		};
		
		/**
		 * Fields are read in the same order that save writes them: vias first, then the extended
		 * parameters.
		 */
		public FjParamExtSettings(ApiDataIO$ApiDataInput in)
		{
			vias = in.readImmutableList(CmnFindJourneys$FjPlaceVia.CREATOR);
			extParam = (CmnFindJourneys$FjExtParam)in.readObject(CmnFindJourneys$FjExtParam.CREATOR);
		}
		
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags)
		{
			out.write(vias, flags);
			out.write(extParam, flags);
		}		
	}	
}
