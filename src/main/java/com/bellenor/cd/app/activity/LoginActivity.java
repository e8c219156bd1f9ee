/*
 * Login screen that checks the email and password fields, runs a login request through the shared
 * task handler and, on success, stores the session data, starts ticket and account sync and
 * finishes with RESULT_OK. It also resends the account-registration email and asks for a password
 * reset. Each request is a background task named by a tag, and its completion comes back in
 * onTaskCompleted. Dialog results come back through the listener callbacks, also by tag. The
 * registration info stored in CommonDb drives a five-minute countdown before the resend button is
 * enabled again.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsLogin1Param;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsRegisterParam;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsRegistrationInfo;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountDetail;
import com.bellenor.cd.api.ipws.IpwsUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.CommonDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.dialog.EnterTextDialog;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.work.AccountSyncWorker;
import com.bellenor.cd.app.work.TicketsSyncWorker;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.ProgressDialog;
import com.bellenor.liban.dialog.PromptDialog;
import com.bellenor.liban.dialog.SimpleDialogs;
import com.bellenor.liban.task.TaskHandler;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.viewmodel.BaseViewModel;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.LoginActivityBinding;
import cz.cd.mujvlak.an.databinding.LoginForgottenPasswordMsgSentViewBinding;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivityWithActionBar implements
		ProgressDialog.OnProgressDialogCancel, TaskInterfaces$ITaskResultListener, EnterTextDialog.OnEnterTextDialogDone, PromptDialog.OnPromptDialogDone
{
	/**
	 * Task tags passed to taskHandler; onTaskCompleted chooses its branch by them and throws
	 * NotImplementedException for any other tag.
	 */
	private static final String TASK_LOGIN = "TASK_LOGIN";
	private static final String TASK_REGISTER = "TASK_REGISTER";
	private static final String TASK_RESET_PASSWORD = "TASK_RESET_PASSWORD";
		
	/**
	 * Dialog tags; each listener callback below handles only its own tag and throws for anything
	 * else.
	 */
	private static final String DIALOG_PROGRESS = "DIALOG_PROGRESS";
	private static final String DIALOG_FORGOTTEN_PASSWORD = "DIALOG_FORGOTTEN_PASSWORD";
	private static final String DIALOG_FORGOTTEN_PASSWORD_INVALID_EMAIL = "DIALOG_FORGOTTEN_PASSWORD_INVALID_EMAIL";
	

	/**
	 * Main-looper handler that schedules the countdown refresh of the created-account popup;
	 * onStop removes its pending callbacks.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	private LoginActivityBinding views;
	private GlobalContext gct;
	private ProgressDialog progressDialog;
	private TaskHandler taskHandler;
	private SimpleDialogs simpleDialogs;
	private InputMethodManager inputMethodManager;
	/**
	 * Single popup slot shared by the created-account and forgotten-password popups; null means
	 * none is showing, and every dismiss path resets it to null, so the null checks keep two
	 * popups from stacking.
	 */
	private PopupWindow popup;
	/**
	 * Set only when the created-account popup is inflated; the countdown runnable does nothing
	 * while btnSendAgain is still null.
	 */
	private Button btnSendAgain;
	private TextView txtSendAgainTimer;

	public static Intent createIntent(Context c, String optEmail)
	{
		return new Intent(c, LoginActivity.class).putExtra("optEmail", optEmail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		views = LoginActivityBinding.inflate(getLayoutInflater());
		setContentView(views.getRoot());
		
		gct = GlobalContext.get();
		BaseViewModel viewModel = BaseViewModel.loadFor(this);
		taskHandler = viewModel.getTaskHandler();
		simpleDialogs = viewModel.getSimpleDialogs();
		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);	
		// Looks up a progress dialog fragment that may have survived recreation, so a later login
		// completion can still dismiss it.
		progressDialog = (ProgressDialog)getSupportFragmentManager().findFragmentByTag(ProgressDialog.DEFAULT_FRAGMENT_TAG);

		views.btnLogin.setOnClickListener(v -> {
			// The raw length is checked here, so an email of only spaces passes this test but
			// reaches the request as an empty string after trim().
			if (views.editEmail.getText().length() == 0)
			{
				simpleDialogs.showErrorMsg(getString(R.string.login_empty_email));
				return;
			}
			if (views.editPassword.getText().length() == 0)
			{
				simpleDialogs.showErrorMsg(getString(R.string.login_empty_password));
				return;
			}

			hideKeyboard();
			progressDialog = ProgressDialog.show(getSupportFragmentManager(), progressDialog, ProgressDialog.DEFAULT_FRAGMENT_TAG,
					DIALOG_PROGRESS, getString(R.string.login_progress), true, true, null);
			
			// Cancels any earlier login so only one is in flight. The email is trimmed but the
			// password is sent exactly as typed.
			taskHandler.cancelTask(TASK_LOGIN);
			taskHandler.executeTask(TASK_LOGIN, new IpwsSessionAndLogin$IpwsLogin1Param(0, IpwsUtils.getUserDesc(GlobalContext.get()), views.editEmail.getText().toString().trim(), 
					views.editPassword.getText().toString(), gct.getCommonDb().getAgreementInfo().oAgreedVersions), null, false);
		});

		views.btnCreateAccount.setOnClickListener(v -> {
			hideKeyboard();
			startActivity(CreateAccountActivity.createIntent(v.getContext()));
		});

		views.btnForgottenPassword.setOnClickListener(v -> {
			hideKeyboard();
			showDialogForgottenPassword("");			
		});
		
		// Prefills optEmail only on a fresh start, so text restored after recreation is not
		// overwritten.
		if (savedInstanceState == null)
		{
			String optEmail = getIntent().getStringExtra("optEmail");
			if (!TextUtils.isEmpty(optEmail))
				views.editEmail.setText(optEmail);
		}
	}


	@Override
	public void onStart()
	{
		super.onStart();
		
		// Reopens the created-account popup while a registration is stored, unless a register task
		// is still running, because that task's completion shows the popup itself.
		if (GlobalContext.get().getCommonDb().getCreateAccountInfo() != null && popup == null && !taskHandler.containsTask(TASK_REGISTER))
			showPopupCreatedAccountMsgSent();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		
		// Stops the countdown so it does not keep updating the views of a popup that is about to
		// be dismissed.
		handler.removeCallbacks(refreshPopupCreatedAccountMsgSendRunnable);
		
		if (popup != null)
		{
			popup.dismiss();
			popup = null;
		}
	}
	

	@Override
	public String getOptTrackScreenName()
	{
		return "Login";
	}
	

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Adds an entry to the saved state, so on recreation onCreate gets a non-null bundle and
		// skips the optEmail prefill.
		outState.putBoolean("foo", true);
	}

	@Override
	public void onProgressDialogCancel(String tag, Bundle extras)
	{
		switch (tag)
		{
			case DIALOG_PROGRESS:
				// Cancelling the progress dialog cancels the login task, which is the only task
				// shown with this dialog.
				taskHandler.cancelTask(TASK_LOGIN);
				break;
			default: throw new Exceptions$NotImplementedException();
		}
	}
	@Override
	public void onEnterTextDialogDone(String tag, boolean isCancelled, String text, Bundle extras)
	{
		switch (tag)
		{
			case DIALOG_FORGOTTEN_PASSWORD:
				if (!isCancelled)
				{
					// An invalid address opens a prompt and carries the typed text in the extras,
					// so the email dialog can be reopened prefilled with it.
					String email = text.trim();
					if (!StringUtils.isEmailValid(email))
					{
						Bundle b = new Bundle();
						b.putString("email", email);
						PromptDialog.show(getFragmentManagerForDialogs(), null, DIALOG_FORGOTTEN_PASSWORD_INVALID_EMAIL, DIALOG_FORGOTTEN_PASSWORD_INVALID_EMAIL, "",
								getString(R.string.login_forgotten_pass_invalid_email), true, false, false, b);
					}
					else
						doResetPasswordIfCan(email);
				}
				break;
			default: throw new Exceptions$NotImplementedException();
		}
	}
	@Override
	public void onPromptDialogDone(String tag, boolean isCanceled, Bundle extras)
	{
		switch (tag)
		{
			case DIALOG_FORGOTTEN_PASSWORD_INVALID_EMAIL:				
				// Reopens the forgotten-password dialog with the rejected text whether or not the
				// prompt was cancelled.
				showDialogForgottenPassword(extras.getString("email"));
				break;
			default: throw new Exceptions$NotImplementedException();
		}
	}
	
	@Override
	public void onTaskCompleted(String tag, TaskInterfaces$ITaskResult task, Bundle extras)
	{
		if (tag.equals(TASK_LOGIN))
		{
			// The field can be null after recreation, so the dialog is found again by its fragment
			// tag before it is dismissed.
			if (progressDialog == null)
				progressDialog = (ProgressDialog)getSupportFragmentManager().findFragmentByTag(ProgressDialog.DEFAULT_FRAGMENT_TAG);
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}

			IpwsCommon$IpwsResult ipwsTask = (IpwsCommon$IpwsResult)task;
			if (ipwsTask.isValidResult())
			{
				IpwsSessionAndLogin$IpwsLogin1Param param = (IpwsSessionAndLogin$IpwsLogin1Param)ipwsTask.getParam();
				IpwsSessionAndLogin$IpwsUserAccountDetail result = (IpwsSessionAndLogin$IpwsUserAccountDetail)ipwsTask.getValue();

				// Credentials are taken from the request parameters, and the session data from the
				// response.
				CommonDb.LoginInfo loginInfo = new CommonDb.LoginInfo(param.sUser, param.sPwd, result.oLoginInfo);
				GlobalContext.get().getCommonDb().setNewLoginInfo(loginInfo);
				GlobalContext.get().getCommonDb().setUserAccountDetailIfCan(result.oUserAccountDataInfo, loginInfo, result.avatarImgFileIdent, result.oIKList, result.oAgreementInfo);

				Toast.makeText(this, R.string.login_succeeded, Toast.LENGTH_SHORT).show();
				
				// Starts ticket and account sync and records the start time in CommonDb right
				// after the new login is stored.
				TicketsSyncWorker.enqueueWorkIfCan(false, false, false, false, true);
				AccountSyncWorker.enqueueWork();
				gct.getCommonDb().setLastTimeAccountAndIkSyncStarted(System.currentTimeMillis());

				setResult(RESULT_OK);
				finish();
			}
			else
				simpleDialogs.showErrorMsg(GlobalContext.get(), ipwsTask, false);
		}
		else if (tag.equals(TASK_REGISTER))
		{
			simpleDialogs.hideProgressDialog();

			// Because the popup body is posted to the view queue, it reads CreateAccountInfo only
			// after the line below has stored a fresh timestamp, so a successful resend restarts
			// the countdown.
			showPopupCreatedAccountMsgSent();			
			if (task.isValidResult())
			{
				IpwsSessionAndLogin$IpwsRegisterParam param = (IpwsSessionAndLogin$IpwsRegisterParam)task.getParam();				
				GlobalContext.get().getCommonDb().setCreateAccountInfo(new CommonDb.CreateAccountInfo(param.info.sFirstName, param.info.sSurname, param.info.sEmail, new DateTime()));
			}
			else
				simpleDialogs.showErrorMsg(GlobalContext.get(), task, false);
		}
		else if (tag.equals(TASK_RESET_PASSWORD))
		{			
			simpleDialogs.hideProgressDialog();
			
			// The email comes from the extras attached in doResetPasswordIfCan, because the parsed
			// result is always null.
			if (task.isValidResult())
				showPopupForgottenPassMsgSent(extras.getString("email"));
			else
				simpleDialogs.showErrorMsg(GlobalContext.get(), task, false);
		}
		else
			throw new Exceptions$NotImplementedException();
	}	


	
	private void hideKeyboard()
	{
		// There is no window token while the button is not attached to a window; in that case the
		// keyboard is left alone.
		if (views.btnLogin.getWindowToken() != null)
			inputMethodManager.hideSoftInputFromWindow(views.btnLogin.getWindowToken(), 0);
	}
	
	private final Runnable refreshPopupCreatedAccountMsgSendRunnable = new Runnable() {
		@Override
		public void run() {
			// Removes any pending copy first, so direct calls and handler posts never leave two
			// refresh loops queued.
			handler.removeCallbacks(this);		
			
			CommonDb.CreateAccountInfo reg = GlobalContext.get().getCommonDb().getCreateAccountInfo();
			if (btnSendAgain != null && reg != null)
			{
				Duration duration = new Duration(reg.dateTimeCreated, new DateTime());
				// Counts down only for 0 to 299 seconds since creation. A negative age (the clock
				// was set back) or five minutes or more enables the button and hides the timer.
				if (duration.getStandardSeconds() < 60 * 5 && duration.getStandardSeconds() >= 0)
				{
					// Shows whole minutes left, rounded up. For example, 130 s gives 5 - 2 = 3
					// minutes, and the next run is posted after 1000 * (61 - 10) = 51 s, at 181 s,
					// which shows 2.
					int minutes = 5 - (int)(duration.getStandardSeconds() / 60);
					btnSendAgain.setEnabled(false);
					txtSendAgainTimer.setVisibility(View.VISIBLE);
					txtSendAgainTimer.setText(CustomHtml.fromHtml(getString(R.string.create_account_send_again_timer).replace("^d^", CustomHtml.getBoldTag(getResources().getQuantityString(R.plurals.minute_4, minutes, minutes)))));
					
					// refresh again just after the next full minute has passed
					handler.postDelayed(this, 1000L * (61L - duration.getStandardSeconds() % 60L));
				}
				else
				{
					btnSendAgain.setEnabled(true);
					txtSendAgainTimer.setVisibility(View.GONE);
				}
			}
		}
	};
	
	/**
	 * The body is posted to the scroll view so it runs once the view is attached. It does nothing
	 * without a window token, without stored registration info, or while another popup is open.
	 */
	private void showPopupCreatedAccountMsgSent()
	{		
		views.scrollView.post(new Runnable() {
			@Override
			public void run() {
				final CommonDb.CreateAccountInfo createAccountInfo = GlobalContext.get().getCommonDb().getCreateAccountInfo();
				if (views.scrollView.getWindowToken() != null && createAccountInfo != null && popup == null)
				{			
					View layoutOfPopup = getLayoutInflater().inflate(R.layout.create_account_msg_sent_view, null);
					
					TextView txtMsg = (TextView)layoutOfPopup.findViewById(R.id.txt_title);
					txtMsg.setText(getString(R.string.create_account_msg_sent_title).replace("^d^", createAccountInfo.email));
					
					Button btnReadMyEmail = (Button)layoutOfPopup.findViewById(R.id.btn_show_email_client);
					View btnDismiss = layoutOfPopup.findViewById(R.id.btn_dismiss);
					btnSendAgain = (Button)layoutOfPopup.findViewById(R.id.btn_send_again);
					txtSendAgainTimer = (TextView)layoutOfPopup.findViewById(R.id.txt_send_again_timer);
					
					btnDismiss.setOnClickListener(v -> {
						if (popup != null)
						{
							popup.dismiss();
							popup = null;
						}
					});
					btnSendAgain.setOnClickListener(v -> {
						// Taps are ignored while any task is running. Otherwise the popup closes
						// and the registration is sent again from the stored name and email.
						if (!taskHandler.containsAnyTask())
						{
							if (popup != null)
							{
								popup.dismiss();
								popup = null;
							}
							
							IpwsSessionAndLogin$IpwsRegisterParam param = new IpwsSessionAndLogin$IpwsRegisterParam(
									new IpwsSessionAndLogin$IpwsRegistrationInfo(createAccountInfo.firstName, createAccountInfo.lastName, createAccountInfo.email));
							
							simpleDialogs.showProgressDialog(getString(R.string.loading), false);
							taskHandler.executeTask(TASK_REGISTER, param, null, false);
						}
					});
					btnReadMyEmail.setOnClickListener(v -> {						
						// Opens the launcher entry of the email app category; if no app can handle
						// it, the exception is logged and a toast is shown instead.
						Intent emailIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
						emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try
						{
							startActivity(emailIntent);
						}
						catch (Exception e)
						{
							LogUtils.e(LoginActivity.class.getSimpleName(), "Exception while showing email client", e);
							Toast.makeText(v.getContext(), R.string.create_account_show_email_client_failed, Toast.LENGTH_LONG).show();
						}
					});

					// Runs once before the popup is shown so the button state and timer text are
					// right from the start; it then schedules itself while the countdown lasts.
					refreshPopupCreatedAccountMsgSendRunnable.run();
					
					// Passing true makes the popup focusable, so it takes touch and key input
					// while it is shown.
					popup = new PopupWindow(layoutOfPopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
					popup.setAnimationStyle(android.R.style.Animation_Toast);
					popup.showAtLocation(views.scrollView, Gravity.TOP | Gravity.LEFT, 0, 0);
				}
			}});
	}
	
	private void showDialogForgottenPassword(String optEmail)
	{		
		// The dialog takes email input and is prefilled with optEmail, which is empty when opened
		// from the button.
		EnterTextDialog.show(getFragmentManagerForDialogs(), null, DIALOG_FORGOTTEN_PASSWORD, DIALOG_FORGOTTEN_PASSWORD,
				getString(R.string.login_forgotten_pass), getString(R.string.login_forgotten_pass_prompt), "", optEmail, false, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, null);
	}
	private void doResetPasswordIfCan(String email)
	{
		// Does nothing while any task is running, so a second reset or a reset during a resend is
		// dropped without a message.
		if (!taskHandler.containsAnyTask())
		{
			try
			{
				// parseResultJson returns null because the completion handler only checks whether
				// the result is valid. The email travels in the extras instead.
				IpwsCommon$IpwsParamSessionSimple param = new IpwsCommon$IpwsParamSessionSimple(3, "ResetPassword",
						new JSONObject().put("sEmail", email)) {
					@Override
					protected Object parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject json) {
						return null;
					}};
				Bundle extras = new Bundle();
				extras.putString("email", email);
				
				simpleDialogs.showProgressDialog(getString(R.string.loading), false);
				taskHandler.executeTask(TASK_RESET_PASSWORD, param, extras, false);
			}
			catch (JSONException e)
			{
				// put() declares JSONException, which is rethrown unchecked here.
				throw new RuntimeException(e);
			}
		}
	}

	private void showPopupForgottenPassMsgSent(String email)
	{		
		// Posted for the same reason as the created-account popup; it reuses that popup's title
		// string with the reset email put in place of the placeholder.
		views.scrollView.post(() -> {
			if (views.scrollView.getWindowToken() != null && popup == null)
			{			
				LoginForgottenPasswordMsgSentViewBinding popupViews = LoginForgottenPasswordMsgSentViewBinding.inflate(getLayoutInflater());		
				
				popupViews.txtTitle.setText(getString(R.string.create_account_msg_sent_title).replace("^d^", email));
							
				popupViews.btnDismiss.setOnClickListener(vv -> {
					if (popup != null)
					{
						popup.dismiss();
						popup = null;
					}
				});
				popupViews.btnShowEmailClient.setOnClickListener(vv -> {						
					Intent emailIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
					emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try
					{
						startActivity(emailIntent);
					}
					catch (Exception e)
					{
						LogUtils.e(LoginActivity.class.getSimpleName(), "Exception while showing email client", e);
						Toast.makeText(vv.getContext(), R.string.create_account_show_email_client_failed, Toast.LENGTH_LONG).show();
					}
				});
				
				popup = new PopupWindow(popupViews.getRoot(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popup.setAnimationStyle(android.R.style.Animation_Toast);
				popup.showAtLocation(views.scrollView, Gravity.TOP | Gravity.LEFT, 0, 0);
			}});
	}	
}
