/*
 * Runs a screen where the user picks the passengers for a price request: chosen passengers appear
 * as selected items with a count, and the remaining predefined passengers appear as unselected
 * items below. The passenger list data is first read from the local database and then refreshed by
 * a download, and item views are built only after that download succeeds. Selecting or deselecting
 * moves items between the two lists with an animation that runs in a separate overlay container.
 * Edits made in PassengersOtherActivity (request 521) replace items in place. Confirm sends a
 * CheckPassengers request and, if it succeeds, returns the selected list as the activity result.
 */
package com.bellenor.cd.app.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.widget.NestedScrollView;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsGetPassengerData;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPassengerListData;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPassengerWithCards;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequestPassenger;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.view.PassSelectedView;
import com.bellenor.cd.app.view.PassUnselectedView;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiBase$IApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.EqualsUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own task listener and as the callback target of every item view. The two item
 * containers and the overlay are the only record of the current selection.
 */
public class PassengersActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener,
		PassUnselectedView.PassUnselectedCallbacks, PassSelectedView.PassSelectedCallbacks {
	
	private ViewGroup rootFrame;
	private View progressBar;
	private ViewGroup rootContent;
	/**
	 * Holds rootSelectedItems while there are between 1 and maxFixedItemsCount selected items;
	 * beyond that the list moves into rootScrollable.
	 */
	private ViewGroup frameFixedSelectedItems;
	private Button btnConfirm;
	private NestedScrollView nestedScrollView;
	private ViewGroup rootScrollable;
	private ViewGroup rootSelectedItems;
	private ViewGroup rootUnselectedItems;
	private View btnAddOtherPassenger;
	/**
	 * Overlay placed over the lists during an animation; it temporarily owns the selected item
	 * views that are sliding.
	 */
	private ViewGroup rootSelectedItemsAnim;
	
	private GlobalContext gct;
	/**
	 * Starts as the cached copy from the database and is replaced by the downloaded data in
	 * onTaskCompleted.
	 */
	private IpwsBuyProcess$IpwsPassengerListData listData;
	private int maxFixedItemsCount;
	/**
	 * Stays false until the download succeeds; while false the content is hidden and the item
	 * lists are not built.
	 */
	boolean passengerDataDownloaded;
	private PassengersActivityData activityParam;
	
	/**
	 * Non-null only while a select or deselect animation is running.
	 */
	private AnimatorSet animatorSet;
	
	
	
	/**
	 * The extra key must match the one read in onCreate.
	 */
	public static Intent createIntent(Context context, PassengersActivityData activityParam) {
		return new Intent(context, PassengersActivity.class)
		.putExtra("activityParam", activityParam);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passengers_activity);
		rootFrame = (ViewGroup) findViewById(R.id.root_frame);
		progressBar = findViewById(R.id.progress_bar);
		rootContent = (ViewGroup) findViewById(R.id.root_content);
		frameFixedSelectedItems = (ViewGroup) findViewById(R.id.frame_fixed_selected_items);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		nestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
		rootScrollable = (ViewGroup) findViewById(R.id.root_scrollable);
		rootSelectedItems = (ViewGroup) findViewById(R.id.root_selected_items);
		rootUnselectedItems = (ViewGroup) findViewById(R.id.root_unselected_items);
		btnAddOtherPassenger = findViewById(R.id.btn_add_other_passenger);
		rootSelectedItemsAnim = (ViewGroup) findViewById(R.id.root_selected_items_anim);
		
		gct = GlobalContext.get();
		maxFixedItemsCount = getResources().getInteger(R.integer.passengers_activity_fixed_items_count);
		
		// This cached data is used for the button check and the order keys until the download
		// replaces it.
		listData = gct.getFavHistDb().getPassengerListData();
		activityParam = (PassengersActivityData)getIntent().getParcelableExtra("activityParam");
		
		// While listData.isDefault() is true the button does nothing.
		btnAddOtherPassenger.setOnClickListener((view) -> {
			if (!listData.isDefault()) {
				startActivityForResult(PassengersOtherActivity.createIntent(view.getContext(), null, false), 521);
			}
		});
		
		// Ending the animation first runs its end listener, which moves overlay items back into
		// rootSelectedItems, so the list built below is complete.
		btnConfirm.setOnClickListener((view) -> {
			endAnimationIfAny();
			// Ignores the tap while any task is pending, so only one check request is sent at a
			// time.
			if (getTaskHandler().containsAnyTask()) {
				return;
			}
			try {
				ArrayList<IpwsBuyProcess$IpwsPriceRequestPassenger> selPassList = new ArrayList<IpwsBuyProcess$IpwsPriceRequestPassenger>(createSelectedPassengers());
				JSONArray passengers = new JSONArray();
				for (IpwsBuyProcess$IpwsPriceRequestPassenger p : selPassList) {
					passengers.put(p.createJSON());
				}

				JSONObject par = new JSONObject();
				par.put("aoPassenger", passengers);
				
				// The response body is not used; onTaskCompleted only checks whether the result is
				// valid.
				IpwsCommon$IpwsParamSessionSimple task = new IpwsCommon$IpwsParamSessionSimple(3, "CheckPassengers", par) {
					@Override protected Object parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject result) { return null; }
				};
				Bundle taskData = new Bundle();
				// The exact list that was sent is kept with the task, so the result matches what
				// the server checked even if the views change in the meantime.
				taskData.putParcelableArrayList("passengers", selPassList);
				getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
				getTaskHandler().executeTask("TASK_CHECK_PASSENGERS", task, taskData, false);
			}
			catch (JSONException e) { throw new RuntimeException(e); }
		});
		
		if (savedInstanceState != null) {
			SavedState ss = (SavedState) savedInstanceState.getParcelable("ss");
			// Assigns and tests in one step. When data was already downloaded before recreation,
			// the saved selection is rebuilt instead of the activity parameter.
			if (passengerDataDownloaded = ss.passengerDataDownloaded) {
				setupViewItems(ss.selectedPassengers);
			}
		}
		
		// Skips starting the download when one is already registered under this tag, so a
		// recreated activity does not issue a second request.
		if (!passengerDataDownloaded && !getTaskHandler().containsTask("TASK_GET_PASSENGERS_DATA")) {
			getTaskHandler().executeTask("TASK_GET_PASSENGERS_DATA", new IpwsBuyProcess$IpwsGetPassengerData(), null, false);
		}
		
		refreshLoading();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 521 is the request code used for every PassengersOtherActivity launch from this screen.
		if (requestCode == 521) {
			if (resultCode == Activity.RESULT_OK) {
				PassengersOtherActivity.PassengersOtherActivityResult result = (PassengersOtherActivity.PassengersOtherActivityResult) ActivityUtils.getResultParcelable(data);
				// A null original means a passenger was newly added rather than edited.
				if (result.optOrigPass == null) {
					IpwsBuyProcess$IpwsPassengerWithCards pass = result.newPass;
					
					// Order keys 0..n-1 belong to predefined passengers by index, so new keys
					// start past both that range and every key in use. Example: 3 predefined and
					// selected keys 0 and 4 give maxOrderKey = max(3, 1, 5) = 5.
					int maxOrderKey = listData.aoPredefinedPassengers.size();
					int passOrderKey = Integer.MIN_VALUE;
					int newCount = 1;

					// Delete the same items, and calc maxOrderKey
					for (int i = 0; i < rootSelectedItems.getChildCount(); i++) {
						PassSelectedView passView = (PassSelectedView) rootSelectedItems.getChildAt(i);
						maxOrderKey = Math.max(maxOrderKey, passView.getOrderKey()+1);
						// If the new passenger is already shown, its view is removed here, its
						// order key is reused, and the larger count is kept. Decrementing i
						// compensates for the shift after removal.
						if (passView.getPassengerWithCards().equals(pass)) {
							passOrderKey = passView.getOrderKey();
							newCount = Math.max(newCount, passView.getCount());
							rootSelectedItems.removeViewAt(i); i--;
						}
					}
					for (int i = 0; i < rootUnselectedItems.getChildCount(); i++) {
						PassUnselectedView passView = (PassUnselectedView) rootUnselectedItems.getChildAt(i);
						maxOrderKey = Math.max(maxOrderKey, passView.getOrderKey()+1);
						if (passView.getPassengerWithCards().equals(pass)) {
							passOrderKey = passView.getOrderKey();
							rootUnselectedItems.removeViewAt(i); i--;
						}
					}
					
					// Insert new
					PassSelectedView passView = (PassSelectedView) getLayoutInflater().inflate(R.layout.pass_selected_view, rootSelectedItems, false);
					// An existing key wins over a new one. Age -1 is the same value the activity
					// data uses for passengers without a set age.
					passView.setup(pass, passOrderKey >= 0	? passOrderKey : maxOrderKey,
										 -1, newCount, listData, this);
					rootSelectedItems.addView(passView);
					
					fixListAfterChange();
				}
				else if (!EqualsUtils.equalsCheckNull(result.optOrigPass, result.newPass)) {
					int maxOrderKey = listData.aoPredefinedPassengers.size();
					int passOrderKey = Integer.MIN_VALUE;
					int newCount = 1;
					int insertSelected = -1;
					
					// Find original and delete
					for (int i = 0; i < rootSelectedItems.getChildCount(); i++) {
						PassSelectedView passView = (PassSelectedView) rootSelectedItems.getChildAt(i);
						if (passView.getPassengerWithCards().equals(result.optOrigPass)) {
							// The edited passenger inherits the original's count and its slot in
							// the selected list.
							newCount = passView.getCount();
							rootSelectedItems.removeViewAt(i); insertSelected = i; i--;
						}
						else if (passView.getPassengerWithCards().equals(result.newPass)) {
							passOrderKey = passView.getOrderKey();
							rootSelectedItems.removeViewAt(i); i--;
						} else {
							maxOrderKey = Math.max(maxOrderKey, passView.getOrderKey()+1);
						}
					}
					for (int i = 0; i < rootUnselectedItems.getChildCount(); i++) {
						PassUnselectedView passView = (PassUnselectedView) rootUnselectedItems.getChildAt(i);
						if (passView.getPassengerWithCards().equals(result.optOrigPass)) {
							rootUnselectedItems.removeViewAt(i); i--;
						}
						else if (passView.getPassengerWithCards().equals(result.newPass)) {
							passOrderKey = passView.getOrderKey();
							rootUnselectedItems.removeViewAt(i); i--;
						} else {
							maxOrderKey = Math.max(maxOrderKey, passView.getOrderKey()+1);
						}
					}
					
					// Insert new selected view to the original position
					PassSelectedView passView = (PassSelectedView) getLayoutInflater().inflate(R.layout.pass_selected_view, rootSelectedItems, false);
					passView.setup(result.newPass, passOrderKey >= 0	? passOrderKey : maxOrderKey,
												   -1, newCount, listData, this);
					// Falls back to appending when the original was not among the selected items.
					rootSelectedItems.addView(passView, insertSelected < 0 ? rootSelectedItems.getChildCount() : insertSelected);
					
					// Insert to the unselected list
					int insertUnselected = listData.getPredefinedPassengerInd(result.optOrigPass);
					if (insertUnselected >= 0) {
						int insertInd = rootUnselectedItems.getChildCount();
						for (int i = 0; i < rootUnselectedItems.getChildCount(); i++) {
							PassUnselectedView u = (PassUnselectedView) rootUnselectedItems.getChildAt(i);
							if (u.getOrderKey() >= insertUnselected) {
								insertInd = i;
								break;
							}
						}
						PassUnselectedView u = (PassUnselectedView) getLayoutInflater().inflate(R.layout.pass_unselected_view, rootUnselectedItems, false);
						u.setup(result.optOrigPass, insertUnselected,
								listData, PassengersActivity.this);
						rootUnselectedItems.addView(u, insertInd);
					}
					
					fixListAfterChange();
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Finishing the animation here puts overlay items back before onSaveInstanceState reads
		// rootSelectedItems.
		endAnimationIfAny();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The selection is taken from the views, so any changes the user made survive recreation.
		outState.putParcelable("ss", new SavedState(createSelectedPassengers(), passengerDataDownloaded));
	}
	
	@Override
	public String getOptTrackScreenName() {
		return "PassengersList";
	}

	@Override
	public void onTaskCompleted(String tag, TaskInterfaces$ITaskResult r, Bundle taskData) {

		if (tag.equals("TASK_GET_PASSENGERS_DATA")) {
			// On success the data is persisted for the next launch, and the views are built from
			// the incoming parameter, not from any saved selection.
			if (r.isValidResult()) {
				// Update data from the response
				listData = (IpwsBuyProcess$IpwsPassengerListData) ((IpwsCommon$IpwsResult) r).getValue();
				gct.getFavHistDb().setPassengerListData(listData);

				// Refresh view
				passengerDataDownloaded = true;
				setupViewItems(activityParam.passengers);
				refreshLoading();
			} else {
				getSimpleDialogs().showErrorMsg(gct, r, true);
			}
		}
		else if (tag.equals("TASK_CHECK_PASSENGERS")) {
			if (r.isValidResult()) {
				ArrayList<IpwsBuyProcess$IpwsPriceRequestPassenger> passList = taskData.getParcelableArrayList("passengers");
				// The other settings are passed through unchanged. The constructor merges
				// duplicate passengers and resets ages to -1, so the returned list carries no
				// ages.
				ActivityUtils.setResultParcelable(this, Activity.RESULT_OK,
						new PassengersActivityData(
								ImmutableList.copyOf(passList),
								activityParam.addedServicesOnly, activityParam.showAddedServicesOnlyCheckbox,
								activityParam.mustAlterToConfirm, activityParam.minPassengersCount, activityParam.maxPassengersCount,
								activityParam.optTag));
				finish();
			} else {
				// The progress dialog stays up on success because the activity finishes; it is
				// hidden only on failure.
				getSimpleDialogs().hideProgressDialog();
				getSimpleDialogs().showErrorMsg(gct, r, false);
			}
		}
		else {
			// Any other tag means a task this listener does not expect.
			throw new Exceptions$NotImplementedException();
		}
	}
	
	
	@Override
	public void onSelectedPassengerClick(PassSelectedView view) {
		startActivityForResult(PassengersOtherActivity.createIntent(
			view.getContext(), view.getPassengerWithCards(), false), 521);
	}
	
	@Override
	public void onSelectedPassengerCountChanged(PassSelectedView view) {
		refreshConfirmEnabled();
	}
	
	@Override
	public void onPassengerUnselected(PassSelectedView passView) {
		PassUnselectedView unselectedView;
		// Only predefined passengers go back to the unselected list, placed before the first item
		// with a larger order key. Example: unselected keys 0, 2, 5 and a deselected key of 3 give
		// index 2.
		int insertUnselected = listData.getPredefinedPassengerInd(passView.getPassengerWithCards());
		if (insertUnselected >= 0) {
			insertUnselected = rootUnselectedItems.getChildCount();
			for (int i = 0; i < rootUnselectedItems.getChildCount(); i++) {
				PassUnselectedView u = (PassUnselectedView)rootUnselectedItems.getChildAt(i);
				if (u.getOrderKey() > passView.getOrderKey()) {
					insertUnselected = i;
					break;
				}
			}
		}
		unselectedView = (PassUnselectedView) getLayoutInflater().inflate(R.layout.pass_unselected_view, rootUnselectedItems, false);
		unselectedView.setup(passView.getPassengerWithCards(), passView.getOrderKey(), listData, this);

		// A passenger that is not predefined has no unselected place, so it is simply removed
		// without animation.
		if (insertUnselected < 0) {
			rootSelectedItems.removeView(passView);
			fixListAfterChange();
		} else {
			rootUnselectedItems.addView(unselectedView, insertUnselected);
			animateSelectingDeselectingItem(unselectedView, passView, false);
		}	
	}
	
	
	@Override
	public void onPassengerSelected(PassUnselectedView unselectedPassView) {
		// A new selection always starts with count 1 and age -1. The unselected view stays in
		// place until the animation ends.
		PassSelectedView selectedPassView = (PassSelectedView) getLayoutInflater().inflate(R.layout.pass_selected_view, rootSelectedItems, false);
		selectedPassView.setup(unselectedPassView.getPassengerWithCards(), unselectedPassView.getOrderKey(), -1, 1, listData, this);
		animateSelectingDeselectingItem(unselectedPassView, selectedPassView, true);
	}
	
	/**
	 * Slides items by the height of one item. While selecting, the new view slides down out of the
	 * selected list's bottom edge and the unselected items above and including the picked one are
	 * pushed down. While deselecting, the tail of the selected list slides up and the unselected
	 * items from the top down to the inserted one slide into place. The views are settled and the
	 * layout is fixed in the end listener.
	 */
	private void animateSelectingDeselectingItem(final PassUnselectedView unselectedPassView,
			final PassSelectedView selectedPassView, final boolean selecting) {
		endAnimationIfAny();
		
		View receivingItem = selecting ? unselectedPassView : selectedPassView;
		// The slide distance is the height of the moving item plus its top margin.
		int editItemHeight = receivingItem.getHeight() + ((ViewGroup.MarginLayoutParams)receivingItem.getLayoutParams()).topMargin;

		ArrayList<Animator> animList = new ArrayList<Animator>();
		for (int i = 0; i < rootUnselectedItems.getChildCount(); i++) {
			PassUnselectedView unselectedListItem = (PassUnselectedView) rootUnselectedItems.getChildAt(i);
			Animator anim = ObjectAnimator.ofFloat(unselectedListItem, View.TRANSLATION_Y, 
						new float[] { selecting ? 0.0f : editItemHeight, selecting ? editItemHeight : 0.0f });
			animList.add(anim);
			// Only items from the top of the unselected list down to the affected one are
			// animated.
			if (unselectedPassView == unselectedListItem) break;
		}
		
		int[] selectedLocation = new int[2];
		rootSelectedItems.getLocationInWindow(selectedLocation);
		int[] rootLocation = new int[2];
		rootFrame.getLocationInWindow(rootLocation);
		rootSelectedItemsAnim.setVisibility(View.VISIBLE);
		
		ViewGroup.MarginLayoutParams animParams = (ViewGroup.MarginLayoutParams) rootSelectedItemsAnim.getLayoutParams();
		ViewGroup.MarginLayoutParams selectedItemParams = (ViewGroup.MarginLayoutParams) selectedPassView.getLayoutParams();
		animParams.width = selectedItemParams.leftMargin + receivingItem.getWidth() + selectedItemParams.rightMargin;
		// Window coordinates of both views are subtracted, so the overlay's margins place it
		// relative to rootFrame.
		animParams.leftMargin = selectedLocation[0] - rootLocation[0];
		if (selecting) {
			animParams.height = selectedItemParams.topMargin + receivingItem.getHeight();
			// When selecting, the overlay sits just below the current selected list and is one
			// item tall. The new view starts one item higher, hidden behind the list's edge.
			animParams.topMargin = selectedLocation[1] - rootLocation[1] + rootSelectedItems.getHeight();
			
			rootSelectedItemsAnim.addView(selectedPassView);
			Animator anim = ObjectAnimator.ofFloat(selectedPassView, View.TRANSLATION_Y, new float[] { -editItemHeight, 0.0f });
			animList.add(anim);
		} else {
			PassSelectedView lastChild = (PassSelectedView)rootSelectedItems.getChildAt(rootSelectedItems.getChildCount()-1);
			// When deselecting, the overlay covers everything from the deselected item down to the
			// last selected item.
			animParams.height = selectedItemParams.topMargin + (lastChild.getBottom() - selectedPassView.getTop());
			animParams.topMargin = selectedLocation[1] - rootLocation[1] + selectedPassView.getTop() - selectedItemParams.topMargin;
			
			int removeFromInd = rootSelectedItems.indexOfChild(selectedPassView);
			// Moves the deselected item and every item after it into the overlay, keeping their
			// order, and slides each up by one item.
			while (rootSelectedItems.getChildCount() > removeFromInd) {
				View v = rootSelectedItems.getChildAt(removeFromInd);
				rootSelectedItems.removeViewAt(removeFromInd);
				rootSelectedItemsAnim.addView(v);
				
				Animator anim = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, new float[] { 0.0f, -editItemHeight });
				animList.add(anim);
			}
			
			((ViewGroup.MarginLayoutParams)rootSelectedItems.getLayoutParams()).bottomMargin = animParams.height - selectedItemParams.topMargin - selectedPassView.getHeight();
		}
		
		animatorSet = new AnimatorSet();
		animatorSet.playTogether(animList);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Clean top unselected list after animation
				for (int i = 0; i < rootUnselectedItems.getChildCount(); i++) {
					PassUnselectedView unselectedListItem = (PassUnselectedView) rootUnselectedItems.getChildAt(i);
					unselectedListItem.setTranslationY(0.0f);
				}
				// Add selected items back 
				while (rootSelectedItemsAnim.getChildCount() > 0) {
					PassSelectedView listItem = (PassSelectedView) rootSelectedItemsAnim.getChildAt(0);
					listItem.setTranslationY(0.0f);
					rootSelectedItemsAnim.removeViewAt(0);
					
					if (!selecting && listItem == selectedPassView) continue;
					rootSelectedItems.addView(listItem);
				}
				((ViewGroup.MarginLayoutParams)rootSelectedItems.getLayoutParams()).bottomMargin = 0;
				
				rootSelectedItemsAnim.setVisibility(View.GONE);
				if (selecting) {
					rootUnselectedItems.removeView(unselectedPassView);
				}
				// Cleared before fixListAfterChange so a later endAnimationIfAny does nothing.
				animatorSet = null;
				
				fixListAfterChange();
			}
		});
		animatorSet.start();
	}
	
	/**
	 * end() jumps to the final values and runs the end listener before returning, so callers can
	 * rely on settled views right after this call.
	 */
	private void endAnimationIfAny() {
		if (animatorSet != null) {
			animatorSet.end();
			animatorSet = null;
		}
	}
	
	/**
	 * Shows either the progress bar or the content, based only on whether the download has
	 * finished.
	 */
	private void refreshLoading() {
		if (!passengerDataDownloaded) {
			progressBar.setVisibility(View.VISIBLE);
			rootContent.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.GONE);
			rootContent.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Enables confirm only when the total count is between 1 and listData.iMaxPassengers and
	 * within the optional minimum and maximum (negative means no limit). When mustAlterToConfirm
	 * is set, the selection must also differ from the incoming list.
	 */
	private void refreshConfirmEnabled() {
		// Every selected item equal to an incoming entry (same passenger, count and age) is
		// removed from this set, so anything left means an incoming entry changed.
		HashSet<IpwsBuyProcess$IpwsPriceRequestPassenger> plannedPass = new HashSet<>(activityParam.passengers);
		boolean enabled = false;
		int totalPassengers = 0;
		
		for (int i = 0; i < rootSelectedItems.getChildCount(); i++) {
			PassSelectedView passView = (PassSelectedView) rootSelectedItems.getChildAt(i);
			totalPassengers += passView.getCount();
			
			plannedPass.remove(new IpwsBuyProcess$IpwsPriceRequestPassenger(
					passView.getPassengerWithCards(), passView.getCount(), passView.getAge()));
		}
		
		if (totalPassengers > 0 && totalPassengers <= listData.iMaxPassengers) {
			// Example: incoming [A×2] and selected [A×2] with age -1 leave the set empty with
			// equal sizes, so confirm stays off; changing the count to 3 leaves A×2 in the set and
			// enables it.
			if (!activityParam.mustAlterToConfirm || activityParam.passengers.size() != rootSelectedItems.getChildCount()
								|| plannedPass.size() > 0) {
				if (activityParam.minPassengersCount < 0 || totalPassengers >= activityParam.minPassengersCount) {
					if (activityParam.maxPassengersCount < 0 || totalPassengers <= activityParam.maxPassengersCount) {
						enabled = true;
					}
				}
			}
		}
		btnConfirm.setEnabled(enabled);
	}
	
	/**
	 * Keeps a short selected list pinned above the scroll area and moves a long one into the
	 * scrollable content. Example: with a limit of 3, a fourth item moves the list and scrolls to
	 * the top, and going back to 3 pins it again. An empty list stays where it is.
	 */
	private void fixListAfterChange() {
		if (rootSelectedItems.getChildCount() > maxFixedItemsCount && rootSelectedItems.getParent() == frameFixedSelectedItems) {
			frameFixedSelectedItems.removeView(rootSelectedItems);
			rootScrollable.addView(rootSelectedItems, 0);
			nestedScrollView.scrollTo(0, 0);
			refreshConfirmEnabled();
			return;
		}
		if (rootSelectedItems.getChildCount() > 0 && rootSelectedItems.getChildCount() <= maxFixedItemsCount && rootSelectedItems.getParent() == rootScrollable) {
			rootScrollable.removeView(rootSelectedItems);
			frameFixedSelectedItems.addView(rootSelectedItems, 0);
		}
		
		refreshConfirmEnabled();
	}
	
	/**
	 * Rebuilds both lists from scratch. Entries with count 0 or less, or with ids that listData
	 * rejects, are skipped. Predefined passengers keep their index as order key, and other
	 * passengers get keys counting up from the predefined count. Example: 3 predefined and [other
	 * X, predefined #1] give X key 3 and #1 key 1, with #0 and #2 left unselected.
	 */
	private void setupViewItems(List<IpwsBuyProcess$IpwsPriceRequestPassenger> passengers) {
		rootSelectedItems.removeAllViews();
		rootUnselectedItems.removeAllViews();
		
		int maxOrderKey = listData.aoPredefinedPassengers.size();
		HashSet<IpwsBuyProcess$IpwsPassengerWithCards> added = new HashSet<>();
		for (IpwsBuyProcess$IpwsPriceRequestPassenger pass : passengers) {
			if (pass.iCount > 0 && listData.passengerHasValidIds(pass.oPassenger)) {
				int ind = listData.getPredefinedPassengerInd(pass.oPassenger);
				added.add(pass.oPassenger);
				PassSelectedView passView = (PassSelectedView) getLayoutInflater().inflate(R.layout.pass_selected_view, rootSelectedItems, false);
				passView.setup(pass.oPassenger, ind >= 0 ? ind : maxOrderKey++,
						pass.iAge, pass.iCount, listData, this);
				rootSelectedItems.addView(passView);
			}
		}
		for (int i = 0; i < listData.aoPredefinedPassengers.size(); i++) {
			IpwsBuyProcess$IpwsPassengerWithCards pass = listData.aoPredefinedPassengers.get(i);
			// Relies on passenger equality, so a selected predefined passenger never also shows as
			// unselected.
			if (!added.contains(pass)) {
				PassUnselectedView passView = (PassUnselectedView) getLayoutInflater().inflate(R.layout.pass_unselected_view, rootUnselectedItems, false);
				passView.setup(pass, i, listData, this);
				rootUnselectedItems.addView(passView);
			}
		}
		fixListAfterChange();
	}
	
	/**
	 * Reads passengers in on-screen order. Items held in the overlay during an animation are not
	 * included, which is why callers end the animation first.
	 */
	private ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> createSelectedPassengers() {
		ImmutableList.Builder<IpwsBuyProcess$IpwsPriceRequestPassenger> passengers = ImmutableList.builder();
		for (int i = 0; i < rootSelectedItems.getChildCount(); i++) {
			PassSelectedView passView = (PassSelectedView) rootSelectedItems.getChildAt(i);
			passengers.add(new IpwsBuyProcess$IpwsPriceRequestPassenger(
				passView.getPassengerWithCards(), passView.getCount(), passView.getAge()));
		}
		return passengers.build();
	}
	
	///////////////////////////
	
	private static class SavedState extends ApiBase$ApiParcelable {
		/**
		 * Restores instance state through the library's parcel reader.
		 */
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			public SavedState create(ApiDataIO$ApiDataInput in) { return new SavedState(in); }
			public SavedState[] newArray(int size) { return new SavedState[size]; }
		};

		public final ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> selectedPassengers;
		public final boolean passengerDataDownloaded;

		public SavedState(ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> selectedPassengers, boolean passengerDataDownloaded) {
			this.selectedPassengers = selectedPassengers;
			this.passengerDataDownloaded = passengerDataDownloaded;
		}

		public SavedState(ApiDataIO$ApiDataInput in) {
			// Fields must be read in the same order that save writes them.
			selectedPassengers = in.readImmutableList(IpwsBuyProcess$IpwsPriceRequestPassenger.CREATOR);
			passengerDataDownloaded = in.readBoolean();
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags) {
			out.write(selectedPassengers, flags);
			out.write(passengerDataDownloaded);
		}
	}
	
	/**
	 * Carries the screen's input and, on success, its result. The limits and flags decide when
	 * confirm is enabled.
	 */
	public static class PassengersActivityData extends ApiBase$ApiParcelable {
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			public PassengersActivityData create(ApiDataIO$ApiDataInput in) { return new PassengersActivityData(in); }
			public PassengersActivityData[] newArray(int size) { return new PassengersActivityData[size]; }
		};

		public final ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> passengers;
		public final boolean addedServicesOnly;
		public final boolean showAddedServicesOnlyCheckbox;
		/**
		 * When true, confirm stays off until the selection differs from the passengers list.
		 */
		public final boolean mustAlterToConfirm;
		/**
		 * Negative values of the minimum and maximum disable that limit in refreshConfirmEnabled.
		 */
		public final int minPassengersCount;
		public final int maxPassengersCount;
		public final ApiBase$IApiParcelable optTag;

		public PassengersActivityData(ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> passengers, boolean addedServicesOnly, boolean showAddedServicesOnlyCheckbox,
				boolean mustAlterToConfirm, int minPassengersCount, int maxPassengersCount, ApiBase$IApiParcelable optTag) {
			
			// Join entries of the same passenger and reset their age
			ArrayList<IpwsBuyProcess$IpwsPriceRequestPassenger> copyList = new ArrayList<>();
			// Maps each passenger to its slot in copyList, so the first occurrence keeps its
			// position. Example: [A×1 age 30, B×1, A×2] becomes [A×3 age -1, B×1 age -1].
			HashMap<IpwsBuyProcess$IpwsPassengerWithCards, Integer> passInd = new HashMap<>();
			for (IpwsBuyProcess$IpwsPriceRequestPassenger pass : passengers) {
				Integer ind = passInd.get(pass.oPassenger);
				if (ind != null) {
					IpwsBuyProcess$IpwsPriceRequestPassenger p = copyList.get(ind);
					// The stored entry already has age -1, so cloning it only changes the count.
					copyList.set(ind, p.cloneWtCount(p.iCount+pass.iCount));
				} else {
					passInd.put(pass.oPassenger, copyList.size());
					if (pass.iAge != -1) pass = new IpwsBuyProcess$IpwsPriceRequestPassenger(pass.oPassenger, pass.iCount, -1);
					copyList.add(pass);
				}
			}
			
			this.passengers = ImmutableList.copyOf(copyList);
			this.addedServicesOnly = addedServicesOnly;
			this.showAddedServicesOnlyCheckbox = showAddedServicesOnlyCheckbox;
			this.mustAlterToConfirm = mustAlterToConfirm;
			this.minPassengersCount = minPassengersCount;
			this.maxPassengersCount = maxPassengersCount;
			this.optTag = optTag;
		}

		/**
		 * Reads fields in exactly the order save writes them; the optional tag is read with its
		 * name, matching writeOptWithName.
		 */
		public PassengersActivityData(ApiDataIO$ApiDataInput in) {
			passengers = in.readImmutableList(IpwsBuyProcess$IpwsPriceRequestPassenger.CREATOR);
			addedServicesOnly = in.readBoolean();
			showAddedServicesOnlyCheckbox = in.readBoolean();
			mustAlterToConfirm = in.readBoolean();
			minPassengersCount = in.readInt();
			maxPassengersCount = in.readInt();
			optTag = in.readOptParcelableWithName();
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags) {
			out.write(passengers, flags);
			out.write(addedServicesOnly);
			out.write(showAddedServicesOnlyCheckbox);
			out.write(mustAlterToConfirm);
			out.write(minPassengersCount);
			out.write(maxPassengersCount);
			out.writeOptWithName(optTag, flags);
		}
	}

}
