/*
 * Builds a shop screen as a column of titled sections, each holding buttons that open a purchase
 * or setup activity. On first creation it starts a "TASK_GET_SIDEBUY_DATA" task through the view
 * model's task handler. onTaskCompleted stores the parsed result, or an empty result plus a toast
 * on failure, and rebuilds the screen. The result is saved in the instance-state bundle, so a
 * recreated fragment reuses it instead of fetching again. setupGui shows a progress bar while
 * nothing is loaded; otherwise it rebuilds every section from scratch, and some sections depend on
 * login state and stored account data.
 */
package com.bellenor.cd.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsUserAccountDataInfo;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIK;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIKList;
import com.bellenor.cd.api.ipws.IpwsSideBuy$IpwsSideBuyDataResult;
import com.bellenor.cd.api.ipws.IpwsSideBuy$IpwsSideBuySection;
import com.bellenor.cd.api.ipws.IpwsSideBuy$IpwsSideBuyTicket;
import com.bellenor.cd.app.activity.BpCdCreditRechargeActivity;
import com.bellenor.cd.app.activity.CdBikeParamActivity;
import com.bellenor.cd.app.activity.CtSetupDialogActivity;
import com.bellenor.cd.app.activity.IkEditVikActivity;
import com.bellenor.cd.app.activity.IkappSetupActivity;
import com.bellenor.cd.app.activity.LoginActivity;
import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.activity.ProfileActivity;
import com.bellenor.cd.app.activity.SideBuyTicketActivity;
import com.bellenor.cd.app.activity.SmsTicketsActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.MP;
import com.bellenor.cd.app.view.ProfilePanel;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.fragment.BaseFragment;
import com.bellenor.liban.task.TaskHandler;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.JSONUtils;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.viewmodel.BaseViewModel;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.EshopFragmentBinding;
import cz.cd.mujvlak.an.databinding.EshopFragmentSectionBinding;
import cz.solretra.mapphonelib.api.MapPhoneAccountInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EshopFragment extends BaseFragment implements TaskInterfaces$ITaskResultListener {

	/**
	 * Obtained from the fragment's view model in onActivityCreated; the containsTask check on it
	 * keeps a second fetch from starting while one is registered.
	 */
	private TaskHandler taskHandler;
	
	private GlobalContext gct;
	/**
	 * Null means "still loading"; after a failed fetch it becomes EMPTY so the screen leaves the
	 * loading state.
	 */
	private IpwsSideBuy$IpwsSideBuyDataResult dataResult;
	
	private EshopFragmentBinding views;
	
	public static EshopFragment newInstance() {
		return new EshopFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		views = EshopFragmentBinding.inflate(inflater, container, false);
		return views.getRoot();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		gct = GlobalContext.get();
		taskHandler = BaseViewModel.loadFor(this).getTaskHandler();
		
		// A tap on the logged-in panel opens the profile; the login button opens the login screen.
		views.profilePanel.getRoot().setCallbacks(new ProfilePanel.IProfilePanelCallbacks() {
			
			@Override
			public void onRootLoggedInClick(View v) {
				startActivity(ProfileActivity.createIntent(v.getContext(), 0));
			}
			
			@Override
			public void onLoginBtnClick(View v) {
				startActivity(LoginActivity.createIntent(v.getContext(), null));
			}
		});
				
		if (savedInstanceState != null) {
			dataResult = savedInstanceState.getParcelable("dataResult");
		}
		
		// Fetch only when no result was restored and no task with this tag is already registered;
		// in both other cases the data arrives by restore or through onTaskCompleted.
		if (dataResult == null && !taskHandler.containsTask("TASK_GET_SIDEBUY_DATA")) {
			// The anonymous parameter overrides parsing so the task's value is the response's "d"
			// object wrapped as a side-buy result.
			IpwsCommon$IpwsParamSessionSimple param = new IpwsCommon$IpwsParamSessionSimple(0, "GetSideBuyData", new JSONObject()) {
				@Override protected Object parseResultJson(final IpwsCommon$IIpwsContext context, final TaskInterfaces$ITask task, final JSONObject json) throws JSONException {
					return new IpwsSideBuy$IpwsSideBuyDataResult(JSONUtils.optJSONObjectNotNull(json, "d"));
				}
			};
			taskHandler.executeTask("TASK_GET_SIDEBUY_DATA", param, null, true);
		}
	}
	
	/**
	 * Rebuilding on every resume lets the login-dependent sections follow changes made in other
	 * screens.
	 */
	@Override public void onResume() {
		super.onResume();
		setupGui();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("dataResult", dataResult);
		
		LogUtils.d("EshopFragment", "onSaveInstanceState");
	}

	@Override
	public void onTaskCompleted(String tag, TaskInterfaces$ITaskResult result, Bundle savedTaskData) {
		// Only the side-buy tag is handled; a result for any other tag throws
		// NotImplementedException.
		if (tag.equals("TASK_GET_SIDEBUY_DATA")) {
			if (result.isValidResult()) {
				dataResult = (IpwsSideBuy$IpwsSideBuyDataResult)((IpwsCommon$IpwsResult)result).getValue();
			} else {
				// EMPTY replaces null so setupGui builds the fixed sections instead of showing the
				// progress bar forever.
				dataResult = IpwsSideBuy$IpwsSideBuyDataResult.EMPTY;
				Toast.makeText(getContext(), result.getError().getDecoratedMsg(gct), Toast.LENGTH_LONG).show();
			}
			setupGui();
		} else {
			throw new Exceptions$NotImplementedException();
		}
	}
	
	private void setupGui() {
		views.profilePanel.getRoot().setupGui(false, true);
		
		if (dataResult == null) {
			views.progressBar.setVisibility(View.VISIBLE);
			views.rootItems.setVisibility(View.GONE);
			return;
		}
		
		views.progressBar.setVisibility(View.GONE);
		views.rootItems.setVisibility(View.VISIBLE);
		
		// setupGui runs on each resume and each task completion, so old sections must be cleared
		// or they would be appended again.
		views.rootItems.removeAllViews();
		addButton(addSection(getString(R.string.eshop_one_time_ticket)), 
				  getString(R.string.eshop_one_time_ticket), 
				  v -> startActivity(MainActivity.createIntent(v.getContext(), 1))); 
		
		// Sections are added in aoSections order, so a list index equals a section index. For
		// example, with sections [A, B] a ticket whose iSectionIndex is 1 gets its button under B.
		// An index outside the list throws IndexOutOfBoundsException.
		ArrayList<EshopFragmentSectionBinding> sectionViews = new ArrayList<>();
		for (IpwsSideBuy$IpwsSideBuySection section : dataResult.aoSections) {
			sectionViews.add(addSection(section.sName));
		}
		
		for (final IpwsSideBuy$IpwsSideBuyTicket ticket : dataResult.aoTickets) {
			addButton(sectionViews.get(ticket.iSectionIndex), 
					  ticket.sName,
					  v -> {
					      // Commuter type 0 opens the plain ticket purchase with the whole ticket;
					      // any other type opens the commuter setup dialog with the type and
					      // application ident.
					      if (ticket.iCommuterType == 0) {
							  startActivity(SideBuyTicketActivity.createIntent(v.getContext(), ticket));  
						  } else {
							  startActivity(CtSetupDialogActivity.createIntent(v.getContext(), ticket.iCommuterType, ticket.sCommuterApplicationIdent, null));
						  }
			          });
		}
		
		// The card section is considered only when a login is stored.
		if (gct.getCommonDb().getLoginInfo() != null) {
			IpwsSessionAndLogin$IpwsUserAccountIKList ikList = gct.getCommonDb().getIkList();
			IpwsSessionAndLogin$IpwsUserAccountIK ik;
			// With no card list, or no VIK or OIK in it, the section offers buying a VIK.
			if (ikList == null || (ik = ikList.tryFindVikOrOik()) == null) {
				addButton(addSection(getString(R.string.login_ik_title)), 
						  getString(R.string.login_ik_buy_vik), 
						  v -> startActivity(IkEditVikActivity.createIntent(v.getContext(), null)));
			} else {
				MapPhoneAccountInfo mpAccount = null;
				// A product button appears only if the card's account exists with an identity pack
				// and ACTIVE_BOUND status; otherwise no card section is shown at all.
				if ((mpAccount = MP.tryFindAccount(ik.sCardNum)) != null && mpAccount.identityPack != null && mpAccount.status == MapPhoneAccountInfo.Status.ACTIVE_BOUND) {
					addButton(addSection(getString(R.string.login_ik_title)), 
							  getString(R.string.login_ik_buy_product), 
							  v -> startActivity(IkappSetupActivity.createIntent(v.getContext(), ik.sCardNum)));
				}
			}
		}
		
		// The SMS ticket and bike sections are added in every loaded state, after the
		// server-defined ones.
		addButton(addSection(getString(R.string.eshop_sms_tickets_subtitle)), 
				  getString(R.string.eshop_sms_tickets), 
				  v -> startActivity(SmsTicketsActivity.createIntent(getContext(), null)));
		
		addButton(addSection(getString(R.string.eshop_cd_bike_subtitle)), 
				  getString(R.string.eshop_cd_bike), 
				  v -> startActivity(CdBikeParamActivity.createIntent(getContext(), false)));
		
		IpwsBuyProcess$IpwsUserAccountDataInfo ua = gct.getCommonDb().getUserAccountDataInfo();
		// The credit section needs stored account data with a non-null oCA and a stored login.
		if (ua != null && ua.oCA != null && gct.getCommonDb().getLoginInfo() != null) {
			EshopFragmentSectionBinding sectionView = addSection(getString(R.string.bp_identity_cd_credit));
			addButton(sectionView, 
					  getString(R.string.eshop_buy_cd_credit), 
					  v -> startActivity(BpCdCreditRechargeActivity.createIntent(getContext())));
		}
	}
	
	/**
	 * The section is inflated against rootItems for its layout parameters but attached explicitly,
	 * and its binding is returned so buttons can be added to its root.
	 */
	private EshopFragmentSectionBinding addSection(CharSequence title) {
		EshopFragmentSectionBinding sectionView = EshopFragmentSectionBinding.inflate(getLayoutInflater(), views.rootItems, false);
		sectionView.txtTitle.setText(title);
		views.rootItems.addView(sectionView.getRoot());
		return sectionView;
	}
	
	private void addButton(EshopFragmentSectionBinding sectionView, CharSequence title, View.OnClickListener clickListener) {
		// The button is inflated against the section root and appended after any buttons already
		// in that section.
		Button btn = (Button)getLayoutInflater().inflate(R.layout.eshop_fragment_button, sectionView.getRoot(), false);
		btn.setText(title);
		btn.setOnClickListener(clickListener);
		sectionView.getRoot().addView(btn);
	}
}
