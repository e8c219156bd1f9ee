/*
 * Lets the user configure one product application before purchase: pick a passenger category, then
 * a price period within that category, then the first day of validity. The category popup drives
 * the period popup, and every period change calls onPeriodChanged, which adjusts the first date
 * and refreshes the validity range, price and loyalty points. The chosen first date is the only
 * state this class saves itself. Continue checks the date against the period's valid-from
 * intervals, asks for a pensioner ident when the category needs one, and opens the identity step
 * with the selected product.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsIKCommonProductApplication;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsIKProductCategory;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsIKProductPeriod;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsIKSelectedProduct;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsIKValidFromInterval;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.dialog.DatePickerDialog;
import com.bellenor.cd.app.dialog.EnterTextDialog;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.view.PopupMenuButton;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.Exceptions$NotImplementedException;

import cz.cd.mujvlak.an.R;

import org.joda.time.DateMidnight;

public class IkappProductParamsActivity extends BaseActivityWithActionBar implements DatePickerDialog.OnDatePickerDialogDoneListener, EnterTextDialog.OnEnterTextDialogDone {

	/**
	 * Tags for the two dialogs; the done callbacks use them to route results and throw for any
	 * other tag.
	 */
	private static final String DIALOG_FIRST_DATE = "DIALOG_FIRST_DATE";
	private static final String DIALOG_PENSIONER_IDENT = "DIALOG_PENSIONER_IDENT";

	private GlobalContext gct;
	private String idk;
	private IpwsInkarta$IpwsIKCommonProductApplication product;
	private DateMidnight firstDate;

	private TextView txtTitle;
	private Button btnProductValidity;
	private PopupMenuButton btnPassengerCategory, btnProductPeriod;
	private TextView txtTotal, txtBenefits;
	private Button btnContinue;

	/**
	 * Category the period popup showed before the current selection; the category listener uses it
	 * to find the previously chosen period's ident.
	 */
	private IpwsInkarta$IpwsIKProductCategory lastProductCategory;

	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	// INTENT ...
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static Intent createIntent(Context context, String idk,
			IpwsInkarta$IpwsIKCommonProductApplication product) {
		// The extra keys here must match those read back in onCreate.
		return new Intent(context, IkappProductParamsActivity.class)
				.putExtra("idk", idk)
				.putExtra("product", product);		
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ACTIVITY EVENTS
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ikapp_product_params);

		//////////////////////////////////////
		// Assign variables
		//////////////////////////////////////
		txtTitle = (TextView) findViewById(R.id.txt_title);
		btnPassengerCategory = (PopupMenuButton) findViewById(R.id.btn_passenger_category);
		btnProductPeriod = (PopupMenuButton) findViewById(R.id.btn_product_period);
		btnProductValidity = (Button) findViewById(R.id.btn_product_validity);
		txtTotal = (TextView) findViewById(R.id.txt_total);
		txtBenefits = (TextView) findViewById(R.id.txt_benefits);
		btnContinue = (Button) findViewById(R.id.btn_continue);


		gct = GlobalContext.get();		
		idk = getIntent().getStringExtra("idk");
		product = getIntent().getParcelableExtra("product");

		// The product extra must be present; it is dereferenced straight away.
		txtTitle.setText(product.sText);


		btnPassengerCategory.setPopupMenuButtonAdapter(-1, new PopupMenuButton.IPopupMenuButtonAdapter() {
			@Override
			public int getItemsCount() {
				// With no categories, one placeholder item is still offered so the popup is not
				// empty; its index 0 never maps to a real category.
				if (product.aoCategories.isEmpty()) {
					return 1;
				}
				else {
					return product.aoCategories.size();
				}
			}
			@Override
			public CharSequence getItemText(int ind) {
				if (ind < 0) {
					return "";
				}
				if (product.aoCategories.isEmpty()) {
					return getString(R.string.ikapp_no_passenger_category);
				}
				else {
					return product.aoCategories.get(ind).sText;
				}
			}			
		});	  
		btnPassengerCategory.setOnPopupMenuSelectedIndChangedListener(new PopupMenuButton.OnPopupMenuSelectedIndChangedListener() {
			@Override
			public void onSelectedIndChanged(int selectedInd) {
				// The period popup reads its items from the current category, so it is refreshed
				// before its selection is read or changed.
				btnProductPeriod.notifyItemsChanged();

				int prevSelectedInd = btnProductPeriod.getSelectedInd();
				int newSelectedInd = 0;
				// Tries to keep the same period across categories by ident, e.g. previous category
				// periods [A, B] with B selected and new category periods [B, C] give index 0;
				// with no match, or no previous category, the first period is chosen.
				if (lastProductCategory != null && selectedInd >= 0 && prevSelectedInd >= 0 && prevSelectedInd < lastProductCategory.aoPeriods.size()) {
					String prevSelectedPeriodId = lastProductCategory.aoPeriods.get(prevSelectedInd).sIdent;
					IpwsInkarta$IpwsIKProductCategory productCategory = product.aoCategories.get(selectedInd);
					for (int i = 0; i < productCategory.aoPeriods.size(); i++) {
						if (productCategory.aoPeriods.get(i).sIdent.equals(prevSelectedPeriodId)) {
							newSelectedInd = i;
							break;
						}
					}
				}  

				// Updated only after the previous period's ident has been read, because that
				// lookup needs the old category.
				lastProductCategory = selectedInd >= 0 && selectedInd < product.aoCategories.size() ? product.aoCategories.get(selectedInd) : null;

				if (!btnProductPeriod.setSelectedInd(newSelectedInd)) {
					// Pokud selectedInd nebylo zmeneno, tak se dispatchSelectedItemChanged nezavolalo
					onPeriodChanged();
				}
			}
		});
		btnProductPeriod.setPopupMenuButtonAdapter(-1, new PopupMenuButton.IPopupMenuButtonAdapter() {
			@Override
			public int getItemsCount() {
				int ind = btnPassengerCategory.getSelectedInd();
				// No valid category selected (including the placeholder) means an empty period
				// list.
				return ind < 0 || ind >= product.aoCategories.size() ? 0 : product.aoCategories.get(ind).aoPeriods.size();
			}
			@Override
			public CharSequence getItemText(int ind) {
				int i = btnPassengerCategory.getSelectedInd();
				return ((i >= 0 && i < product.aoCategories.size() && ind >= 0 && ind < product.aoCategories.get(i).aoPeriods.size())) ? product.aoCategories.get(i).aoPeriods.get(ind).sText : "";				
			}			
		});	  
		btnProductPeriod.setOnPopupMenuSelectedIndChangedListener(new PopupMenuButton.OnPopupMenuSelectedIndChangedListener() {
			@Override
			public void onSelectedIndChanged(int selectedInd) {
				onPeriodChanged();				
			}
		});
		btnProductValidity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on the current first date; the result arrives in
				// onDatePickerDialogDone under the same tag.
				DatePickerDialog
				.newInstance(DIALOG_FIRST_DATE, getString(R.string.ikapp_pick_first_date), firstDate)
				.show(getSupportFragmentManager(), DIALOG_FIRST_DATE);
			}
		});
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty ident means none entered yet; onContinue prompts for one if the
				// category requires it.
				onContinue("");
			}
		});
		// The computed total and benefits text is kept by the views across recreation, since only
		// firstDate goes into SavedState.
		txtTotal.setFreezesText(true);
		txtBenefits.setFreezesText(true);


		if (savedInstanceState != null) {
			SavedState ss = savedInstanceState.getParcelable("ss");
			// Only the date is restored here; the popups' selections are not set again in this
			// branch.
			setFirstDate(ss.firstDate);
		}
		else {
			// Starts from today; at this point no period is selected yet, so the validity text is
			// cleared until selecting category 0 leads to onPeriodChanged.
			setFirstDate(new DateMidnight());
			btnPassengerCategory.setSelectedInd(0);
		}
	}


	@Override 
	protected void onSaveInstanceState(Bundle outState) {
		SavedState ss = new SavedState(firstDate);
		outState.putParcelable("ss", ss);
		super.onSaveInstanceState(outState);
	}
	

	/**
	 * Returns null when nothing is selected or the index is outside the category list, e.g. the
	 * empty-list placeholder at index 0.
	 */
	private IpwsInkarta$IpwsIKProductCategory getCurrCategoryIfAny() {
		if (btnPassengerCategory.getSelectedInd() >= 0 && btnPassengerCategory.getSelectedInd() < product.aoCategories.size()) {
			return product.aoCategories.get(btnPassengerCategory.getSelectedInd());
		}
		else {
			return null;
		}
	}
	/**
	 * Null unless both a real category and an in-range period index are selected.
	 */
	private IpwsInkarta$IpwsIKProductPeriod getCurrPeriodIfAny() {
		IpwsInkarta$IpwsIKProductCategory category = getCurrCategoryIfAny();
		if (category != null && btnProductPeriod.getSelectedInd() >= 0 && btnProductPeriod.getSelectedInd() < category.aoPeriods.size()) {
			return category.aoPeriods.get(btnProductPeriod.getSelectedInd());
		}
		else {
			return null;
		}
	}
	/**
	 * Stores the date without validating it; the button shows the range from this date to the
	 * period timespan's computed last date, or blank when no period is selected.
	 */
	private void setFirstDate(DateMidnight firstDate) {
		this.firstDate = firstDate;

		IpwsInkarta$IpwsIKProductPeriod currPeriod = getCurrPeriodIfAny();
		if (currPeriod != null) {
			DateMidnight lastDate = currPeriod.oTimespan.computeLastDate(firstDate);
			btnProductValidity.setText(TimeAndDistanceUtils.getDateToStringDDMMYYYY(this, firstDate) + 
					" - " + TimeAndDistanceUtils.getDateToStringDDMMYYYY(this, lastDate));
		}
		else {
			btnProductValidity.setText("");
		}
	}
	/**
	 * Does nothing when no period is selected, leaving price and points text as they were.
	 */
	private void onPeriodChanged() {
		// Po zmene ceneho pasma se zkontroluje, jestli v tomto cenovem pasmu plati aktualne vybrane datum platnosti.
		// Pokud ne, vybere se nejblizsi mozne datum
		IpwsInkarta$IpwsIKProductPeriod currPeriod = getCurrPeriodIfAny();
		if (currPeriod != null) {
			if (!currPeriod.isFirstDatePossible(firstDate)) {
				// Vybere take datum platnosti v nejblizsich moznostech
				firstDate = currPeriod.aoValidFromInterval.isEmpty() ? new DateMidnight() : currPeriod.aoValidFromInterval.get(0).dtFrom;
			}
			setFirstDate(firstDate);

			// Udaje o cene
			txtTotal.setText(StringUtils.getPriceText(this, currPeriod.iPriceHal));					

			// Udaje o bodech
			if (currPeriod.iLP > 0) {
				txtBenefits.setVisibility(View.VISIBLE);
				txtBenefits.setText(CustomHtml.fromHtml(CustomHtml.getBoldTag(("+"+currPeriod.iLP))));
			}
			else {
				txtBenefits.setVisibility(View.GONE);				
			}
		}
	}
	/**
	 * Returns whether the date is allowed for the period and, if not, shows an error first;
	 * callers go ahead only on true.
	 */
	private boolean checkFirstDatePossibleOrShowError(IpwsInkarta$IpwsIKProductPeriod period, DateMidnight firstDate) {
		boolean isPossible = period.isFirstDatePossible(firstDate);
		if (!isPossible) {
			String msg = "";
			// Pro jednoduchy interval poradime hlaskou s volnym datumem, jinak muzeme rict pouze obecne
			if (period.aoValidFromInterval.size() > 0 && firstDate.isBefore(period.aoValidFromInterval.get(0).dtFrom)) {
				msg = getString(R.string.ikapp_first_date_impossible_min).replace("^d^", TimeAndDistanceUtils.getDateToStringDDMMYYYY(this, period.aoValidFromInterval.get(0).dtFrom));
			}
			else if (period.aoValidFromInterval.size() > 0 && firstDate.isAfter(period.aoValidFromInterval.get(period.aoValidFromInterval.size() - 1).dtTo)) {
				msg = getString(R.string.ikapp_first_date_impossible_max).replace("^d^", TimeAndDistanceUtils.getDateToStringDDMMYYYY(this, period.aoValidFromInterval.get(period.aoValidFromInterval.size() - 1).dtTo));
			}	 
			else {
				msg = getString(R.string.ikapp_first_date_impossible_other);
			}
			getSimpleDialogs().showErrorMsg(msg);
		}

		return isPossible;
	}
	private void onContinue(String pensionerIdent) {
		// Ignored while either popup has no selection or while any task is running.
		if (btnPassengerCategory.getSelectedInd() >= 0
				&& btnProductPeriod.getSelectedInd() >= 0				    	
				&& !getTaskHandler().containsAnyTask()) {								

			IpwsInkarta$IpwsIKProductCategory category = product.aoCategories.get(btnPassengerCategory.getSelectedInd());
			IpwsInkarta$IpwsIKProductPeriod period = category.aoPeriods.get(btnProductPeriod.getSelectedInd());

			if (checkFirstDatePossibleOrShowError(period, firstDate)) {
				// When a pensioner ident is required and still empty, the text dialog is shown;
				// its result re-enters this method, so submitting empty text only prompts again.
				if (category.bPensionerIdentCheck && TextUtils.isEmpty(pensionerIdent)) {
		   			EnterTextDialog.show(getSupportFragmentManager(), 
		   					null, 
		   					DIALOG_PENSIONER_IDENT, 
		   					DIALOG_PENSIONER_IDENT, 
		   					"", getString(R.string.ikapp_enter_pensioner_ident), 
		   					"", "", false, 1, null);
				}
				else {
					// Carries the card idk, the product, category and period idents, the first
					// date and the pensioner ident (possibly empty) to the identity step.
					startActivity(BpIdentityActivity.createIntent(this,
							new IpwsInkarta$IpwsIKSelectedProduct(
									idk,
									product.sIdent,
									category.sIdent,
									period.sIdent,
									firstDate,
									pensionerIdent),
									null, 0));
				}
			}
		} 	
	}
	@Override
	public void onDatePickerDialogDone(String tag, DateMidnight result, boolean canceled) {
		if (tag.equals(DIALOG_FIRST_DATE)) {
			if (!canceled) {
				// Reads the period by the current category and period indices; an invalid date
				// leaves the previous first date in place.
				if (btnProductPeriod.getSelectedInd() >= 0) {
					IpwsInkarta$IpwsIKProductPeriod period = product.aoCategories.get(btnPassengerCategory.getSelectedInd()).aoPeriods.get(btnProductPeriod.getSelectedInd());
					if (checkFirstDatePossibleOrShowError(period, result)) {
						setFirstDate(result);
					}
				}
			}				
		}
		else
			throw new Exceptions$NotImplementedException();				
	}
	@Override
	public void onEnterTextDialogDone(String dialogId, boolean canceled, String result, Bundle args) {
		if (dialogId.equals(DIALOG_PENSIONER_IDENT)) {
			if (!canceled) {
				// A cancelled dialog just stays on this screen without continuing.
				onContinue(result);
			}			
		} 
		else
			throw new Exceptions$NotImplementedException();		
	}
	@Override
	public String getOptTrackScreenName() {
		return "EShopIkAppParams";
	}
	/////////////////////////////////////////////////////////////////////////////////////////////
	// SAVED STATE
	/////////////////////////////////////////////////////////////////////////////////////////////
	public static class SavedState extends ApiBase$ApiParcelable {

		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}

			@Override
			public SavedState create(ApiDataIO$ApiDataInput in) {
				return new SavedState(in);
			}
		};

		public final DateMidnight firstDate;

		public SavedState(DateMidnight firstDate) {
			this.firstDate = firstDate;
		}
		public SavedState(ApiDataIO$ApiDataInput in) {
			this.firstDate = in.readDateMidnight();
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags) {
			// The single field written here must match the single read in the input constructor.
			out.write(firstDate);
		}
	}
}
