/*
 * Shows a VDV ticket for inspection, with its code image, stations, header, profile, duration,
 * price and notices, plus a live clock and a bottom status bar. onViewCreated reads the ticket and
 * two flags from the fragment arguments and fills the static views. It also schedules two one-time
 * layout callbacks: one adjusts the bottom bar and one starts the sliding clock animation.
 * onResume builds a runnable that re-evaluates the ticket state against server time each second on
 * the main thread. onPause removes that runnable, and onDestroyView cancels the animation.
 */
package cz.miletec.dukapka.mobile.fragments.tickets;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bellenor.cd.api.common.GlobalContextApi;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecordData;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.fragment.BaseFragment;
import com.bellenor.liban.utils.ViewUtils;

import cz.miletec.dukapka.mobile.R;
import cz.miletec.dukapka.mobile.databinding.DukFragmentTicketInspectionVdvBinding;
import cz.miletec.dukapka.mobile.utils.ServerTime;
import cz.miletec.dukapka.mobile.utils.TicketUtils;
import cz.miletec.dukapka.mobile.utils.Utils;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class TicketInspectionFragmentVdv extends BaseFragment
{
    /**
     * Set in onViewCreated; used to load the code bitmap and to format the price.
     */
    private GlobalContextApi gct;
    private IpwsTickets$IpwsTicketRecordData mTicket;
    private boolean mDifferentDevice;
    private boolean mReturned;
    /**
     * Side length in pixels of the square code image, computed once per view creation.
     */
    private int mImagesSize;
    /**
     * Bound to the main looper, so the refresh runnable posted here always runs on the UI thread
     * and may touch views directly.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Rebuilt on every onResume and kept here so onPause can remove the pending callbacks.
     */
    private Runnable mRefreshTicketRunnable;
    /**
     * Kept so onDestroyView can cancel the infinite animation.
     */
    private ObjectAnimator mMoveAnim;
    private DukFragmentTicketInspectionVdvBinding vBinding;

    public TicketInspectionFragmentVdv()
    {
        super();
    }

    /**
     * Stores the ticket and both flags in the argument bundle under the keys that onViewCreated
     * reads back, so they survive fragment re-creation by the framework.
     */
    public static TicketInspectionFragmentVdv newInstance(@NonNull IpwsTickets$IpwsTicketRecordData ticket, boolean differentDevice, boolean returned) {
        Bundle args = new Bundle();
        args.putParcelable("vdvTicket", ticket);
        args.putBoolean("differentDevice", differentDevice);
        args.putBoolean("returned", returned);
        TicketInspectionFragmentVdv fragment = new TicketInspectionFragmentVdv();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vBinding = DukFragmentTicketInspectionVdvBinding.inflate(inflater, container, false);
        return vBinding.getRoot();
    }

    /**
     * Null and empty text both hide the view with GONE, so it takes no layout space; any other
     * text shows it.
     */
    static private void setTextOrHide(TextView tv, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gct = GlobalContextApi.get();

        Bundle args = getArguments();
        mTicket = args.getParcelable("vdvTicket");
        mDifferentDevice = args.getBoolean("differentDevice");
        mReturned = args.getBoolean("returned");
        // The size is applied both to the view's layout params and to the scaled bitmap, so the
        // image is not stretched inside the view.
        mImagesSize = Utils.getInspectionImageSize(getContext());

        FrameLayout.LayoutParams ImgParams = new FrameLayout.LayoutParams(mImagesSize, mImagesSize);
        ImgParams.gravity = Gravity.CENTER_HORIZONTAL;
        vBinding.ivQrCode.setLayoutParams(ImgParams);

        // Scaling with filter false gives hard pixel edges, which keeps the code's modules sharp.
        Bitmap image = Bitmap.createScaledBitmap(gct.loadBitmap(mTicket.optAztecImgIdent), mImagesSize, mImagesSize, false);
        vBinding.ivQrCode.setImageBitmap(image);

        // The station row is shown only when both ends are present; one missing name hides the
        // whole row.
        if (!TextUtils.isEmpty(mTicket.oVdvData.sFrom) && !TextUtils.isEmpty(mTicket.oVdvData.sTo)) {
            vBinding.llFromTo.setVisibility(View.VISIBLE);
            vBinding.tvFromStation.setText(mTicket.oVdvData.sFrom);
            vBinding.tvToStation.setText(mTicket.oVdvData.sTo);
        } else {
            vBinding.llFromTo.setVisibility(View.GONE);
        }
        setTextOrHide(vBinding.tvHeader, mTicket.oVdvData.sHeader);
        setTextOrHide(vBinding.tvSubheader, mTicket.oVdvData.sSubHeader);
        setTextOrHide(vBinding.tvTicketType, mTicket.oVdvData.sProfileName);
        // Ticket length is the span from dtValidFrom to dtValidTo, formatted as hours and minutes.
        setTextOrHide(vBinding.tvDuration, TimeAndDistanceUtils.getDurationToStringHM(getContext(), new Duration(mTicket.dtValidFrom, mTicket.dtValidTo), false));
        setTextOrHide(vBinding.tvPrice, gct.getPriceText(getContext(), mTicket.oVdvData.iPriceHal));

        // Notices are joined with newlines, without a trailing newline. An empty list yields an
        // empty string, which hides the view.
        StringBuilder notices = new StringBuilder();
        for (String s : mTicket.oVdvData.asNotices) {
            if (notices.length() > 0) {
                notices.append("\n");
            }
            notices.append(s);
        }
        setTextOrHide(vBinding.tvNotices, notices.toString());

        // After the first layout, if the bottom container is shorter than one line of bottom text
        // plus its vertical padding, the bottom frame is pinned to the parent's bottom and the top
        // block is laid out above it, so the status text is not clipped.
        ViewUtils.addOnGlobalLayoutCalledOnce(vBinding.llBottom, () -> {
                    int p = (int)(vBinding.tvTicketBottom.getTextSize() + vBinding.tvTicketBottom.getPaddingTop() + vBinding.tvTicketBottom.getPaddingBottom());
                    if (vBinding.llBottom.getHeight() < p) {
                        RelativeLayout.LayoutParams llBottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        RelativeLayout.LayoutParams rlTopParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        llBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        rlTopParams.addRule(RelativeLayout.ABOVE, R.id.fl_bottom);
                        vBinding.flBottom.setLayoutParams(llBottomParams);
                        vBinding.rlTop.setLayoutParams(rlTopParams);
                    }
                });

        // This needs the laid-out widths. The clock slides from the left edge to the point where
        // its right edge meets the container's, then back, each leg taking 3 s, forever.
        ViewUtils.addOnGlobalLayoutCalledOnce(vBinding.rootTime, () -> {
            ObjectAnimator moveAnim = ObjectAnimator.ofFloat(vBinding.tvTime, "translationX", 0f, vBinding.rootTime.getWidth() - vBinding.tvTime.getWidth());
            mMoveAnim = moveAnim;
            moveAnim.setDuration(3000);
            moveAnim.setRepeatCount(ValueAnimator.INFINITE);
            moveAnim.setRepeatMode(ValueAnimator.REVERSE);
            moveAnim.start();
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Total validity in seconds; it becomes the progress-bar maximum for active tickets and
        // feeds the colour threshold.
        final int seconds = (int)(new Duration(mTicket.dtValidFrom, mTicket.dtValidTo).getStandardSeconds());
        final int blackTextColor = ContextCompat.getColor(getContext(), R.color.duk_colorAppBlack);
        final int redTextColor = ContextCompat.getColor(getContext(), R.color.duk_colorAppRed);
        final int percentageChangeValue = TicketUtils.getProgressBarPercentageColorChangeValue(seconds);

        mRefreshTicketRunnable = new Runnable() {

            // Index of the last 30-second slot in which the image state was refreshed. It starts
            // at 0 with each new runnable, so after a resume the first run almost always
            // refreshes.
            long lastTimeImagesGenerated = 0;

            @Override
            public void run() {
                DateTime dt = ServerTime.getInstance().now();
                long sec = dt.getMillis() / 1000;
                vBinding.tvTime.setText(dt.toString("HH:mm:ss"));
                // The clock turns red while server time is not synced, to show it may be
                // inaccurate.
                int textColor = ServerTime.getInstance().isSynced() ? blackTextColor : redTextColor;
                vBinding.tvTime.setTextColor(textColor);

                if (mDifferentDevice) {//Jiný device
                    refreshBottomTextAndProgress(0, 0, 0, getString(R.string.duk_tickets_inspection_different_device));
                } else if (mReturned) {
                    refreshBottomTextAndProgress(0, 0, 0, getString(R.string.duk_tickets_inspection_ticket_returned));
                } else if (isExpired(dt)) {
                    // If expiry fell on today's date only HH:mm is shown, otherwise the full date
                    // and time.
                    boolean sameDay = TimeAndDistanceUtils.isSameDate(dt, mTicket.dtValidTo);
                    refreshBottomTextAndProgress(0, 0, 0,
                            Utils.getSpannedFromHtmlFormattedText(getString(sameDay ? R.string.duk_tickets_expired_at : R.string.duk_tickets_expired_at_with_date,
                                    sameDay ? TimeAndDistanceUtils.getTimeToStringHHMM(mTicket.dtValidTo) : TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM(getContext(), mTicket.dtValidTo))));
                } else {
                    if (isNotValidYet(dt)) {
                        // The day-format hint with full date is used when validity starts on
                        // another date than today; otherwise the hours hint with HH:mm is used.
                        boolean sameDay = TimeAndDistanceUtils.isSameDate(mTicket.dtValidFrom, dt.withTimeAtStartOfDay());
                        refreshBottomTextAndProgress(0, 0, 0,
                                Utils.getSpannedFromHtmlFormattedText(getString(!sameDay ? R.string.duk_tickets_active_validity_begins_warning_day_hint : R.string.duk_tickets_active_validity_begins_warning_hours_hint,
                                        !sameDay ? TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM(getContext(), mTicket.dtValidFrom) : TimeAndDistanceUtils.getTimeToStringHHMM(mTicket.dtValidFrom))));
                    } else if (isInActivationProtection(dt)) {
                        // In the last minute before validity, the bar fills toward 60. For
                        // example, a start 45 s away gives secToEnd 45, progress 15 of 60, and a 0
                        // min 45 s countdown.
                        int secToEnd = (int)((mTicket.dtValidFrom.getMillis() / 1000) - sec);
                        refreshBottomTextAndProgress(0, 60 - secToEnd, 60,
                                Utils.getSpannedFromHtmlFormattedText(TicketUtils.getProductActivationTimeString(getContext(), secToEnd / 60, secToEnd % 60)));
                    } else {
                        int secToEnd = (int)((mTicket.dtValidTo.getMillis() / 1000) - sec);
                        String timeToEnd = TicketUtils.getProductRemainingTimeString(getContext(), dt, mTicket.dtValidTo, true);
                        // This equals secToEnd, so the bar shows remaining seconds against the
                        // full length. For example, 1800 s left of 3600 gives half a bar.
                        int progress = seconds - (seconds - secToEnd);

                        // The style is chosen by remaining time: type 2 when above the threshold
                        // from TicketUtils, type 1 at or below it.
                        refreshBottomTextAndProgress(progress > percentageChangeValue ? 2 : 1, progress, seconds,
                                Utils.getSpannedFromHtmlFormattedText(timeToEnd));
                    }
                    // Only still-relevant tickets keep ticking
                    mHandler.postDelayed(this, 1000);
                }

                // Images
                long imagesTime = sec / 30;
                // Image state changes at most once per 30-second slot (sec / 30), not on every
                // tick.
                if (imagesTime != lastTimeImagesGenerated) {
                    lastTimeImagesGenerated = imagesTime;
                    // Error states hide the clock, image flipper and error panel together. A
                    // not-yet-valid ticket keeps the images but shows a warning. The activation
                    // window and active tickets show images with no warning.
                    if (mDifferentDevice || mReturned || isExpired(dt)) {
                        refreshGuiImages(true, null);
                        return;
                    } else if (isNotValidYet(dt)) {
                        refreshGuiImages(false, getString(R.string.duk_tickets_inspection_ticket_not_valid_yet));
                        return;
                    }
                    refreshGuiImages(false, null);
                }
            }
        };
        // Running once right away fills the screen without waiting a second; the runnable then
        // reschedules itself.
        mRefreshTicketRunnable.run();
    }

    @Override
    public void onPause() {
        // Stops the ticking while the fragment is not visible; onResume starts a fresh runnable.
        mHandler.removeCallbacks(mRefreshTicketRunnable);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The animation repeats infinitely, so it is cancelled here to stop it from driving a view
        // that is being destroyed.
        if (mMoveAnim != null) {
            mMoveAnim.cancel();
            mMoveAnim = null;
        }
        super.onDestroyView();
    }

    /**
     * A ticket whose end equals the current instant is not yet expired; it must be strictly before
     * dt.
     */
    private boolean isExpired(DateTime dt) {
        return mTicket.dtValidTo.isBefore(dt);
    }

    /**
     * Future starts are split in two: more than 60 s away is "not valid yet", and closer is the
     * activation window. The two can never both be true.
     */
    private boolean isNotValidYet(DateTime dt) {
        return mTicket.dtValidFrom.isAfter(dt) && !isInActivationProtection(dt);
    }

    /**
     * True when the start lies strictly between now and 60 s from now.
     */
    private boolean isInActivationProtection(DateTime dt) {
        return mTicket.dtValidFrom.isAfter(dt) && mTicket.dtValidFrom.isBefore(dt.plusSeconds(60));
    }

    /**
     * Types: 0 is the inactive style, 1 and 2 are the two active styles, and any other value
     * throws. current and max set the progress bar, which is zeroed for inactive states.
     */
    private void refreshBottomTextAndProgress(int progressbarType, int current, int max, CharSequence bottomText) {
        int textColor;
        int bgColor;
        int progressDrawable;
        switch (progressbarType) {
            case 0:
                textColor = R.color.duk_ticket_inactive_bottom_text_color;
                bgColor = R.color.duk_ticket_inactive_bottom_bg_color;
                progressDrawable = R.drawable.duk_progressbar_ticket_inactive;
                break;
            case 1:
                textColor = R.color.duk_ticket_active_percentage_bottom_text_color;
                bgColor = R.color.duk_ticket_active_percentage_bottom_bg_color;
                progressDrawable = R.drawable.duk_progressbar_ticket_active_percentage;
                break;
            case 2:
                textColor = R.color.duk_ticket_active_bottom_text_color;
                bgColor = R.color.duk_ticket_active_bottom_bg_color;
                progressDrawable = R.drawable.duk_progressbar_ticket_active;
                break;
            default:
                throw new Exceptions$NotImplementedException();
        }
        vBinding.tvTicketBottom.setTextColor(ContextCompat.getColor(getContext(), textColor));
        vBinding.tvTicketBottom.setBackground(ContextCompat.getDrawable(getContext(), bgColor));
        vBinding.tvTicketBottom.setText(bottomText);
        vBinding.pbTicket.setProgressDrawable(ContextCompat.getDrawable(getContext(), progressDrawable));
        vBinding.pbTicket.setMax(max);
        vBinding.pbTicket.setProgress(current);
    }

    /**
     * With error set, the message is ignored. Otherwise the error panel is shown only when the
     * message is non-empty.
     */
    private void refreshGuiImages(boolean error, CharSequence errorMsg) {
        if (error) {
            vBinding.rootTime.setVisibility(View.GONE);
            vBinding.llError.setVisibility(View.GONE);
            vBinding.vfImages.setVisibility(View.GONE);
        } else {
            vBinding.rootTime.setVisibility(View.VISIBLE);
            vBinding.vfImages.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(errorMsg)) {
                vBinding.llError.setVisibility(View.VISIBLE);
                vBinding.tvError.setText(errorMsg);
            } else {
                vBinding.llError.setVisibility(View.GONE);
            }
        }
    }
}
