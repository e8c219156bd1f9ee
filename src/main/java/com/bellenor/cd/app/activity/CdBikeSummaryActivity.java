/*
 * Shows a summary of a CD bike rental (renter details, pick-up and drop-off station and time,
 * chosen items and prices) and lets the user confirm it once the terms checkbox is ticked. Time,
 * place, items and price come fixed from the launching Intent. Only the contact can change: it is
 * edited in CdBikeContactActivity, written back through onActivityResult and kept across
 * recreation in the saved state. In add-service mode, confirming sends the request to
 * "SetTckCdBike" and returns the resulting price data as RESULT_OK. Otherwise it opens
 * BpIdentityActivity with the request. refreshGui repaints every field from the three data objects
 * and runs again after each contact edit.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsCompletePriceData;
import com.bellenor.cd.api.ipws.IpwsCdBike$IpwsCdBikeItem;
import com.bellenor.cd.api.ipws.IpwsCdBike$IpwsCdBikeRequest;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResultSession;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.CdBikeClasses$CdBikeContact;
import com.bellenor.cd.app.common.CdBikeClasses$CdBikeItemsAndPrice;
import com.bellenor.cd.app.common.CdBikeClasses$CdBikeTimeAndPlace;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.CdBikeSummaryActivityBinding;
import cz.cd.mujvlak.an.databinding.CdBikeSummaryItemBinding;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class CdBikeSummaryActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener {
	/**
	 * Request code that matches the contact-edit result in onActivityResult.
	 */
	private static final int REQUEST_CONTACT = 538;
	
	private static final String TASK_SET_TCK_CD_BIKE = "TASK_SET_TCK_CD_BIKE";
	
	private CdBikeSummaryActivityBinding views;
	
	public static Intent createIntent(Context context, boolean isAddService, CdBikeClasses$CdBikeTimeAndPlace timeAndPlace, CdBikeClasses$CdBikeItemsAndPrice itemsAndPrice, CdBikeClasses$CdBikeContact contact) {
		return new Intent(context, CdBikeSummaryActivity.class)
				.putExtra("isAddService", isAddService)
				.putExtra("timeAndPlace", timeAndPlace)
				.putExtra("itemsAndPrice", itemsAndPrice)
				.putExtra("contact", contact);
	}

	private GlobalContext gct;
	
	/**
	 * Chooses between the add-service flow (btnAdd, server call, result returned) and the
	 * reservation flow (btnReserve, identity screen).
	 */
	private boolean isAddService;
	private CdBikeClasses$CdBikeTimeAndPlace timeAndPlace;
	private CdBikeClasses$CdBikeItemsAndPrice itemsAndPrice;
	private CdBikeClasses$CdBikeContact contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		views = CdBikeSummaryActivityBinding.inflate(getLayoutInflater());
		setContentView(views.getRoot());

		gct = GlobalContext.get();
		
		// These values never change on this screen, so they are always read from the Intent;
		// contact prefers the saved state because it may have been edited since launch.
		isAddService = getIntent().getBooleanExtra("isAddService", false);
		timeAndPlace = getIntent().getParcelableExtra("timeAndPlace");
		itemsAndPrice = getIntent().getParcelableExtra("itemsAndPrice");
		
		if (savedInstanceState != null) {
			contact = savedInstanceState.getParcelable("contact");
		} else {
			contact = getIntent().getParcelableExtra("contact");
		}

		views.btnRenterEdit.setOnClickListener(v -> {
			// Ignored while any task runs, so the contact cannot change under a pending
			// SetTckCdBike request; the current contact is passed so the form starts from it.
			if (!getTaskHandler().containsAnyTask()) {
				startActivityForResult(CdBikeContactActivity.createIntent(this, isAddService, timeAndPlace, itemsAndPrice, contact), REQUEST_CONTACT);
			}
		});
		
		views.checkboxEula.setMovementMethod(BetterLinkMovementMethod.getInstance());
		views.checkboxEula.setText(CustomHtml.fromHtml(getString(R.string.cd_bike_summary_eula)));
		// Toggles only the button shown for the current mode; refreshGui sets the same starting
		// state from the checkbox.
		views.checkboxEula.setOnCheckedChangeListener((buttonView, isChecked) -> {
			(isAddService ? views.btnAdd : views.btnReserve).setEnabled(views.checkboxEula.isChecked());
		});
		
		// rootButton is the single confirm button visible in this mode; the reservation fee line
		// is shown only when adding a service.
		View rootButton = isAddService ? views.btnAdd : views.btnReserve;
		if (isAddService) {
			views.btnReserve.setVisibility(View.GONE);
			views.btnAdd.setVisibility(View.VISIBLE);
			views.txtPrice.setVisibility(View.VISIBLE);
		} else {
			views.btnReserve.setVisibility(View.VISIBLE);
			views.btnAdd.setVisibility(View.GONE);
			views.txtPrice.setVisibility(View.GONE);
		}
		rootButton.setOnClickListener(v -> {
			if (!getTaskHandler().containsAnyTask()) {
				// The IK number is sent only when contact.hasIk and the ticket number only when it
				// is not, so at most one of the two comes from the contact and the other is an
				// empty string; bike ids are copied into an immutable list.
				IpwsCdBike$IpwsCdBikeRequest request = new IpwsCdBike$IpwsCdBikeRequest(
						ImmutableList.copyOf(itemsAndPrice.price.bikeIds),
						contact.passenger, timeAndPlace.pickUpStationId, timeAndPlace.dropOffStationId,
						timeAndPlace.pickUpTime, timeAndPlace.dropOffTime, views.editNotes.getText().toString(),
						contact.hasIk ? contact.ikNum : "", contact.passenger.dtDob, !contact.hasIk ? contact.ticketNumber : "");
				
				if (isAddService) {
					JSONObject params = new JSONObject();
					try {
						params.put("oRequest", request.createJSON());
					} catch (JSONException e) {
						throw new RuntimeException(e);
					}
					
					// The progress dialog stays until onTaskCompleted hides it, whichever way the
					// task ends.
					getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
					getTaskHandler().executeTask(TASK_SET_TCK_CD_BIKE, new IpwsCommon$IpwsParamSessionSimple(2, "SetTckCdBike", params) {
						@Override
						protected IpwsBuyProcess$IpwsCompletePriceData parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask taskThis, JSONObject ojRes) throws JSONException {
							return new IpwsBuyProcess$IpwsCompletePriceData(JSONUtils.optJSONObjectNotNull(ojRes, "d"), 0);
						}
					}, null, false);
				} else {
					// Reservation mode starts no task here; this screen stays in the back stack
					// under the identity screen.
					startActivity(BpIdentityActivity.createIntentCdBike(this, request));
				}
			}
		});
		
		refreshGui();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only contact-edit results are handled here, and any other request code goes to the base
		// class; if the edit is cancelled, the previous contact is kept.
		if (requestCode == REQUEST_CONTACT) {
			if (resultCode == RESULT_OK) {
				contact = (CdBikeClasses$CdBikeContact) ActivityUtils.getResultParcelable(data);
				refreshGui();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("contact", contact);
	}
	
	@Override
	public String getOptTrackScreenName() {
		return "CdBikeSummary";
	}

	@Override
	public void onTaskCompleted(String tag, TaskInterfaces$ITaskResult taskResult, Bundle taskState) {
		if (tag.equals(TASK_SET_TCK_CD_BIKE)) {
			// Hidden before checking the result so the dialog never outlives the task on success
			// or error.
			getSimpleDialogs().hideProgressDialog();
			
			if (taskResult.isValidResult()) {
				// The cast relies on parseResultJson above returning IpwsCompletePriceData; on
				// error the message is shown and the screen stays open so the user can retry.
				ActivityUtils.setResultParcelable(this, RESULT_OK, (IpwsBuyProcess$IpwsCompletePriceData) ((IpwsCommon$IpwsResultSession) taskResult).getValue());
				finish();
			} else {
				getSimpleDialogs().showErrorMsg(gct, taskResult, false);
			}
		} else {
			// This screen starts only one kind of task, so any other tag is treated as a
			// programming error.
			throw new Exceptions$NotImplementedException();
		}
	}
	
	private void refreshGui() {
		// contact must be non-null here; it comes from the Intent or the saved state.
		views.txtRenterFirstName.setText(contact.passenger.sName);
		views.txtRenterLastName.setText(contact.passenger.sSurname);
		views.txtRenterStreet.setText(contact.passenger.sStreet);
		views.txtRenterZipCode.setText(contact.passenger.sZip);
		views.txtRenterCity.setText(contact.passenger.sCity);
		views.txtRenterCountry.setText(contact.passenger.sState);
		views.txtRenterDob.setText(TimeAndDistanceUtils.getDateToStringDDMMYYYY(this, contact.passenger.dtDob));
		views.txtRenterPhone.setText(contact.passenger.sPhone);
		views.txtRenterEmail.setText(contact.passenger.sEmail);
		
		// An IK number takes precedence over a ticket number; with neither, both rows are hidden.
		if (contact.hasIk) {
			views.rootIkNum.setVisibility(View.VISIBLE);
			views.rootTicketNum.setVisibility(View.GONE);
			views.txtRenterIkNum.setText(contact.ikNum);
		} else if (!TextUtils.isEmpty(contact.ticketNumber)) {
			views.rootIkNum.setVisibility(View.GONE);
			views.rootTicketNum.setVisibility(View.VISIBLE);
			views.txtRenterTicketNum.setText(contact.ticketNumber);
		} else {
			views.rootIkNum.setVisibility(View.GONE);
			views.rootTicketNum.setVisibility(View.GONE);
		}
		
		views.txtPickUp.setText(timeAndPlace.pickUpStationName + " (" + TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM(this, timeAndPlace.pickUpTime) + ")");
		views.txtDropOff.setText(timeAndPlace.dropOffStationName + " (" + TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM(this, timeAndPlace.dropOffTime) + ")");
		
		// Cleared first so repeated refreshGui calls, for example after each contact edit, do not
		// duplicate item rows.
		views.rootItems.removeAllViews();
		for (IpwsCdBike$IpwsCdBikeItem item : itemsAndPrice.items) {
			CdBikeSummaryItemBinding itemBinding = CdBikeSummaryItemBinding.inflate(getLayoutInflater());
			views.rootItems.addView(itemBinding.getRoot());
			
			if (item.OptImageIdent != null) {
				itemBinding.image.setImageBitmap(gct.getFilesDb().loadBitmap(item.OptImageIdent));
			} else {
				// Clears the image when the item has no image ident.
				itemBinding.image.setImageDrawable(null);
			}
			
			StringBuilder text = new StringBuilder();
			text.append(CustomHtml.getMediumTypefaceTag(item.sName));
			if (!TextUtils.isEmpty(item.sDesc)) {
				// Description and model each go on a new line in secondary colour and micro text
				// size; empty ones are skipped.
				text.append(CustomHtml.getTextSizeTag(CustomHtml.getFontColorTag("\n" + item.sDesc, ContextCompat.getColor(this, R.color.text_secondary)), getResources().getDimensionPixelSize(R.dimen.text_micro)));
			}
			if (!TextUtils.isEmpty(item.sModel)) {
				text.append(CustomHtml.getTextSizeTag(CustomHtml.getFontColorTag("\n" + item.sModel, ContextCompat.getColor(this, R.color.text_secondary)), getResources().getDimensionPixelSize(R.dimen.text_micro)));
			}
			itemBinding.text.setText(CustomHtml.fromHtml(text.toString()));
		}
		
		views.txtReservationPrice.setText(CustomHtml.fromHtml(
				CustomHtml.getBoldTag(StringUtils.getPriceText(this, itemsAndPrice.price.iReservationPriceHal))
				+ "\n" + getString(R.string.cd_bike_summary_refundable)));
		views.txtDepositPrice.setText(CustomHtml.fromHtml(
				CustomHtml.getBoldTag(StringUtils.getPriceText(this, itemsAndPrice.price.iDepositPriceHal))
				+ "\n" + getString(R.string.cd_bike_summary_refundable)));
		
		// The discount is the full rent minus the reduced rent, shown only when the contact
		// qualifies and the difference is positive; e.g. 30000 and 24000 give a row showing 6000.
		if (contact.canHaveReducedPrice() && itemsAndPrice.price.iRentPriceHal - itemsAndPrice.price.iRentPriceReducedHal > 0) {
			views.rootDiscount.setVisibility(View.VISIBLE);
			views.txtDiscount.setText(StringUtils.getPriceText(this, itemsAndPrice.price.iRentPriceHal - itemsAndPrice.price.iRentPriceReducedHal));
		} else {
			views.rootDiscount.setVisibility(View.GONE);
		}
		// The rent shown follows the same reduced-price rule, and the total due at pick-up is that
		// rent plus the deposit, without the reservation price; e.g. 24000 + 100000 = 124000.
		views.txtRentPrice.setText(StringUtils.getPriceText(this, contact.canHaveReducedPrice() ? itemsAndPrice.price.iRentPriceReducedHal: itemsAndPrice.price.iRentPriceHal));
		views.txtTotalOnPickUp.setText(CustomHtml.fromHtml(
				CustomHtml.getBoldTag(StringUtils.getPriceText(this, (contact.canHaveReducedPrice() ? itemsAndPrice.price.iRentPriceReducedHal: itemsAndPrice.price.iRentPriceHal) + itemsAndPrice.price.iDepositPriceHal))
		));
		
		if (isAddService) {
			views.txtPrice.setText("+ " + StringUtils.getPriceText(this, itemsAndPrice.price.iReservationPriceHal));
			// Matches the checkbox state, which may already be ticked, for example after a
			// restore.
			views.btnAdd.setEnabled(views.checkboxEula.isChecked());
		} else {
			// "^d^" in the string resource is the placeholder for the reservation price
			views.btnReserve.setText(getString(R.string.cd_bike_summary_reserver_for).replace("^d^", StringUtils.getPriceText(this, itemsAndPrice.price.iReservationPriceHal)));
			views.btnReserve.setEnabled(views.checkboxEula.isChecked());
		}
	}
}
