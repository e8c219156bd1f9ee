/*
 * Collects the parameters of a railway ticket product (from and to stations, an optional via
 * route, the first validity date, class, pupil card, a disability document and, when no optIdk is
 * given, a passenger), asks the server for its price and then opens the identity screen. onCreate
 * reads the intent extras, prefills or restores state and wires listeners. Every input change ends
 * in fixFormInputsAndRefreshTicketPriceIfNeeded, which recomputes the offered options and starts
 * "TASK_GET_TICKET_PRICE" when the request would differ. onTaskCompleted stores the matching param
 * and result and redraws the UI. A null ticketResult is the shared signal that the shown price is
 * stale, and every setter clears it.
 */
package com.bellenor.cd.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequestPassenger;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsCommuterTicketInfo;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsGetCTPriceParam;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsGetIKRailwayTicketPriceParam;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsIKRailwayTicketParam;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsIKRailwayTicketProductApplication;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsIKRailwayTicketResult;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsIKSelectedProduct;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.dialog.DatePickerDialog;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.view.PopupMenuButton;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.PromptDialog;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.view.LoadingView;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateMidnight;
import org.joda.time.Days;

/**
 * The three listener callbacks each dispatch on a task name or dialog tag and throw
 * NotImplementedException for any name they do not handle.
 */
public class IkappRailwayTicketParamsActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener, DatePickerDialog.OnDatePickerDialogDoneListener, PromptDialog.OnPromptDialogDone
{
	private GlobalContext gct;
	
	/**
	 * Required: onCreate dereferences it without a null check, and its per-day flag arrays drive
	 * which options are offered.
	 */
	private IpwsInkarta$IpwsIKRailwayTicketProductApplication product;
	/**
	 * Optional ticket whose stations, passenger, class and start date prefill the form on first
	 * creation only.
	 */
	private IpwsInkarta$IpwsCommuterTicketInfo optTicketInfo;
	/**
	 * When empty, the passenger row is shown, a passenger goes into the request and the CT price
	 * API is used.
	 */
	private String optIdk;
	
	/**
	 * Changed only through setFirstDate, which keeps the validity button text in step with it.
	 */
	private DateMidnight firstDate;
	/**
	 * Param of the last price request. It is compared with a freshly built one to skip duplicate
	 * requests, and it is handed to the identity screen.
	 */
	private IpwsInkarta$IpwsIKRailwayTicketParam ticketParam;
	/**
	 * Null means no price is known for the current inputs, so the next refresh sends a request.
	 */
	private IpwsInkarta$IpwsIKRailwayTicketResult ticketResult;
	private IpwsBuyProcess$IpwsPriceRequestPassenger passenger;
	/**
	 * Document ids currently offered in btnDoc; btnDoc's selected index points into this list.
	 */
	private ArrayList<Integer> docs = new ArrayList<>();
	
	private TextView txtTitle;
	private Button btnFrom;
	private Button btnTo;
	private PopupMenuButton btnVia;
	private Button btnProductValidity;
	private View rootPassenger;
	private Button btnPassenger;
	private RadioButton rbClass2;
	private RadioButton rbClass1;
	private CheckBox checkboxPupilCard;
	private TextView txtVariant;
	private View rootDoc;
	private PopupMenuButton btnDoc;
	private Button btnConditions;
	private TextView txtError;
	private View rootPriceAndBenefits;
	private TextView txtTotal;
	private TextView txtBenefits;
	private LoadingView loadingViewPrice;
	private Button btnContinue;
	
	
	/**
	 * Extra keys must match the ones onCreate reads back.
	 */
	public static Intent createIntent(Context context, String optIdk, IpwsInkarta$IpwsIKRailwayTicketProductApplication product, IpwsInkarta$IpwsCommuterTicketInfo optTicketInfo)
	{
		return new Intent(context, IkappRailwayTicketParamsActivity.class)
				.putExtra("optIdk", optIdk)
				.putExtra("product", product)
				.putExtra("optTicketInfo", optTicketInfo);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ikapp_railway_ticket_params);
        
        // load views
        txtTitle = (TextView)findViewById(R.id.txt_title);
        
        btnFrom = (Button)findViewById(R.id.btn_from);
        btnTo = (Button)findViewById(R.id.btn_to);
        btnVia = (PopupMenuButton)findViewById(R.id.btn_via);
        btnProductValidity = (Button)findViewById(R.id.btn_product_validity);
        
       	rootPassenger = findViewById(R.id.root_passenger);
        
       	btnPassenger = (Button)findViewById(R.id.btn_passenger);
       	
       	rbClass2 = (RadioButton)findViewById(R.id.rb_class2);
       	rbClass1 = (RadioButton)findViewById(R.id.rb_class1);
        
        checkboxPupilCard = (CheckBox)findViewById(R.id.checkbox_pupil_card);
        
        txtVariant = (TextView) findViewById(R.id.txt_variant);
        
        rootDoc = findViewById(R.id.root_doc);
        btnDoc = (PopupMenuButton)findViewById(R.id.btn_doc);
        
        btnConditions = (Button)findViewById(R.id.btn_conditions);

        txtError = (TextView)findViewById(R.id.txt_error);

        rootPriceAndBenefits = findViewById(R.id.root_price_and_benefits);
        txtTotal = (TextView)findViewById(R.id.txt_total);
        txtBenefits = (TextView)findViewById(R.id.txt_benefits);
        loadingViewPrice = (LoadingView)findViewById(R.id.loading_view_price);
        
        btnContinue = (Button)findViewById(R.id.btn_continue);


        // content
		gct = GlobalContext.get();

		optIdk = getIntent().getStringExtra("optIdk");
		product = getIntent().getParcelableExtra("product");
		optTicketInfo = getIntent().getParcelableExtra("optTicketInfo");

		txtTitle.setText(product.sText);
		
		// The passenger row is only relevant when no optIdk identifies the customer.
		rootPassenger.setVisibility(TextUtils.isEmpty(optIdk) ? View.VISIBLE : View.GONE);
		
		// Prefill runs only on first creation, because on recreation SavedState restores the
		// inputs. Places are set without refreshing, since firstDate is not assigned until further
		// down.
		if (savedInstanceState == null && optTicketInfo != null)
		{
    		setPlaceFromTo(optTicketInfo.sFromStation, true, false);
    		setPlaceFromTo(optTicketInfo.sToStation, false, false);
    		
    		if (TextUtils.isEmpty(optIdk))
        		setPassenger(optTicketInfo.oPassenger, false);

    		// Any class other than 1 or 2 leaves the radio buttons as the layout sets them.
    		switch (optTicketInfo.iClass)
    		{
	    		case 1:
	    			rbClass1.setChecked(true);
	    			break;
	    		case 2:
	    			rbClass2.setChecked(true);
	    			break;
    		}
    		
    		// Posting delays the request until onCreate has finished, so firstDate and the change
    		// listeners are in place by then.
    		btnContinue.post(() -> fixFormInputsAndRefreshTicketPriceIfNeeded(false));
		}
		
		btnFrom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Mode 5 marks the from place and mode 6 the to place. Both buttons share request
				// code 500, and onActivityResult tells them apart by the mode returned.
				AcActivity.AcActivityParam param = new AcActivity.AcActivityParam(getString(R.string.place_from), null, 5, false);
				startActivityForResult(AcActivity.createIntent(v.getContext(), param), 500);
			}
		});
		
		btnTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				AcActivity.AcActivityParam param = new AcActivity.AcActivityParam(getString(R.string.place_to), null, 6, false);
				startActivityForResult(AcActivity.createIntent(v.getContext(), param), 500);
			}
		});

		// Starts with index -1, meaning no via is selected. The via list comes from the last price
		// result, so it is empty until a price arrives.
		btnVia.setPopupMenuButtonAdapter(-1, new PopupMenuButton.IPopupMenuButtonAdapter() {
			@Override
			public int getItemsCount()
			{
				return ticketResult == null ? 0 : ticketResult.asVia.size();
			}

			@Override
			public CharSequence getItemText(int ind)
			{
				// Index -1 gives the button's own text. With no via it reads "no via", a single
				// via shows itself even when not selected, and several unselected vias show a
				// coloured prompt to choose one.
				if (ticketResult == null)
				{
					return "";
				} else if (ticketResult.asVia.isEmpty())
				{
					return getString(R.string.ikapp_railway_no_via);
				} else if (ticketResult.asVia.size() == 1 && ind < 0)
				{
					return ticketResult.asVia.get(0);
				} else if (ind >= 0 && ind < ticketResult.asVia.size())
				{
					return ticketResult.asVia.get(ind);
				} else
				{
					return CustomHtml.fromHtml(CustomHtml.getFontColorTag(getString(R.string.ikapp_railway_choose_via), getResources().getColor(R.color.delay_true)));
				}
			}
		});
		
		btnVia.setOnPopupMenuSelectedIndChangedListener(new PopupMenuButton.OnPopupMenuSelectedIndChangedListener() {
			@Override
			public void onSelectedIndChanged(int newSelectedInd)
			{
				// Screen readers get the text now shown on the button.
				btnVia.setContentDescription(btnVia.getText());
				fixFormInputsAndRefreshTicketPriceIfNeeded(false);
			}
		});
		
		btnProductValidity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on the current firstDate, and the chosen date comes back
				// through onDatePickerDialogDone under the same tag.
				DatePickerDialog.newInstance("DIALOG_FIRST_DATE", getString(R.string.ikapp_pick_first_date), firstDate).show(getSupportFragmentManager(), "DIALOG_FIRST_DATE");
			}
		});
		
		btnDoc.setPopupMenuButtonAdapter(0, new PopupMenuButton.IPopupMenuButtonAdapter() {
			@Override
			public int getItemsCount()
			{
				return docs.size();
			}

			@Override
			public CharSequence getItemText(int ind)
			{
				// Maps each document id in docs to its label; an id outside 0 to 3 throws.
				if (ind < 0)
				{
					return "";
				} else
				{
					int docId = docs.get(ind);
					int resId;
					
					switch (docId)
					{
						case 0:
							resId = R.string.ikapp_doc_nothing;
							break;
						case 1:
							resId = R.string.ikapp_doc_ztp;
							break;
						case 2:
							resId = R.string.ikapp_doc_ztpp;
							break;
						case 3:
							resId = R.string.ikapp_doc_inv3;
							break;
						default:
							throw new Exceptions$NotImplementedException();
					}
					
					return getString(resId);
				}
			}
		});
		
		// Opens the document conditions only when the current result lists some; the button is
		// hidden otherwise.
		btnConditions.setOnClickListener(v -> {
			if (ticketResult != null && !ticketResult.aoDocConditions.isEmpty())
				startActivity(BpDocConditionsActivity.createIntent(v.getContext(), -1, null, ticketResult.aoDocConditions));
		});
		
		// Request code 521. The current passenger's inner passenger is passed so the picker can
		// start from it.
		btnPassenger.setOnClickListener(v -> startActivityForResult(PassengersOtherActivity.createIntent(v.getContext(), passenger != null ? passenger.oPassenger : null, true), 521));
		
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Taps are ignored while any task runs, because the param and result may be about
				// to change. A product with sHasRT text first shows it in a prompt, and continuing
				// then goes through onPromptDialogDone.
				if (!getTaskHandler().containsAnyTask())
				{
					if (!TextUtils.isEmpty(product.sHasRT))
					{
						PromptDialog.show(getFragmentManagerForDialogs(), null, "DIALOG_HAS_RT", "DIALOG_HAS_RT",
								"", product.sHasRT, true, true, true, null, getString(R.string.text_continue), getString(R.string.text_back), false);						
					} else
					{
						startIdentityActivityIfCan();
					}						
				}
			}
		});
		
		// mem state
		if (savedInstanceState != null)
		{
			// Restored before the class and pupil-card listeners are attached below, so these
			// setChecked calls do not send requests.
			SavedState ss = savedInstanceState.getParcelable("ss");
			
			ticketParam = ss.ticketParam;
			
			if (ss.passenger != null)
				setPassenger(ss.passenger, false);
			
			setFirstDate(ss.firstDate);
			ticketResult = ss.ticketResult;
			rbClass2.setChecked(!ss.firstClassChecked);
			rbClass1.setChecked(ss.firstClassChecked);
			checkboxPupilCard.setChecked(ss.pupilCardChecked);
		} else
		{
			// The prefilled start date is used only when it lies within the product's valid
			// interval, both ends included; otherwise the interval start is used.
			if (optTicketInfo != null && !optTicketInfo.dtValidFrom.isBefore(product.oValidInterval.dtFrom) && !optTicketInfo.dtValidFrom.isAfter(product.oValidInterval.dtTo))
			{
				setFirstDate(optTicketInfo.dtValidFrom);
			} else
			{
				setFirstDate(product.oValidInterval.dtFrom);
			}
		}

		// select first passenger in list
		if (passenger == null && TextUtils.isEmpty(optIdk))
		{
			List<IpwsBuyProcess$IpwsPriceRequestPassenger> list = gct.getCommonDb().getPriceRequest().aoPassengers;

			if (list.size() > 0)
			{
				setPassenger(list.get(0), false);
			}
		}

		// set listeners
		rbClass2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				rbClass1.setChecked(!isChecked);
			}
		});
		
		rbClass1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				rbClass2.setChecked(!isChecked);
				fixFormInputsAndRefreshTicketPriceIfNeeded(false);
			}
		});

		checkboxPupilCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// A pupil card excludes a document, so the "no document" entry (id 0) is selected.
				// If id 0 is not offered, indexOf gives -1 and the selection is cleared.
				if (isChecked)
				{
					btnDoc.setSelectedInd(docs.indexOf(0));
				}
				
				fixFormInputsAndRefreshTicketPriceIfNeeded(false);
			}
		});

		// An index outside docs counts as id 0. Any real document unchecks the pupil card, whose
		// own listener also refreshes.
		btnDoc.setOnPopupMenuSelectedIndChangedListener(ind -> {
			int docId = ind >= 0 && ind < docs.size() ? docs.get(ind) : 0;

			if (docId != 0)
			{
				checkboxPupilCard.setChecked(false);
			}

			fixFormInputsAndRefreshTicketPriceIfNeeded(false);
		});

		// refresh price if need
		fixFormInputsAndRefreshTicketPriceIfNeeded(true);
    }	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{		
			case 500:
				if (resultCode == Activity.RESULT_OK)
				{
					AcActivity.AcActivityResult result = ActivityUtils.getResultParcelable(data);
					// Tells whether the place picker was opened from the from button or the to
					// button.
					boolean fromPlace = result.getParam().getMode() == 5;
					
					setPlaceFromTo(result.getPlace().getFullName(gct), fromPlace, true);
				}
				break;
			case 521:
				if (resultCode == Activity.RESULT_OK)
				{
					PassengersOtherActivity.PassengersOtherActivityResult result = ActivityUtils.getResultParcelable(data);
					
					ticketResult = null;
					// Keeps the count and age of the previous passenger, or 1 and -1 when there
					// was none.
					setPassenger(new IpwsBuyProcess$IpwsPriceRequestPassenger(result.newPass, passenger != null ? passenger.iCount : 1, passenger != null ? passenger.iAge : -1), true);
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Captures every input that is not restored from the intent, plus the last param and
		// result, so recreation can skip a new request.
		outState.putParcelable("ss", new SavedState(firstDate, ticketParam, ticketResult, passenger, rbClass1.isChecked(), checkboxPupilCard.isChecked()));
	}
	
	@Override
	public String getOptTrackScreenName()
	{
		// The screen name depends on which price API is in use.
		return useCtApi() ? "EShopCTRailwayTicketParams" : "EShopIkRailwayTicketParams";
	}
	
	// ITaskResultListener
	@Override
	public void onTaskCompleted(String taskName, TaskInterfaces$ITaskResult taskResult, Bundle savedInstanceState)
	{
		IpwsInkarta$IpwsIKRailwayTicketParam ticketParam;
		IpwsInkarta$IpwsIKRailwayTicketResult ticketResult;
		
		switch (taskName)
		{
			case "TASK_GET_TICKET_PRICE":
				if (taskResult.isValidResult())
				{
					// The param is read from the completed task rather than the field, so the
					// stored param always matches the result it produced.
					ticketParam = useCtApi() ? ((IpwsInkarta$IpwsGetCTPriceParam)taskResult.getParam()).oParam : ((IpwsInkarta$IpwsGetIKRailwayTicketPriceParam)taskResult.getParam()).oParam;
					ticketResult = ((IpwsCommon$IpwsResult<IpwsInkarta$IpwsIKRailwayTicketResult>)taskResult).getValue();
					
					String curVia = getCurrentVia();
					// Keeps the same via selected by name when it is still in the new list;
					// otherwise the selection becomes -1.
					int curViaInd = TextUtils.isEmpty(curVia) ? -1 : ticketResult.asVia.indexOf(curVia);
					
					this.ticketParam = ticketParam;
					this.ticketResult = ticketResult;
					btnVia.notifyItemsChanged();
					btnVia.setSelectedInd(curViaInd);
				} else
				{
					this.ticketResult = null;
					// On failure the result is cleared, so the price shows as unknown and Continue
					// stays disabled.
					Toast.makeText(this, taskResult.getError().getMsg(gct), Toast.LENGTH_SHORT).show();
				}				
				// Redraws without sending a new request, so a failed request is not retried in a
				// loop.
				fixFormInputsAndRefreshTicketPriceIfNeeded(true);
				break;
			default:
				throw new Exceptions$NotImplementedException();
		}
	}
	
	// DatePickerDialog.OnDatePickerDialogDoneListener
	@Override
	public void onDatePickerDialogDone(String tag, DateMidnight newDate, boolean cancelled)
	{
		switch (tag)
		{
			case "DIALOG_FIRST_DATE":
				if (!cancelled)
				{
					// Rejected dates show an error naming the violated bound in place of the ^d^
					// placeholder. An accepted date refreshes only if it actually changed.
					if (product.oValidInterval.isFirstDatePossible(newDate))
					{
						if (setFirstDate(newDate))
						{
							fixFormInputsAndRefreshTicketPriceIfNeeded(false);
						}						
					} else
					{
						String sErr;
						
						if (newDate.isBefore(product.oValidInterval.dtFrom))
						{
							sErr = getString(R.string.ikapp_first_date_impossible_min).replace("^d^", TimeAndDistanceUtils.getDateToStringDDMMYYYY(this, product.oValidInterval.dtFrom));
						} else
						{
							sErr = getString(R.string.ikapp_first_date_impossible_max).replace("^d^", TimeAndDistanceUtils.getDateToStringDDMMYYYY(this, product.oValidInterval.dtTo));
						}
						
						getSimpleDialogs().showErrorMsg(sErr);
					}
				}
				break;
			default:
				throw new Exceptions$NotImplementedException();
		}
	}	
	
	// PromptDialog.OnPromptDialogDone
	@Override
	public void onPromptDialogDone(String tag, boolean cancelled, Bundle data)
	{
		switch (tag)
		{
			case "DIALOG_HAS_RT":
				if (!cancelled)
					startIdentityActivityIfCan();
				break;
			default:
				throw new Exceptions$NotImplementedException();
		}
	}
	
	/**
	 * The CT API is used when there is no optIdk or when the product's commuter type is 3.
	 */
	private boolean useCtApi()
	{
		return TextUtils.isEmpty(optIdk) || product.iCommuterType == 3;
	}
	
	private String getCurrentVia()
	{
		// Empty when there is no result or the selected index falls outside its via list.
		return ticketResult != null && btnVia.getSelectedInd() >= 0 && btnVia.getSelectedInd() < ticketResult.asVia.size() ? ticketResult.asVia.get(btnVia.getSelectedInd()) : "";
	}
	
	/**
	 * Returns whether the date changed and leaves refreshing to the caller. The end date shown
	 * comes from the product timespan applied to the new start.
	 */
	private boolean setFirstDate(DateMidnight newDate)
	{
		if (!EqualsUtils.equalsCheckNull(firstDate, newDate))
		{
			ticketResult = null;
			firstDate = newDate;
			DateMidnight lastDate = product.oTimespan.computeLastDate(newDate);
			
			btnProductValidity.setText(TimeAndDistanceUtils.getDateToStringDDMMYYYY(this, newDate) + " - " + TimeAndDistanceUtils.getDateToStringDDMMYYYY(this, lastDate));
			
			return true;
		}
		return false;
	}
	
	private void setPlaceFromTo(String sNewPlace, boolean fromPlace, boolean fixFormInputsAndRefreshTicketPriceIfNeeded)
	{
		Button btnPlace = fromPlace ? btnFrom : btnTo;
		String sNewPlace2 = sNewPlace.toString();
		
		// Picking the same place again keeps the current result. A new place clears the via
		// selection, because the via list depends on the route.
		if (!sNewPlace2.equals(btnPlace.getText().toString()))
		{
			btnPlace.setText(sNewPlace2);
			btnPlace.setContentDescription(getString(fromPlace ? R.string.place_from : R.string.place_to) + ": " + sNewPlace2);
			
			ticketResult = null;
			
			btnVia.notifyItemsChanged();
			btnVia.setSelectedInd(-1);
			
			if (fixFormInputsAndRefreshTicketPriceIfNeeded)
				fixFormInputsAndRefreshTicketPriceIfNeeded(false);
		}
	}
	
	private void setPassenger(IpwsBuyProcess$IpwsPriceRequestPassenger passenger, boolean fixFormInputsAndRefreshTicketPriceIfNeeded)
	{
		// An equal passenger changes nothing, which avoids a needless request.
		if (!EqualsUtils.equalsCheckNull(this.passenger, passenger))
		{
			this.passenger = passenger;
			ticketResult = null;
			
			btnPassenger.setText(CustomHtml.fromHtml(StringUtils.getPassengersSelectionTextHtml(this, gct.getFavHistDb().getPassengerListData(), ImmutableList.of(passenger), false)));
			
			if (fixFormInputsAndRefreshTicketPriceIfNeeded)
				fixFormInputsAndRefreshTicketPriceIfNeeded(false);
		}
	}
	
	private void fixFormInputsAndRefreshTicketPriceIfNeeded(boolean justUpdateUi)
	{
		// Offset of firstDate from the start of the product's validity; it indexes the per-day
		// flag arrays. Example: interval start Jan 1 and firstDate Jan 3 give days = 2, so entry 2
		// is read, and an offset outside an array counts as false.
		int days = Days.daysBetween(product.oValidInterval.dtFrom, firstDate).getDays();

		checkboxPupilCard.setVisibility(days < 0 || days >= product.abPupilCardVisible.size() || !product.abPupilCardVisible.valueAt(days) ? View.GONE : View.VISIBLE);
		
		int iVariantId;
		
		// Without the CT API the variant comes from the per-day in-app flag. With it, the variant
		// comes from the result's customer flag, and it shows as unknown while a request runs or
		// the result is missing or incomplete.
		if (!useCtApi())
		{
			iVariantId = days >= 0 && days < product.abHasInApp.size() && product.abHasInApp.valueAt(days) ? R.string.ikapp_railway_variant_in_app : R.string.ikapp_railway_variant_not_in_app;
		} else
		{
			if (ticketResult == null || ticketResult.iPriceHal < 0 || !ticketResult.bIsComplete || getTaskHandler().containsTask("TASK_GET_TICKET_PRICE"))
			{
				iVariantId = R.string.ikapp_railway_variant_unknown;
			} else
			{
				iVariantId = ticketResult.bIsCustomer ? R.string.ikapp_railway_variant_in_app : R.string.ikapp_railway_variant_not_in_app;
			}
		}
		
		txtVariant.setText(iVariantId);
		
		
		// Documents are offered only in second class. The ZTP flag adds ids 1 and 2, Inv3 adds 3,
		// and id 0 is put first unless ZTP is required. Example: both flags set and not required
		// give [0,1,2,3]; required gives [1,2,3].
		ArrayList<Integer> activeDocs = new ArrayList<>();
		
		if (!rbClass1.isChecked())
		{
			if (days >= 0 && days < product.abZTPVisible.size() && product.abZTPVisible.valueAt(days))
			{
				activeDocs.add(1);
				activeDocs.add(2);
			}

			if (days >= 0 && days < product.abInv3Visible.size() && product.abInv3Visible.valueAt(days))
			{
				activeDocs.add(3);
			}
			
			if (activeDocs.size() > 0 && !product.bZTPRequired)
			{
				activeDocs.add(0, 0);
			}
		}
		
		// When nothing is offered, docs keeps its old ids, but the request below ignores them
		// because rootDoc is gone.
		if (activeDocs.size() == 0)
		{
			rootDoc.setVisibility(View.GONE);
		} else
		{
			rootDoc.setVisibility(View.VISIBLE);
			
			if (!EqualsUtils.itemsEqual(docs, activeDocs))
			{
				// Keeps the previously chosen document id when the new list still has it;
				// otherwise the first entry is selected.
				int oldDocId = btnDoc.getSelectedInd() > 0 ? docs.get(btnDoc.getSelectedInd()) : -1;
				int newSelectedInd = activeDocs.indexOf(oldDocId);

				if (newSelectedInd < 0 && activeDocs.size() > 0)
				{
					newSelectedInd = 0;
				}

				docs = activeDocs;
				btnDoc.notifyItemsChanged();
				btnDoc.setSelectedInd(newSelectedInd);
			}
		}
		
		if (!justUpdateUi)
		{
			// refresh price
			if (btnFrom.getText().length() > 0 && btnTo.getText().length() > 0 && (ticketResult == null || ticketResult.asVia.size() <= 1 || btnVia.getSelectedInd() >= 0) && (!TextUtils.isEmpty(optIdk) || passenger != null))
			{
				// A hidden document row or an invalid selection sends id 0.
				int docId = rootDoc.getVisibility() == View.VISIBLE && btnDoc.getSelectedInd() >= 0 && btnDoc.getSelectedInd() < docs.size() ? docs.get(btnDoc.getSelectedInd()) : 0;
				
				IpwsInkarta$IpwsIKRailwayTicketParam newParam = new IpwsInkarta$IpwsIKRailwayTicketParam(
						product.sIdent, product.sTariff, btnFrom.getText().toString(), btnTo.getText().toString(), btnVia.getSelectedInd(), firstDate, rbClass1.isChecked() ? 1 : 2,
						checkboxPupilCard.getVisibility() == View.VISIBLE && checkboxPupilCard.isChecked(), docId, TextUtils.isEmpty(optIdk) ? passenger : null
				);
				
				// Sends a request only when the inputs changed or the result was cleared.
				// Cancelling first ensures only the newest request reports back.
				if (!EqualsUtils.equalsCheckNull(ticketParam, newParam) || ticketResult == null)
				{
					ticketParam = newParam;
					
					getTaskHandler().cancelTask("TASK_GET_TICKET_PRICE");
					getTaskHandler().executeTask("TASK_GET_TICKET_PRICE", useCtApi() ? new IpwsInkarta$IpwsGetCTPriceParam(newParam) : new IpwsInkarta$IpwsGetIKRailwayTicketPriceParam(newParam), null, false);
				}
			}
		}
		

		// update UI about price
		if (getTaskHandler().containsTask("TASK_GET_TICKET_PRICE"))
		{
			btnConditions.setVisibility(View.GONE);
			txtError.setVisibility(View.GONE);

			rootPriceAndBenefits.setVisibility(View.INVISIBLE);
			loadingViewPrice.setVisibility(View.VISIBLE);
			btnContinue.setEnabled(false);
		} else
		{
			btnConditions.setVisibility(ticketResult == null || ticketResult.aoDocConditions.isEmpty() ? View.GONE : View.VISIBLE);

			if (ticketResult != null && !TextUtils.isEmpty(ticketResult.sErrMessage))
			{
				txtError.setVisibility(View.VISIBLE);
				txtError.setText(ticketResult.sErrMessage);
			} else
			{
				txtError.setVisibility(View.GONE);
			}

			rootPriceAndBenefits.setVisibility(View.VISIBLE);
			loadingViewPrice.setVisibility(View.GONE);

			// A price is shown only when it is non-negative and complete. Benefit points appear in
			// bold with a plus sign, and otherwise a dash replaces the price.
			if (ticketResult != null && ticketResult.iPriceHal >= 0 && ticketResult.bIsComplete)
			{
				txtTotal.setText(StringUtils.getPriceText(this, ticketResult.iPriceHal));

				if (ticketResult.iLP > 0)
				{
					txtBenefits.setVisibility(View.VISIBLE);
					txtBenefits.setText(CustomHtml.fromHtml(CustomHtml.getBoldTag("+" + ticketResult.iLP)));
				} else
				{
					txtBenefits.setVisibility(View.GONE);
				}

				btnContinue.setEnabled(ticketResult.bIsComplete);
			} else
			{
				txtTotal.setText("- " + getString(R.string.bp_czk));
				txtBenefits.setVisibility(View.GONE);

				btnContinue.setEnabled(false);
			}
		}
	}
	
	private void startIdentityActivityIfCan()
	{		
		// Needs no running task and both a param and a result, so the identity screen gets the
		// param that produced the shown price.
		if (!getTaskHandler().containsAnyTask() && ticketParam != null && ticketResult != null)
		{
			if (useCtApi())
			{
				startActivity(BpIdentityActivity.createIntentCt(this, optIdk, ticketParam, ticketResult.iPriceHal));
			} else
			{
				startActivity(BpIdentityActivity.createIntent(this, new IpwsInkarta$IpwsIKSelectedProduct(optIdk, product.sIdent, "", "", firstDate, ""), ticketParam, ticketResult.iPriceHal));
			}
		}
	}
	
	/**
	 * Parcelable snapshot of the screen's inputs. The constructor that reads from ApiDataInput
	 * must read the fields in the same order that save writes them.
	 */
	private static class SavedState extends ApiBase$ApiParcelable
	{
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			public SavedState create(ApiDataIO$ApiDataInput in) {
				return new SavedState(in);
			}
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
		
		public final DateMidnight firstDate;
		public final IpwsInkarta$IpwsIKRailwayTicketParam ticketParam;
		public final IpwsInkarta$IpwsIKRailwayTicketResult ticketResult;
		public final IpwsBuyProcess$IpwsPriceRequestPassenger passenger;
		public final boolean firstClassChecked;
		public final boolean pupilCardChecked;
		
		public SavedState(DateMidnight firstDate, IpwsInkarta$IpwsIKRailwayTicketParam ticketParam, IpwsInkarta$IpwsIKRailwayTicketResult ticketResult, IpwsBuyProcess$IpwsPriceRequestPassenger passenger, boolean firstClassChecked, boolean pupilCardChecked) {
			this.firstDate = firstDate;
			this.ticketParam = ticketParam;
			this.ticketResult = ticketResult;
			this.passenger = passenger;
			this.firstClassChecked = firstClassChecked;
			this.pupilCardChecked = pupilCardChecked;
		}
		
		/**
		 * firstDate is read without the optional marker, while the param, result and passenger may
		 * each be absent.
		 */
		public SavedState(ApiDataIO$ApiDataInput in) {
			firstDate = in.readDateMidnight();
			ticketParam = in.readOptObject(IpwsInkarta$IpwsIKRailwayTicketParam.CREATOR);
			ticketResult = in.readOptObject(IpwsInkarta$IpwsIKRailwayTicketResult.CREATOR);
			passenger = in.readOptObject(IpwsBuyProcess$IpwsPriceRequestPassenger.CREATOR);
			firstClassChecked = in.readBoolean();
			pupilCardChecked = in.readBoolean();
		}
		
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags) {
			out.write(firstDate);
			out.writeOpt(ticketParam, flags);
			out.writeOpt(ticketResult, flags);
			out.writeOpt(passenger, flags);
			out.write(firstClassChecked);
			out.write(pupilCardChecked);
		}
	}
}
