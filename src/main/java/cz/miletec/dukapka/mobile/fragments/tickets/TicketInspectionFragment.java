/*
 * Shows one ticket for inspection, filling its static fields, images area and animations once in
 * onViewCreated from the arguments packed by newInstance. onResume then starts a runnable on the
 * main looper that ticks each second on server time, updating the clock, validity colours and the
 * bottom status text and progress bar. In each new 30-second window the runnable cancels and
 * restarts a background task that builds a QR bitmap and a second image from a key picked by a
 * five-minute index. onTaskCompleted receives the task result and hands the bitmaps or an error to
 * refreshGuiImages. onViewCreated must run before onResume, because the runnable reads mTicket,
 * mImagesSize and taskHandler, while onPause stops the ticks and onDestroyView cancels the
 * scrolling animator.
 */
package cz.miletec.dukapka.mobile.fragments.tickets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bellenor.cd.api.common.GlobalContextApi;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsDUKData;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.fragment.BaseFragment;
import com.bellenor.liban.task.TaskCommon$TaskExecutionSettings;
import com.bellenor.liban.task.TaskCommon$TaskParam;
import com.bellenor.liban.task.TaskCommon$TaskResult;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskHandler;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ViewUtils;
import com.bellenor.liban.viewmodel.BaseViewModel;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import cz.miletec.dukapka.mobile.R;
import cz.miletec.dukapka.mobile.databinding.DukFragmentTicketInspectionBinding;
import cz.miletec.dukapka.mobile.listeners.SwipeListener;
import cz.miletec.dukapka.mobile.utils.Jdenticon;
import cz.miletec.dukapka.mobile.utils.ServerTime;
import cz.miletec.dukapka.mobile.utils.TicketUtils;
import cz.miletec.dukapka.mobile.utils.Utils;

import org.joda.time.DateTime;

import static android.graphics.Color.BLACK;
import static android.graphics.Color.WHITE;
import static android.text.TextUtils.isEmpty;
import static android.widget.RelativeLayout.ABOVE;
import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static com.bellenor.cd.api.utils.TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM;
import static com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.L;
import static cz.miletec.dukapka.mobile.utils.TicketUtils.convertToTimeKeyTimestamp;
import static cz.miletec.dukapka.mobile.utils.TicketUtils.getFormattedProductPrice;
import static cz.miletec.dukapka.mobile.utils.TicketUtils.getFormattedTid;
import static cz.miletec.dukapka.mobile.utils.TicketUtils.getPluralWithParams;
import static cz.miletec.dukapka.mobile.utils.TicketUtils.getProductRemainingTimeString;
import static cz.miletec.dukapka.mobile.utils.TicketUtils.getProgressBarPercentageColorChangeValue;

public class TicketInspectionFragment extends BaseFragment implements TaskInterfaces$ITaskResultListener
{
	/**
	 * One task code serves to start the image task, to cancel it on the next window and to route
	 * its result in onTaskCompleted.
	 */
	private static final String TASK_GENERATE_IMAGES = "TASK_GENERATE_IMAGES";

	private GlobalContextApi gct;

	private DukFragmentTicketInspectionBinding vBinding;

	/**
	 * Bound to the main looper, so the refresh runnable always updates views on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Replaced on each onResume; onPause removes its pending callbacks from mHandler.
	 */
	private Runnable mRefreshTicketRunnable;
	/**
	 * Kept only so onDestroyView can cancel the infinitely repeating scroll animation of the time
	 * strip.
	 */
	private ObjectAnimator mTimeAnimator;

	private TaskHandler taskHandler;

	private IpwsTickets$IpwsDUKData mTicket;
	private boolean mDifferentDevice;
	private boolean mReturned;

	/**
	 * Side in pixels of both square images, computed once; also used as the TID area's height and
	 * to work out the scroll range of the time strip.
	 */
	private int mImagesSize;

	/**
	 * The argument keys here must match the ones read back in onViewCreated.
	 */
	public static TicketInspectionFragment newInstance(IpwsTickets$IpwsDUKData mTicket, boolean differentDevice, boolean returned)
	{
		Bundle args = new Bundle();
		args.putParcelable("ticket", mTicket);
		args.putBoolean("differentDevice", differentDevice);
		args.putBoolean("returned", returned);

		TicketInspectionFragment fragment = new TicketInspectionFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		vBinding = DukFragmentTicketInspectionBinding.inflate(inflater, container, false);
		return vBinding.getRoot();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		gct = GlobalContextApi.get();
		Bundle arguments = this.getArguments();

		// Nacteni parametru do fragmentu z argumentu metody newInstance
		mTicket = arguments.getParcelable("ticket");
		mDifferentDevice = arguments.getBoolean("differentDevice");
		mReturned = arguments.getBoolean("returned");

		// Square image size in pixels, taken from Utils for the current context.
		mImagesSize = Utils.getInspectionImageSize(getContext());

		// This handler is used by the refresh runnable to cancel and start the image task; its
		// results arrive in onTaskCompleted.
		taskHandler = BaseViewModel.loadFor(this).getTaskHandler();

		// One LayoutParams instance is shared by both image views, so they are the same square
		// size and both centred horizontally.
		FrameLayout.LayoutParams qrLayoutParams = new FrameLayout.LayoutParams(mImagesSize, mImagesSize);
		qrLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		vBinding.ivQrCode.setLayoutParams(qrLayoutParams);
		vBinding.ivRvi.setLayoutParams(qrLayoutParams);

		FrameLayout.LayoutParams tidLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mImagesSize);
		vBinding.llTid.setLayoutParams(tidLayoutParams);

		vBinding.vfImages.setOnClickListener(v -> vBinding.vfImages.showNext());

		vBinding.tvTid.setText(TicketUtils.getFormattedTid(mTicket.iTicketId));

		// Stations are shown only when both From and To are non-empty; otherwise the network-wide
		// type label and validity arrow replace them.
		if(!isEmpty(mTicket.oTicketData.sFrom) && !isEmpty(mTicket.oTicketData.sTo))
		{
			vBinding.tvType.setVisibility(View.GONE);
			vBinding.llFromTo.setVisibility(View.VISIBLE);
			vBinding.vArrowValidity.setVisibility(View.GONE);
			vBinding.tvFromStation.setText(mTicket.oTicketData.sFrom);
			vBinding.tvToStation.setText(mTicket.oTicketData.sTo);
		}
		else
		{
			vBinding.tvType.setVisibility(View.VISIBLE);
			vBinding.llFromTo.setVisibility(View.GONE);
			vBinding.vArrowValidity.setVisibility(View.VISIBLE);
			vBinding.tvType.setText(getString(R.string.duk_tickets_network_wide_type));
		}

		vBinding.tvValidSince.setText(getDateTimeToStringDDMMYYYY_HHMM(getContext(), mTicket.oTicketData.dtValidSince));

		vBinding.tvValidUntil.setText(getDateTimeToStringDDMMYYYY_HHMM(getContext(), mTicket.oTicketData.dtValidUntil));

		// The threshold is 90 minutes, e.g. 90 prints as 90 minutes and 120 prints as 2 hours.
		// Above 90 the integer division truncates, so 150 prints as 2 hours.
		String durationMinutesOrHoursString = mTicket.oTicketData.oProduct.iValidDurationMinutes <= 60*1.5 ?
			getPluralWithParams(getContext(), R.plurals.duk_tickets_minutes_duration, mTicket.oTicketData.oProduct.iValidDurationMinutes) :
			getPluralWithParams(getContext(), R.plurals.duk_tickets_hours_duration, mTicket.oTicketData.oProduct.iValidDurationMinutes / 60);

		// The price is stored in hal and divided by 100 as a float, e.g. 2400 becomes 24.0 before
		// formatting.
		vBinding.tvDurationAndPrice.setText(String.format(
			"%s / %s",
			durationMinutesOrHoursString,
			getString(R.string.duk_tickets_purchase_price_hint, getFormattedProductPrice((float) mTicket.oTicketData.oProduct.iPriceHal / 100))
		));

		vBinding.tvTariffType.setText(mTicket.oTicketData.oProduct.sTariffName);

		// A highlighted tariff gets an orange background, a visible info icon and opaque white
		// text (ARGB 0xFFFFFFFF). Other tariffs get grey with the normal text colour.
		if(mTicket.oTicketData.oProduct.bHighlightedTariffType)
		{
			vBinding.llTariffInfo.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.duk_bg_rounded_orange));
			vBinding.ivTariffInfo.setVisibility(View.VISIBLE);

			int color = 0xFFFFFFFF;
			vBinding.tvTariffType.setTextColor(color);
		}
		else
		{
			vBinding.llTariffInfo.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.duk_bg_rounded_grey));
			vBinding.ivTariffInfo.setVisibility(View.GONE);

			int color = ContextCompat.getColor(getContext(), R.color.duk_text_normal);
			vBinding.tvTariffType.setTextColor(color);
		}

		// Hyphens in the zone list become comma separators, e.g. "A-B-C" is shown as "A, B, C".
		if(!isEmpty(mTicket.oTicketData.sZonesVia))
		{
			vBinding.tvSuperZones.setVisibility(View.VISIBLE);
			vBinding.tvSuperZones.setText(
				getString(R.string.duk_tickets_inspection_superzones_hint, mTicket.oTicketData.sZonesVia.replace("-", ", "))
			);
		}
		else
		{
			vBinding.tvSuperZones.setVisibility(View.GONE);
		}

		// Clears any inflated flipper animations before the tap listener and default slide-down
		// animations are installed.
		if(vBinding.vfImages.getInAnimation() != null) vBinding.vfImages.setInAnimation(null);
		if(vBinding.vfImages.getOutAnimation() != null) vBinding.vfImages.setOutAnimation(null);

		// A tap advances to the next image with the slide-down animations.
		vBinding.vfImages.setOnClickListener(v -> {
			setViewFlipperAnimation(R.anim.anim_slide_in_down, R.anim.anim_slide_out_down);
			vBinding.vfImages.showNext();
		});
		setViewFlipperAnimation(R.anim.anim_slide_in_down, R.anim.anim_slide_out_down);

		// An upward swipe shows the previous image with slide-up animations, and a downward swipe
		// shows the next one with slide-down animations.
		SwipeListener swipeListener = new SwipeListener();
		swipeListener.setHandler(new SwipeListener.SwipeHandler()
		{
			@Override
			public void onUp()
			{
				setViewFlipperAnimation(R.anim.anim_slide_in_up, R.anim.anim_slide_out_up);
				vBinding.vfImages.showPrevious();
			}

			@Override
			public void onDown()
			{
				setViewFlipperAnimation(R.anim.anim_slide_in_down, R.anim.anim_slide_out_down);
				vBinding.vfImages.showNext();
			}
		});

		final GestureDetector gestureDetector = new GestureDetector(getContext(), swipeListener);
		// Returns the detector's verdict, so a recognised swipe consumes the touch event.
		vBinding.vfImages.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

		// Runs once after the first layout. If the bottom area is shorter than one text line (text
		// size plus top and bottom padding, e.g. 40 + 10 + 10 = 60 px), the bottom frame is pinned
		// to the parent bottom and the top layout is placed above it.
		ViewUtils.addOnGlobalLayoutCalledOnce(vBinding.llBottom, () -> {

			int oneLineBottomTicketHeight = (int) (vBinding.tvTicketBottom.getTextSize() + vBinding.tvTicketBottom.getPaddingTop() + vBinding.tvTicketBottom.getPaddingBottom());

			if(vBinding.llBottom.getHeight() < oneLineBottomTicketHeight)
			{
				RelativeLayout.LayoutParams lpBottom = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				RelativeLayout.LayoutParams lpTop = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lpBottom.addRule(ALIGN_PARENT_BOTTOM);
				lpTop.addRule(ABOVE, R.id.fl_bottom);
				vBinding.flBottom.setLayoutParams(lpBottom);
				vBinding.rlTop.setLayoutParams(lpTop);
			}
		});

		// Returning true swallows every touch, so only the animator and the scrollBy calls below
		// move the time strip.
		vBinding.hsvTime.setOnTouchListener((v, event) -> true);

		// Runs once after the train image is laid out, because its width and bounds in scroller
		// coordinates are needed for the scroll range.
		ViewUtils.addOnGlobalLayoutCalledOnce(vBinding.ivTrainsFirst, () -> {

			Rect scrollBounds = new Rect();
			Rect imageBounds = new Rect();

			vBinding.tvTime.getDrawingRect(scrollBounds);
			vBinding.ivTrainsFirst.getDrawingRect(imageBounds);

			vBinding.hsvTime.offsetDescendantRectToMyCoords(vBinding.tvTime, scrollBounds);
			vBinding.hsvTime.offsetDescendantRectToMyCoords(vBinding.ivTrainsFirst, imageBounds);

			// Width of the first train image, used for the immediate jump and the delayed jump
			// back below.
			int secondLocation = vBinding.ivTrainsFirst.getWidth();

			// Horizontal space on each side of the centred image, e.g. ticket 1080 px and image
			// 600 px give 240, so scrolling starts at 432 and ends at the image's right edge minus
			// 240.
			int padding = (vBinding.ticketView.getWidth() - mImagesSize) / 2;
			int startScrollX = (int) (1.8 * padding);

			ObjectAnimator animator = ObjectAnimator.ofInt(vBinding.hsvTime, "scrollX", startScrollX, imageBounds.right - padding);
			animator.setDuration(2000);
			// Repeats forever and reverses on each repeat, so the strip sweeps back and forth, 2
			// seconds each way.
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.setRepeatMode(ValueAnimator.REVERSE);
			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {

				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				// Called at each reversal; toggles both train images' scaleX between 1 and -1 so
				// they are mirrored on every second pass.
				@Override
				public void onAnimationRepeat(Animator animation) {
					if(vBinding.ivTrainsFirst.getScaleX() < 0)
					{
						vBinding.ivTrainsFirst.setScaleX(1);
						vBinding.ivTrainsSecond.setScaleX(1);
					}
					else
					{
						vBinding.ivTrainsFirst.setScaleX(-1);
						vBinding.ivTrainsSecond.setScaleX(-1);
					}
				}
			});
			animator.start();
			mTimeAnimator = animator;

			// Shifts the strip by one train image width at once, then shifts it back after 3
			// seconds.
			vBinding.hsvTime.scrollBy(secondLocation, 0);
			new Handler().postDelayed(() -> vBinding.hsvTime.scrollBy(-secondLocation, 0), 3000);
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Captured once per resume; the runnable reuses these values on every tick.
		final int activationProtection = mTicket.oTicketData.getActivationProtection();
		final int totalMinutes = mTicket.oTicketData.oProduct.iValidDurationMinutes;
		final int totalSeconds = totalMinutes * 60;

		final int blackColor = ContextCompat.getColor(getContext(), R.color.duk_colorAppBlack);
		final int redColor = ContextCompat.getColor(getContext(), R.color.duk_colorAppRed);

		// Threshold in seconds from TicketUtils; remaining time at or below it selects bottom
		// style 1, above it style 2.
		final int progressBarColorChangeValue = getProgressBarPercentageColorChangeValue(totalSeconds);

		mRefreshTicketRunnable = new Runnable()
		{
			// Index of the last 30-second window that triggered image generation. It starts at 0,
			// so the first tick at any current time differs and generates.
			long lastTimeImagesGenerated = 0;

			@Override
			public void run()
			{
				DateTime now = ServerTime.getInstance().now();
				// Server time in whole seconds since the epoch; used for the window index, the key
				// index and the countdowns.
				long nowSeconds = now.getMillis()/1000;

				vBinding.tvTime.setText(now.toString("HH:mm:ss"));

				// Clock and validity dates turn red while server time is not synced, and black
				// otherwise.
				int color = ServerTime.getInstance().isSynced() ? blackColor : redColor;

				vBinding.tvTime.setTextColor(color);
				vBinding.tvValidSince.setTextColor(color);
				vBinding.tvValidUntil.setTextColor(color);

				// Zatim jeste dukaz pro kontrolora, na novem zarizeni
				if (mDifferentDevice)
				{
					// Style 0 with value 0 of max 0 shows only the message over an empty bar.
					refreshBottomTextAndProgress(0, 0, 0, getString(R.string.duk_tickets_inspection_different_device));
					// Jizdenka vracena davkou
				}
				else if (mReturned)
				{
					refreshBottomTextAndProgress(0, 0, 0, getString(R.string.duk_tickets_inspection_ticket_returned));
					// Jizdenka prosla
				}
				else if (mTicket.oTicketData.isExpired(now))
				{
					// Pokud se jedna o dnesni datum, zobrazuje jen cas (napr. Neplatna po 15:58)
					boolean isTodayDate = TimeAndDistanceUtils.isSameDate(now, mTicket.oTicketData.dtValidUntil);
					// If the expiry falls on today's date only its time is shown, otherwise its
					// date and time.
					refreshBottomTextAndProgress(0, 0, 0, Utils.getSpannedFromHtmlFormattedText(
						getString(isTodayDate ? R.string.duk_tickets_expired_at : R.string.duk_tickets_expired_at_with_date,
							isTodayDate ? TimeAndDistanceUtils.getTimeToStringHHMM(mTicket.oTicketData.dtValidUntil) :
								TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM(getContext(), mTicket.oTicketData.dtValidUntil))));
					// Jeste neaktivovan
				}
				else
				{
					if (mTicket.oTicketData.isNotValidYet(now))
					{
						// Compares the start of validity with the start of today to choose between
						// a time-only and a date-and-time message.
						boolean isToday = TimeAndDistanceUtils.isSameDate(mTicket.oTicketData.dtValidSince, now.withTimeAtStartOfDay());
						refreshBottomTextAndProgress(0, 0, 0, Utils.getSpannedFromHtmlFormattedText(
							getString(isToday ? R.string.duk_tickets_active_validity_begins_warning_hours_hint : R.string.duk_tickets_active_validity_begins_warning_day_hint,
								isToday ? TimeAndDistanceUtils.getTimeToStringHHMM(mTicket.oTicketData.dtValidSince) : TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM(getContext(), mTicket.oTicketData.dtValidSince))));
					}
					else if (mTicket.oTicketData.isInActivationProtection(now))
					{
						// Seconds until validity starts; the bar fills as the start nears. E.g.
						// protection 120 and 45 left give progress 75 of 120 and a text of 0 min
						// 45 s.
						int secondsLeft = (int) ((mTicket.oTicketData.dtValidSince.getMillis()) / 1000 - nowSeconds);
						refreshBottomTextAndProgress(0, activationProtection - secondsLeft, activationProtection, Utils.getSpannedFromHtmlFormattedText(
							TicketUtils.getProductActivationTimeString(getContext(), secondsLeft / 60, secondsLeft % 60)));
					}
					else
					{
						String fullRemainingTimeText = getProductRemainingTimeString(getContext(), now, mTicket.oTicketData.dtValidUntil, true);
						int remainingSeconds = (int) ((mTicket.oTicketData.dtValidUntil.getMillis()) / 1000 - nowSeconds);
						// Algebraically equal to remainingSeconds, so the bar shrinks over time.
						// E.g. total 5400 and remaining 1200 give progress 1200, styled 1 if that
						// is within the threshold.
						int progress = totalSeconds - (totalSeconds - remainingSeconds);

						refreshBottomTextAndProgress(progress <= progressBarColorChangeValue ? 1 : 2, progress, totalSeconds,
								Utils.getSpannedFromHtmlFormattedText(fullRemainingTimeText));
					}

					// Only the valid, not-yet-valid and activation branches reschedule. After a
					// different-device, returned or expired tick no further tick runs until the
					// next onResume.
					mHandler.postDelayed(this, 1000);
				}

				long curTimeKey = nowSeconds / 30; // generuju kazdych 30 vterin
				// The window index changes every 30 seconds, e.g. 1700000015 / 30 = 56666667, and
				// stays the same until 1700000040.
				if(curTimeKey != lastTimeImagesGenerated)
				{
					lastTimeImagesGenerated = curTimeKey;

					// Any image task started for an earlier window is cancelled before the new
					// state is applied.
					taskHandler.cancelTask(TASK_GENERATE_IMAGES);

					if (mDifferentDevice || mReturned || mTicket.oTicketData.isExpired(now))
					{
						// Pokud probehla jedna z vyse uvedenych vyjimek, tak se nema ukazovat RVI a QR kod
						refreshGuiImages(true, null, null, null);
					}
					else if (mTicket.oTicketData.isNotValidYet(now))
					{
						// Before validity begins, the image area shows this message in place of
						// the images.
						refreshGuiImages(false, getString(R.string.duk_tickets_inspection_ticket_not_valid_yet), null, null);
					}
					else
					{
						// Index klice - klice se stridaji po 5 minutach od casu vydani klicu
						int keyIndex = (int)((convertToTimeKeyTimestamp(nowSeconds) - convertToTimeKeyTimestamp(mTicket.oTicketData.lngKeysTimestamp)) / (5*60));

						// A negative or too-large index, or an empty sEtd, shows an error with the
						// formatted ticket id in place of the images.
						if (keyIndex < 0 || keyIndex >= mTicket.oTicketData.asKeys.size() || isEmpty(mTicket.oTicketData.sEtd))
						{
							refreshGuiImages(false, getString(R.string.duk_tickets_inspection_qr_code_generation_error, getFormattedTid(mTicket.iTicketId)), null, null);
						}
						else
						{
							String key = mTicket.oTicketData.asKeys.get(keyIndex);

							// Passes the selected key, sEtd, image size and the tick's seconds;
							// the bitmaps come back through onTaskCompleted.
							taskHandler.executeTask(TASK_GENERATE_IMAGES, new GenerateImagesTaskParam(key, mTicket.oTicketData.sEtd, mImagesSize, nowSeconds), null, false);
						}
					}
				}
			}
		};

		// Runs the first tick at once, so the screen is filled without waiting a second.
		mRefreshTicketRunnable.run();
	}

	@Override
	public void onPause()
	{
		// Stops further ticks; the scroll animator keeps running until onDestroyView.
		mHandler.removeCallbacks(mRefreshTicketRunnable);
		super.onPause();
	}

	@Override
	public void onDestroyView()
	{
		if(mTimeAnimator != null)
		{
			mTimeAnimator.cancel();
			mTimeAnimator = null;
		}
		super.onDestroyView();
	}


	/**
	 * Carries both bitmaps; createErrorResult leaves both null.
	 */
	private static class GenerateImagesTaskResult extends TaskCommon$TaskResult
	{
		public final Bitmap qrCodeBitmap;
		public final Bitmap rviBitmap;

		public GenerateImagesTaskResult(GenerateImagesTaskParam param, TaskErrors$ITaskError error, Bitmap qrCodeBitmap, Bitmap rviBitmap)
		{
			super(param, error);
			this.qrCodeBitmap = qrCodeBitmap;
			this.rviBitmap = rviBitmap;
		}
	}

	private static class GenerateImagesTaskParam extends TaskCommon$TaskParam
	{
		private static final TaskCommon$TaskExecutionSettings EXECUTION_SETTINGS = new TaskCommon$TaskExecutionSettings("GenerateImagesTaskParam", false);

		public final String key;
		public final String etd;
		public final int imagesSize;
		/**
		 * Seconds timestamp of the tick that started the task; it goes into both code strings.
		 */
		public final long unixTimestamp;

		public GenerateImagesTaskParam(String key, String etd, int imagesSize, long unixTimestamp)
		{
			this.key = key;
			this.etd = etd;
			this.imagesSize = imagesSize;
			this.unixTimestamp = unixTimestamp;
		}

		@Override
		public TaskCommon$TaskExecutionSettings getExecutionSettings(TaskInterfaces$ITaskContext taskContext)
		{	
			return EXECUTION_SETTINGS;
		}

		@Override
		public GenerateImagesTaskResult createResultUncached(TaskInterfaces$ITaskContext taskContext, TaskInterfaces$ITask task)
		{
			// Both strings are built by TicketUtils from the same key, timestamp and format
			// pattern; the QR string also includes the etd.
			String qrCodeString = TicketUtils.getQRCodeString(etd, key, unixTimestamp, "DUK%dDUK");
			String rviString = TicketUtils.getRVICodeString(key,unixTimestamp, "DUK%dDUK");

			Bitmap qrCodeBitmap = generateQrCode(qrCodeString, imagesSize);
			Bitmap rviBitmap = generateJdenticon(rviString, imagesSize);

			// The result is built with an OK error even when generateQrCode returned null.
			return new GenerateImagesTaskResult(this, TaskErrors$BaseError.createOk(this, task), qrCodeBitmap, rviBitmap);
		}

		@Override
		public GenerateImagesTaskResult createErrorResult(TaskInterfaces$ITaskContext taskContext, TaskInterfaces$ITask task, TaskErrors$ITaskError error)
		{
			return new GenerateImagesTaskResult(this, error, null, null);
		}

		private Bitmap generateQrCode(String qrCodeString, int imagesSize)
		{
			try
			{
				// Encodes at error-correction level L; each matrix cell equal to 1 becomes a black
				// pixel and every other cell a white one.
				ByteMatrix bitmapMatrix = Encoder.encode(qrCodeString, L).getMatrix();

				int imageMatrixWidth = bitmapMatrix.getWidth();
				int imageMatrixHeight = bitmapMatrix.getHeight();

				int[] pixels = new int[imageMatrixWidth * imageMatrixHeight];

				for(int y = 0; y < imageMatrixHeight; y++) {
					int offset = y * imageMatrixWidth;
					for(int x = 0; x < imageMatrixWidth; x++) {
						pixels[offset + x] = bitmapMatrix.get(x, y) == 1 ? BLACK : WHITE;
					}
				}
				// First draws one pixel per module, then scales to imagesSize with filtering off
				// so module edges stay hard. The small bitmap is recycled once the scaled one is
				// made.
				Bitmap bitmapQrCode = Bitmap.createBitmap(imageMatrixWidth, imageMatrixHeight, Bitmap.Config.ARGB_8888);
				bitmapQrCode.setPixels(pixels, 0, imageMatrixWidth, 0, 0, imageMatrixWidth, imageMatrixHeight);
				Bitmap resizedBitmapQrCode = Bitmap.createScaledBitmap(bitmapQrCode, imagesSize, imagesSize, false);

				bitmapQrCode.recycle();

				return resizedBitmapQrCode;
			}
			catch (WriterException e)
			{
				// On an encoding failure the QR bitmap is null, which refreshGuiImages passes
				// straight to the QR image view.
				return null;
			}
		}

		private Bitmap generateJdenticon(String identifier, int imagesSize)
		{
			// Delegates drawing of the identifier at the requested square size to Jdenticon.
			return new Jdenticon().draw(identifier, imagesSize);
		}
	}

	@Override
	public void onTaskCompleted(String taskCode, TaskInterfaces$ITaskResult resultCommon, Bundle resultExtras)
	{
		switch (taskCode)
		{
			case TASK_GENERATE_IMAGES:
				// A valid result shows both bitmaps. Otherwise the error's message, resolved
				// through gct, is shown in the error area.
				if(resultCommon.isValidResult())
				{
					GenerateImagesTaskResult res = (GenerateImagesTaskResult) resultCommon;
					refreshGuiImages(false, null, res.qrCodeBitmap, res.rviBitmap);
				}
				else refreshGuiImages(false, resultCommon.getError().getMsg(gct), null, null);
				break;

			default:
				// Any task code other than image generation throws, so a new task needs its own
				// case here.
				throw new Exceptions$NotImplementedException();
		}
	}

	/**
	 * Style 0 is inactive, 1 is the percentage style and 2 is active; any other value throws. The
	 * max is set before the progress value.
	 */
	private void refreshBottomTextAndProgress(int color, int value, int max, CharSequence text)
	{
		int textColor, bgColor, progressBar;

		switch(color)
		{
			case 0:
				textColor = R.color.duk_ticket_inactive_bottom_text_color;
				bgColor = R.color.duk_ticket_inactive_bottom_bg_color;
				progressBar = R.drawable.duk_progressbar_ticket_inactive;
				break;

			case 1:
				textColor = R.color.duk_ticket_active_percentage_bottom_text_color;
				bgColor = R.color.duk_ticket_active_percentage_bottom_bg_color;
				progressBar = R.drawable.duk_progressbar_ticket_active_percentage;
				break;

			case 2:
				textColor = R.color.duk_ticket_active_bottom_text_color;
				bgColor = R.color.duk_ticket_active_bottom_bg_color;
				progressBar = R.drawable.duk_progressbar_ticket_active;
				break;

			default:
				throw new Exceptions$NotImplementedException();
		}

		vBinding.tvTicketBottom.setTextColor(ContextCompat.getColor(getContext(), textColor));
		// bgColor holds a colour resource and is loaded through getDrawable to serve as the
		// background.
		vBinding.tvTicketBottom.setBackground(ContextCompat.getDrawable(getContext(), bgColor));
		vBinding.tvTicketBottom.setText(text);

		vBinding.pbTicket.setProgressDrawable(ContextCompat.getDrawable(getContext(), progressBar));
		vBinding.pbTicket.setMax(max);
		vBinding.pbTicket.setProgress(value);
	}

	/**
	 * Clears the current animations, then loads the given in and out animation resources.
	 */
	private void setViewFlipperAnimation(int anim1, int anim2)
	{
		if(vBinding.vfImages.getInAnimation() != null) vBinding.vfImages.setInAnimation(null);
		if(vBinding.vfImages.getOutAnimation() != null) vBinding.vfImages.setOutAnimation(null);

		vBinding.vfImages.setInAnimation(getContext(), anim1);
		vBinding.vfImages.setOutAnimation(getContext(), anim2);
	}

	/**
	 * With hideAll set, the time strip, error area and flipper are all hidden. Otherwise the strip
	 * and flipper are shown. A non-empty error text shows the error area and leaves the image
	 * views as they were, while an empty one hides the error area and sets both bitmaps, nulls
	 * included.
	 */
	private void refreshGuiImages(boolean hideAll, CharSequence errorText, Bitmap qrCodeBitmap, Bitmap rviBitmap)
	{
		if(hideAll)
		{
			vBinding.hsvTime.setVisibility(View.GONE);
			vBinding.llError.setVisibility(View.GONE);
			vBinding.vfImages.setVisibility(View.GONE);
		}
		else
		{
			vBinding.hsvTime.setVisibility(View.VISIBLE);
			vBinding.vfImages.setVisibility(View.VISIBLE);

			if(!TextUtils.isEmpty(errorText))
			{
				vBinding.llError.setVisibility(View.VISIBLE);
				vBinding.tvError.setText(errorText);
			}
			else
			{
				vBinding.llError.setVisibility(View.GONE);

				vBinding.ivQrCode.setImageBitmap(qrCodeBitmap);
				vBinding.ivRvi.setImageBitmap(rviBitmap);
			}
		}
	}

}
