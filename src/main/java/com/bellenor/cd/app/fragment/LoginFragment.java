/*
 * Runs the login screen. It checks that the e-mail and password fields are filled, runs a login
 * task through the view model's TaskHandler, and on success stores the login and account data in
 * CommonDb, queues the sync workers and tells the owning screen. It also drives two popups that
 * share one popup field: a registration-sent popup whose resend button waits five minutes, and a
 * reset-link-sent popup reached through the forgotten-password dialog chain. Each task result and
 * dialog callback comes back tagged and is routed by that tag; any unknown tag throws
 * NotImplementedException.
 */
package com.bellenor.cd.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.bellenor.cd.app.activity.CreateAccountActivity;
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
import com.bellenor.liban.fragment.BaseFragment;
import com.bellenor.liban.task.TaskHandler;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.viewmodel.BaseViewModel;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.LoginForgottenPasswordMsgSentViewBinding;
import cz.cd.mujvlak.an.databinding.LoginFragmentBinding;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements ProgressDialog.OnProgressDialogCancel, TaskInterfaces$ITaskResultListener, EnterTextDialog.OnEnterTextDialogDone, PromptDialog.OnPromptDialogDone
{
    /**
     * Tags for tasks run by TaskHandler; onTaskCompleted matches on them, and onStart and
     * cancelTask look tasks up by them.
     */
    private static final String TASK_LOGIN = "TASK_LOGIN";
    private static final String TASK_REGISTER = "TASK_REGISTER";
    private static final String TASK_RESET_PASSWORD = "TASK_RESET_PASSWORD";

    /**
     * Tags identifying which dialog is calling back in onPromptDialogDone, onEnterTextDialogDone
     * and onProgressDialogCancel.
     */
    private static final String DIALOG_PROGRESS = "DIALOG_PROGRESS";
    private static final String DIALOG_FORGOTTEN_PASSWORD = "DIALOG_FORGOTTEN_PASSWORD";
    private static final String DIALOG_FORGOTTEN_PASSWORD_INVALID_EMAIL = "DIALOG_FORGOTTEN_PASSWORD_INVALID_EMAIL";

    /**
     * Bundle key that carries the e-mail through dialog and task args, so it is available again
     * when the callback arrives.
     */
    private static final String KEY_EMAIL = "email";

    private static final String FRAGMENT_ARG_OPT_EMAIL = "optEmail";

    private GlobalContext gct;
    private LoginFragmentBinding views;

    /**
     * Used by both popups; null means none is showing. Every dismiss path sets it back to null,
     * and both popups create a new window only when it is null.
     */
    private PopupWindow popup;
    private InputMethodManager inputMethodManager;
    /**
     * May be left null after recreation; it is looked up again by tag in onActivityCreated and
     * onTaskCompleted.
     */
    private ProgressDialog progressDialog;
    private TaskHandler taskHandler;
    private SimpleDialogs simpleDialogs;
    /**
     * Set only when the registration-sent popup is built; the countdown runnable reads them and
     * does nothing while btnSendAgain is null.
     */
    private Button btnSendAgain;
    private TextView txtSendAgainTimer;
    /**
     * Main-looper handler on which the countdown runnable reschedules itself; onStop removes its
     * callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The owner must implement this, because onTaskCompleted casts getOwner() to it after a
     * successful login.
     */
    public static interface ILoginFragmentOwner
    {
        void onLoginFragmentLogin();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        checkOwnerClass(ILoginFragmentOwner.class);

        gct = GlobalContext.get();
        BaseViewModel viewModel = BaseViewModel.loadFor(this);
        taskHandler = viewModel.getTaskHandler();
        simpleDialogs = viewModel.getSimpleDialogs();
        inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Picks up a progress dialog that already exists in the child fragment manager, so a login
        // started before recreation can still be dismissed.
        progressDialog = (ProgressDialog)getChildFragmentManager().findFragmentByTag(ProgressDialog.DEFAULT_FRAGMENT_TAG);

        views.btnLogin.setOnClickListener((v) ->
        {
            String error = null;

            // The e-mail is checked first, so if both fields are empty only the e-mail error is
            // shown. The checks use raw length, so a whitespace-only e-mail passes here even
            // though it is trimmed below.
            if (views.editEmail.getText().length() == 0) error = getString(R.string.login_empty_email);
            else if (views.editPassword.getText().length() == 0) error = getString(R.string.login_empty_password);

            if (error != null)
            {
                simpleDialogs.showErrorMsg(error);
            }
            else
            {
                hideKeyboard();

                // The existing progressDialog is passed in, and the returned instance replaces the
                // field.
                progressDialog = ProgressDialog.show(getChildFragmentManager(), progressDialog, ProgressDialog.DEFAULT_FRAGMENT_TAG, DIALOG_PROGRESS, getString(R.string.login_progress), true, true, null);

                // Any login still running is cancelled first, so a second tap restarts the request
                // instead of running two at once.
                taskHandler.cancelTask(TASK_LOGIN);
                // The e-mail is trimmed but the password is sent exactly as typed; the agreed
                // versions come from CommonDb's stored agreement info.
                taskHandler.executeTask(TASK_LOGIN, new IpwsSessionAndLogin$IpwsLogin1Param
                        (
                                0,
                                IpwsUtils.getUserDesc(GlobalContext.get()),
                                views.editEmail.getText().toString().trim(),
                                views.editPassword.getText().toString(),
                                gct.getCommonDb().getAgreementInfo().oAgreedVersions
                        ), null, false);
            }
        });

        views.btnCreateAccount.setOnClickListener((v) ->
        {
            hideKeyboard();

            startActivity(CreateAccountActivity.createIntent(v.getContext()));
        });

        views.btnForgottenPassword.setOnClickListener((v) ->
        {
            hideKeyboard();

            showDialogForgottenPassword("");
        });

        // The e-mail is prefilled only on a fresh start; after recreation the text field keeps its
        // restored contents.
        if (savedInstanceState == null)
        {
            String optEmail = getArguments().getString(FRAGMENT_ARG_OPT_EMAIL);
            if (!TextUtils.isEmpty(optEmail)) views.editEmail.setText(optEmail);
        }
    }

    public static LoginFragment newInstance()
    {
        return newInstance(null);
    }
    /**
     * The argument is stored even when null; onActivityCreated skips null or empty values.
     */
    public static LoginFragment newInstance(String optEmail)
    {
        Bundle args = new Bundle();
        args.putString(FRAGMENT_ARG_OPT_EMAIL, optEmail);

        LoginFragment f = new LoginFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        views = LoginFragmentBinding.inflate(inflater, container, false);
        return views.getRoot();
    }

    @Override
    public void onTaskCompleted(String tag, TaskInterfaces$ITaskResult result, Bundle args)
    {
        if (tag.equals(TASK_LOGIN))
        {
            // The field may be null after recreation, so the dialog is looked up by tag before it
            // is dismissed.
            if (progressDialog == null) progressDialog = (ProgressDialog)getChildFragmentManager().findFragmentByTag(ProgressDialog.DEFAULT_FRAGMENT_TAG);
            if (progressDialog != null) { progressDialog.dismiss(); progressDialog = null; }

            IpwsCommon$IpwsResult ipwsResult = (IpwsCommon$IpwsResult)result;
            // A valid result returns early; a failed login falls through to the shared error
            // dialog at the end of this method.
            if (ipwsResult.isValidResult())
            {
                IpwsSessionAndLogin$IpwsLogin1Param param = (IpwsSessionAndLogin$IpwsLogin1Param)ipwsResult.getParam();
                IpwsSessionAndLogin$IpwsUserAccountDetail value = (IpwsSessionAndLogin$IpwsUserAccountDetail)ipwsResult.getValue();

                // The credentials come from the request parameters, not from the response, and are
                // paired with the login info the server returned.
                CommonDb.LoginInfo loginInfo = new CommonDb.LoginInfo(param.sUser, param.sPwd, value.oLoginInfo);

                GlobalContext.get().getCommonDb().setNewLoginInfo(loginInfo);
                GlobalContext.get().getCommonDb().setUserAccountDetailIfCan(value.oUserAccountDataInfo,
                        loginInfo, value.avatarImgFileIdent, value.oIKList, value.oAgreementInfo);

                Toast.makeText(getContext(), R.string.login_succeeded, Toast.LENGTH_SHORT).show();

                TicketsSyncWorker.enqueueWorkIfCan(false, false, false, false, true);
                AccountSyncWorker.enqueueWork();

                // Records the current time in milliseconds as the start of the account and IK sync
                // that was just queued.
                gct.getCommonDb().setLastTimeAccountAndIkSyncStarted(System.currentTimeMillis());

                ((ILoginFragmentOwner)getOwner()).onLoginFragmentLogin();

                return;
            }
        }
        else if (tag.equals(TASK_REGISTER))
        {
            // The popup is shown again whether or not the resend succeeded. Its body is posted and
            // runs later, so it reads the CreateAccountInfo saved just below, with a fresh
            // creation time that restarts the five-minute wait.
            simpleDialogs.hideProgressDialog();
            showPopupCreatedAccountMsgSent();

            if (result.isValidResult())
            {
                IpwsSessionAndLogin$IpwsRegistrationInfo info = ((IpwsSessionAndLogin$IpwsRegisterParam)result.getParam()).info;
                GlobalContext.get().getCommonDb().setCreateAccountInfo(new CommonDb.CreateAccountInfo(info.sFirstName, info.sSurname, info.sEmail, new DateTime()));

                return;
            }
        }
        else if (tag.equals(TASK_RESET_PASSWORD))
        {
            // A reset popup appears only on success; a failure reaches the shared error dialog.
            simpleDialogs.hideProgressDialog();

            if (result.isValidResult())
            {
                showPopupForgottenPassMsgSent(args.getString(KEY_EMAIL));
                return;
            }
        }
        else throw new Exceptions$NotImplementedException();

        // Shared failure path for all three tasks; the error text is taken from the result.
        simpleDialogs.showErrorMsg(GlobalContext.get(), result, false);
    }

    @Override
    public void onPromptDialogDone(String tag, boolean isCanceled, Bundle args)
    {
        // Closing the invalid-e-mail prompt reopens the forgotten-password dialog with the
        // rejected address prefilled for correction; isCanceled is not checked.
        if (tag.equals(DIALOG_FORGOTTEN_PASSWORD_INVALID_EMAIL))
        {
            showDialogForgottenPassword(args.getString(KEY_EMAIL));
        }
        else throw new Exceptions$NotImplementedException();
    }

    @Override
    public void onEnterTextDialogDone(String tag, boolean cancelled, String text, Bundle args)
    {
        if (tag.equals(DIALOG_FORGOTTEN_PASSWORD))
        {
            if (!cancelled)
            {
                // A cancelled dialog does nothing. The trimmed text is what gets validated and
                // sent.
                final String email = text.trim();

                if (!StringUtils.isEmailValid(email))
                {
                    Bundle args2 = new Bundle();
                    args2.putString(KEY_EMAIL, email);

                    PromptDialog.show(getFragmentManagerForDialogs(), null,
                            DIALOG_FORGOTTEN_PASSWORD_INVALID_EMAIL, DIALOG_FORGOTTEN_PASSWORD_INVALID_EMAIL, "",
                            getString(R.string.login_forgotten_pass_invalid_email), true, false, false, args2);
                }
                else
                {
                    doResetPasswordIfCan(email);
                }
            }
        }
        else throw new Exceptions$NotImplementedException();
    }

    @Override
    public void onProgressDialogCancel(String tag, Bundle parms)
    {
        if (tag.equals(DIALOG_PROGRESS))
        {
            // Cancelling the progress dialog cancels only the login task, the only task shown with
            // this dialog.
            taskHandler.cancelTask(TASK_LOGIN);
        }
        else throw new Exceptions$NotImplementedException();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putBoolean("foo", true);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Shows the registration-sent popup again if registration info is stored and no popup is
        // open. It is skipped while a resend task is running, because that task's completion shows
        // the popup itself.
        if (GlobalContext.get().getCommonDb().getCreateAccountInfo() != null && popup == null && !taskHandler.containsTask(TASK_REGISTER))
        {
            showPopupCreatedAccountMsgSent();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // The countdown is stopped and the popup dismissed while stopped; onStart builds the popup
        // again if registration info still exists.
        handler.removeCallbacks(refreshPopupCreatedAccountMsgSendRunnable);

        if (popup != null)
        {
            popup.dismiss();
            popup = null;
        }
    }

    private void hideKeyboard()
    {
        // The keyboard is hidden only while the button is attached to a window, since a window
        // token is needed.
        if (views.btnLogin.getWindowToken() != null)
        {
            inputMethodManager.hideSoftInputFromWindow(views.btnLogin.getWindowToken(), 0);
        }
    }

    private void showPopupCreatedAccountMsgSent()
    {
        // Posted to the scroll view so that the window-token check and showAtLocation run once the
        // view is attached. The registration info is read at run time, not when the post is made.
        views.scrollView.post(new Runnable()
        {
            @Override
            public void run()
            {
                CommonDb.CreateAccountInfo info = GlobalContext.get().getCommonDb().getCreateAccountInfo();
                if (views.scrollView.getWindowToken() != null && info != null)
                {
                    // If a popup is already open, nothing more happens, so two popups never stack.
                    if (popup == null)
                    {
                        LayoutInflater inlf = getLayoutInflater();

                        View v = inlf.inflate(R.layout.create_account_msg_sent_view, null);

                        ((TextView)v.findViewById(R.id.txt_title)).setText(getString(R.string.create_account_msg_sent_title).replace("^d^", info.email));

                        Button btnShowEmailClient = (Button)v.findViewById(R.id.btn_show_email_client);
                        View btnDismiss = v.findViewById(R.id.btn_dismiss);
                        btnSendAgain = (Button)v.findViewById(R.id.btn_send_again);

                        txtSendAgainTimer = v.findViewById(R.id.txt_send_again_timer);

                        btnDismiss.setOnClickListener((v2) ->
                        {
                            if (popup != null)
                            {
                                popup.dismiss();
                                popup = null;
                            }
                        });

                        // Taps are ignored while any task is running, so only one resend request
                        // can be in flight.
                        btnSendAgain.setOnClickListener((v2) ->
                        {
                            if (!taskHandler.containsAnyTask())
                            {
                                if (popup != null)
                                {
                                    popup.dismiss();
                                    popup = null;
                                }

                                // The resend uses the name and e-mail saved in CreateAccountInfo.
                                IpwsSessionAndLogin$IpwsRegisterParam param = new IpwsSessionAndLogin$IpwsRegisterParam
                                        (
                                                new IpwsSessionAndLogin$IpwsRegistrationInfo(info.firstName, info.lastName, info.email)
                                        );

                                simpleDialogs.showProgressDialog(getString(R.string.loading), false);

                                taskHandler.executeTask(TASK_REGISTER, param, null, false);
                            }
                        });

                        btnShowEmailClient.setOnClickListener((v2) ->
                        {
                            // Asks the system for the main activity of an e-mail app. If starting
                            // it throws, for example when no such app is installed, the error is
                            // logged and a toast is shown.
                            Intent mailClient = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
                            mailClient.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try
                            {
                                startActivity(mailClient);
                            }
                            catch (Exception e)
                            {
                                LogUtils.e(LoginFragment.class.getSimpleName(), "Exception while showing email client", e);
                                Toast.makeText(v2.getContext(), R.string.create_account_show_email_client_failed, Toast.LENGTH_LONG).show();
                            }
                        });

                        // Runs once to set the button state and timer text before the popup
                        // appears; from then on the runnable schedules itself.
                        refreshPopupCreatedAccountMsgSendRunnable.run();

                        popup = new PopupWindow(v, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                        popup.setAnimationStyle(android.R.style.Animation_Toast);
                        popup.showAtLocation(views.scrollView, Gravity.TOP | Gravity.LEFT, 0, 0);
                    }
                }
            }
        });
    }

    /**
     * The email value prefills the input field; the button handler passes an empty string.
     */
    private void showDialogForgottenPassword(String email)
    {
        EnterTextDialog.show
        (
            getFragmentManagerForDialogs(),
            null,
            DIALOG_FORGOTTEN_PASSWORD,
            DIALOG_FORGOTTEN_PASSWORD,
            getString(R.string.login_forgotten_pass), getString(R.string.login_forgotten_pass_prompt),
            "",
            email,
            false,
            InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT,
            null
        );
    }

    // Counts down the wait before the registration e-mail may be sent again, refreshing at each minute boundary
    private final Runnable refreshPopupCreatedAccountMsgSendRunnable = new Runnable()
    {
        public void run()
        {
            // Pending runs are removed first, so calls from both popup creation and rescheduling
            // never queue two timers.
            handler.removeCallbacks(this);

            CommonDb.CreateAccountInfo info = GlobalContext.get().getCommonDb().getCreateAccountInfo();
            if (btnSendAgain != null && info != null)
            {
                Duration elapsed = new Duration(info.dateTimeCreated, new DateTime());

                // Resend is allowed once 300 seconds have passed, or if elapsed time is negative
                // because the stored creation time is later than the current clock.
                if (elapsed.getStandardSeconds() >= 300 || elapsed.getStandardSeconds() < 0)
                {
                    btnSendAgain.setEnabled(true);
                    txtSendAgainTimer.setVisibility(View.GONE);
                }
                else
                {
                    // Rounds the remaining wait up to whole minutes. With 130 s elapsed, 130/60 =
                    // 2 and minutes = 3; 0 s gives 5 and 299 s gives 1, so the value stays between
                    // 1 and 5.
                    int minutes = (int)(5 - elapsed.getStandardSeconds() / 60);

                    btnSendAgain.setEnabled(false);
                    txtSendAgainTimer.setVisibility(View.VISIBLE);
                    txtSendAgainTimer.setText(CustomHtml.fromHtml
                    (
                            getString(R.string.create_account_send_again_timer).replace("^d^", CustomHtml.getBoldTag(getResources().getQuantityString(R.plurals.minute_4, minutes, minutes)))
                    ));

                    // Runs again one second past the next minute boundary. With 130 s elapsed, 130
                    // % 60 = 10 and the delay is 51 s, so the next run is at 181 s and shows 2
                    // minutes.
                    handler.postDelayed(this, (61 - elapsed.getStandardSeconds() % 60) * 1000);
                }
            }
        }
    };

    private void showPopupForgottenPassMsgSent(String email)
    {
        // Built like the registration popup, but with no resend button or countdown.
        views.scrollView.post(() ->
        {
            if (views.scrollView.getWindowToken() != null)
            {
                if (popup == null)
                {
                    // This local binding hides the views field, so the anchor below is reached
                    // through this.views.
                    LoginForgottenPasswordMsgSentViewBinding views = LoginForgottenPasswordMsgSentViewBinding.inflate(getLayoutInflater());

                    // The registration-sent title string is reused, with the reset e-mail in place
                    // of the placeholder.
                    views.txtTitle.setText(getString(R.string.create_account_msg_sent_title).replace("^d^", email));

                    views.btnDismiss.setOnClickListener((v) ->
                    {
                        if (popup != null)
                        {
                            popup.dismiss();
                            popup = null;
                        }
                    });

                    views.btnShowEmailClient.setOnClickListener((v) ->
                    {
                        Intent mailClient = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
                        mailClient.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try
                        {
                            startActivity(mailClient);
                        }
                        catch (Exception e)
                        {
                            LogUtils.e(LoginFragment.class.getSimpleName(), "Exception while showing email client", e);
                            Toast.makeText(v.getContext(), R.string.create_account_show_email_client_failed, Toast.LENGTH_LONG).show();
                        }
                    });

                    popup = new PopupWindow(views.getRoot(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                    popup.setAnimationStyle(android.R.style.Animation_Toast);
                    popup.showAtLocation(this.views.scrollView, Gravity.TOP | Gravity.LEFT, 0, 0);
                }
            }
        });
    }

    private void doResetPasswordIfCan(String email)
    {
        // Does nothing if any task is running, so a reset request made during another request is
        // silently dropped.
        if (!taskHandler.containsAnyTask())
        {
            try
            {
                // Sends a ResetPassword request with the address as sEmail; the response body is
                // not parsed, so only whether the result is valid matters.
                IpwsCommon$IpwsParamSessionSimple param = new IpwsCommon$IpwsParamSessionSimple(3,
                        "ResetPassword", new JSONObject().put("sEmail", email))
                {
                    @Override
                    protected Object parseResultJson(IpwsCommon$IIpwsContext c, TaskInterfaces$ITask task, JSONObject jsonObject)
                    {
                        return null;
                    }
                };

                // The e-mail is passed in the task args so the success popup can show it.
                Bundle args2 = new Bundle();
                args2.putString(KEY_EMAIL, email);

                simpleDialogs.showProgressDialog(getString(R.string.loading), false);

                taskHandler.executeTask(TASK_RESET_PASSWORD, param, args2, false);
            }
            catch (JSONException e)
            {
                // A JSONException from put is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
    }
}
