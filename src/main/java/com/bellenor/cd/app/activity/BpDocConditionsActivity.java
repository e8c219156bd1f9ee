/*
 * Shows the document conditions of a ticket purchase as a list of cards. Each card has a title, a
 * validity, condition lines, a price and an optional more-info link. The list comes from the
 * launching intent if one was given, otherwise from saved state after recreation, otherwise from a
 * server request. While the list is null only the loading view is visible. onTaskCompleted stores
 * the parsed result and calls refreshGui, which rebuilds every card from scratch.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsDocConditions;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.drawable.DocConditionsSawDrawable;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.JSONUtils;
import com.bellenor.liban.utils.ViewUtils;
import com.bellenor.liban.view.LoadingView;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BpDocConditionsActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener {
	private static final String TAG = "BpDocConditionsActivity";
	
	private LoadingView loadingView;
	private ViewGroup contentRoot;
	
	private GlobalContext gct;
	
	/**
	 * Parcelable holder for a fetched list; writeOpt and readOptImmutableList carry a null list,
	 * meaning a request is still pending, through recreation as null.
	 */
	private static class SavedState extends ApiBase$ApiParcelable {
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			@Override
			public SavedState create(ApiDataIO$ApiDataInput in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		// **** STORED VALUES ****
		public final ImmutableList docConditions;

		public SavedState(ImmutableList docConditions) {
			this.docConditions = docConditions;
		}

		public SavedState(ApiDataIO$ApiDataInput in) {
			this.docConditions = in.readOptImmutableList(IpwsBuyProcess$IpwsDocConditions.CREATOR);
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags) {
			out.writeOpt(docConditions, flags);
		}		
	}
	
	/**
	 * The "optDocConditions" extra is added only for a non-null list, and then onCreate sends no
	 * request; the offer index is used only when sTransCode is empty.
	 */
	public static Intent createIntent(Context context, int iOfferIndex, String sTransCode, ImmutableList optDocConditions) {
		Intent intent = new Intent(context, BpDocConditionsActivity.class)
				.putExtra("offerInd", iOfferIndex)
				.putExtra("transCode", sTransCode);
		
		if (optDocConditions != null)
			intent.putParcelableArrayListExtra("optDocConditions", new ArrayList(optDocConditions));
		
		return intent;
	}		
	
	/**
	 * Null means not loaded yet and refreshGui then shows only the loading view; an empty list
	 * after a fetch ends the screen with an error message.
	 */
	private ImmutableList<IpwsBuyProcess$IpwsDocConditions> docConditions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bp_doc_conditions_activity);
		
		loadingView = (LoadingView)findViewById(R.id.loading_view);
		contentRoot = (ViewGroup)findViewById(R.id.content_root);
		
		gct = GlobalContext.get();
		
		ArrayList<IpwsBuyProcess$IpwsDocConditions> optDocConditionsIn = getIntent().getParcelableArrayListExtra("optDocConditions");
		
		if (optDocConditionsIn != null) {
			docConditions = ImmutableList.copyOf(optDocConditionsIn);
		}
		else if (savedInstanceState != null) {
			// Reached only when the intent has no list, which is exactly when onSaveInstanceState
			// always stores a SavedState under TAG, though its list may itself be null.
			docConditions = ((SavedState)savedInstanceState.getParcelable(TAG)).docConditions;
		}

		// A request starts only if nothing is loaded and no task is running, so a recreated
		// activity whose earlier request is still pending waits for that result instead of sending
		// a second one.
		if (docConditions == null && !getTaskHandler().containsAnyTask()) {
			// nemame conditions, a task nebezi..
			
			String sTransCode = getIntent().getStringExtra("transCode");
			
			// With a transaction code the conditions are requested by that code through
			// "GetTicketConditions"; otherwise they are requested by offer index through
			// "GetTckDocConditions", which sends -1 if the extra is missing.
			if (!TextUtils.isEmpty(sTransCode)) {
				JSONObject json = new JSONObject();
				
				try {
					json.put("sTransCode", sTransCode);
				}
				catch (JSONException e) {
					throw new RuntimeException(e);
				}
								
				IpwsCommon$IpwsParamSessionSimple<ImmutableList> param = new IpwsCommon$IpwsParamSessionSimple<ImmutableList>(3, "GetTicketConditions", json) {
					@Override
					protected ImmutableList parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject d) throws JSONException {
						// Each element of the "d" array becomes one IpwsDocConditions, kept in
						// array order.
						JSONArray d2 = JSONUtils.optJSONArraytNotNull(d, "d");
						ImmutableList.Builder<IpwsBuyProcess$IpwsDocConditions> docConditions = ImmutableList.builder();
						
						for (int i = 0; i < d2.length(); i++) {
							IpwsBuyProcess$IpwsDocConditions docCond = new IpwsBuyProcess$IpwsDocConditions(d2.getJSONObject(i));
							docConditions.add(docCond);
						}
						
						return docConditions.build();
					}
				};
				
				getTaskHandler().executeTask("TASK_GET_TICKET_CONDITIONS", param, null, false);
			}
			else {			
				JSONObject json = new JSONObject();
				
				try {
					json.put("iOfferIndex", getIntent().getIntExtra("offerInd", -1));
				}
				catch (JSONException e) {
					throw new RuntimeException(e);
				}
				
				IpwsCommon$IpwsParamSessionSimple<ImmutableList> param = new IpwsCommon$IpwsParamSessionSimple<ImmutableList>(3, "GetTckDocConditions", json) {
					@Override
					protected ImmutableList parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject d) throws JSONException {
						JSONArray d2 = JSONUtils.optJSONArraytNotNull(d, "d");
						ImmutableList.Builder<IpwsBuyProcess$IpwsDocConditions> docConditions = ImmutableList.builder();
						
						for (int i = 0; i < d2.length(); i++) {
							IpwsBuyProcess$IpwsDocConditions docCond = new IpwsBuyProcess$IpwsDocConditions(d2.getJSONObject(i));
							docConditions.add(docCond);
						}
						
						return docConditions.build();
					}
				};
				
				getTaskHandler().executeTask("TASK_GET_DOC_CONDITIONS", param, null, false);
			}
		}
		
		refreshGui();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Nothing is saved when the intent holds the list, because onCreate reads the intent
		// before the bundle and would get it from there again.
		if (!getIntent().hasExtra("optDocConditions"))
			outState.putParcelable(TAG, new SavedState(docConditions));
	}
	
	@Override
	public String getOptTrackScreenName() {
		return "EShopDocConditions";
	}
	
	@Override
	public void onTaskCompleted(String taskName, TaskInterfaces$ITaskResult result, Bundle bundle) {
		// Both requests yield the same ImmutableList type, so one branch handles both; any other
		// task name throws.
		if (taskName.equals("TASK_GET_TICKET_CONDITIONS") || taskName.equals("TASK_GET_DOC_CONDITIONS")) {
			if (result.isValidResult()) {
				Object value = ((IpwsCommon$IpwsResult)result).getValue();
				
				docConditions = (ImmutableList)value;
				
				// The cards replace the loading view before the empty check, so the error dialog
				// appears over the real screen state before it exits.
				refreshGui();
				
				if (docConditions.size() == 0) {
					getSimpleDialogs().showErrorMsgAndExit(getString(R.string.bp_doc_conditions_empty));
				}
			}
			else {
				// On failure docConditions stays null, so the loading view remains behind the
				// error message.
				getSimpleDialogs().showErrorMsg(gct, result, true);
			}
		}
		else {
			throw new Exceptions$NotImplementedException();
		}
	}
	
	private void refreshGui() {
		if (docConditions == null) {
			loadingView.setVisibility(View.VISIBLE);
			contentRoot.setVisibility(View.GONE);
			
			return;
		}
		else {
			loadingView.setVisibility(View.GONE);
			contentRoot.setVisibility(View.VISIBLE);
		}
		
		// Every call clears and rebuilds all cards, so calling it again does not duplicate them.
		contentRoot.removeAllViews();
		
		for (IpwsBuyProcess$IpwsDocConditions docCond : docConditions) {
			ViewGroup item = (ViewGroup)getLayoutInflater().inflate(R.layout.bp_doc_conditions_item, contentRoot, false);
			contentRoot.addView(item);
			
			ViewGroup root_item = (ViewGroup)item.findViewById(R.id.root_item);
			View saw_separator = item.findViewById(R.id.saw_separator);
			
			TextView btn_price = (TextView)item.findViewById(R.id.btn_price);
			Button btn_more_info = (Button)item.findViewById(R.id.btn_more_info);

			// Lines go in a fixed order, each with its own icon: title, then validity, then one
			// line per condition text.
			addLine(root_item, R.drawable.ic_ticket_blue, docCond.sItemTitle);
			addLine(root_item, R.drawable.ic_time_blue, docCond.sItemValidity);
			
			for (String docC : docCond.asDocumentConditions) {
				addLine(root_item, R.drawable.ic_info_blue, docC);
			}
			
			ViewUtils.setBackgroundDrawableKeepPadding(saw_separator, new DocConditionsSawDrawable(this));
			
			// iPriceHal is turned into display text by StringUtils.getPriceText.
			btn_price.setText(StringUtils.getPriceText(this, docCond.iPriceHal));
			
			// The button is shown only for a non-empty URL. Any exception from parsing the URL or
			// starting the view intent, for example when no app can open it, shows a generic error
			// toast instead.
			if (TextUtils.isEmpty(docCond.sMoreInfoUrl)) {
				btn_more_info.setVisibility(View.GONE);
			}
			else {
				btn_more_info.setVisibility(View.VISIBLE);
				
				btn_more_info.setOnClickListener((view) -> {
					try {
						Uri uri = Uri.parse(docCond.sMoreInfoUrl);
						startActivity(new Intent(Intent.ACTION_VIEW).setData(uri));
					}
					catch (Exception e) {
						Toast.makeText(this, R.string.err_unknown_error, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}
	
	/**
	 * The line is inflated with the parent so it gets the parent's layout params, but with
	 * attachToRoot false, so it is added explicitly. The icon is set at its intrinsic size to the
	 * left of the text.
	 */
	private void addLine(ViewGroup parent, int drawable_resource, String text) {
		TextView tv = (TextView)getLayoutInflater().inflate(R.layout.bp_doc_conditions_line, parent, false);
		parent.addView(tv);
		
		tv.setText(text);
		tv.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, drawable_resource), null, null, null);
	}
}
