/*
 * Shows a card account screen built from the shared common database and the MapPhone account data.
 * `MapPhoneFragment` runs the background sync work, and `refreshGui` rebuilds the whole screen
 * through `onMapPhoneShouldRefreshGui`. The screen shows a syncing panel, a sync-failed panel, or
 * the card panel with its photo, holder, validity, products and action buttons. The refresh icon
 * spins for as long as the fragment reports a running task or an open dialog. Button handlers
 * start two tagged tasks through the task handler, and `onTaskCompleted` turns each result into
 * another activity or an error dialog.
 */
package com.bellenor.cd.app.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.view.MenuItemCompat;

import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIK;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIKList;
import com.bellenor.cd.api.ipws.IpwsSideBuy$IpwsSideBuyDataResult;
import com.bellenor.cd.api.ipws.IpwsSideBuy$IpwsSideBuyTicket;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.app.activity.base.BaseActivityWithDrawer;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.MP;
import com.bellenor.cd.app.common.MapPhoneTasks$MpIkGetInfoParam;
import com.bellenor.cd.app.common.MapPhoneTasks$MpIkGetInfoResult;
import com.bellenor.cd.app.common.MapPhoneTasks$MpIkInfo;
import com.bellenor.cd.app.fragment.MapPhoneFragment;
import com.bellenor.cd.app.fragment.TicketsAndIkFragmentBase;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.liban.base.CommonClasses$IntMutableWrp;
import com.bellenor.liban.base.CommonClasses$Couple;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.JSONUtils;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.IkActivityBinding;
import cz.solretra.mapphonelib.api.MapPhoneAccountInfo;
import cz.solretra.mapphonelib.api.MapPhoneIdentityPack;
import cz.solretra.mapphonelib.api.MapPhoneIdentityPackStatus;

import java.util.ArrayList;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.json.JSONException;
import org.json.JSONObject;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * Implements the task result listener so that tasks started with `getTaskHandler().executeTask`
 * report back to `onTaskCompleted`.
 */
public class IkActivity extends BaseActivityWithDrawer implements TaskInterfaces$ITaskResultListener {

    private GlobalContext gct;

    private IkActivityBinding views;

    private MapPhoneFragment mapPhoneFragment;

    /**
     * True only on a fresh launch with a nonzero mode, so a recreated activity neither reports it
     * nor shows the purchase popup again.
     */
    private boolean shouldSendConfirmationCartId;

    /**
     * Created in `onCreateOptionsMenu`, so it is null until the menu exists, and
     * `refreshRefreshAnim` does nothing while it is null.
     */
    private ObjectAnimator refreshAnim;

    /**
     * Keeps the photo byte array last decoded into `bmpIkPhoto`, so `refreshGui` decodes the JPEG
     * again only when the identity pack hands over a different array.
     */
    private byte[] ikPhotoJpgData;
    private Bitmap bmpIkPhoto;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A mode of 0 skips the purchase popup, and a non-empty `optDialogText` is shown as an
     * untitled message on first creation only.
     */
    public static Intent createIntent(Context context, int displayMode, String optDialogText) {
        Intent intent = new Intent(context, IkActivity.class)
                .putExtra("mode", displayMode)
                .putExtra("optDialogText", optDialogText);
        return BaseActivityWithDrawer.setupIntentBase(intent, 4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        views = IkActivityBinding.inflate(getLayoutInflater());
        setContentView(views.getRoot());

        this.gct = GlobalContext.get();

        // After recreation the fragment manager already holds the fragment under its tag, and
        // reusing it avoids adding a second instance.
        mapPhoneFragment = (MapPhoneFragment) getSupportFragmentManager().findFragmentByTag(MapPhoneFragment.FRAGMENT_TAG);
        if (mapPhoneFragment == null) {
            mapPhoneFragment = MapPhoneFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(mapPhoneFragment, MapPhoneFragment.FRAGMENT_TAG).commit();
        }

        views.txtMoreAboutIk.setMovementMethod(BetterLinkMovementMethod.getInstance());

        views.btnIkSyncRepeat.setOnClickListener(v -> mapPhoneFragment.refreshDataIfCanNow());

        int displayMode = getIntent().getIntExtra("mode", 0);
        // `savedInstanceState` is null only on the first creation, and `onSaveInstanceState` adds
        // an entry so the saved bundle is never empty.
        shouldSendConfirmationCartId = displayMode != 0 && savedInstanceState == null;
        if (shouldSendConfirmationCartId) {
            // Posting defers the popup until the view is laid out, and the window-token check
            // skips it if the view is not attached, since `showAtLocation` needs an attached
            // window.
            views.scrollView.post(new Runnable() {
                @Override
                public void run() {
                    if (views.scrollView.getWindowToken() != null) {
                        View popupView = getLayoutInflater().inflate(R.layout.ik_product_bought_popup, null);
                        // The popup is focusable, and a tap anywhere on its content root dismisses
                        // it.
                        final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                        popupView.findViewById(R.id.content_root).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }
                        });
                        popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
                        popupWindow.showAtLocation(views.scrollView, Gravity.TOP | Gravity.LEFT, 0, 0);
                    }
                }
            });
        }

        String optDialogText = getIntent().getStringExtra("optDialogText");
        if (!TextUtils.isEmpty(optDialogText) && savedInstanceState == null)
            getSimpleDialogs().showMsgNoTitle(optDialogText);

        // The `containsTask` check ignores repeated taps while a request is in flight, and only
        // one progress dialog is shown until `onTaskCompleted` hides it.
        views.sharedTicketsView.getRoot().setOnBuySharedIn100ClickListener(v -> {
            if (!getTaskHandler().containsTask("TASK_GET_SIDEBUY_DATA")) {
                // Anonymous subclass that parses the `"d"` object of the JSON reply into side-buy
                // data, which `onTaskCompleted` reads through `getValue()`.
                IpwsCommon$IpwsParamSessionSimple task = new IpwsCommon$IpwsParamSessionSimple(0, "GetSideBuyData", new JSONObject()) {
                    @Override
                    protected Object parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask task, JSONObject jsonObject) throws JSONException {
                        return new IpwsSideBuy$IpwsSideBuyDataResult(JSONUtils.optJSONObjectNotNull(jsonObject, "d"));
                    }
                };
                getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
                getTaskHandler().executeTask("TASK_GET_SIDEBUY_DATA", task, null, true);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Requests a refresh on every start and resumes the spinner if work is already running,
        // while `onStop` cancels it again.
        mapPhoneFragment.refreshDataIfCanNow();
        refreshRefreshAnim();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (refreshAnim != null) refreshAnim.cancel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("tmp", true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.ik_activity_menu, menu);

        final MenuItem refreshItem = menu.findItem(R.id.refresh);
        View refreshView = MenuItemCompat.getActionView(refreshItem);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapPhoneFragment.refreshDataIfCanNow();
            }
        });
        ImageView imgIcon = refreshView.findViewById(R.id.icon);

        // The menu can be inflated again, so the old animator, which targets the old icon view, is
        // cancelled before a new one is made.
        if (refreshAnim != null) {
            refreshAnim.cancel();
            refreshAnim = null;
        }

        // One full linear turn per second, repeated until `refreshRefreshAnim` or `onStop` cancels
        // it.
        refreshAnim = ObjectAnimator.ofFloat(imgIcon, "rotation", 0f, 360f);
        refreshAnim.setDuration(1000);
        refreshAnim.setInterpolator(new LinearInterpolator());
        refreshAnim.setRepeatCount(ObjectAnimator.INFINITE);

        // Starts spinning at once if the fragment is already busy when the menu appears.
        refreshRefreshAnim();

        return true;
    }

    @Override
    public String getOptTrackScreenName() {
        return "IkDetail";
    }

    @Override
    public boolean shouldSendConfirmationCartId() {
        return shouldSendConfirmationCartId;
    }

    @Override
    public void onTaskCompleted(String tag, TaskInterfaces$ITaskResult taskResult, Bundle bundle) {
        if (tag.equals("TASK_IK_GET_INFO")) {
            getSimpleDialogs().hideProgressDialog();
            if (taskResult.isValidResult()) {
                MapPhoneTasks$MpIkInfo ikInfo = ((MapPhoneTasks$MpIkGetInfoResult) taskResult).ikInfo;
                // Looks up the card and its account again from the global context, taking the card
                // number from the first element and the identity pack from the second for the edit
                // screen.
                CommonClasses$Couple<IpwsSessionAndLogin$IpwsUserAccountIK, MapPhoneAccountInfo> ikCardAccount = TicketsAndIkFragmentBase.getIkIfCanShow(gct);
                startActivity(IkEditVikActivity.createIntentToEditVik(this, ikCardAccount.getFirst().sCardNum, ikCardAccount.getSecond().identityPack, false,
                        ikInfo.hasEP, ikInfo.hasZP, ikInfo.hasISIC));
            } else {
                getSimpleDialogs().showErrorMsg(gct, taskResult, false);
            }
        } else if (tag.equals("TASK_GET_SIDEBUY_DATA")) {
            getSimpleDialogs().hideProgressDialog();
            if (taskResult.isValidResult()) {
                IpwsSideBuy$IpwsSideBuyTicket sideBuyTicket = null;
                // Picks the first ticket whose id is 2030, and if none matches a generic
                // unknown-error message is shown instead.
                for (IpwsSideBuy$IpwsSideBuyTicket st : ((IpwsSideBuy$IpwsSideBuyDataResult) ((IpwsCommon$IpwsResult) taskResult).getValue()).aoTickets) {
                    if (st.iId == 2030) {
                        sideBuyTicket = st;
                        break;
                    }
                }
                if (sideBuyTicket != null) {
                    startActivity(SideBuyTicketActivity.createIntent(this, sideBuyTicket));
                } else {
                    getSimpleDialogs().showErrorMsg(getString(R.string.err_unknown_error));
                }
            } else {
                getSimpleDialogs().showErrorMsg(gct, taskResult, false);
            }
        } else {
            // Any other tag throws, so each new task tag needs its own branch here.
            throw new Exceptions$NotImplementedException();
        }
    }

    @Override
    public void onMapPhoneShouldRefreshGui() {
        refreshGui();
    }

    /**
     * Decides which panel to show. For example, if the database says sync is required, no task is
     * running and showing on sync failure is not allowed, the sync-failed panel with its retry
     * button appears. If showing on failure is allowed, the card panel is built even though sync
     * did not finish.
     */
    private void refreshGui() {
        boolean isAnyTaskRunning = mapPhoneFragment.isAnyTaskRunningOrDialogShowing();
        boolean isUserAccountDataRunning = isAnyTaskRunning && mapPhoneFragment.isGetUserAccountDataRunning();

        IpwsSessionAndLogin$IpwsUserAccountIKList ikList = gct.getCommonDb().getIkList();
        boolean ikMustBeSynced = gct.getCommonDb().getIkMustSyncState();
        boolean canShowIkIfCannotSync = gct.getCommonDb().getIkCanShowOnSyncFail();

        // Counts the rows written into `rootIkButtons` on this pass. Rows are reused by index, and
        // `removeItemsFromIndex` drops leftovers, so if five rows existed before and three are
        // written now, rows 3 and 4 are removed.
        int buttonIndex = 0;
        if (ikMustBeSynced && (isAnyTaskRunning || !canShowIkIfCannotSync)) {
            if (isAnyTaskRunning) {
                views.rootIkSyncing.setVisibility(VISIBLE);
                views.rootIkSyncFailed.setVisibility(GONE);
            } else {
                views.rootIkSyncing.setVisibility(GONE);
                views.rootIkSyncFailed.setVisibility(VISIBLE);
            }
            views.rootIk.setVisibility(GONE);
            views.sharedTicketsView.getRoot().setVisibility(GONE);
        } else {
            IpwsSessionAndLogin$IpwsUserAccountIK ik = ikList != null ? ikList.tryFindVikOrOik() : null;
            MapPhoneAccountInfo accountInfo = ik != null ? MP.tryFindAccount(ik.sCardNum) : null;
            // The card panel needs a card from the list, an account found by its number, and an
            // identity pack. Without all three the activity finishes.
            if (ik != null && accountInfo != null && accountInfo.identityPack != null) {
                ArrayList<MP.MpProduct> accountProducts = MP.getProducts(accountInfo.username);
                views.rootIkSyncing.setVisibility(GONE);
                views.rootIkSyncFailed.setVisibility(GONE);
                views.rootIk.setVisibility(VISIBLE);
                MapPhoneIdentityPack identityPack = accountInfo.identityPack;
                // An ellipsis follows the number while user account data or products are still
                // syncing.
                views.txtIkNumber.setText(StringUtils.formatIkNumber(ik.sCardNum) + (isAnyTaskRunning && (isUserAccountDataRunning || mapPhoneFragment.isSyncProductsRunning()) ? getString(R.string.ellipsis) : ""));
                // Compares by reference, not content, so an equal photo in a new array is still
                // decoded again.
                if (bmpIkPhoto == null || identityPack.photoHQ != ikPhotoJpgData) {
                    ikPhotoJpgData = identityPack.photoHQ;
                    bmpIkPhoto = BitmapFactory.decodeByteArray(ikPhotoJpgData, 0, ikPhotoJpgData.length);
                }
                views.imgIkPhoto.setImageBitmap(bmpIkPhoto);
                // `getIkValidityOrStatusHtml` may store a string resource id here. A nonzero value
                // adds a non-clickable first row with that message.
                CommonClasses$IntMutableWrp mutableViewShowErr = new CommonClasses$IntMutableWrp(0);
                // Any '|' in the holder name becomes a space before the name and the validity HTML
                // are combined.
                views.txtIkDesc.setText(CustomHtml.fromHtml(identityPack.holderName.replace('|', ' ') + "\n" + MP.getIkValidityOrStatusHtml(this, ik, accountInfo, mutableViewShowErr)));
                if (mutableViewShowErr.value != 0)
                    views.rootIkButtons.addOrSetupButtonIk(buttonIndex++, getIkButtonText("", getString(mutableViewShowErr.value), 0), 0, false, false, null);

                // Card type 1 gets only a remove button. Type 2 gets edit, print card (only when
                // the account is active-bound and the pack is confirmed) and delete (only with no
                // valid product). Any other type throws.
                if (ik.iCardType == 1) {
                    views.rootIkButtons.addOrSetupButtonIk(buttonIndex++, getString(R.string.login_ik_remove), 2, true, false, v -> mapPhoneFragment.deleteAccountIfCanNow(accountInfo.username));
                } else if (ik.iCardType == 2) {
                    // Edit first fetches card info as `TASK_IK_GET_INFO`, and `onTaskCompleted`
                    // opens the edit screen with the returned flags.
                    views.rootIkButtons.addOrSetupButtonIk(buttonIndex++, getString(R.string.login_ik_edit), 1, true, false, v -> {
                        getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
                        getTaskHandler().executeTask("TASK_IK_GET_INFO",
                                new MapPhoneTasks$MpIkGetInfoParam(ik.sCardNum), null, false);
                    });

                    if (accountInfo.status == MapPhoneAccountInfo.Status.ACTIVE_BOUND && identityPack.status == MapPhoneIdentityPackStatus.CONFIRMED)
                        views.rootIkButtons.addOrSetupButtonIk(buttonIndex++, getString(R.string.login_ik_send_printcard), 1, true, false, v -> mapPhoneFragment.resendPrintCardIfCanNow(accountInfo.username));

                    if (!MP.hasAnyValidProduct(accountProducts))
                        views.rootIkButtons.addOrSetupButtonIk(buttonIndex++, getString(R.string.login_ik_delete), 2, true, false, v -> mapPhoneFragment.deleteAccountAfterPromptIfCanNow(accountInfo.username));
                } else {
                    throw new Exceptions$NotImplementedException();
                }

                // Each product becomes a text row with an optional warning. Only products whose id
                // type is 3 are clickable, opening the matching ticket from the tickets database,
                // and the click does nothing if no ticket is found.
                for (MP.MpProduct p : accountProducts) {
                    final MP.MpProduct product = p;
                    views.rootIkButtons.addOrSetupTextWtOptWarning(buttonIndex++, getIkButtonText(p.description, p.getTextValidity(this), p.verificationState), p.getTextWarningIfAny(this), false, false,
                            product.productId.getType() != 3 ? null : v -> {
                                IpwsTickets$IpwsTicketRecord ticket = gct.getTicketsDb().tryFindTicket(((MP.MpProductIdCommuterTenDays) product.productId).transId);
                                if (ticket != null) {
                                    ArrayList<IpwsTickets$IpwsTicketRecord> tickets = new ArrayList<>();
                                    tickets.add(ticket);
                                    startActivity(TicketsDetailActivity.createIntent(v.getContext(), tickets, 0, 4, null));
                                }
                            });
                }

                // A blocked account gets no buy-product button.
                if (accountInfo.status != MapPhoneAccountInfo.Status.BLOCKED)
                    views.rootIkButtons.addOrSetupButtonIk(buttonIndex++, getString(R.string.login_ik_buy_product), 1, true, false,
                            v -> startActivity(IkappSetupActivity.createIntent(v.getContext(), ik.sCardNum)));

                if (ik.iCardType == 2) {
                    views.sharedTicketsView.getRoot().setVisibility(VISIBLE);
                    views.sharedTicketsView.getRoot().refreshBaseSharedTickets(this);
                } else {
                    views.sharedTicketsView.getRoot().setVisibility(GONE);
                }
            } else {
                // Returning here skips the row cleanup and spinner update below, because the
                // activity is closing.
                views.rootAccountProducts.setVisibility(GONE);
                views.sharedTicketsView.getRoot().setVisibility(GONE);
                finish();
                return;
            }
        }

        views.rootIkButtons.removeItemsFromIndex(buttonIndex);
        views.rootIkButtons.setupItemsBg(false, true);
        // Row padding follows whether the card panel is visible.
        views.rootIkButtons.setupItemsLeftPadding(getResources().getDimensionPixelOffset(views.rootIk.getVisibility() == VISIBLE ? R.dimen.profile_ik_button_padding_left : R.dimen.card_hor_inner_padding));

        refreshRefreshAnim();
    }

    /**
     * Keeps the spinner in step with the fragment. The `isStarted` checks avoid restarting a
     * running animation from 0 degrees and avoid cancelling one twice.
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

    /**
     * Builds an HTML label from the name, then the description in micro size and secondary colour,
     * then a verification line. `<BR />` goes in only after non-empty text, so with an empty name,
     * description "X" and state 0 the result is just the styled "X". State 1 marks the app
     * unverified, state 2 verified, and any other nonzero state throws.
     */
    private CharSequence getIkButtonText(String name, String description, int verificationState) {
        StringBuilder sb = new StringBuilder(name);
        if (!TextUtils.isEmpty(description)) {
            if (sb.length() > 0)
                sb.append("<BR />");
            sb.append(CustomHtml.getFontColorTag(
                    CustomHtml.getTextSizeTag(description, getResources().getDimensionPixelSize(R.dimen.text_micro)),
                    getResources().getColor(R.color.text_secondary)
            ));
        }
        if (verificationState != 0) {
            if (sb.length() > 0)
                sb.append("<BR />");
            if (verificationState == 1)
                sb.append(CustomHtml.getFontColorTag(
                        CustomHtml.getTextSizeTag(getString(R.string.ikapp_unverified_app), getResources().getDimensionPixelSize(R.dimen.text_micro)),
                        getResources().getColor(R.color.delay_true)));
            else if (verificationState == 2)
                sb.append(CustomHtml.getFontColorTag(
                        CustomHtml.getTextSizeTag(getString(R.string.ikapp_verified_app), getResources().getDimensionPixelSize(R.dimen.text_micro)),
                        getResources().getColor(R.color.text_secondary)));
            else
                throw new Exceptions$NotImplementedException();
        }
        return CustomHtml.fromHtml(sb.toString());
    }
}
