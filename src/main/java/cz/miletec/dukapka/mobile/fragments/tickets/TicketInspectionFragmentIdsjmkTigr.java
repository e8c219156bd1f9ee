/*
 * Shows a transit ticket for inspection: a square code image, a clock that slides and changes
 * color, and a bottom bar with a status text and a progress bar. newInstance packs the ticket and
 * two flags into arguments, and onViewCreated reads them back, sizes the code and sets up layout
 * and animation. onResume builds a runnable on the main-thread handler that re-checks the ticket's
 * state each second. The state is one of: other device, returned, expired, not yet valid, inside
 * the 900-second activation protection, or active. It picks the bottom text and progress, and
 * whether the clock and code are shown. onPause stops the loop and onDestroyView cancels the
 * animation.
 */
package cz.miletec.dukapka.mobile.fragments.tickets;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.bellenor.cd.api.common.GlobalContextApi;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecordData;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.fragment.BaseFragment;
import com.bellenor.liban.utils.ViewUtils;

import cz.miletec.dukapka.mobile.R;
import cz.miletec.dukapka.mobile.databinding.DukFragmentTicketInspectionIdsjmkTigrBinding;
import cz.miletec.dukapka.mobile.utils.ServerTime;
import cz.miletec.dukapka.mobile.utils.TicketUtils;
import cz.miletec.dukapka.mobile.utils.Utils;

import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class TicketInspectionFragmentIdsjmkTigr extends BaseFragment {
    /**
     * Bound to the main looper so the refresh runnable updates views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private GlobalContextApi gct;

    /**
     * Read from arguments in onViewCreated; every time check uses its dtValidFrom and dtValidTo.
     */
    private IpwsTickets$IpwsTicketRecordData mTicket;
    /**
     * Rebuilt on each onResume and removed in onPause, so a resumed fragment does not keep the
     * previous loop's callbacks.
     */
    private Runnable mRefreshTicketRunnable;
    /**
     * Side length in pixels of the square code image, from Utils.getInspectionImageSize.
     */
    private int mImagesSize;
    private boolean mDifferentDevice;
    private boolean mReturned;
    private DukFragmentTicketInspectionIdsjmkTigrBinding vBinding;
    /**
     * Kept so onDestroyView can cancel the endless animation started after layout.
     */
    private ObjectAnimator mTimeAnimator;

    public TicketInspectionFragmentIdsjmkTigr() {
        super();
    }

    /**
     * These keys must match the ones read in onViewCreated.
     */
    public static TicketInspectionFragmentIdsjmkTigr newInstance(IpwsTickets$IpwsTicketRecordData ticket, boolean differentDevice, boolean returned) {

        Bundle args = new Bundle();
        args.putParcelable("idsjmkTigrTicket", ticket);
        args.putBoolean("differentDevice", differentDevice);
        args.putBoolean("returned", returned);

        TicketInspectionFragmentIdsjmkTigr fragment = new TicketInspectionFragmentIdsjmkTigr();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vBinding = DukFragmentTicketInspectionIdsjmkTigrBinding.inflate(inflater, container, false);
        return vBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gct = GlobalContextApi.get();

        // Assumes the fragment was made by newInstance; without arguments, extras would be null
        // here.
        Bundle extras = getArguments();
        mTicket = extras.getParcelable("idsjmkTigrTicket");
        mDifferentDevice = extras.getBoolean("differentDevice");
        mReturned = extras.getBoolean("returned");

        mImagesSize = Utils.getInspectionImageSize(getContext());

        // Nastavit velikost a obrazek kodu
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mImagesSize, mImagesSize);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        vBinding.ivQrCode.setLayoutParams(params);

        // Loaded by the ticket's image identifier, then scaled to the square size without
        // filtering, so pixels are not blended.
        Bitmap aztecBitmap = gct.loadBitmap(mTicket.optAztecImgIdent);
        aztecBitmap = Bitmap.createScaledBitmap(aztecBitmap, mImagesSize, mImagesSize, false);
        vBinding.ivQrCode.setImageBitmap(aztecBitmap);

        // Zjistit, jestli na spodek nastavit pevnou vysku, abychom vychazeli s velikosti kodu
        ViewUtils.addOnGlobalLayoutCalledOnce(vBinding.llBottom, () -> {
            // Runs once after the first layout. The minimum is the bottom text's font size plus
            // its vertical padding; for example, 40 px text with 12 px padding on each side needs
            // 64 px.
            int minimumBottomHeight = (int) (vBinding.tvTicketBottom.getTextSize() + vBinding.tvTicketBottom.getPaddingTop() + vBinding.tvTicketBottom.getPaddingBottom());
            // When the bottom area is shorter than that, flBottom is pinned to the parent's bottom
            // and rlTop is placed above it.
            if (vBinding.llBottom.getHeight() < minimumBottomHeight) {

                RelativeLayout.LayoutParams layoutParamsBottom = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams layoutParamsTop = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                layoutParamsBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParamsTop.addRule(RelativeLayout.ABOVE, R.id.fl_bottom);

                vBinding.flBottom.setLayoutParams(layoutParamsBottom);
                vBinding.rlTop.setLayoutParams(layoutParamsTop);
            }
        });

        ViewUtils.addOnGlobalLayoutCalledOnce(vBinding.rootTime, () -> {
            // Slides tvTime from the left edge of rootTime to its right edge, 3 s each way, back
            // and forth without end. The widths are only known after layout, hence the listener.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(vBinding.tvTime, "translationX", 0, vBinding.rootTime.getWidth() - vBinding.tvTime.getWidth());
            objectAnimator.setDuration(3000);
            objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            mTimeAnimator = objectAnimator;
            objectAnimator.start();
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Whole validity span in seconds. It is the progress maximum while the ticket is active
        // and the input for the color-change threshold.
        final int initialProgressSeconds = (int) (new Duration(mTicket.dtValidFrom, mTicket.dtValidTo).getStandardSeconds());

        final int normalColor = ContextCompat.getColor(getContext(), R.color.duk_colorAppBlack);
        final int errorColor = ContextCompat.getColor(getContext(), R.color.duk_colorAppRed);

        // A diffSeconds at or below this value switches the bottom bar to style 1.
        final int progressPercentageLimit = TicketUtils.getProgressBarPercentageColorChangeValue(initialProgressSeconds);
        final int[] colors = new int[] { 0xFF007E00 /* dark green */, 0xFFFFD33A /* yellow */, 0xFF000000 /* normal black */, 0xFF6191CC /* blue */ };
        Random r = new Random();

        mRefreshTicketRunnable = new Runnable() {
            // Index of the 30-second window in which images were last refreshed; starting at 0
            // makes the first run refresh.
            long lastTimeImagesGenerated = 0;
            // -1 matches none of the colors, so the first pick is always accepted.
            int lastTextColor = -1;

            @Override
            public void run() {
                DateTime now = ServerTime.getInstance().now();
                long nowUnix = now.getMillis() / 1000;

                vBinding.tvTime.setText(now.toString("HH:mm:ss"));

                int textColor;
                // While synced, picks a random color that differs from the previous one; with four
                // colors the loop ends. When server time is not synced, errorColor is used.
                if (ServerTime.getInstance().isSynced()) {
                    do {
                        textColor = colors[r.nextInt(colors.length)];
                    } while (textColor == lastTextColor);
                    lastTextColor = textColor;
                } else {
                    textColor = errorColor;
                }

                vBinding.tvTime.setTextColor(textColor);

                // Device and return flags take precedence over time state. These three branches do
                // not repost the runnable, so the display stays as set by that single run.
                if (mDifferentDevice) {
                    refreshBottomTextAndProgress(0, 0, 0, getString(R.string.duk_tickets_inspection_different_device));
                } else if (mReturned) {
                    refreshBottomTextAndProgress(0, 0, 0, getString(R.string.duk_tickets_inspection_ticket_returned));
                } else if (isExpired(now)) {
                    // Shows only the time when expiry falls on today's date, otherwise date and
                    // time.
                    boolean sameDay = TimeAndDistanceUtils.isSameDate(now, mTicket.dtValidTo);
                    refreshBottomTextAndProgress(0, 0, 0,
                                                 Utils.getSpannedFromHtmlFormattedText(getString(sameDay ? R.string.duk_tickets_expired_at : R.string.duk_tickets_expired_at_with_date,
                                                                                                 (sameDay ? TimeAndDistanceUtils.getTimeToStringHHMM(mTicket.dtValidTo) : TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM(getContext(), mTicket.dtValidTo)))));
                } else {
                    // Each branch below reposts the runnable after one second.
                    if (isNotValidYet(now)) {
                        // Compares validFrom with the start of today to choose a time-only or a
                        // date-and-time hint.
                        boolean sameDay = TimeAndDistanceUtils.isSameDate(mTicket.dtValidFrom, now.withTimeAtStartOfDay());
                        refreshBottomTextAndProgress(0, 0, 0,
                                                     Utils.getSpannedFromHtmlFormattedText(getString(sameDay ? R.string.duk_tickets_active_validity_begins_warning_hours_hint : R.string.duk_tickets_active_validity_begins_warning_day_hint,
                                                                                                     (sameDay ? TimeAndDistanceUtils.getTimeToStringHHMM(mTicket.dtValidFrom) : TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM(getContext(), mTicket.dtValidFrom)))));
                    } else if (isInActivationProtection(now)) {
                        // Ochranna doba aktivace trva 900 sekund
                        int sec = (int) ((mTicket.dtValidFrom.getMillis() / 1000) - nowUnix);
                        // Example: validFrom 5 min 0 s ahead gives sec 300, progress 600 of 900,
                        // and text for 5 min 0 s.
                        refreshBottomTextAndProgress(0, 900 - sec, 900, Utils.getSpannedFromHtmlFormattedText(TicketUtils.getProductActivationTimeString(getContext(), sec / 60, sec % 60)));
                    } else {
                        String validityString = TicketUtils.getProductRemainingTimeString(getContext(), now, mTicket.dtValidTo, true);

                        // Evaluates to the seconds left until dtValidTo; for example, 600 s left
                        // of a 3600 s ticket gives progress 600 of 3600.
                        int diffSeconds = initialProgressSeconds - initialProgressSeconds + (int) ((mTicket.dtValidTo.getMillis() / 1000) - nowUnix);
                        // Style 1 once remaining seconds drop to the threshold, style 2 before
                        // that.
                        refreshBottomTextAndProgress(diffSeconds <= progressPercentageLimit ? 1 : 2,
                                                     diffSeconds, initialProgressSeconds, Utils.getSpannedFromHtmlFormattedText(validityString));
                    }

                    mHandler.postDelayed(this, 1000);
                }

                // Changes every 30 s, so the image branch below runs at most once per 30-second
                // window.
                long lastTimeImagesGeneratedInterval = nowUnix / 30;
                if (lastTimeImagesGenerated != lastTimeImagesGeneratedInterval) {
                    lastTimeImagesGenerated = lastTimeImagesGeneratedInterval;

                    // Same precedence as the text: other device, returned or expired hide the
                    // clock, hint and images. Not yet valid shows them with a hint; otherwise they
                    // are shown without one.
                    if (mDifferentDevice || mReturned || isExpired(now)) {
                        refreshGuiImages(true, null);
                    } else if (isNotValidYet(now)) {
                        refreshGuiImages(false, getString(R.string.duk_tickets_inspection_ticket_not_valid_yet));
                    } else {
                        refreshGuiImages(false, null);
                    }
                }
            }
        };
        // The first run is immediate, so text and images are set before the one-second ticks
        // begin.
        mRefreshTicketRunnable.run();
    }

    @Override
    public void onPause() {
        // Stops further ticks while paused; onResume builds a fresh runnable.
        mHandler.removeCallbacks(mRefreshTicketRunnable);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Null if the layout listener never fired or the animation was already cancelled.
        if (mTimeAnimator != null) {
            mTimeAnimator.cancel();
            mTimeAnimator = null;
        }
        super.onDestroyView();
    }

    private boolean isExpired(DateTime now) {
        return mTicket.dtValidTo.isBefore(now);
    }

    private boolean isNotValidYet(DateTime now) {
        // Excludes the protection window, so this is true only when validity starts 900 s or more
        // ahead.
        return mTicket.dtValidFrom.isAfter(now) && !isInActivationProtection(now);
    }

    private boolean isInActivationProtection(DateTime now) {
        // True when validity starts strictly after now but within the next 900 s.
        return mTicket.dtValidFrom.isAfter(now) && mTicket.dtValidFrom.isBefore(now.plusSeconds(900));
    }

    // bottomType: 0 = neaktivni, 1 = aktivni pod hranici procent, 2 = aktivni
    private void refreshBottomTextAndProgress(int bottomType, int progressCurrentSec, int progressMax, CharSequence bottomText) {
        // Values are resource ids, resolved to colors and drawables below.
        int txtColor, bgColor, progressDrawableId;
        switch (bottomType) {
            case 0:
                txtColor = R.color.duk_ticket_inactive_bottom_text_color;
                bgColor = R.color.duk_ticket_inactive_bottom_bg_color;
                progressDrawableId = R.drawable.duk_progressbar_ticket_inactive;
                break;
            case 1:
                txtColor = R.color.duk_ticket_active_percentage_bottom_text_color;
                bgColor = R.color.duk_ticket_active_percentage_bottom_bg_color;
                progressDrawableId = R.drawable.duk_progressbar_ticket_active_percentage;
                break;
            case 2:
                txtColor = R.color.duk_ticket_active_bottom_text_color;
                bgColor = R.color.duk_ticket_active_bottom_bg_color;
                progressDrawableId = R.drawable.duk_progressbar_ticket_active;
                break;

            // Only types 0, 1 and 2 are handled; any other value throws.
            default:
                throw new Exceptions$NotImplementedException();
        }

        vBinding.tvTicketBottom.setTextColor(ContextCompat.getColor(getContext(), txtColor));
        // The background is a drawable taken from a color resource.
        vBinding.tvTicketBottom.setBackground(ContextCompat.getDrawable(getContext(), bgColor));
        vBinding.tvTicketBottom.setText(bottomText);

        vBinding.pbTicket.setProgressDrawable(ContextCompat.getDrawable(getContext(), progressDrawableId));
        // The maximum is set before the progress, so the progress is applied against the new
        // maximum.
        vBinding.pbTicket.setMax(progressMax);
        vBinding.pbTicket.setProgress(progressCurrentSec);
    }

    private void refreshGuiImages(boolean generateNewImages, CharSequence hint) {
        // With true, the clock, the error hint and the image area are all hidden.
        if (generateNewImages) {
            vBinding.rootTime.setVisibility(View.GONE);
            vBinding.llError.setVisibility(View.GONE);
            vBinding.vfImages.setVisibility(View.GONE);
        } else {
        	vBinding.rootTime.setVisibility(View.VISIBLE);
        	vBinding.vfImages.setVisibility(View.VISIBLE);

            // The hint is shown only when non-empty; null or empty hides the error row.
            if (!TextUtils.isEmpty(hint)) {
                vBinding.llError.setVisibility(View.VISIBLE);
                vBinding.tvError.setText(hint);
            } else {
                vBinding.llError.setVisibility(View.GONE);
            }
        }
    }
}
