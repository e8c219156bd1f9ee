/*
 * Shows one ticket for inspection: the header, profile, duration, price and notices come from the
 * fragment arguments, and a moving clock, a status banner with a progress bar and a time-dependent
 * QR code are kept up to date. onViewCreated reads the ticket and flags and fills the static text.
 * onResume then starts a runnable on the main looper that re-runs itself every second while the
 * ticket is still usable. Every 30 seconds that runnable picks a key by time and hands it to a
 * background task, which stamps four time-derived bytes into the decoded ticket data and renders a
 * QR bitmap. The bitmap comes back through onTaskCompleted into refreshGuiImages, and onPause
 * stops the ticking.
 */
package cz.miletec.dukapka.mobile.fragments.tickets;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bellenor.cd.api.common.GlobalContextApi;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecordData;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.fragment.BaseFragment;
import com.bellenor.liban.task.TaskCommon$TaskExecutionSettings;
import com.bellenor.liban.task.TaskCommon$TaskParam;
import com.bellenor.liban.task.TaskCommon$TaskResult;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskHandler;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.utils.ViewUtils;
import com.bellenor.liban.viewmodel.BaseViewModel;

import cz.miletec.dukapka.mobile.R;
import cz.miletec.dukapka.mobile.databinding.DukFragmentTicketInspectionIdsokBinding;
import com.google.common.io.BaseEncoding;
import cz.miletec.dukapka.mobile.utils.ServerTime;
import cz.miletec.dukapka.mobile.utils.TicketUtils;
import cz.miletec.dukapka.mobile.utils.Utils;

import io.nayuki.qrcodegen.QrCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class TicketInspectionFragmentIdsok extends BaseFragment implements TaskInterfaces$ITaskResultListener {
    private TaskHandler taskHandler;

    private DukFragmentTicketInspectionIdsokBinding vBinding;

    private GlobalContextApi gct;

    /**
     * Ticket read from the arguments in onViewCreated; every refresh step below reads it and
     * assumes it is non-null.
     */
    private IpwsTickets$IpwsTicketRecordData mTicket;
    private boolean mDifferentDevice;
    private boolean mReturned;

    /**
     * Bound to the main looper so the refresh runnable can touch views directly.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mRefreshTicketRunnable;
    private ObjectAnimator mSlideAnimator;
    /**
     * Side length in pixels used both for the QR ImageView layout and for the scaled bitmap the
     * task produces.
     */
    private int mImagesSize;

    /**
     * The bundle keys written here must match the ones read back in onViewCreated.
     */
    public static TicketInspectionFragmentIdsok newInstance(IpwsTickets$IpwsTicketRecordData ticket, boolean differentDevice, boolean returned) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("idsokTicket", ticket);
        bundle.putBoolean("differentDevice", differentDevice);
        bundle.putBoolean("returned", returned);

        TicketInspectionFragmentIdsok result = new TicketInspectionFragmentIdsok();
        result.setArguments(bundle);
        return result;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        vBinding = DukFragmentTicketInspectionIdsokBinding.inflate(inflater, container, false);
        return vBinding.getRoot();
    }

    /**
     * An empty or null value collapses the view with GONE, so it takes no layout space.
     */
    private static void setTextOrHide(TextView tv, CharSequence value) {
        if (TextUtils.isEmpty(value)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(value);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gct = GlobalContextApi.get();

        Bundle arguments = getArguments();

        mTicket = arguments.getParcelable("idsokTicket");
        mDifferentDevice = arguments.getBoolean("differentDevice");
        mReturned = arguments.getBoolean("returned");
        // Computed once here and passed into each generation task, so the layout size and the
        // bitmap size stay equal.
        mImagesSize = Utils.getInspectionImageSize(getContext());

        taskHandler = BaseViewModel.loadFor(this).getTaskHandler();

        FrameLayout.LayoutParams flLp = new FrameLayout.LayoutParams(mImagesSize, mImagesSize);
        flLp.gravity = Gravity.CENTER_HORIZONTAL;

        vBinding.ivQrCode.setLayoutParams(flLp);

        setTextOrHide(vBinding.tvHeader, mTicket.oIdsokData.sHeader);
        setTextOrHide(vBinding.tvSubheader, mTicket.oIdsokData.sSubHeader);
        setTextOrHide(vBinding.tvTicketType, mTicket.oIdsokData.sProfileName);
        setTextOrHide(vBinding.tvDuration, TimeAndDistanceUtils.getDurationToStringHM(getContext(), new Duration(mTicket.dtValidFrom, mTicket.dtValidTo), false));
        setTextOrHide(vBinding.tvPrice, gct.getPriceText(getContext(), mTicket.oIdsokData.iPriceHal));

        StringBuilder sbNotices = new StringBuilder();

        // Joins the notices with newlines and no trailing separator, e.g. ["A","B"] becomes
        // "A\nB"; an empty list yields "" and the notices view is hidden.
        for (String s : mTicket.oIdsokData.asNotices) {
            if (sbNotices.length() > 0) {
                sbNotices.append("\n");
            }

            sbNotices.append(s);
        }

        setTextOrHide(vBinding.tvNotices, sbNotices.toString());

        // Runs after the first layout pass, when real heights are known; if llBottom is shorter
        // than one line of the bottom text, flBottom is pinned to the parent bottom and rlTop is
        // placed above it.
        ViewUtils.addOnGlobalLayoutCalledOnce(vBinding.llBottom, () -> {
            int lineHeight = (int) (vBinding.tvTicketBottom.getTextSize()
                    + vBinding.tvTicketBottom.getPaddingTop()
                    + vBinding.tvTicketBottom.getPaddingBottom());

            if (vBinding.llBottom.getHeight() < lineHeight) {
                // Keep text on the bottom, even if there is a lot of notices, header, etc
                RelativeLayout.LayoutParams rlLpFl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams rlLpOther = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlLpFl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rlLpOther.addRule(RelativeLayout.ABOVE, R.id.fl_bottom);

                vBinding.flBottom.setLayoutParams(rlLpFl);
                vBinding.rlTop.setLayoutParams(rlLpOther);
            }
        });

        // Slides the clock text back and forth across rootTime every 3 seconds, forever; the width
        // difference is only valid after layout, hence the one-shot listener.
        ViewUtils.addOnGlobalLayoutCalledOnce(vBinding.rootTime, () -> {
            ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(vBinding.tvTime, "translationX", 0f, vBinding.rootTime.getWidth() - vBinding.tvTime.getWidth());
            slideAnimator.setDuration(3 * 1000);
            slideAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            slideAnimator.setRepeatMode(ValueAnimator.REVERSE);
            mSlideAnimator = slideAnimator;
            slideAnimator.start();
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Total validity length, e.g. a one-hour ticket gives 3600.
        int ticketValiditySeconds = (int) (new Duration(mTicket.dtValidFrom, mTicket.dtValidTo).getStandardSeconds());

        // Remaining seconds above this border select banner state 2, at or below it state 1.
        int timePercentagesColorBorder = TicketUtils.getProgressBarPercentageColorChangeValue(ticketValiditySeconds);
        int colorBlack = ContextCompat.getColor(getContext(), R.color.duk_colorAppBlack);
        int colorRed = ContextCompat.getColor(getContext(), R.color.duk_colorAppRed);

        // Built anew on each resume, so lastTimeImagesGenerated restarts at 0 and the first tick
        // always requests a fresh QR code.
        mRefreshTicketRunnable = new Runnable() {
            long lastTimeImagesGenerated = 0;

            @Override
            public void run() {
                DateTime now = ServerTime.getInstance().now();
                long nowSeconds = now.getMillis() / 1000;

                vBinding.tvTime.setText(now.toString("HH:mm:ss"));
                // Red text signals that ServerTime reports no sync.
                vBinding.tvTime.setTextColor(ServerTime.getInstance().isSynced() ? colorBlack : colorRed);

                // The checks run in priority order: different device, then returned, then expired;
                // none of these three branches reposts the runnable, so the display freezes after
                // this tick.
                if (mDifferentDevice) {
                    refreshBottomTextAndProgress(0, 0, 0, getString(R.string.duk_tickets_inspection_different_device));
                } else if (mReturned) {
                    refreshBottomTextAndProgress(0, 0, 0, getString(R.string.duk_tickets_inspection_ticket_returned));
                } else if (isExpired(now)) {
                    // Shows only the time when expiry fell on today's date, otherwise the date and
                    // time.
                    boolean sameDay = TimeAndDistanceUtils.isSameDate(now, mTicket.dtValidTo);

                    refreshBottomTextAndProgress(0, 0, 0, Utils.getSpannedFromHtmlFormattedText(getString(sameDay ? R.string.duk_tickets_expired_at : R.string.duk_tickets_expired_at_with_date,
                            sameDay ? TimeAndDistanceUtils.getTimeToStringHHMM(mTicket.dtValidTo) : TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM(getContext(), mTicket.dtValidTo))));
                } else {
                    if (isNotValidYet(now)) {
                        boolean sameDay = TimeAndDistanceUtils.isSameDate(mTicket.dtValidFrom, now.withTimeAtStartOfDay());

                        refreshBottomTextAndProgress(0, 0, 0, Utils.getSpannedFromHtmlFormattedText(getString(sameDay ? R.string.duk_tickets_active_validity_begins_warning_hours_hint : R.string.duk_tickets_active_validity_begins_warning_day_hint,
                                sameDay ? TimeAndDistanceUtils.getTimeToStringHHMM(mTicket.dtValidFrom) : TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM(getContext(), mTicket.dtValidFrom))));
                    } else if (isInActivationProtection(now)) {
                        // Seconds left until validity starts, e.g. 120; then startedSeconds is 180
                        // of the 300-second bar and the text gets 2 minutes and 0 seconds.
                        int secondsToStart = (int) ((mTicket.dtValidFrom.getMillis() / 1000 - nowSeconds));
                        int startedSeconds = 300 - secondsToStart;

                        refreshBottomTextAndProgress(0, startedSeconds, 300, Utils.getSpannedFromHtmlFormattedText(TicketUtils.getProductActivationTimeString(getContext(), secondsToStart / 60, secondsToStart % 60)));
                    } else {
                        String remainingTimeStr = TicketUtils.getProductRemainingTimeString(getContext(), now, mTicket.dtValidTo, true);

                        // Simplifies to the seconds left until dtValidTo, e.g. 600 for a ticket
                        // ending ten minutes from now.
                        int seconds = ticketValiditySeconds - (ticketValiditySeconds - (int) (mTicket.dtValidTo.getMillis() / 1000 - nowSeconds));

                        refreshBottomTextAndProgress(seconds > timePercentagesColorBorder ? 2 : 1, seconds, ticketValiditySeconds, Utils.getSpannedFromHtmlFormattedText(remainingTimeStr));
                    }

                    // Only the still-usable branch schedules the next tick, one second later.
                    mHandler.postDelayed(this, 1000);
                }

                // Generate images each 30 seconds
                long currentTimeHash = nowSeconds / 30;
                // nowSeconds / 30 changes once per 30 seconds, e.g. 1000 and 1019 both give 33 and
                // 1020 gives 34, so generation happens at most once per window.
                if (currentTimeHash != lastTimeImagesGenerated) {
                    lastTimeImagesGenerated = currentTimeHash;

                    // Cancels a generation still running from the previous window, so an older
                    // result cannot overwrite the new one.
                    taskHandler.cancelTask(TASK_GENERATE_IMAGES);

                    if (!mDifferentDevice && !mReturned && !isExpired(now)) {
                        if (!isNotValidYet(now)) {
                            long timeKeyTimestamp = TicketUtils.convertToTimeKeyTimestamp(nowSeconds);
                            long startTimestampSeconds = TicketUtils.convertToTimeKeyTimestamp(mTicket.oIdsokData.lngKeysTimestamp);
                            // Each key covers 300 units of converted time from the keys timestamp,
                            // e.g. a difference of 1200 selects key index 4.
                            int keyIndex = (int) ((timeKeyTimestamp - startTimestampSeconds) / 300);

                            LogUtils.d("TicketInspectionFragmentIdsok", "timeKey: " + timeKeyTimestamp + ", keyInd: " + keyIndex + ", keysTimestamp: " + mTicket.oIdsokData.lngKeysTimestamp);

                            // An index before the first key or past the list end shows an error in
                            // place of the QR code.
                            if (keyIndex >= 0 && keyIndex < mTicket.oIdsokData.asKeys.size()) {
                                String key = mTicket.oIdsokData.asKeys.get(keyIndex);

                                taskHandler.executeTask(TASK_GENERATE_IMAGES, new GenerateImagesTaskParam(mTicket.oIdsokData.sData, key, mImagesSize, nowSeconds), null, false);
                            } else {
                                refreshGuiImages(false, getString(R.string.duk_tickets_inspection_qr_code_generation_error), null);
                            }
                        } else {
                            refreshGuiImages(false, getString(R.string.duk_tickets_inspection_ticket_not_valid_yet), null);
                        }
                    } else {
                        // Different-device, returned and expired tickets hide the clock, the error
                        // and the images entirely.
                        refreshGuiImages(true, null, null);
                    }
                }
            }
        };

        mRefreshTicketRunnable.run();
    }

    @Override
    public void onPause() {
        // Stops the ticking while paused; onResume builds and starts a new runnable.
        mHandler.removeCallbacks(mRefreshTicketRunnable);

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Stops the infinite slide so it does not keep animating views that are being torn down.
        if (mSlideAnimator != null) {
            mSlideAnimator.cancel();
            mSlideAnimator = null;
        }
        super.onDestroyView();
    }

    private boolean isExpired(DateTime now) {
        return mTicket.dtValidTo.isBefore(now);
    }

    /**
     * True only when validity starts at least 300 seconds from now; nearer starts fall under
     * activation protection instead.
     */
    private boolean isNotValidYet(DateTime now) {
        return mTicket.dtValidFrom.isAfter(now) && !isInActivationProtection(now);
    }

    private boolean isInActivationProtection(DateTime now) {
        // True when validity starts later than now but less than five minutes ahead.
        return mTicket.dtValidFrom.isAfter(now) && mTicket.dtValidFrom.isBefore(now.plusSeconds(300));
    }

    @Override
    public void onTaskCompleted(String taskName, TaskInterfaces$ITaskResult result, Bundle extra) {
        switch (taskName) {
            case TASK_GENERATE_IMAGES:
                // An error result carries a null bitmap, so the failure branch shows the error
                // message instead.
                if (result.isValidResult()) {
                    refreshGuiImages(false, null, ((GenerateImagesTaskResult) result).qrCodeBitmap);
                } else {
                    refreshGuiImages(false, result.getError().getMsg(gct), null);
                }
                break;
            default:
                // Only the image generation task is expected here; any other name throws.
                throw new Exceptions$NotImplementedException();
        }
    }

    /**
     * state 0 is inactive (different device, returned, expired, not started), 1 is active with
     * remaining time at or below the border, 2 is active above it; any other value throws.
     */
    private void refreshBottomTextAndProgress(int state, int progressValue, int progressMax, CharSequence text) {
        int textColor;
        int bottomBackground;
        int progressBarBackground;

        switch (state) {
            case 0:
                textColor = R.color.duk_ticket_inactive_bottom_text_color;
                bottomBackground = R.color.duk_ticket_inactive_bottom_bg_color;
                progressBarBackground = R.drawable.duk_progressbar_ticket_inactive;
                break;
            case 1:
                textColor = R.color.duk_ticket_active_percentage_bottom_text_color;
                bottomBackground = R.color.duk_ticket_active_percentage_bottom_bg_color;
                progressBarBackground = R.drawable.duk_progressbar_ticket_active_percentage;
                break;
            case 2:
                textColor = R.color.duk_ticket_active_bottom_text_color;
                bottomBackground = R.color.duk_ticket_active_bottom_bg_color;
                progressBarBackground = R.drawable.duk_progressbar_ticket_active;
                break;
            default:
                throw new Exceptions$NotImplementedException();
        }

        vBinding.tvTicketBottom.setTextColor(ContextCompat.getColor(getContext(), textColor));
        vBinding.tvTicketBottom.setBackground(ContextCompat.getDrawable(getContext(), bottomBackground));
        vBinding.tvTicketBottom.setText(text);

        vBinding.pbTicket.setProgressDrawable(ContextCompat.getDrawable(getContext(), progressBarBackground));
        // Max is set before progress so the value is measured against the new range; inactive
        // states pass 0 and 0, which gives an empty bar.
        vBinding.pbTicket.setMax(progressMax);
        vBinding.pbTicket.setProgress(progressValue);
    }

    private void refreshGuiImages(boolean hideAll, CharSequence errorMsg, Bitmap qrCodeBitmap) {
        if (hideAll) {
            vBinding.rootTime.setVisibility(View.GONE);
            vBinding.llError.setVisibility(View.GONE);
            vBinding.vfImages.setVisibility(View.GONE);
        } else {
            vBinding.rootTime.setVisibility(View.VISIBLE);
            vBinding.vfImages.setVisibility(View.VISIBLE);

            // With an error the previous QR image stays set under the error layout; without one
            // the given bitmap is set, and null clears the image.
            if (!TextUtils.isEmpty(errorMsg)) {
                vBinding.llError.setVisibility(View.VISIBLE);
                vBinding.tvError.setText(errorMsg);
            } else {
                vBinding.llError.setVisibility(View.GONE);
                vBinding.ivQrCode.setImageBitmap(qrCodeBitmap);
            }
        }
    }

    private static final String TASK_GENERATE_IMAGES = "TASK_GENERATE_IMAGES";

    private static class GenerateImagesTaskResult extends TaskCommon$TaskResult {
        public final Bitmap qrCodeBitmap;

        public GenerateImagesTaskResult(GenerateImagesTaskParam param, TaskErrors$ITaskError error, Bitmap qrCodeBitmap) {
            super(param, error);
            this.qrCodeBitmap = qrCodeBitmap;
        }
    }

    /**
     * Carries everything the background generation needs, so the task does not read fragment
     * state.
     */
    private static class GenerateImagesTaskParam extends TaskCommon$TaskParam {
        public final String qrCodeData;
        public final String key;
        public final int imagesSize;
        public final long unixTimestamp;

        public GenerateImagesTaskParam(String qrCodeData, String key, int imagesSize, long unixTimestamp) {
            this.qrCodeData = qrCodeData;
            this.key = key;
            this.imagesSize = imagesSize;
            this.unixTimestamp = unixTimestamp;
        }

        @Override
        public TaskCommon$TaskExecutionSettings getExecutionSettings(TaskInterfaces$ITaskContext taskContext) {
            return EXECUTION_SETTINGS;
        }

        @Override
        public GenerateImagesTaskResult createResultUncached(TaskInterfaces$ITaskContext taskContext, TaskInterfaces$ITask task) {
            // The ticket data is Base64 with default flags; the chosen key and the tick's
            // timestamp feed the four stamped bytes.
            Bitmap qrCodeBitmap = getQrForTicket(Base64.decode(qrCodeData, Base64.DEFAULT), key, imagesSize, unixTimestamp);
            return new GenerateImagesTaskResult(this, TaskErrors$BaseError.createOk(this, task), qrCodeBitmap);
        }

        @Override
        public GenerateImagesTaskResult createErrorResult(TaskInterfaces$ITaskContext taskContext, TaskInterfaces$ITask task, TaskErrors$ITaskError error) {
            // Failed runs return no bitmap, which onTaskCompleted turns into an error message.
            return new GenerateImagesTaskResult(this, error, null);
        }

        private static Bitmap getQrForTicket(byte[] qrCodeData, String key, int imagesSize, long unixTimestamp) {
            if (qrCodeData != null) {
                // The empty checksum array leaves the second rebuild step in applyTimestamp
                // skipped, so only the in-place stamping applies.
                byte[] timestamp = applyTimestamp(qrCodeData, getTimestamp(key, qrCodeData, unixTimestamp), new byte[0]);

                LogUtils.d("QRCodeBase64", "Final QR generated, unixTimestamp: " + unixTimestamp);

                return generateQrCode(timestamp, imagesSize);
            } else {
                return null;
            }
        }

        /**
         * Reads two hex digits per byte, e.g. "1f" becomes 0x1F; the string must have even length,
         * otherwise charAt(i+1) throws.
         */
        private static byte[] hexStringToByteArray(String s) {
            int len = s.length();
            byte[] data = new byte[len / 2];
            for (int i = 0; i < len; i += 2) {
                data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i+1), 16));
            }
            return data;
        }

        private static byte[] getTimestamp(String key, byte[] qrData, long unixTimestamp) {
            byte[] timestampBytes = new byte[4];

            // XORs the time hash for this timestamp with the key bytes and encodes the result in
            // base32hex; its first four characters select the stamped bytes.
            String timeKeyBase32 = BaseEncoding.base32Hex().encode(TicketUtils.xorData(TicketUtils.getCurrentTimeHash(unixTimestamp, "IDSOK%dIDSOK"), hexStringToByteArray(key)));

            // The slice [length-58, length-10) is 48 bytes; data shorter than 58 bytes skips the
            // loop and yields four zero bytes.
            int startSignByte = qrData.length - 58;
            int endSignByte = qrData.length - 10;

            if (startSignByte >= 0 && endSignByte >= 0 && timeKeyBase32 != null && timeKeyBase32.length() >= timestampBytes.length) {
                byte[] signData = Arrays.copyOfRange(qrData, startSignByte, endSignByte);
                String signBase32 = BaseEncoding.base32Hex().encode(signData);

                char[] timeKeyChar = new char[timestampBytes.length];
                timeKeyBase32.getChars(0, timestampBytes.length, timeKeyChar, 0);

                byte[] signBase32Bytes = signBase32.getBytes();

                // Each of the first four time-key characters is looked up by its position in the
                // base32hex alphabet, and that position indexes a character of the encoded slice,
                // e.g. "A" at position 10 picks the eleventh character.
                for (int i = 0; i < timestampBytes.length; i++) {
                    timestampBytes[i] = signBase32Bytes[TicketUtils.BASE_32_HEX_ENCODE.indexOf(timeKeyChar[i])];
                }
            }

            return timestampBytes;
        }

        /**
         * Draws one pixel per module, black for set and white for clear, then scales up to size
         * with filtering off so the module edges stay sharp.
         */
        public static Bitmap generateQrCode(byte[] data, int size) {
            QrCode qr0 = QrCode.encodeBinary(data, QrCode.Ecc.LOW);
            int[] pixels = new int[qr0.size * qr0.size];
            for (int y = 0; y < qr0.size; y++) {
                for (int x = 0; x < qr0.size; x++)
                    pixels[y * qr0.size + x] = qr0.getModule(x, y) ? 0xff000000 : 0xffffffff;
            }
            Bitmap rawBitmap = Bitmap.createBitmap(qr0.size, qr0.size, Bitmap.Config.ARGB_8888);
            rawBitmap.setPixels(pixels, 0, qr0.size, 0, 0, qr0.size, qr0.size);

            Bitmap result = Bitmap.createScaledBitmap(rawBitmap, size, size, false);
            // The unscaled bitmap is not needed after scaling, so its memory is released at once.
            rawBitmap.recycle();

            return result;
        }

        /**
         * Changes base in place and returns the same array unless originChecksum is exactly 32
         * bytes; arrays of six bytes or fewer come back unchanged.
         */
        private static byte[] applyTimestamp(byte[] base, byte[] addBytes, byte[] originChecksum) {
            if (base.length > 6) {
                // For length 100, origSize is 94: base[93] is set to 1, addBytes fill base[94..97]
                // and the last two bytes stay as they were.
                int origSize = base.length - 6;

                if (addBytes.length >= 4) {
                    base[base.length - 7] = 1;
                    for (int i = 0; i < 4; ++i) {
                        base[origSize + i] = addBytes[i];
                    }
                }

                try {
                    // With a 32-byte checksum a new array is built: base up to length-9, the bytes
                    // 0, 0x25 and 2, addBytes, the checksum, then base's last two bytes.
                    if (originChecksum.length == 32) {
                        ByteArrayOutputStream ms = new ByteArrayOutputStream();
                        for (int i = 0; i < base.length - 9; ++i) {
                            ms.write(base[i]);
                        }

                        ms.write(0);
                        ms.write(0x25);
                        ms.write(2);

                        ms.write(addBytes);
                        for (byte b : originChecksum) {
                            ms.write(b);
                        }

                        for (int i = base.length - 2; i < base.length; i++) {
                            ms.write(base[i]);
                        }

                        return ms.toByteArray();
                    }
                } catch (IOException e) {
                    // Just continue
                }
            }
            return base;
        }

        /**
         * Shared by every param instance and named after the param class.
         */
        private static final TaskCommon$TaskExecutionSettings EXECUTION_SETTINGS = new TaskCommon$TaskExecutionSettings(GenerateImagesTaskParam.class.getSimpleName(), false);
    }
}
