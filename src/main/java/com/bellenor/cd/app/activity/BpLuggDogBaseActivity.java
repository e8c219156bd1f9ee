/*
 * Lets the user pick a count and a direction for an add-on to a purchase, shows a live price, and
 * returns updated price data once the user confirms. On start it loads the current selection with
 * the get task. Each picker or direction change replaces the selection with a clone and runs the
 * try-reserve task, which cancels any earlier one, to refresh the price and error text. The add
 * button runs the set task, but if a price check is still running it only sets pendingSet, and the
 * check's completion retries the set. Subclasses supply the three request parameters and the
 * resource ids, and resState, pendingSet and dirPopupShown survive recreation through SavedState.
 */
package com.bellenor.cd.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IIpwsLuggDog;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsCompletePriceData;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsKeyAndText;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParam;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.view.CustomNumberPicker;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskErrors$TaskError;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.view.LoadingView;

import cz.cd.mujvlak.an.R;

import java.util.Iterator;

public abstract class BpLuggDogBaseActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener
{
	/**
	 * TAG is the key for both the intent extra holding the incoming price data and the saved-state
	 * bundle entry.
	 */
	private static final String TAG = "BpLuggDogBaseActivity";
	
	/**
	 * onTaskCompleted dispatches on these task names, and it matches the try-reserve name by
	 * prefix.
	 */
	private static final String TASK_GET = "TASK_GET";
	private static final String TASK_TRY_RESERVE = "TASK_TRY_RESERVE";
	private static final String TASK_SET = "TASK_SET";
	
	private GlobalContext gct;
	private IpwsBuyProcess$IpwsCompletePriceData priceData;
	/**
	 * Current selection from the server or the user; it is null until the get task succeeds, and
	 * the GUI methods return early or show loading while it is null.
	 */
	private IpwsBuyProcess$IIpwsLuggDog resState;
	/**
	 * True when the user pressed add while a price check was running, so the check's completion
	 * must call executeSetIfCan again.
	 */
	private boolean pendingSet;
	private boolean dirPopupShown = false;
	
	private LoadingView loadingView;
	private ScrollView scrollView;
	private ImageView icon;
	private CustomNumberPicker numberPicker;
	private TextView txtCount;
	private TextView txtForDir;
	private TextView btnDir;
	private TextView txtError;
	private LoadingView loadingViewPrice;
	private View btnAdd;
	
	/**
	 * Stores the price data under TAG, where onCreate reads it back, so subclass intents are built
	 * through this method.
	 */
	protected static Intent setupIntent(Intent intent, IpwsBuyProcess$IpwsCompletePriceData priceData)
	{
		intent.putExtra(TAG, priceData);
		return intent;
	}
	
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bp_lugg_dog_base_activity); 

		loadingView = findViewById(R.id.loading_view);
		scrollView = findViewById(R.id.scroll_view);
		icon = findViewById(R.id.icon);
		numberPicker = findViewById(R.id.number_picker);
		txtCount = findViewById(R.id.txt_count);
		txtForDir = findViewById(R.id.txt_for_dir);
		btnDir = findViewById(R.id.btn_dir);
		txtError = findViewById(R.id.txt_error);
		loadingViewPrice = findViewById(R.id.loading_view_price);
		btnAdd = findViewById(R.id.btn_add);
		
		gct = GlobalContext.get();
		
		priceData = getIntent().getParcelableExtra(TAG);
		
		txtCount.setText(getTitleCountRid());
		icon.setImageResource(getIconRid());
		
		// The picker is held at 0..0 until the loaded state supplies the real maximum.
		numberPicker.setValue(0);
		numberPicker.setMinValue(0);
		numberPicker.setMaxValue(0);
		
		txtForDir.setVisibility(View.VISIBLE);
		btnDir.setVisibility(View.VISIBLE);
		btnDir.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { showDirPopupMenu(); } });
		
		btnAdd.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { executeSetIfCan(); } });
		
		if (savedInstanceState != null)
		{
			// Restores the selection and the pending flag so a recreated activity does not reload.
			SavedState savedState = savedInstanceState.getParcelable(TAG);
			resState = savedState.resState;
			pendingSet = savedState.pendingState;
			
			// The popup is reopened from a posted runnable, and only if btnDir has a window token
			// by then, because a PopupMenu cannot be shown without an attached window.
			if (savedState.dirPopupShown)
				btnDir.post(new Runnable() { public void run() { if (btnDir.getWindowToken() != null) showDirPopupMenu(); } });
		}
		
		// Loads only when nothing was restored and no get task is already registered, so
		// recreation does not send a second request.
		if (resState == null && !getTaskHandler().containsTask(TASK_GET))
			getTaskHandler().executeTask(TASK_GET, createParamGet(), null, false);

		refreshGui();
	}
	
	@Override protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		outState.putParcelable(TAG, new SavedState(resState, dirPopupShown, pendingSet));
	}
			
	/**
	 * A get failure shows an error dialog, while a try-reserve failure only shows a toast and
	 * keeps the previous selection. A successful set returns the server's price data as the result
	 * and closes the activity.
	 */
	public void onTaskCompleted(String taskName, TaskInterfaces$ITaskResult result, Bundle data)
	{
		if (taskName.equals(TASK_GET))
		{
			if (result.isValidResult())
			{
				resState = (IpwsBuyProcess$IIpwsLuggDog)((IpwsCommon$IpwsResult)result).getValue();
				refreshGui();
			}
			else
			{
				getSimpleDialogs().showErrorMsg(gct, result, true);
			}
		}
		else if (taskName.startsWith(TASK_TRY_RESERVE))
		{
			if (result.isValidResult())
				resState = (IpwsBuyProcess$IIpwsLuggDog)((IpwsCommon$IpwsResult)result).getValue();
			else
				TaskErrors$TaskError.showToast(gct, result.getError());
			
			refreshGui();
			
			// If add was pressed during this check, the set is retried now that the price is
			// known.
			if (pendingSet)
				executeSetIfCan();
		}
		else if (taskName.equals(TASK_SET))
		{
			getSimpleDialogs().hideProgressDialog();
			if (result.isValidResult())
			{
				ActivityUtils.setResultParcelable(this, RESULT_OK, (IpwsBuyProcess$IpwsCompletePriceData)((IpwsCommon$IpwsResult)result).getValue());
				finish();
			}
			else
			{
				getSimpleDialogs().showErrorMsg(gct, result, false);
			}
		}
		else throw (new Exceptions$NotImplementedException());
	}

	/**
	 * Shows the new count and direction at once and leaves the price area to executeTryReserve,
	 * which reflects the newly started check.
	 */
	private void onUserChangedResState(IpwsBuyProcess$IIpwsLuggDog newRes)
	{
		resState = newRes;
		refreshGuiExceptLoadingViewPrice();
		executeTryReserve();
	}
	
	private void executeTryReserve()
	{
		// Cancelling the older check keeps a stale response from overwriting the newer selection,
		// and pendingSet is cleared because an earlier add press referred to the old selection.
		getTaskHandler().cancelTask(TASK_TRY_RESERVE);
		pendingSet = false;
		// With a count of zero no check is requested, and the price area shows the subclass's
		// "none" text.
		if (resState.getINum() > 0)
			getTaskHandler().executeTask(TASK_TRY_RESERVE, createParamTryReserve(resState), null, false);
		refreshLoadingViewPrice();
	}
	
	/**
	 * The set runs only when no check is running and the price is non-negative, and on a retry
	 * after a pending check only if that check returned no error message. Example: add is pressed
	 * during a check, so pendingSet becomes true. The check then completes with price 120 and an
	 * error text, so the set is skipped, the error stays visible and the progress dialog is
	 * hidden.
	 */
	private void executeSetIfCan()
	{
		if (getTaskHandler().containsTask(TASK_SET) || resState == null)
			return;
		
		getTaskHandler().addSkipCount(TASK_TRY_RESERVE, 1);		
		boolean show = false, pen = false;
		if (getTaskHandler().containsTask(TASK_TRY_RESERVE))
		{
			// wait for the running price check, then set
			show = true;
			pen = true;
		}
		else if (resState.getIPriceHal() >= 0 && (!pendingSet || TextUtils.isEmpty(resState.getSErrMessage())))
		{
			getTaskHandler().executeTask(TASK_SET, createParamSet(resState), null, false);
			show = true;
		}
		else pen = false;
		
		// pen is true only in the waiting branch, so the pending flag never outlives the attempt
		// that used it.
		pendingSet = pen;
		// The progress dialog stays up while waiting and while the set runs, and the set's
		// completion hides it.
		if (show)
			getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
		else
			getSimpleDialogs().hideProgressDialog();
	}
	
	private void refreshGui()
	{
		refreshGuiExceptLoadingViewPrice();
		refreshLoadingViewPrice();
	}
	
	private void refreshGuiExceptLoadingViewPrice()
	{
		if (resState == null)
		{
			loadingView.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			
			return;
		}
		
		loadingView.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
		
		// The listener is detached while the picker is set from state, so this update does not
		// count as a user change and start another check.
		numberPicker.setOnValueChangeListener(null);
		numberPicker.setMaxValue(resState.getIMaxCount());
		numberPicker.setValue(resState.getINum());
		numberPicker.setOnValueChangeListener(onNumberPickerChangedListener);
		
		// Falls back to "???" when no listed direction key matches the selected one.
		String dir = "???";
		Iterator iterator = resState.getAoDirections().iterator();
		while (iterator.hasNext())
		{
			IpwsBuyProcess$IpwsKeyAndText keyAndText = (IpwsBuyProcess$IpwsKeyAndText)iterator.next();
			if (keyAndText.iKey == resState.getIDirection())
			{
				dir = keyAndText.sText;
				break;
			}
		}
		btnDir.setText(CustomHtml.fromHtml(dir));
		
		// A server error message is shown as HTML, and the view is hidden when the message is
		// empty.
		if (!TextUtils.isEmpty(resState.getSErrMessage()))
		{
			txtError.setVisibility(View.VISIBLE);
			txtError.setText(CustomHtml.fromHtml(resState.getSErrMessage()));
		}
		else
		{
			txtError.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Has three states. While a check runs, a spinner with the checking text shows and add stays
	 * enabled, because add then waits through pendingSet. A positive count with a negative price
	 * hides the area and disables add, and otherwise static text shows. Example: count 2 with
	 * price -1 hides the area and disables add, count 0 shows bold "none" text, and count 2 with
	 * price 150 shows bold "+ " followed by the formatted price.
	 */
	private void refreshLoadingViewPrice()
	{
		if (resState == null)
			return;
		
		if (getTaskHandler().containsTask(TASK_TRY_RESERVE))
		{
			loadingViewPrice.setVisibility(View.VISIBLE);
			loadingViewPrice.setProgresBarVisible(true);
			
			loadingViewPrice.setText(R.string.bp_checking_availability);
			loadingViewPrice.getTextView().setTextColor(getResources().getColor(R.color.primary_normal));
			
			btnAdd.setEnabled(true);
		}
		else if (resState.getINum() > 0 && resState.getIPriceHal() < 0)
		{
			loadingViewPrice.setVisibility(View.GONE);
			
			btnAdd.setEnabled(false);
		}
		else
		{
			loadingViewPrice.setVisibility(View.VISIBLE);
			loadingViewPrice.setProgresBarVisible(false);

			loadingViewPrice.getTextView().setTextColor(getResources().getColor(R.color.text_primary));
			if (resState.getINum() <= 0)
				loadingViewPrice.setText(CustomHtml.fromHtml(CustomHtml.getBoldTag(getString(getTextNoRid()))));
			else
				loadingViewPrice.setText(CustomHtml.fromHtml(CustomHtml.getBoldTag("+ " + StringUtils.getPriceText(this, resState.getIPriceHal()))));				
			
			btnAdd.setEnabled(true);
		}
	}
	
	/**
	 * Each direction becomes a menu item whose id is its key, so the clicked item's id goes
	 * straight to cloneWithDir.
	 */
	private void showDirPopupMenu()
	{
		if (resState == null)
			return;
		
		PopupMenu popupMenu = new PopupMenu(this, btnDir);
		
		Iterator iterator = resState.getAoDirections().iterator();
		while (iterator.hasNext())
		{
			IpwsBuyProcess$IpwsKeyAndText kt = (IpwsBuyProcess$IpwsKeyAndText)iterator.next();
			popupMenu.getMenu().add(Menu.NONE, kt.iKey, Menu.NONE, CustomHtml.fromHtml(kt.sText));
		}
		
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		{
			public boolean onMenuItemClick(MenuItem item)
			{
				onUserChangedResState(resState.cloneWithDir(item.getItemId()));
				return true;
			}
		});
		// dirPopupShown is set after show and cleared on dismiss, so onSaveInstanceState can
		// record whether to reopen the popup.
		popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() { public void onDismiss(PopupMenu menu) { dirPopupShown = false; } });
		popupMenu.show();
		dirPopupShown = true;
	}
	
	private CustomNumberPicker.OnValueChangeListener onNumberPickerChangedListener = new CustomNumberPicker.OnValueChangeListener()
	{
		// Each value change the user makes clones the selection with the new count and starts a
		// price check.
		public void onValueChanged(CustomNumberPicker picker, int oldVal, int newVal) { onUserChangedResState(resState.cloneWithNum(newVal)); }
	};

	/**
	 * Parcels the selection, which may be null, and both flags, and the input constructor must
	 * read them in the same order that save writes them.
	 */
	private static class SavedState extends ApiBase$ApiParcelable
	{
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator()
		{
			public SavedState create(ApiDataIO$ApiDataInput in) { return new SavedState(in); }
			public SavedState[] newArray(int size) { return new SavedState[size]; } 
		};
		
		public final IpwsBuyProcess$IIpwsLuggDog resState;
		public final boolean dirPopupShown;
		public final boolean pendingState;
		
		public SavedState(IpwsBuyProcess$IIpwsLuggDog resState, boolean dirPopupShown, boolean pendingState)
		{
			this.resState = resState;
			this.dirPopupShown = dirPopupShown;
			this.pendingState = pendingState;
		}
		
		public SavedState(ApiDataIO$ApiDataInput in)
		{
			resState = (IpwsBuyProcess$IIpwsLuggDog)in.readOptParcelableWithName();
			dirPopupShown = in.readBoolean();
			pendingState = in.readBoolean();
		}

		@Override public void save(ApiDataIO$ApiDataOutput out, int parcelableFlags)
		{
			out.writeOptWithName(resState, parcelableFlags);
			out.write(dirPopupShown);
			out.write(pendingState);
		}
	}
	
	/**
	 * The set request's result must be IpwsCompletePriceData, because onTaskCompleted casts it to
	 * that type.
	 */
	protected abstract IpwsCommon$IpwsParam createParamGet();
	protected abstract IpwsCommon$IpwsParam createParamTryReserve(IpwsBuyProcess$IIpwsLuggDog resState);
	protected abstract IpwsCommon$IpwsParam createParamSet(IpwsBuyProcess$IIpwsLuggDog resState);
	protected abstract int getIconRid();
	protected abstract int getTextNoRid();
	protected abstract int getTitleCountRid();
}
