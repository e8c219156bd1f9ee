/*
 * Shows the signed-in user's profile (name, email, avatar, credit balance, benefit points and card
 * state) and rebuilds all of it in refreshGui whenever the MapPhoneFragment calls
 * onMapPhoneShouldRefreshGui. onCreate wires buttons to other activities and attaches that
 * fragment without a view container; onStart and the toolbar icon ask it to refresh. The toolbar
 * icon spins through refreshAnim while the fragment reports a task running or a dialog showing.
 * Logout runs TSK_LOGOUT on the view model's task handler behind a progress dialog, and
 * onTaskCompleted either clears the login info and finishes or shows an error. All displayed data
 * is read from CommonDb through GlobalContext.
 */
package com.bellenor.cd.app.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.view.MenuItemCompat;

import com.bellenor.cd.api.cmn.CmnCommon$FileIdent;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsUserAccountDataInfo;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsLogoffParam;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIK;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIKList;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.CommonDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.MP;
import com.bellenor.cd.app.fragment.IkBannerVikFragment;
import com.bellenor.cd.app.fragment.MapPhoneFragment;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.liban.base.CommonClasses$IntMutableWrp;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.ProgressDialog;
import com.bellenor.liban.dialog.SimpleDialogs;
import com.bellenor.liban.task.TaskHandler;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.utils.ViewUtils;
import com.bellenor.liban.viewmodel.BaseViewModel;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.ProfileActivityBinding;
import cz.solretra.mapphonelib.api.MapPhoneAccountInfo;
import cz.solretra.mapphonelib.api.MapPhoneIdentityPack;

/**
 * Acts as the listener for progress-dialog cancels, task results and MapPhoneFragment callbacks,
 * so each of those flows ends in a method of this class.
 */
public class ProfileActivity extends BaseActivityWithActionBar implements ProgressDialog.OnProgressDialogCancel, TaskInterfaces$ITaskResultListener, MapPhoneFragment.IMapPhoneFragmentOwner {

    /**
     * Task id for logoff; onTaskCompleted accepts only this id and throws NotImplementedException
     * for any other.
     */
    private final static String TSK_LOGOUT = "TASK_LOGOUT";

    /**
     * Tag given to the logout progress dialog; onProgressDialogCancel accepts only this tag and
     * throws for any other.
     */
    private final static String DLG_PROGRESS = "DIALOG_PROGRESS";

    private ProfileActivityBinding views;

    /**
     * Any nonzero dialogToShow makes a first-time onCreate show the credit-bought popup and set
     * shouldSendConfirmationCartId; the value is only compared with 0.
     */
    public static Intent createIntent(Context context, int dialogToShow) {
        return new Intent(context, ProfileActivity.class).putExtra("mode", dialogToShow);
    }

    private GlobalContext gct;
    private TaskHandler taskHandler;
    private SimpleDialogs simpleDialogs;

    private MapPhoneFragment mapPhoneFragment;

    private ProgressDialog progressDialog;

    /**
     * Created in onCreateOptionsMenu, so it stays null until the menu exists, and
     * refreshRefreshAnim and onStop do nothing with it before then.
     */
    private ObjectAnimator refreshAnim;

    private View frameFragmentBanner;
    private IkBannerVikFragment bannerVikFragment;

    /**
     * True only when onCreate ran without saved state and a nonzero mode; exposed through
     * shouldSendConfirmationCartId().
     */
    private boolean shouldSendConfirmationCartId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        views = ProfileActivityBinding.inflate(getLayoutInflater());
        setContentView(views.getRoot());

        // Shown or hidden together with the banner fragment at the end of refreshGui.
        frameFragmentBanner = views.getRoot().findViewById(R.id.fragment_banner);

        gct = GlobalContext.get();

        BaseViewModel viewModel = BaseViewModel.loadFor(this);
        taskHandler = viewModel.getTaskHandler();
        simpleDialogs = viewModel.getSimpleDialogs();

        // Looking up by tag first means a recreated activity reuses the existing fragment instead
        // of adding a second one; it is added with a tag only, so it has no view in this layout.
        mapPhoneFragment = (MapPhoneFragment) getSupportFragmentManager().findFragmentByTag(MapPhoneFragment.FRAGMENT_TAG);

        if (mapPhoneFragment == null) {
            mapPhoneFragment = MapPhoneFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(mapPhoneFragment, MapPhoneFragment.FRAGMENT_TAG).commit();
        }

        // Null unless a progress dialog survived recreation; the field is handed back to
        // ProgressDialog.show when logout starts.
        progressDialog = (ProgressDialog) getSupportFragmentManager().findFragmentByTag(ProgressDialog.DEFAULT_FRAGMENT_TAG);
        // refreshGui dereferences this without a null check, so the layout must hold this fragment
        // at R.id.fragment_banner.
        bannerVikFragment = (IkBannerVikFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_banner);

        // Without login info the activity closes before any listener is set; refreshGui makes the
        // same check later and finishes with RESULT_CANCELED.
        if (GlobalContext.get().getCommonDb().getLoginInfo() == null) {
            finish();
            return;
        }

        // Retry button of the sync-failed panel; it asks the fragment for the same refresh as the
        // toolbar icon.
        views.btnIkSyncRepeat.setOnClickListener(view -> mapPhoneFragment.refreshDataIfCanNow());

        views.rootIk.setOnClickListener(v -> startActivity(IkActivity.createIntent(v.getContext(), 0, null)));

        views.btnIkBuyVik.setOnClickListener(v -> startActivity(IkEditVikActivity.createIntent(v.getContext(), null)));
        // The bind flow depends on the stored card list: a non-null list with at least one entry
        // in aoCards opens the known-card activity, a null or empty list opens the unknown-card
        // one.
        views.btnIkBindExisting.setOnClickListener(v -> {
            IpwsSessionAndLogin$IpwsUserAccountIKList ikList = gct.getCommonDb().getIkList();
            if (ikList != null && !ikList.aoCards.isEmpty()) {
                startActivity(IkCreateOikFromKnownCardActivity.createIntent(v.getContext()));
            } else {
                startActivity(IkCreateOikFromUnknownCardActivity.createIntent(v.getContext()));
            }
        });

        views.btnBuyCredits.setOnClickListener(v -> startActivity(BpCdCreditRechargeActivity.createIntent(v.getContext())));

        // Other tasks of this handler are cancelled before the logoff starts, so the logoff result
        // is the one onTaskCompleted handles next.
        views.btnLogout.setOnClickListener(v -> {
            progressDialog = ProgressDialog.show(getSupportFragmentManager(), progressDialog, ProgressDialog.DEFAULT_FRAGMENT_TAG, DLG_PROGRESS, getString(R.string.login_logout_progress), true, true, null);
            taskHandler.cancelAllTasks();
            taskHandler.executeTask(TSK_LOGOUT, new IpwsSessionAndLogin$IpwsLogoffParam(0), null, false);
        });

        // Example: createIntent(ctx, 1) on a fresh start shows the popup and sets the flag to
        // true; after a rotation savedInstanceState is non-null, so the flag stays false and the
        // popup is not shown again.
        int dialogToShow = getIntent().getIntExtra("mode", 0);
        shouldSendConfirmationCartId = false;
        if (dialogToShow != 0 && savedInstanceState == null) {

            shouldSendConfirmationCartId = true;

            // potřebuju počkat než bude zobrazený view udělat popup (z důvodu správného window attachu)
            views.scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // The posted runnable can run after the view has left its window; with no
                    // window token the popup is skipped.
                    if (views.scrollView.getWindowToken() != null) {
                        View popupContent = getLayoutInflater().inflate(R.layout.bp_cd_credit_bought_view, null);
                        // Focusable, full-width popup; a tap on content_root dismisses it.
                        final PopupWindow popup = new PopupWindow(popupContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        popupContent.findViewById(R.id.content_root).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                popup.dismiss();
                            }
                        });
                        popup.setAnimationStyle(android.R.style.Animation_Toast);
                        // Anchored to the scroll view's window at the top-left corner with zero
                        // offsets.
                        popup.showAtLocation(views.scrollView, Gravity.TOP | Gravity.LEFT, 0, 0);
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        // Each start requests a refresh, then syncs the icon animation in case the fragment is
        // already busy.
        super.onStart();
        mapPhoneFragment.refreshDataIfCanNow();
        refreshRefreshAnim();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The infinite animation is stopped while hidden; onStart restarts it through
        // refreshRefreshAnim if work is still running.
        if (refreshAnim != null) refreshAnim.cancel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps an entry in the saved bundle; onCreate only checks whether savedInstanceState is
        // null to decide whether the popup was already shown.
        outState.putBoolean("tmp", true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // inflate a menu xml file
        getMenuInflater().inflate(R.menu.profile_activity_menu, menu);

        // The refresh item uses an action view, so clicks are handled on that view; the view must
        // contain an ImageView with id icon.
        MenuItem refreshMenuItem = menu.findItem(R.id.refresh);
        View refreshActionImage = MenuItemCompat.getActionView(refreshMenuItem);
        refreshActionImage.setOnClickListener(v -> mapPhoneFragment.refreshDataIfCanNow());

        ImageView imgRefresh = (ImageView) refreshActionImage.findViewById(R.id.icon);

        // The menu can be built more than once; the old animator targets the old icon and is
        // cancelled before a new one is made.
        if (refreshAnim != null) {
            refreshAnim.cancel();
            refreshAnim = null;
        }
        // 0 to 360 degrees over 1000 ms with linear timing and infinite repeats gives one full
        // turn per second at constant speed.
        refreshAnim = ObjectAnimator.ofFloat(imgRefresh, "rotation", 0f, 360f);
        refreshAnim.setDuration(1000);
        refreshAnim.setInterpolator(new LinearInterpolator());
        refreshAnim.setRepeatCount(ValueAnimator.INFINITE);

        // Starts the new animator at once if the fragment is already busy when the menu appears.
        refreshRefreshAnim();

        return true;
    }

    @Override
    public void onProgressDialogCancel(String tag, Bundle param) {
        if (tag.equals(DLG_PROGRESS)) {
            taskHandler.cancelTask(TSK_LOGOUT);
        } else {
            throw new Exceptions$NotImplementedException();
        }
    }

    @Override
    public void onTaskCompleted(String taskId, TaskInterfaces$ITaskResult res, Bundle param) {
        if (taskId.equals(TSK_LOGOUT)) {
            // After recreation the field can be null while the dialog still exists, so it is
            // looked up again by tag before dismissing.
            if (progressDialog == null) progressDialog = (ProgressDialog) getSupportFragmentManager().findFragmentByTag(ProgressDialog.DEFAULT_FRAGMENT_TAG);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // On success the stored login is cleared and the caller gets RESULT_OK; on failure the
            // user stays logged in and only an error message is shown.
            if (res.isValidResult()) {
                GlobalContext.get().getCommonDb().setNewLoginInfo(null);
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                simpleDialogs.showErrorMsg(GlobalContext.get(), res, false);
            }
        } else {
            throw new Exceptions$NotImplementedException();
        }
    }

    @Override
    public void onMapPhoneShouldRefreshGui() {
        refreshGui();
    }

    @Override
    public String getOptTrackScreenName() {
        return "UserInfo";
    }

    @Override
    public boolean shouldSendConfirmationCartId() {
        return shouldSendConfirmationCartId;
    }

    /**
     * Rereads CommonDb on every call and sets each view for both present and absent data, so
     * repeated calls leave no stale state behind.
     */
    private void refreshGui() {
        CommonDb.LoginInfo li = gct.getCommonDb().getLoginInfo();
        if (li == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        CmnCommon$FileIdent fi = gct.getCommonDb().getAvatarFileIdent();
        IpwsBuyProcess$IpwsUserAccountDataInfo uaDi = gct.getCommonDb().getUserAccountDataInfo();

        views.txtUserName.setText(li.getInfo().generateUserName());
        views.txtUserEmail.setText(li.getInfo().sEmail);

        // getUserAccountDataRunning can be true only while anyTaskRunning is true; it decides
        // whether an ellipsis marks credits and points as still loading.
        final boolean anyTaskRunning = mapPhoneFragment.isAnyTaskRunningOrDialogShowing();
        final boolean getUserAccountDataRunning = anyTaskRunning && mapPhoneFragment.isGetUserAccountDataRunning();

        // Null ident or any other type shows the default icon; type 4 loads a bitmap and type 3 an
        // SVG sized to avatar_size_small pixels. Any exception while loading is logged and also
        // falls back to the default icon.
        try {
            if (fi == null)
                views.imgAvatar.setImageResource(R.drawable.ic_user_small);
            else if (fi.getType() == 4)
                views.imgAvatar.setImageBitmap(gct.getFilesDb().loadBitmap(fi));
            else if (fi.getType() == 3)
                views.imgAvatar.setImageBitmap(gct.getFilesDb().loadSvgAvatar(fi, getResources().getDimensionPixelSize(R.dimen.avatar_size_small)));
            else
                views.imgAvatar.setImageResource(R.drawable.ic_user_small);
        } catch (Exception e) {
            LogUtils.e(ProfileActivity.class.getSimpleName(), "Exception while loading avatar", e);
            views.imgAvatar.setImageResource(R.drawable.ic_user_small);
        }

        boolean showIkBanner;
        // With a credit account the text is the price of iAmount, an ellipsis while user account
        // data loads, a line break, then the account number in smaller secondary-colored text; the
        // buy button is shown only in this branch.
        if (uaDi != null && uaDi.oCA != null) {
            views.txtCdCredits.setText(CustomHtml.fromHtml(
                    StringUtils.getPriceText(this, uaDi.oCA.iAmount) + (getUserAccountDataRunning ? getString(R.string.ellipsis) : "") +
                            "\n" + CustomHtml.getFontColorTag(
                                    CustomHtml.getTextSizeTag(
                                            getString(R.string.login_ik_credit_account_num) +
                                                    " " + uaDi.oCA.lngAccountNumber,
                                            getResources().getDimensionPixelSize(R.dimen.text_micro)),
                                    getResources().getColor(R.color.text_secondary))
            ));
            ViewUtils.setBackgroundResourceKeepPadding(views.txtCdCredits, R.drawable.btn_grey_dark_top_normal);
            views.btnBuyCredits.setVisibility(View.VISIBLE);
        } else {
            views.txtCdCredits.setText(CustomHtml.fromHtml(
                    getString(R.string.login_cd_credits_inactive) + "<BR />" +
                            CustomHtml.getTextSizeTag(CustomHtml.getFontColorTag(getString(R.string.login_cd_credits_inactive_desc), getResources().getColor(R.color.text_secondary)), getResources().getDimensionPixelSize(R.dimen.text_micro))
            ));
            ViewUtils.setBackgroundResourceKeepPadding(views.txtCdCredits, R.drawable.btn_grey_dark_normal);
            views.btnBuyCredits.setVisibility(View.GONE);
        }

        // Points come from iAvailablePoints; without loyalty data an inactive message with a
        // smaller secondary description is shown instead.
        if (uaDi != null && uaDi.oLoyalty != null) {
            views.txtBenefits.setText(StringUtils.getBenefitsText(this, uaDi.oLoyalty.iAvailablePoints) + (getUserAccountDataRunning ? getString(R.string.ellipsis) : ""));
        } else {
            views.txtBenefits.setText(CustomHtml.fromHtml(
                    getString(R.string.login_benefits_inactive) + "<BR />" +
                            CustomHtml.getTextSizeTag(CustomHtml.getFontColorTag(getString(R.string.login_benefits_inactive_desc), getResources().getColor(R.color.text_secondary)), getResources().getDimensionPixelSize(R.dimen.text_micro))
            ));
        }

        IpwsSessionAndLogin$IpwsUserAccountIKList ikList = gct.getCommonDb().getIkList();
        // The card area is replaced by a status panel only when a sync is required and either a
        // task is running (syncing panel) or showing data after a failed sync is not allowed
        // (failed panel with retry). Example: sync required, nothing running, showing on failure
        // allowed, so the else branch shows the stored card data.
        if (gct.getCommonDb().getIkMustSyncState() && (anyTaskRunning || !gct.getCommonDb().getIkCanShowOnSyncFail())) {

            if (anyTaskRunning) {
                views.rootIkSyncing.setVisibility(View.VISIBLE);
                views.rootIkSyncFailed.setVisibility(View.GONE);
            } else {
                views.rootIkSyncing.setVisibility(View.GONE);
                views.rootIkSyncFailed.setVisibility(View.VISIBLE);
            }

            views.rootIk.setVisibility(View.GONE);
            views.btnIkBuyVik.setVisibility(View.GONE);
            views.btnIkBindExisting.setVisibility(View.GONE);

            showIkBanner = false;
        } else {
            // The card is shown only if the list yields a card, an account is found for its card
            // number and that account has an identityPack; in every other case the buy and bind
            // buttons and the banner appear.
            IpwsSessionAndLogin$IpwsUserAccountIK ik = ikList != null ? ikList.tryFindVikOrOik() : null;
            MapPhoneAccountInfo mpAccountInfo = ik != null ? MP.tryFindAccount(ik.sCardNum) : null;
            if (ik == null || mpAccountInfo == null || mpAccountInfo.identityPack == null) {
                views.rootIkSyncing.setVisibility(View.GONE);
                views.rootIkSyncFailed.setVisibility(View.GONE);
                views.rootIk.setVisibility(View.GONE);
                views.btnIkBuyVik.setVisibility(View.VISIBLE);
                views.btnIkBindExisting.setVisibility(View.VISIBLE);

                showIkBanner = true;
            } else {
                views.rootIkSyncing.setVisibility(View.GONE);
                views.rootIkSyncFailed.setVisibility(View.GONE);
                views.rootIk.setVisibility(View.VISIBLE);

                MapPhoneIdentityPack mpIdentityPack = mpAccountInfo.identityPack;

                // The ellipsis is added only while a task runs and it is either the user account
                // data load or the product sync.
                views.txtIkNumber.setText(StringUtils.formatIkNumber(ik.sCardNum) + (anyTaskRunning && (getUserAccountDataRunning || mapPhoneFragment.isSyncProductsRunning()) ? getString(R.string.ellipsis) : ""));
                CommonClasses$IntMutableWrp ikValidDaysLeft = new CommonClasses$IntMutableWrp(0);
                // Every '|' in the holder name becomes a space, so "A|B" shows as "A B", followed
                // by the validity or status HTML on the next line.
                views.txtIkDesc.setText(CustomHtml.fromHtml(mpIdentityPack.holderName.replace('|', ' ') + "\n" + MP.getIkValidityOrStatusHtml(this, ik, mpAccountInfo, ikValidDaysLeft)));
                views.btnIkBuyVik.setVisibility(View.GONE);
                views.btnIkBindExisting.setVisibility(View.GONE);

                showIkBanner = false;
            }
        }

        // The banner frame and its animation are switched together; they are visible only in the
        // branch that shows the buy and bind buttons.
        frameFragmentBanner.setVisibility(showIkBanner ? View.VISIBLE : View.GONE);
        bannerVikFragment.setIkBannerAnimationVisible(showIkBanner);

        refreshRefreshAnim();
    }

    /**
     * Starts only if not started and cancels only if started, so repeated calls from refreshGui do
     * not restart the rotation from 0 degrees.
     */
    private void refreshRefreshAnim() {
        if (refreshAnim != null) {
            if (mapPhoneFragment.isAnyTaskRunningOrDialogShowing()) {
                if (!refreshAnim.isStarted())
                    refreshAnim.start();
            } else {
                if (refreshAnim.isStarted())
                    refreshAnim.cancel();
            }
        }
    }
}
