/*
 * Keeps the signed-in user's account and card (IK) state in step with the MapPhone library by
 * running named background tasks on a TaskHandler obtained from BaseViewModel. Public entry points
 * and private helpers start a task or a dialog only when no task is queued and no dialog of this
 * fragment is showing. Each result arrives in onTaskCompleted, which switches on the task name and
 * often starts the next step. Steps include account details, binding, product sync, cached card
 * info, account deletion, duplicate pairing and binding an existing card. Dialog callbacks feed
 * user input back into that chain. CommonDb's IK must-sync flag is set before risky steps and
 * cleared after success, and each finished step tells the owner and the app widget to redraw.
 */
package com.bellenor.cd.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Toast;

import com.bellenor.cd.api.base.FirebaseUtils;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResultSession;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsPairDuplicateIKParam;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsPairIKResult;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsGetUserAccountDetailParam;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountDetail;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIK;
import com.bellenor.cd.app.common.CommonDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.MP;
import com.bellenor.cd.app.common.MapPhoneTasks$MpError;
import com.bellenor.cd.app.common.MapPhoneTasks$MpIkGetInfoResult;
import com.bellenor.cd.app.common.MapPhoneTasks$MpIkGetInfoParam;
import com.bellenor.cd.app.common.MapPhoneTasks$MpIkInfo;
import com.bellenor.cd.app.common.MapPhoneTasks$MpParam;
import com.bellenor.cd.app.common.MapPhoneTasks$MpSyncProductsParam;
import com.bellenor.cd.app.dialog.EnterTextDialog;
import com.bellenor.cd.app.receiver.IkAppWidgetProvider;
import com.bellenor.liban.base.CommonClasses$Couple;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.BaseDialogFragmentExt;
import com.bellenor.liban.dialog.PromptDialog;
import com.bellenor.liban.dialog.SimpleDialogs;
import com.bellenor.liban.fragment.BaseRetainFragment;
import com.bellenor.liban.task.TaskErrors$TaskError;
import com.bellenor.liban.task.TaskHandler;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.viewmodel.BaseViewModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import cz.cd.mujvlak.an.R;
import cz.solretra.mapphonelib.api.MapPhone;
import cz.solretra.mapphonelib.api.MapPhoneAccountInfo;
import cz.solretra.mapphonelib.api.MapPhoneException;
import cz.solretra.mapphonelib.api.MapPhoneStatus;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * The hosting owner must implement IMapPhoneFragmentOwner, because onMapPhoneShouldRefreshGui
 * casts getOwner() to it without a further check.
 */
public class MapPhoneFragment extends BaseRetainFragment
        implements EnterTextDialog.OnEnterTextDialogDone, PromptDialog.OnPromptDialogDone, TaskInterfaces$ITaskResultListener {

    public static final String FRAGMENT_TAG = MapPhoneFragment.class.getName();

    /**
     * Task names are the keys for taskHandler and the branches of onTaskCompleted. A new name
     * needs its own branch there, or its completion throws NotImplementedException.
     */
    private static final String TASK_GET_USER_ACCOUNT_DATA = "TASK_GET_USER_ACCOUNT_DATA";
    private static final String TASK_BIND_ACCOUNT = "TASK_BIND_ACCOUNT";
    private static final String TASK_SYNC_PRODUCTS = "TASK_SYNC_PRODUCTS";
    private static final String TASK_IK_GET_INFO = "TASK_IK_GET_INFO";
    private static final String TASK_DELETE_ACCOUNT = "TASK_DELETE_ACCOUNT";
    private static final String TASK_RESEND_PRINT_CARD = "TASK_RESEND_PRINT_CARD";
    private static final String TASK_PAIR_IK_DUPLICATE = "TASK_PAIR_IK_DUPLICATE";
    private static final String TASK_IK_BIND_EXISTING = "TASK_IK_BIND_EXISTING";

    /**
     * Bundle keys for the duplicate-transfer context. newInstance stores the card and login info,
     * and onEnterTextDialogDone adds the password. The bundle then travels as task data through
     * the delete, pair and bind-existing tasks.
     */
    private static final String BUNDLE_IK_FOR_DUPLICATE = "BUNDLE_IK_FOR_DUPLICATE";
    private static final String BUNDLE_LOGIN_FOR_DUPLICATE = "BUNDLE_LOGIN_FOR_DUPLICATE";
    private static final String BUNDLE_PWD_FOR_DUPLICATE = "BUNDLE_PWD_FOR_DUPLICATE";

    public static MapPhoneFragment newInstance() {
        return new MapPhoneFragment();
    }

    /**
     * These stay null until onActivityCreated runs. Because of that, the public query methods
     * throw IllegalStateException if they are called earlier.
     */
    private GlobalContext gct;
    private SimpleDialogs simpleDialogs;
    private TaskHandler taskHandler;

    /**
     * A non-null field means this fragment treats that dialog as showing, which blocks every new
     * step through isAnyTaskRunningOrDialogShowing. Each done callback resets its own field to
     * null.
     */
    private EnterTextDialog enterTextDialog;
    private PromptDialog promptDialog;
    private DuplicateDialog duplicateDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        checkOwnerClass(IMapPhoneFragmentOwner.class);

        gct = GlobalContext.get();
        BaseViewModel baseViewModel = BaseViewModel.loadFor(this);
        simpleDialogs = baseViewModel.getSimpleDialogs();
        taskHandler = baseViewModel.getTaskHandler();

        // After the fragment is recreated, dialogs that are still attached are found again by tag,
        // so the busy check keeps counting them.
        enterTextDialog = (EnterTextDialog)(getChildFragmentManager().findFragmentByTag(EnterTextDialog.DEFAULT_FRAGMENT_TAG));
        promptDialog = (PromptDialog)(getChildFragmentManager().findFragmentByTag(PromptDialog.DEFAULT_FRAGMENT_TAG));
        duplicateDialog = (DuplicateDialog)(getChildFragmentManager().findFragmentByTag(DuplicateDialog.FRAGMENT_TAG));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the three refresh tasks are cancelled here. Bind, delete, resend, pair and
        // bind-existing are left to finish and still reach onTaskCompleted.
        taskHandler.cancelTask(TASK_GET_USER_ACCOUNT_DATA);
        taskHandler.cancelTask(TASK_SYNC_PRODUCTS);
        taskHandler.cancelTask(TASK_IK_GET_INFO);
    }

    public boolean isAnyTaskRunning() {
        if (taskHandler == null) throw new IllegalStateException("Cannot call this func before the fragment callback onActivityCreated finished");
        return taskHandler.containsAnyTask();
    }

    /**
     * This is the gate used by almost every start method. A dialog counts until its callback or
     * DuplicateDialog clears the field, not when it merely leaves the screen.
     */
    public boolean isAnyTaskRunningOrDialogShowing() {
        if (taskHandler == null) throw new IllegalStateException("Cannot call this func before the fragment callback onActivityCreated finished");
        return enterTextDialog != null || promptDialog != null || duplicateDialog != null || taskHandler.containsAnyTask();
    }

    public boolean isGetUserAccountDataRunning() {
        if (taskHandler == null) throw new IllegalStateException("Cannot call this func before the fragment callback onActivityCreated finished");
        return taskHandler.containsTask(TASK_GET_USER_ACCOUNT_DATA);
    }

    public boolean isSyncProductsRunning() {
        if (taskHandler == null) throw new IllegalStateException("Cannot call this func before the fragment callback onActivityCreated finished");
        return taskHandler.containsTask(TASK_SYNC_PRODUCTS);
    }

    /**
     * Returns false before onActivityCreated or when no login is stored. A true result only means
     * a refresh was requested: executeGetUserAccountDataIfCan may skip it while busy, but the GUI
     * refresh happens either way.
     */
    public boolean refreshDataIfCanNow()
    {
        if (taskHandler == null) return false;

        CommonDb.LoginInfo loginInfo = gct.getCommonDb().getLoginInfo();
        if (loginInfo != null) {
            executeGetUserAccountDataIfCan(loginInfo);
            onMapPhoneShouldRefreshGui();
            return true;
        }
        return false;
    }

    /**
     * Skips the confirmation prompt and asks straight for the password. If the dialog cannot open
     * because work is pending, a short toast explains why.
     */
    public void deleteAccountIfCanNow(String idk) {
        boolean deleteAccountNow = showDialogEnterPwdToDeleteAccount(idk);

        if (!deleteAccountNow) {
            Toast toast = Toast.makeText(getContext(), R.string.login_ik_cant_do_this_action_now, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * The first step of a two-step delete. The card id rides under the key "idk" in the prompt's
     * user data, and onPromptDialogDone reads it back to open the password dialog.
     */
    public void deleteAccountAfterPromptIfCanNow(String idk) {
        boolean canStartNow = !isAnyTaskRunningOrDialogShowing();
        if (canStartNow) {
            Bundle b = new Bundle();
            b.putString("idk", idk);
            promptDialog = PromptDialog.show(getChildFragmentManager(), promptDialog, null,
                    "DIALOG_PROMPT_DELETE_VIK", "", getString(R.string.login_prompt_delete_vik), true, true, true, b);
        }
        else {
            Toast toast = Toast.makeText(getContext(), R.string.login_ik_cant_do_this_action_now, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void resendPrintCardIfCanNow(String idk) {
        boolean canStartNow = !isAnyTaskRunningOrDialogShowing();
        if (canStartNow) {
            // The anonymous param captures idk, and its createResult runs the resend call inside
            // the task. The progress dialog shown next is hidden in the TASK_RESEND_PRINT_CARD
            // branch.
            MapPhoneTasks$MpParam p = new MapPhoneTasks$MpParam() {
                @Override
                public MapPhoneStatus createResult(GlobalContext ctx, TaskInterfaces$ITask task) throws MapPhoneException {
                    return MapPhone.getInstance().resendIdentityPackCard(idk);
                }
            };
            simpleDialogs.showProgressDialog(getString(R.string.loading), false);
            taskHandler.executeTask(TASK_RESEND_PRINT_CARD, p, null, false);
        }
        else {
            Toast toast = Toast.makeText(getContext(), R.string.login_ik_cant_do_this_action_now, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Dispatches on taskName. Most branches end by refreshing the GUI, and several chain the next
     * task or dialog, so the order of these calls forms the account and card workflow.
     */
    @Override
    public void onTaskCompleted(String taskName, TaskInterfaces$ITaskResult result, Bundle taskData) {
        if (taskName.equals(TASK_GET_USER_ACCOUNT_DATA)) {
            if (result.isValidResult()) {
                // Rewrites the stored sync state with its two current values and false as the
                // third argument, before the account result is examined.
                gct.getCommonDb().setIkMustSyncState(gct.getCommonDb().getIkMustSyncState(), gct.getCommonDb().getIkCanShowOnSyncFail(), false);

                IpwsSessionAndLogin$IpwsGetUserAccountDetailParam p = (IpwsSessionAndLogin$IpwsGetUserAccountDetailParam) result.getParam();
                IpwsSessionAndLogin$IpwsUserAccountDetail userAccountDetail = ((IpwsCommon$IpwsResultSession<IpwsSessionAndLogin$IpwsUserAccountDetail>) result).getValue();
                // Combines the email and password sent in the request with the login info returned
                // by the server.
                CommonDb.LoginInfo loginInfo = new CommonDb.LoginInfo(p.email, p.password, userAccountDetail.oLoginInfo);
                // Details are stored only when the session's loginEmail equals the request email.
                // Otherwise nothing is saved and the must-sync flag stays true.
                if (loginInfo.getEmail().equals(((IpwsCommon$IpwsResultSession<?>) result).loginEmail)) {
                    if (gct.getCommonDb().setUserAccountDetailIfCan(userAccountDetail.oUserAccountDataInfo, loginInfo, userAccountDetail.avatarImgFileIdent, userAccountDetail.oIKList, userAccountDetail.oAgreementInfo)) {
                        // When MP.tryFindOldAccount returns an account, the delete-old-account
                        // password flow takes priority over binding or syncing the current card.
                        MapPhoneAccountInfo oldAccount = MP.tryFindOldAccount(userAccountDetail);
                        if (oldAccount != null) {
                            gct.getCommonDb().setIkMustSyncState(true);
                            showDialogEnterPwdToDeleteOldAccountIfNeeded(oldAccount);
                        }
                        else if (userAccountDetail.oIKList != null) {
                            IpwsSessionAndLogin$IpwsUserAccountIK toAdd = userAccountDetail.oIKList.tryFindVikOrOik();
                            if (toAdd != null) {
                                boolean foundAnyAccount = false;
                                // The card counts as known only if MP.tryFindAccount returns an
                                // account whose status is not ACTIVE_UNBOUND. For example, null or
                                // ACTIVE_UNBOUND leads to the bind password flow.
                                MapPhoneAccountInfo maf = MP.tryFindAccount(toAdd.sCardNum);
                                if (maf != null && maf.status != MapPhoneAccountInfo.Status.ACTIVE_UNBOUND) {
                                    foundAnyAccount = true;
                                }
                                if (foundAnyAccount) {
                                    // When a duplicate OIK is reported, the user chooses in
                                    // DuplicateDialog, but only if nothing is busy. While busy,
                                    // this result starts nothing further.
                                    if (!TextUtils.isEmpty(toAdd.sDuplicateOIK)) {
                                        if (!isAnyTaskRunningOrDialogShowing()) {
                                            duplicateDialog = DuplicateDialog.newInstance(toAdd, loginInfo);
                                            duplicateDialog.show(getChildFragmentManager(), DuplicateDialog.FRAGMENT_TAG);
                                        }
                                    }
                                    else {
                                        executeSyncProductsIfCan(toAdd.sCardNum);
                                    }
                                }
                                else {
                                    gct.getCommonDb().setIkMustSyncState(true);
                                    showDialogEnterPwdToBindAccountIfNeeded(toAdd.sCardNum);
                                }
                            }
                            else {
                                // There is no card to bind or sync, so nothing is left pending.
                                gct.getCommonDb().setIkMustSyncState(false);
                            }
                        }
                        else {
                            gct.getCommonDb().setIkMustSyncState(false);
                        }
                    }
                    else {
                        gct.getCommonDb().setIkMustSyncState(true);
                    }
                }
                else {
                    gct.getCommonDb().setIkMustSyncState(true);
                }
                onMapPhoneShouldRefreshGui();
            } else {
                TaskErrors$TaskError.showToast(gct, result.getError());
                onMapPhoneShouldRefreshGui();
            }
        }
        else if (taskName.equals(TASK_BIND_ACCOUNT)) {
            // Hides the progress dialog shown in onEnterTextDialogDone. On success, products are
            // synced for the card id stored in the task's bundle.
            simpleDialogs.hideProgressDialog();
            if (result.isValidResult()) {
                executeSyncProductsIfCan(MP.getIdkFromBundle(taskData));
            }
            else {
                simpleDialogs.showErrorMsg(gct, result, false);
                onMapPhoneShouldRefreshGui();
            }
        }
        else if (taskName.equals(TASK_SYNC_PRODUCTS)) {
            if (result.isValidResult()) {
                gct.getCommonDb().setIkMustSyncState(false);

                MP.processMpExpireNotifications(getContext());

                CommonClasses$Couple<IpwsSessionAndLogin$IpwsUserAccountIK, ?> ikWrap = TicketsAndIkFragmentBase.getIkIfCanShow(gct);
                if (ikWrap != null) {
                    // Cached card info is only kept for a card whose iCardType is 1.
                    if (ikWrap.getFirst().iCardType == 1){
                        MapPhoneTasks$MpIkInfo oik2VikCachedInfo = gct.getCommonDb().getOik2VikCachedInfo();
                        // refresh cached info if missing, for another card or older than a week
                        if (oik2VikCachedInfo == null
                                || !EqualsUtils.equalsCheckNull(oik2VikCachedInfo.idk, ikWrap.getFirst().sCardNum)
                                || oik2VikCachedInfo.timestampUtc.isBefore(new DateTime(DateTimeZone.UTC).plusDays(-7))) {

                            // For example, info cached 8 days ago for the same card is older than
                            // now minus 7 days and is refetched. Info cached 3 days ago for the
                            // same card is kept.
                            MapPhoneTasks$MpIkGetInfoParam p = new MapPhoneTasks$MpIkGetInfoParam(ikWrap.getFirst().sCardNum);
                            taskHandler.executeTask(TASK_IK_GET_INFO, p, null, false);
                        }
                    }
                }
            }
            // TANDEM_NOT_BOUND means the card still needs binding, so the password flow restarts
            // with the card id from the sync param. Any other error is shown as a toast.
            if (!result.isValidResult()) {
                if (result.getError() instanceof MapPhoneTasks$MpError && ((MapPhoneTasks$MpError) result.getError()).getStatus() == MapPhoneStatus.TANDEM_NOT_BOUND) {
                    MapPhoneTasks$MpSyncProductsParam p = (MapPhoneTasks$MpSyncProductsParam) result.getParam();
                    showDialogEnterPwdToBindAccountIfNeeded(p.idk);
                }
                else {
                    Toast toast = Toast.makeText(getActivity(), result.getError().getDecoratedMsg(gct), Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            onMapPhoneShouldRefreshGui();
        }
        else if (taskName.equals(TASK_IK_GET_INFO)) {
            if (result.isValidResult()) {
                MapPhoneTasks$MpIkInfo ikInfo = ((MapPhoneTasks$MpIkGetInfoResult) result).ikInfo;
                // Stored for the staleness check in the TASK_SYNC_PRODUCTS branch.
                gct.getCommonDb().setOik2VikCachedInfo(ikInfo);
            }
            else {
                Toast toast = Toast.makeText(getActivity(), result.getError().getDecoratedMsg(gct), Toast.LENGTH_LONG);
                toast.show();
            }
            onMapPhoneShouldRefreshGui();
        }
        else if (taskName.equals(TASK_DELETE_ACCOUNT)) {
            simpleDialogs.hideProgressDialog();

            // Set to true even on success, because the account list has changed and must be
            // reloaded.
            gct.getCommonDb().setIkMustSyncState(true);

            if (!result.isValidResult()) {
                simpleDialogs.showErrorMsg(gct, result, false);
            }
            else {
                CommonDb.LoginInfo loginInfo = gct.getCommonDb().getLoginInfo();
                if (loginInfo != null) {
                    // Bundle data holding the duplicate card marks the transfer path chosen in
                    // DuplicateDialog, so the duplicate OIK is paired next. Otherwise, account
                    // data is reloaded.
                    if (taskData != null && taskData.containsKey(BUNDLE_IK_FOR_DUPLICATE) && !isAnyTaskRunningOrDialogShowing()) {
                        IpwsSessionAndLogin$IpwsUserAccountIK ik = taskData.getParcelable(BUNDLE_IK_FOR_DUPLICATE);
                        IpwsInkarta$IpwsPairDuplicateIKParam p = new IpwsInkarta$IpwsPairDuplicateIKParam(ik.sDuplicateOIK);
                        simpleDialogs.showProgressDialog(getString(R.string.loading), false);
                        // The progress dialog stays up and taskData is passed along, so the pair
                        // and bind-existing branches can read the login and password.
                        taskHandler.executeTask(TASK_PAIR_IK_DUPLICATE, p, taskData, false);
                    }
                    else {
                        executeGetUserAccountDataIfCan(loginInfo);
                    }
                }
            }
            onMapPhoneShouldRefreshGui();
        }
        else if (taskName.equals(TASK_RESEND_PRINT_CARD)) {
            simpleDialogs.hideProgressDialog();
            if (result.isValidResult()) {
                simpleDialogs.showMsgNoTitle(getString(R.string.login_ik_resend_printcard_success));
            }
            else {
                simpleDialogs.showErrorMsg(gct, result, false);
            }
            onMapPhoneShouldRefreshGui();
        }
        else if (taskName.equals(TASK_PAIR_IK_DUPLICATE)) {
            if (result.isValidResult()) {
                // Reads the values put in the bundle by DuplicateDialog.newInstance and by
                // onEnterTextDialogDone for the transfer tag.
                IpwsSessionAndLogin$IpwsUserAccountIK ik = taskData.getParcelable(BUNDLE_IK_FOR_DUPLICATE);
                CommonDb.LoginInfo loginInfo = taskData.getParcelable(BUNDLE_LOGIN_FOR_DUPLICATE);
                String pwd = taskData.getString(BUNDLE_PWD_FOR_DUPLICATE);
                IpwsInkarta$IpwsPairIKResult pairIk = ((IpwsCommon$IpwsResult<IpwsInkarta$IpwsPairIKResult>) result).getValue();

                MapPhoneTasks$MpParam p = new MapPhoneTasks$MpParam() {
                    @Override
                    public MapPhoneStatus createResult(GlobalContext ctx, TaskInterfaces$ITask task) throws MapPhoneException {
                        // The card to bind is chosen by the returned index. For example,
                        // iPairedCardIndex 1 gives aoCards.get(1).sCardNum, while -1 falls back to
                        // ik.sDuplicateOIK.
                        return MapPhone.getInstance().ikBindExisting(
                                pairIk.iPairedCardIndex >= 0 ? pairIk.oIKList.aoCards.get(pairIk.iPairedCardIndex).sCardNum : ik.sDuplicateOIK,
                                loginInfo.getEmail(), pwd, FirebaseUtils.getFirebaseTokenSynchronously());
                    }
                };
                // The progress dialog is still shown here and is hidden in the
                // TASK_IK_BIND_EXISTING branch.
                taskHandler.executeTask(TASK_IK_BIND_EXISTING, p, taskData, false);
            }
            else {
                simpleDialogs.hideProgressDialog();
                simpleDialogs.showErrorMsg(gct, result, false);
                onMapPhoneShouldRefreshGui();
            }
        }
        else if (taskName.equals(TASK_IK_BIND_EXISTING)) {
            // On success, the account data is reloaded, which re-runs the whole check from the
            // TASK_GET_USER_ACCOUNT_DATA branch.
            simpleDialogs.hideProgressDialog();
            if (result.isValidResult()) {
                CommonDb.LoginInfo loginInfo = gct.getCommonDb().getLoginInfo();
                if (loginInfo != null) {
                    executeGetUserAccountDataIfCan(loginInfo);
                }
            }
            else {
                simpleDialogs.showErrorMsg(gct, result, false);
            }
            onMapPhoneShouldRefreshGui();
        }
        else {
            throw new Exceptions$NotImplementedException();
        }
    }

    @Override
    public void onPromptDialogDone(String tag, boolean isCanceled, Bundle userData) {
        // Cleared first so the busy check inside showDialogEnterPwdToDeleteAccount does not count
        // this finished prompt.
        promptDialog = null;

        if (tag.equals("DIALOG_PROMPT_DELETE_VIK")) {
            if (!isCanceled) {
                showDialogEnterPwdToDeleteAccount(userData.getString("idk"));
            }
        }
        else {
            throw new Exceptions$NotImplementedException();
        }
    }

    @Override
    public void onEnterTextDialogDone(String tag, boolean cancelled, String text, Bundle userData) {
        // Cleared first so the busy check below ignores the dialog that just closed. The show
        // helpers also call this method directly with a stored password, and the reset is harmless
        // then.
        enterTextDialog = null;
        if (tag.equals("DIALOG_ENTER_PWD_TO_BIND_ACCOUNT")) {
            // A cancelled dialog, or work that started meanwhile, only refreshes the GUI. The user
            // must trigger the step again.
            if (cancelled || isAnyTaskRunningOrDialogShowing()) {
                onMapPhoneShouldRefreshGui();
            }
            else {
                // Marked pending before binding, so a failed bind leaves the flag set.
                gct.getCommonDb().setIkMustSyncState(true);

                simpleDialogs.showProgressDialog(getString(R.string.loading), false);
                taskHandler.executeTask(TASK_BIND_ACCOUNT, new MapPhoneTasks$MpParam() {
                    @Override
                    public MapPhoneStatus createResult(GlobalContext ctx, TaskInterfaces$ITask task) throws MapPhoneException {
                        // text is the entered or stored password, and userData holds the card id
                        // made by MP.createBundleWtIdk.
                        return MapPhone.getInstance().bindAccount(MP.getIdkFromBundle(userData), text, FirebaseUtils.getFirebaseTokenSynchronously());
                    }
                }, userData, false);
            }
        }
        else if (tag.equals("DIALOG_ENTER_PWD_TO_DELETE_ACCOUNT") || tag.equals("DIALOG_ENTER_PWD_TO_DELETE_OLD_ACCOUNT") || tag.equals("DIALOG_ENTER_PWD_TO_TRANSFER_DUPLICATE")) {
            if (cancelled || isAnyTaskRunningOrDialogShowing()) {
                onMapPhoneShouldRefreshGui();
            }
            else {
                // Only the transfer path keeps the password, because TASK_PAIR_IK_DUPLICATE later
                // needs it to bind the paired card. All three tags then delete the account named
                // in userData.
                if (tag.equals("DIALOG_ENTER_PWD_TO_TRANSFER_DUPLICATE")) {
                    userData.putString(BUNDLE_PWD_FOR_DUPLICATE, text);
                }

                gct.getCommonDb().setIkMustSyncState(true);

                simpleDialogs.showProgressDialog(getString(R.string.loading), false);
                taskHandler.executeTask(TASK_DELETE_ACCOUNT, new MapPhoneTasks$MpParam() {
                    @Override
                    public MapPhoneStatus createResult(GlobalContext ctx, TaskInterfaces$ITask task) throws MapPhoneException {
                        return MapPhone.getInstance().deleteAccount(MP.getIdkFromBundle(userData), text);
                    }
                }, userData, false);
            }
        }
        else {
            throw new Exceptions$NotImplementedException();
        }
    }

    /**
     * Notifies both the owner and the home-screen widget, so every view of the card state is
     * redrawn.
     */
    private void onMapPhoneShouldRefreshGui() {
        ((IMapPhoneFragmentOwner)getOwner()).onMapPhoneShouldRefreshGui();
        IkAppWidgetProvider.refreshGui(getContext());
    }

    /**
     * Returns whether the dialog opened, so callers can tell the user when work is still pending.
     */
    private boolean showDialogEnterPwdToDeleteAccount(String idk) {
        boolean canStartNow = !isAnyTaskRunningOrDialogShowing();
        if (canStartNow) {
            enterTextDialog = EnterTextDialog.show(getChildFragmentManager(), enterTextDialog, null,
                    "DIALOG_ENTER_PWD_TO_DELETE_ACCOUNT", "", getString(R.string.login_enter_pwd_to_delete_account), "", "", false, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, MP.createBundleWtIdk(idk));
        }
        return canStartNow;
    }

    /**
     * The bundle carries oldAccount.username as the id to delete. For example, a new login 30 s
     * ago gives 30000, which is below 60000, so the stored password is used. 90 s ago gives 90000,
     * so the dialog asks for it. Math.abs also treats a clock set back by under a minute as
     * recent.
     */
    private void showDialogEnterPwdToDeleteOldAccountIfNeeded(MapPhoneAccountInfo oldAccount) {
        boolean canStartNow = !isAnyTaskRunningOrDialogShowing();
        if (canStartNow) {
            CommonDb.LoginInfo loginInfo = gct.getCommonDb().getLoginInfo();
            // within a minute of a new login the stored password is used without asking
            if (loginInfo == null || Math.abs(System.currentTimeMillis() - gct.getCommonDb().getLastTimeNewLogin()) >= 60000) {
                enterTextDialog = EnterTextDialog.show(getChildFragmentManager(), enterTextDialog, null,
                        "DIALOG_ENTER_PWD_TO_DELETE_OLD_ACCOUNT", "", getString(R.string.login_enter_pwd_to_delete_old_account).replace("^d^", oldAccount.username), "", "", false, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, MP.createBundleWtIdk(oldAccount.username));
            }
            else {
                // Calling the callback directly runs its busy check again, which passes here
                // because no dialog was opened.
                onEnterTextDialogDone("DIALOG_ENTER_PWD_TO_DELETE_OLD_ACCOUNT", false, loginInfo.getPassword(), MP.createBundleWtIdk(oldAccount.username));
            }
        }
    }

    /**
     * Same one-minute rule as the old-account path, but for binding the given card id.
     */
    private void showDialogEnterPwdToBindAccountIfNeeded(String idk) {
        boolean canStartNow = !isAnyTaskRunningOrDialogShowing();
        if (canStartNow) {
            CommonDb.LoginInfo loginInfo = gct.getCommonDb().getLoginInfo();
            // within a minute of a new login the stored password is used without asking
            if (loginInfo == null || Math.abs(System.currentTimeMillis() - gct.getCommonDb().getLastTimeNewLogin()) >= 60000) {
                enterTextDialog = EnterTextDialog.show(getChildFragmentManager(), enterTextDialog, null,
                        "DIALOG_ENTER_PWD_TO_BIND_ACCOUNT", "", getString(R.string.login_enter_pwd_to_bind_ik), "", "", false, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, MP.createBundleWtIdk(idk));
            }
            else {
                onEnterTextDialogDone("DIALOG_ENTER_PWD_TO_BIND_ACCOUNT", false, loginInfo.getPassword(), MP.createBundleWtIdk(idk));
            }
        }
    }

    /**
     * b is DuplicateDialog's argument bundle, which already holds the card id, the card and the
     * login info. The password is added once this dialog completes.
     */
    private void showDialogEnterPwdToTransferDuplicate(Bundle b) {
        boolean canStartNow = !isAnyTaskRunningOrDialogShowing();
        if (canStartNow) {
            enterTextDialog = EnterTextDialog.show(getChildFragmentManager(), enterTextDialog, null,
                    "DIALOG_ENTER_PWD_TO_TRANSFER_DUPLICATE", "", getString(R.string.login_enter_pwd_to_transfer_duplicate), "", "", false, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, b);
        }
    }

    /**
     * Records the sync start time before queuing. The avatar URL is sent only when an avatar file
     * ident is stored, and an empty string otherwise.
     */
    private void executeGetUserAccountDataIfCan(CommonDb.LoginInfo loginInfo) {
        boolean canStartNow = !isAnyTaskRunningOrDialogShowing();
        if (canStartNow) {
            gct.getCommonDb().setLastTimeAccountAndIkSyncStarted(System.currentTimeMillis());
            taskHandler.executeTask(TASK_GET_USER_ACCOUNT_DATA, new IpwsSessionAndLogin$IpwsGetUserAccountDetailParam(2, loginInfo.getEmail(), loginInfo.getPassword(), gct.getCommonDb().getAvatarFileIdent() == null ? "" : loginInfo.getInfo().sAvatarUrl, gct.getCommonDb().getAgreementInfo().oAgreedVersions), null, false);
        }
    }

    /**
     * Silently skipped when busy. Callers such as DuplicateDialog.cancel rely on a later refresh
     * to retry.
     */
    private void executeSyncProductsIfCan(String idk) {
        boolean canStartNow = !isAnyTaskRunningOrDialogShowing();
        if (canStartNow) {
            taskHandler.executeTask(TASK_SYNC_PRODUCTS, new MapPhoneTasks$MpSyncProductsParam(idk), null, false);
        }
    }

    /**
     * Implemented by the owner to redraw its views after each step of the workflow.
     */
    public interface IMapPhoneFragmentOwner {
        void onMapPhoneShouldRefreshGui();
    }

    /**
     * Offers three outcomes for a card with a duplicate OIK. OK asks for the password to transfer,
     * Cancel asks for the password to delete the card's account, and cancelling the dialog just
     * syncs products.
     */
    public static class DuplicateDialog extends BaseDialogFragmentExt {

        public static String FRAGMENT_TAG = DuplicateDialog.class.getName();

        /**
         * The card id, the card and the login info go into the arguments, so they survive
         * recreation and later become the transfer task data.
         */
        public static DuplicateDialog newInstance(IpwsSessionAndLogin$IpwsUserAccountIK ik, CommonDb.LoginInfo loginInfo) {
            Bundle b = MP.createBundleWtIdk(ik.sCardNum);
            b.putParcelable(BUNDLE_IK_FOR_DUPLICATE, ik);
            b.putParcelable(BUNDLE_LOGIN_FOR_DUPLICATE, loginInfo);

            DuplicateDialog res = new DuplicateDialog();
            res.setArguments(b);
            return res;
        }

        private IpwsSessionAndLogin$IpwsUserAccountIK ik;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());

            final Bundle arguments = getArguments();
            // Kept in a field for cancel(), which runs outside this method.
            ik = arguments.getParcelable(BUNDLE_IK_FOR_DUPLICATE);

            builder.setMessage(getString(R.string.login_prompt_duplicate).replace("^d1^", ik.sCardNum).replace("^d2^", ik.sDuplicateOIK));

            // The parent's field is cleared before the next dialog opens, because the busy check
            // would otherwise still count this dialog and refuse.
            builder.setPositiveButton(android.R.string.ok, (d, which) -> {
                dismiss();
                MapPhoneFragment frag = (MapPhoneFragment)getParentFragment();
                frag.duplicateDialog = null;
                frag.showDialogEnterPwdToTransferDuplicate(arguments);
            });

            builder.setNegativeButton(android.R.string.cancel, (d, which) -> {
                dismiss();
                MapPhoneFragment frag = (MapPhoneFragment)getParentFragment();
                frag.duplicateDialog = null;
                frag.showDialogEnterPwdToDeleteAccount(ik.sCardNum);

            });

            return builder.create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            cancel();
        }

        private void cancel() {
            MapPhoneFragment frag = (MapPhoneFragment)getParentFragment();
            frag.duplicateDialog = null;
            // Declining the choice continues as a card with no duplicate would, by syncing its
            // products.
            frag.executeSyncProductsIfCan(ik.sCardNum);
        }

    }
}
