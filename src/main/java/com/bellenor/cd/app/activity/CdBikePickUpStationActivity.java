/*
 * Lets the user search CD bike rental pick-up stations by typed text and returns the chosen
 * station to the caller. Each edit of the search field cancels the pending "GetCdBikeRentals"
 * request and starts a new one, with the current text as the mask and a limit of 15. The response
 * is kept in the suggestions field, which the adapter, refreshGui and the row click handler all
 * read directly, and which is carried across recreation in the saved state bundle. Tapping a row
 * packs that suggestion, together with the settings from the same response, into an
 * ActivityResult, sets it as RESULT_OK and finishes.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellenor.cd.api.ipws.IpwsCdBike$IpwsCdBikeRentalSettings;
import com.bellenor.cd.api.ipws.IpwsCdBike$IpwsCdBikeRentalSuggestion;
import com.bellenor.cd.api.ipws.IpwsCdBike$IpwsCdBikeRentalSuggestions;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResultSession;
import com.bellenor.cd.app.activity.base.BaseActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.bellenor.liban.utils.ViewUtils;

import cz.cd.mujvlak.an.databinding.CdBikePickUpStationActivityBinding;
import cz.cd.mujvlak.an.databinding.CdBikeStationItemBinding;

import org.json.JSONException;
import org.json.JSONObject;

public class CdBikePickUpStationActivity extends BaseActivity implements TaskInterfaces$ITaskResultListener {
	/**
	 * One fixed tag for the search task, so cancelTask can stop an earlier search before the next
	 * one starts.
	 */
	private static final String TASK_GET_CD_BIKE_RENTALS = "TASK_GET_CD_BIKE_RENTALS";
	
	private CdBikePickUpStationActivityBinding views;
	
	public static Intent createIntent(Context context) {
		return new Intent(context, CdBikePickUpStationActivity.class);
	}

	private GlobalContext gct;
	
	/**
	 * Last successful search response; null until the first response arrives, unless restored from
	 * saved state.
	 */
	private IpwsCdBike$IpwsCdBikeRentalSuggestions suggestions;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		views = CdBikePickUpStationActivityBinding.inflate(getLayoutInflater());
		setContentView(views.getRoot());
		
		gct = GlobalContext.get();
		
		// Every change to the text starts a new search, including clearing by btnRemove; the
		// remove button is shown only while there is text.
		views.editText.addTextChangedListener(new ViewUtils.TextWatcherSimple() {
			@Override
			public void afterTextChanged(Editable s) {
				executeGetCdBikeRentals();
				views.btnRemove.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		// Setting empty text fires the watcher above, so clearing also reruns the search with an
		// empty mask and hides this button.
		views.btnRemove.setOnClickListener(v -> views.editText.setText(""));
		
		views.recyclerView.setLayoutManager(new LinearLayoutManager(this));
		views.recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		views.recyclerView.setAdapter(new Adapter());
		
		// Restoring the previous response lets the list show results right away after recreation,
		// without waiting for a new request.
		if (savedInstanceState != null) {
			suggestions = savedInstanceState.getParcelable("suggestions");
		}
		
		// A search still held by the task handler after recreation will deliver its result here,
		// so a new one is started only when none is pending; on first launch this searches with an
		// empty mask.
		if (!getTaskHandler().containsTask(TASK_GET_CD_BIKE_RENTALS)) {
			executeGetCdBikeRentals();
		}
		refreshGui();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("suggestions", suggestions);
	}
	
	@Override
	public String getOptTrackScreenName() {
		return "CdBikeRentalsAutocomplete";
	}

	@Override
	public void onTaskCompleted(String tag, TaskInterfaces$ITaskResult taskResult, Bundle taskState) {
		if (tag.equals(TASK_GET_CD_BIKE_RENTALS)) {
			// On failure the previous suggestions stay on screen and only a short toast shows the
			// error.
			if (taskResult.isValidResult()) {
				// The cast relies on the task started in executeGetCdBikeRentals, whose
				// parseResultJson builds IpwsCdBikeRentalSuggestions; the adapter is told to
				// reload because it reads this field directly.
				suggestions = (IpwsCdBike$IpwsCdBikeRentalSuggestions) ((IpwsCommon$IpwsResultSession) taskResult).getValue();
				views.recyclerView.getAdapter().notifyDataSetChanged();
			} else {
				Toast.makeText(this, taskResult.getError().getDecoratedMsg(gct), Toast.LENGTH_SHORT).show();
			}
			refreshGui();
		}
	}
	
	private void refreshGui() {
		// Shows the empty message when there is no response yet or it has zero suggestions, and
		// the list otherwise, so exactly one of the two is visible.
		views.txtEmpty.setVisibility(suggestions == null || suggestions.aoSuggestions.isEmpty() ? View.VISIBLE : View.GONE);
		views.recyclerView.setVisibility(suggestions == null || suggestions.aoSuggestions.isEmpty() ? View.GONE : View.VISIBLE);
	}
	
	private void executeGetCdBikeRentals() {
		JSONObject params = new JSONObject();
		try {
			params.put("sMask", views.editText.getText().toString());
			params.put("iMaxCount", 15);
		} catch (JSONException e) {
			// Rethrown unchecked because put with these fixed keys and values is not expected to
			// fail.
			throw new RuntimeException(e);
		}
		
		// Stops any older request for a previous mask before starting the new one.
		getTaskHandler().cancelTask(TASK_GET_CD_BIKE_RENTALS);
		getTaskHandler().executeTask(TASK_GET_CD_BIKE_RENTALS, new IpwsCommon$IpwsParamSessionSimple(2, "GetCdBikeRentals", params) {
			@Override
			protected Object parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask taskThis, JSONObject ojRes) throws JSONException {
				// Builds the suggestions from the object under the "d" key of the response;
				// onTaskCompleted gets this value through getValue().
				return new IpwsCdBike$IpwsCdBikeRentalSuggestions(JSONUtils.optJSONObjectNotNull(ojRes, "d"));
			}
		}, null, false);
	}
	
	private class Adapter extends RecyclerView.Adapter<ViewHolder> {
		@Override
		public int getItemCount() {
			// No response yet means no rows.
			if (suggestions == null) return 0;
			return suggestions.aoSuggestions.size();
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ViewHolder(CdBikeStationItemBinding.inflate(getLayoutInflater(), parent, false));
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			// position indexes the current response's list; notifyDataSetChanged after each new
			// response keeps the item count and bindings in step.
			holder.bind(suggestions.aoSuggestions.get(position));
		}
	}
	
	private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public final CdBikeStationItemBinding binding;
		/**
		 * Set in bind; stays null for a holder that was never bound, which onClick checks.
		 */
		private IpwsCdBike$IpwsCdBikeRentalSuggestion suggestion;
		
		public ViewHolder(CdBikeStationItemBinding binding) {
			super(binding.getRoot());
			this.binding = binding;
			binding.getRoot().setOnClickListener(this);
		}
		
		public void bind(IpwsCdBike$IpwsCdBikeRentalSuggestion suggestion) {
			this.suggestion = suggestion;
			binding.button.setText(suggestion.oPlace.sName);
		}

		@Override
		public void onClick(View v) {
			if (suggestion != null) {
				// Settings come from the whole response rather than the row, so the caller gets
				// the station along with the rental settings returned with it.
				ActivityUtils.setResultParcelable(CdBikePickUpStationActivity.this, RESULT_OK, new ActivityResult(suggestion, suggestions.oSettings));
				finish();
			}
		}
	}
	
	/**
	 * Parcelable result of this screen; the input constructor must read pickUpStation then
	 * settings, the same order save writes them.
	 */
	public static class ActivityResult extends ApiBase$ApiParcelable {
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			@Override
			public ActivityResult create(ApiDataIO$ApiDataInput in) {
				return new ActivityResult(in);
			}
			
			@Override
			public ActivityResult[] newArray(int size) {
				return new ActivityResult[size];
			}
		};

		public final IpwsCdBike$IpwsCdBikeRentalSuggestion pickUpStation;
		public final IpwsCdBike$IpwsCdBikeRentalSettings settings;

		public ActivityResult(IpwsCdBike$IpwsCdBikeRentalSuggestion pickUpStation, IpwsCdBike$IpwsCdBikeRentalSettings settings) {
			this.pickUpStation = pickUpStation;
			this.settings = settings;
		}
		
		public ActivityResult(ApiDataIO$ApiDataInput in) {
			pickUpStation = (IpwsCdBike$IpwsCdBikeRentalSuggestion) in.readObject(IpwsCdBike$IpwsCdBikeRentalSuggestion.CREATOR);
			settings = (IpwsCdBike$IpwsCdBikeRentalSettings) in.readObject(IpwsCdBike$IpwsCdBikeRentalSettings.CREATOR);
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags) {
			out.write(pickUpStation, flags);
			out.write(settings, flags);
		}
	}
}
