/*
 * Base activity that adds a bottom navigation bar, an optional alert panel above the content, a
 * delayed in-app review prompt and hiding of the bar while the soft keyboard is up.
 * setupContentView stores the root and the bar, and onResume and onPause use them, so it must run
 * first. onResume posts the review runnable and registers the layout listener and both receivers,
 * and onPause undoes each of these. The tickets receiver toggles a badge on the tickets tab, and
 * the app-info receiver rebuilds the alert panel. Subclasses give their tab type and handle user
 * tab changes, and setBottomNavTab selects a tab from code.
 */
package com.bellenor.cd.app.activity.base;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.bellenor.cd.api.ipws.IpwsOthers$IpwsAlert;
import com.bellenor.cd.app.activity.AlertActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.TicketsDb;
import com.bellenor.cd.app.common.UpdateDb;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.liban.utils.LogUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.AlertPanelBinding;

public abstract class BaseActivityWithDrawerBase extends BaseActivityWithActionBar {

    /**
     * Tab type of the current screen; 0 means no tab, which hides the bar and skips the review
     * prompt and the alert panel.
     */
    public abstract int getBottomNavFuncType();

    /**
     * Root from setupContentView; the alert panel is inserted into it and the keyboard listener
     * measures it.
     */
    private ViewGroup baseActivityRoot;

    private BottomNavigationView bottomNavigation;

    /**
     * Binding of the attached alert panel, or null when none is shown; refreshAlertPanel uses null
     * to choose between inflating and reusing or removing.
     */
    private AlertPanelBinding optAlertPanel;

    /**
     * Set while setBottomNavTab selects a tab from code, so the selection listener does not report
     * it as a user change.
     */
    private boolean onBottomNavTabChangedDisabled = false;

    /**
     * Keyboard state from the previous layout pass; bar visibility is changed only when this
     * flips.
     */
    private boolean mKeyboardVisible;

    /**
     * Checks in order that fragments can be committed, the screen has a tab, at least 10 history
     * additions exist and enough time has passed since the last prompt. Only then is review info
     * requested, and the flow launches when the request succeeds. The timestamp is saved only
     * after a launched flow completes, so a failed request does not restart the waiting period.
     */
    private final Runnable showRatingPanelIfCanRunnable = () -> {
        LogUtils.i("RatingPanel", "showRatingPanelIfCanRunnable - begin");
        final GlobalContext gc = GlobalContext.get();
        try {
            if (isReadyToCommitFragments()) {
                int favType = getBottomNavFuncType();
                if (favType != 0) {
                    if (gc.getFavHistDb().getFjHistAddCount() >= 10) {
                        if (gc.getCommonDb().isEnoughTimeSinceShowingRatingPanel()) {
                            LogUtils.d("RatingPanel", "before requestReviewFlow");
                            final ReviewManager reviewManager = ReviewManagerFactory.create(BaseActivityWithDrawerBase.this);
                            Task<ReviewInfo> request = reviewManager.requestReviewFlow();
                            request.addOnCompleteListener(task -> {
                                LogUtils.d("RatingPanel", "after requestReviewFlow, isSuccessful: " + task.isSuccessful());
                                // Checked again because the request completes asynchronously and
                                // the activity may have paused meanwhile.
                                if (isReadyToCommitFragments()) {
                                    if (task.isSuccessful()) {
                                        // We can get the ReviewInfo object
                                        ReviewInfo reviewInfo = task.getResult();
                                        Task<Void> flow = reviewManager.launchReviewFlow(BaseActivityWithDrawerBase.this, reviewInfo);
                                        flow.addOnCompleteListener(task2 -> {
                                            LogUtils.d("RatingPanel", "after launchReviewFlow completed");
                                            gc.getCommonDb().setRatingPanelShownTimestamp(System.currentTimeMillis());
                                            // The flow has finished. The API does not indicate whether the user
                                            // reviewed or not, or even whether the review dialog was shown. Thus, no
                                            // matter the result, we continue our app flow.
                                        });
                                    } else {
                                        LogUtils.e("RatingPanel", "Exception thrown while ", task.getException());
                                        gc.logExceptionToCrashlytics(task.getException());
                                        // There was some problem, continue regardless of the result.
                                    }
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors from the checks or from starting the request are logged and reported instead
            // of escaping the posted runnable.
            LogUtils.e("RatingPanel", "Exception thrown", e);
            gc.logExceptionToCrashlytics(e);
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        if (bottomNavigation != null) {
            if (GlobalContext.get().getCommonDb().isEnoughTimeSinceShowingRatingPanel()) {
                // Posted on the bar so onPause can cancel it with removeCallbacks; the time check
                // is repeated inside the runnable after the 10-second delay.
                bottomNavigation.postDelayed(showRatingPanelIfCanRunnable, 10000);
            }
        }
        if (baseActivityRoot != null) {
            baseActivityRoot.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutKeyboardVisibilityListener);
        }
        // Receivers live only between onResume and onPause, so badge and alert updates arrive only
        // while the activity is resumed.
        onTicketsChangedReceiver.register(this, true);
        mobileAppInfoChangedReceiver.register(this, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        onTicketsChangedReceiver.unregister(this);
        mobileAppInfoChangedReceiver.unregister(this);
        bottomNavigation.removeCallbacks(showRatingPanelIfCanRunnable);
        if (baseActivityRoot != null) {
            baseActivityRoot.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutKeyboardVisibilityListener);
        }
    }

    @Override
    protected ViewGroup inflateRootLayout() {
        // Inflated without a parent; the result is the root later passed to setupContentView.
        return (ViewGroup) getLayoutInflater().inflate(R.layout.base_activity_with_drawer_base, null, false);
    }

    @Override
    protected View setupContentView(ViewGroup root, View inflatedContentView, ViewGroup.LayoutParams contentLayoutParams) {
        // The superclass places the content first; the root, not the content view, is returned.
        inflatedContentView = super.setupContentView(root, inflatedContentView, contentLayoutParams);
        baseActivityRoot = root;

        bottomNavigation = root.findViewById(R.id.bottom_navigation);
        // Always returns true so the tapped item becomes selected; the subclass is told only when
        // the change is not suppressed and the bar is visible.
        bottomNavigation.setOnNavigationItemSelectedListener((item) -> {
            if (!onBottomNavTabChangedDisabled) {
                if (bottomNavigation.getVisibility() == View.VISIBLE) {
                    onBottomNavTabChanged(getBottomNavFuncTypeByRid(item.getItemId()));
                }
            }
            return true;
        });

        return root;
    }

    private void refreshAlertPanel() {
        // Posted to the bar's queue so the view changes run on the UI thread after the receiver
        // callback returns.
        bottomNavigation.post(() -> {
            GlobalContext gc = GlobalContext.get();
            final IpwsOthers$IpwsAlert customerNotice = getBottomNavFuncType() != 0
                    ? gc.getUpdateDb().getCustomerNoticeForAlertPanelIfAny() : null;
            if (customerNotice != null) {
                if (optAlertPanel == null) {
                    optAlertPanel = AlertPanelBinding.inflate(getLayoutInflater(), baseActivityRoot, false);
                    // Inserted at the content frame's index so the panel precedes the frame, which
                    // is then anchored above the panel instead of the bar.
                    baseActivityRoot.addView(optAlertPanel.getRoot(), baseActivityRoot.indexOfChild(getActivityContentFrame()));
                    ((RelativeLayout.LayoutParams) getActivityContentFrame().getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.root_alert_panel);
                }
                // Title and text get their own size tags, small-medium and micro; the newline is
                // added only when both are present, so a notice with only text gets just the micro
                // tag.
                StringBuilder textSb = new StringBuilder();
                if (!TextUtils.isEmpty(customerNotice.sTitle)) {
                    textSb.append(CustomHtml.getTextSizeTag(customerNotice.sTitle, getResources().getDimensionPixelSize(R.dimen.text_small_medium)));
                }
                if (!TextUtils.isEmpty(customerNotice.sText)) {
                    if (textSb.length() > 0) {
                        textSb.append("\n");
                    }
                    textSb.append(CustomHtml.getTextSizeTag(customerNotice.sText, getResources().getDimensionPixelSize(R.dimen.text_micro)));
                }
                optAlertPanel.btnAlertOk.setText(CustomHtml.fromHtml(textSb.toString()));

                int iconRid = 0;
                // Type 1 uses the payment icon, 2 unavailability, and 3 or any unknown type the
                // general-message icon, with unknown types logged.
                switch (customerNotice.key.iType) {
                    case 2:
                        iconRid = R.drawable.ic_alert_unavailability;
                        break;
                    case 1:
                        iconRid = R.drawable.ic_alert_payment;
                        break;
                    case 3:
                        iconRid = R.drawable.ic_alert_general_message;
                        break;
                    default:
                        iconRid = R.drawable.ic_alert_general_message;
                        LogUtils.e("ALERTTYPE", "Unexpected alert type: " + customerNotice.key.iType);
                        break;
                }
                optAlertPanel.btnAlertOk.setCompoundDrawablesWithIntrinsicBounds(iconRid, 0, 0, 0);
                optAlertPanel.btnAlertOk.setOnClickListener((v) -> {
                    startActivity(AlertActivity.createIntentForAlert(v.getContext(), customerNotice.key));
                });
                // Marks the notice confirmed in the update store, then detaches the panel and
                // anchors the content above the bar again.
                optAlertPanel.btnAlertCancel.setOnClickListener((v) -> {
                    gc.getUpdateDb().setAlertConfirmed(customerNotice.key);
                    baseActivityRoot.removeView(optAlertPanel.getRoot());
                    ((RelativeLayout.LayoutParams) getActivityContentFrame().getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.bottom_navigation);
                    optAlertPanel = null;
                });
            } else {
                // No notice to show: a panel left from an earlier refresh is removed and the
                // layout rule restored.
                if (optAlertPanel != null) {
                    baseActivityRoot.removeView(optAlertPanel.getRoot());
                    ((RelativeLayout.LayoutParams) getActivityContentFrame().getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.bottom_navigation);
                    optAlertPanel = null;
                }
            }
        });
    }


    /**
     * Type 0 hides the bar; otherwise the bar is shown before the item is selected, so when the
     * listener is not disabled the visibility check passes and the subclass is notified. The flag
     * is cleared afterwards so later taps are reported again.
     */
    protected void setBottomNavTab(int favType, boolean disableSelectedListener) {
        if (disableSelectedListener) {
            onBottomNavTabChangedDisabled = true;
        }
        if (favType == 0) {
            bottomNavigation.setVisibility(View.GONE);
        } else {
            bottomNavigation.setVisibility(View.VISIBLE);
            bottomNavigation.setSelectedItemId(getBottomNavTabRidByFuncType(favType));
        }
        onBottomNavTabChangedDisabled = false;
    }

    protected abstract void onBottomNavTabChanged(int favType);

    /**
     * Inverse of getBottomNavTabRidByFuncType; both must stay in step, and ids outside the five
     * tabs map to 0.
     */
    private static int getBottomNavFuncTypeByRid(int rid) {
        switch (rid) {
            case R.id.func_journeys:
                return 1;
            case R.id.func_trains:
                return 2;
            case R.id.func_stations:
                return 3;
            case R.id.func_tickets:
                return 4;
            case R.id.func_eshop:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Unknown types give 0, which setBottomNavTab never passes since it hides the bar for type 0.
     */
    private static int getBottomNavTabRidByFuncType(int favType) {
        switch (favType) {
            case 1:
                return R.id.func_journeys;
            case 2:
                return R.id.func_trains;
            case 3:
                return R.id.func_stations;
            case 4:
                return R.id.func_tickets;
            case 5:
                return R.id.func_eshop;
            default:
                return 0;
        }
    }

    //  O N  K E Y B O A R D  V I S I B I L I T Y  C H A N G E D  L I S T E N E R
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutKeyboardVisibilityListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (baseActivityRoot != null) {
                Rect rect = new Rect();
                View rootLayout = baseActivityRoot;
                rootLayout.getWindowVisibleDisplayFrame(rect);
                int screenHeight = rootLayout.getRootView().getHeight();
                // rect.bottom is the position above soft keypad or device button.
                // if keypad is shown, rect.bottom is smaller than that before.
                int keypadHeight = screenHeight - rect.bottom;

                // 0.15 ratio is perhaps enough to determine keypad height.
                boolean isKeyboardNowVisible = (double) keypadHeight > screenHeight * 0.15;

                if (mKeyboardVisible != isKeyboardNowVisible) {
                    // When the keyboard closes, the bar returns only if the screen has a tab.
                    bottomNavigation.setVisibility(isKeyboardNowVisible || getBottomNavFuncType() == 0 ? View.GONE : View.VISIBLE);
                }
                mKeyboardVisible = isKeyboardNowVisible;
            }
        }
    };

    //  O N  T I C K E T S  C H A N G E D
    private final TicketsDb.OnTicketsChangedReceiver onTicketsChangedReceiver = new TicketsDb.OnTicketsChangedReceiver() {
        @Override
        public void onTicketsChanged() {
            if (GlobalContext.get().getTicketsDb().hasTicketsWtChangesOnWay()) {
                BadgeDrawable badge = bottomNavigation.getOrCreateBadge(R.id.func_tickets);
                badge.setBackgroundColor(ContextCompat.getColor(BaseActivityWithDrawerBase.this, R.color.train_restriction));
                badge.setVisible(true);
            } else {
                bottomNavigation.removeBadge(R.id.func_tickets);
            }
        }
    };

    //  O N  M O B I L E  A P P  I N F O  R E C E I V E D
    private final UpdateDb.MobileAppInfoChangedReceiver mobileAppInfoChangedReceiver = new UpdateDb.MobileAppInfoChangedReceiver() {
        @Override
        public void onPendingUpdateIdentsChanged() {
            // Each change of pending update idents rebuilds or removes the alert panel.
            refreshAlertPanel();
        }
    };

}
