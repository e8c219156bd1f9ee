/*
 * Shows the ticket screen: the user's card with photo, status and rotating QR codes, up to three
 * current tickets with live connection info, and buttons that open related screens. The base-class
 * hooks setupGuiInherited, onTicketsChanged and setupNoTicketsText all end in refreshTicketsShown.
 * That method rebuilds the ticket rows, reusing old views, and then calls
 * executeGetJourneyInfoIfCan to start one batch task for live info. onTaskCompleted stores each
 * batch result in connOnlineInfoMap, keyed by connection id, and draws the rows again. While the
 * fragment is resumed, a minute receiver refreshes the QR codes, the lounge logo and the live
 * info, and a one-second runnable flips between the QR codes.
 */
package com.bellenor.cd.app.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bellenor.cd.api.cmn.CmnCommon$ConnId;
import com.bellenor.cd.api.cmn.CmnCommon$TrainIdDepArr;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResultSession;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsMapConnectionAuxDescParam;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsMapConnectionAuxDescResult;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIK;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketTrain;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTrainData;
import com.bellenor.cd.app.activity.IkActivity;
import com.bellenor.cd.app.activity.IkEditVikActivity;
import com.bellenor.cd.app.activity.LoginActivity;
import com.bellenor.cd.app.activity.ProfileActivity;
import com.bellenor.cd.app.activity.SharedTicketsActivationActivity;
import com.bellenor.cd.app.activity.TicketsCurrentActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.MP;
import com.bellenor.cd.app.common.MapPhoneTasks$MpError;
import com.bellenor.cd.app.common.MapPhoneTasks$MpIkGetInfoParam;
import com.bellenor.cd.app.common.MapPhoneTasks$MpIkGetInfoResult;
import com.bellenor.cd.app.common.MapPhoneTasks$MpIkInfo;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.IntentUtils;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.view.ProfilePanel;
import com.bellenor.liban.base.BaseBroadcastReceivers$OnMinuteChangeReceiver;
import com.bellenor.liban.base.CommonClasses$BoolMutableWrp;
import com.bellenor.liban.base.CommonClasses$Couple;
import com.bellenor.liban.base.CommonClasses$IntMutableWrp;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.SimpleDialogs;
import com.bellenor.liban.task.TaskCommon$BatchTaskParam;
import com.bellenor.liban.task.TaskCommon$BatchTaskResult;
import com.bellenor.liban.task.TaskCommon$TaskExecutionSettings;
import com.bellenor.liban.task.TaskCommon$TaskParam;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskHandler;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.utils.ViewUtils;
import com.bellenor.liban.viewmodel.BaseViewModel;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.TicketsFragmentBinding;
import cz.solretra.mapphonelib.api.MapPhoneAccountInfo;
import cz.solretra.mapphonelib.api.MapPhoneException;
import cz.solretra.mapphonelib.api.MapPhoneIdentityPack;
import cz.solretra.mapphonelib.api.MapPhoneStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;

public class TicketsFragment extends TicketsAndIkFragmentBase implements TaskInterfaces$ITaskResultListener {
	private static final String TAG = "TicketsFragment";

	/**
	 * Task tags that onTaskCompleted dispatches on; a result with any other tag throws
	 * NotImplementedException.
	 */
	private static final String TASK_IK_GET_INFO = "TASK_IK_GET_INFO";
	private static final String TASK_GET_TICKETS_ONLINE_INFO = "TASK_GET_TICKETS_ONLINE_INFO";

	/**
	 * Main-looper handler, so the QR flipping runnable always runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private TicketsFragmentBinding views;
	private IkBannerVikFragment bannerVikFragment;
	private View frameFragmentBanner;

	private TaskHandler taskHandler;
	private SimpleDialogs simpleDialogs;

	/**
	 * Live info cached per connection. onTaskCompleted fills it, createMapConnParamIfCan reads it
	 * to limit how often requests are made, and item creation reads it to show delays. It is saved
	 * and restored as a list under "connOnlineInfos".
	 */
	private final HashMap<CmnCommon$ConnId, TicketsParamFragment.ConnOnlineInfo> connOnlineInfoMap = new HashMap<>();

	private MapPhoneAccountInfo mpAccount;
	/**
	 * Byte array behind ikBmpPhoto. setupGuiInherited compares it by reference, so the photo is
	 * decoded again only when the identity pack holds a different array instance.
	 */
	private byte[] ikPhotoJpgData;
	private Bitmap ikBmpPhoto;
	/**
	 * QR bitmaps now shown. They are null when the account is not bound or after a QR error; the
	 * flipping runnable flips only while this list is non-empty.
	 */
	private ImmutableList<Bitmap> ikBmpQrCodes;
	private GlobalContext gct;


	public static TicketsFragment newInstance() {
		return new TicketsFragment();
	}

	public TicketsFragment() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		views = TicketsFragmentBinding.inflate(inflater, container, false);
		// setupGuiInherited shows or hides this frame together with the child banner fragment's
		// animation.
		frameFragmentBanner = views.getRoot().findViewById(R.id.fragment_banner);
		return views.getRoot();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		gct = GlobalContext.get();

		// The task handler and dialogs come from the view model loaded for this fragment, not from
		// fields the fragment creates itself.
		final BaseViewModel vm = BaseViewModel.loadFor(this);
		taskHandler = vm.getTaskHandler();
		simpleDialogs = vm.getSimpleDialogs();
		bannerVikFragment = (IkBannerVikFragment) getChildFragmentManager().findFragmentById(R.id.fragment_banner);

		// Tapping the card area opens the card screen with arguments 0 and null.
		views.rootIk.setOnClickListener(v -> startActivity(IkActivity.createIntent(v.getContext(), 0, null)));
		views.btnOik2vikMoreInfo.setOnClickListener(v -> IntentUtils.openUrlInExternalBrowser(v.getContext(), "https://www.railway-operator.example/typy-jizdenek/in-karta/-30163/"));
		// The value 4 is also passed to item creation and to item clicks in refreshTicketsShown.
		views.btnTickets.setOnClickListener(v -> startActivity(TicketsCurrentActivity.createIntent(v.getContext(), 4)));
		views.btnActivateSharedTicket.setOnClickListener(v -> startActivity(SharedTicketsActivationActivity.createIntent(v.getContext(), null)));

		views.profilePanel.getRoot().setCallbacks(new ProfilePanel.IProfilePanelCallbacks() {
			@Override
			public void onLoginBtnClick(View view) {
				startActivity(LoginActivity.createIntent(view.getContext(), null));
			}

			@Override
			public void onRootLoggedInClick(View view) {
				startActivity(ProfileActivity.createIntent(view.getContext(), 0));
			}
		});

		// Restore
		if (savedInstanceState != null) {
			// The map is cleared before the restore, and entries are keyed by their own connId, so
			// the bundle's entries replace whatever is in memory.
			connOnlineInfoMap.clear();
			ArrayList<TicketsParamFragment.ConnOnlineInfo> connOnlineInfoList = savedInstanceState.getParcelableArrayList("connOnlineInfos");
			for (TicketsParamFragment.ConnOnlineInfo o : connOnlineInfoList) connOnlineInfoMap.put(o.connId, o);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The receiver is registered here and unregistered in onPause, so the minute refreshes run
		// only while the fragment is resumed.
		onMinuteChangeReceiver.register(getActivity(), false);
		// Starts the flip loop. The runnable posts itself again every second while resumed, and
		// onPause removes the pending post.
		handler.post(viewFlipperGuideRunnable);
		final CommonClasses$Couple<IpwsSessionAndLogin$IpwsUserAccountIK, MapPhoneAccountInfo> ikInfo = getIkIfCanShow(gct);

		LogUtils.d(TAG, "onResume: ikInfo=" + (ikInfo != null ? ikInfo.getSecond().username : "null"));
		// Rebuilds the card QR codes, the logo, the badge and the tickets on every resume.
		onTicketsChanged();

		// Brightness is forced to full only while a card can be shown. The old value is stored
		// only when brightness is not already 1, so a second resume does not overwrite the stored
		// value with 1.
		if (ikInfo != null && getActivity() != null && getActivity().getWindow() != null) {
			WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
			if (lp.screenBrightness != 1f) {
				origScreenBrightness = lp.screenBrightness;
				lp.screenBrightness = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		onMinuteChangeReceiver.unregister(getActivity());
		handler.removeCallbacks(viewFlipperGuideRunnable);

		// Float.MIN_VALUE means no value was ever stored. Brightness is put back only if it is
		// still exactly 1.0, so a value changed in the meantime is left alone.
		if (origScreenBrightness != Float.MIN_VALUE && getActivity().getWindow() != null) {
			WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();

			if(lp.screenBrightness == 1.0f) {
				lp.screenBrightness = origScreenBrightness;
				getActivity().getWindow().setAttributes(lp);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map's values are copied into an ArrayList because the bundle stores parcelable lists
		// only as ArrayList.
		outState.putParcelableArrayList("connOnlineInfos", new ArrayList<>(connOnlineInfoMap.values()));
	}

	@Override
	public void onTaskCompleted(final String tag, final TaskInterfaces$ITaskResult result, final Bundle userState) {
		// Result of the card-info task that the transfer button in refreshOik2VikVisibility
		// starts. The progress dialog that button showed is hidden first, whatever the result.
		if (tag.equals(TASK_IK_GET_INFO)) {
			simpleDialogs.hideProgressDialog();
			if (result.isValidResult()) {
				final MapPhoneTasks$MpIkInfo ikInfo = ((MapPhoneTasks$MpIkGetInfoResult)result).ikInfo;
				CommonClasses$Couple<IpwsSessionAndLogin$IpwsUserAccountIK, MapPhoneAccountInfo> ikInfoCouple = getIkIfCanShow(gct);
				// Card type 1 is the type that gets the oik caption and the transfer panel.
				final boolean bIsOik =  ikInfoCouple != null && ikInfoCouple.getFirst().iCardType == 1;

				// The cached info is stored only for type-1 cards, and refreshOik2VikVisibility
				// reads it back.
				if (bIsOik)
					gct.getCommonDb().setOik2VikCachedInfo(ikInfo);

				// The edit screen opens only if the card shown now still has the card number the
				// task returned and, for type 1, transfer is allowed. For example, if the card
				// changed while the task ran, the user gets the generic error toast.
				if (ikInfoCouple != null && EqualsUtils.equalsCheckNull(ikInfoCouple.getFirst().sCardNum, ikInfo.idk) && (!bIsOik || ikInfo.transferToVIKAllowed)) {
					startActivity(IkEditVikActivity.createIntentToEditVik(getContext(), ikInfoCouple.getFirst().sCardNum, ikInfoCouple.getSecond().identityPack,
							bIsOik, ikInfo.hasEP, ikInfo.hasZP, ikInfo.hasISIC));
				} else {
					Toast.makeText(gct.getAndroidContext(), R.string.err_unknown_error, Toast.LENGTH_SHORT).show();
				}
			} else {
				simpleDialogs.showErrorMsg(gct, result, false);
			}
		} else if (tag.equals(TASK_GET_TICKETS_ONLINE_INFO)) {
			// A batch result keeps its params and results in the same order, so result i belongs
			// to param i.
			TaskCommon$BatchTaskResult resultCasted = (TaskCommon$BatchTaskResult)result;

			for (int i = 0; i < ((TaskCommon$BatchTaskParam)resultCasted.getParam()).getParams().size(); i++) {
				final GetConnOnlineInfoParam param = (GetConnOnlineInfoParam)((TaskCommon$BatchTaskParam)resultCasted.getParam()).getParams().get(i);
				// When the whole batch failed, each connection is still stored with null info and
				// a fresh timestamp. createMapConnParamIfCan then waits the shorter 10 s before it
				// asks again, rather than asking at once.
				final IpwsCommon$IpwsResultSession mapConnResultSession =
						(resultCasted.isValidResult() ? (IpwsCommon$IpwsResultSession)resultCasted.getResults().get(i) : null);

				// The timestamp uses elapsedRealtime, a monotonic clock that changes to the wall
				// clock do not affect.
				TicketsParamFragment.ConnOnlineInfo connOnlineInfo = new TicketsParamFragment.ConnOnlineInfo(param.connId,
						mapConnResultSession != null && mapConnResultSession.isValidResult() ? ((IpwsJourneys$IpwsMapConnectionAuxDescResult)mapConnResultSession.getValue()).oConnInfo : null,
						SystemClock.elapsedRealtime());
				connOnlineInfoMap.put(connOnlineInfo.connId, connOnlineInfo);
			}

			if (!result.isValidResult()) {
				Toast.makeText(gct.getAndroidContext(), result.getError().getDecoratedMsg(gct), Toast.LENGTH_SHORT).show();
			}

			// Drawing again also calls executeGetJourneyInfoIfCan, but the entries just stamped
			// are fresh, so they are not requested again at once.
			refreshTicketsShown();
		} else {
			throw new Exceptions$NotImplementedException();
		}
	}

	@Override
	protected void onTicketsChanged() {
		LogUtils.d(TAG, "onTicketsChanged");
		refreshIkQrCodesIfNeeded();
		refreshLogosVisibility();
		// The badge is shown only when the ticket database reports tickets with changes on the
		// way.
		views.btnTicketsBadge.setVisibility(gct.getTicketsDb().hasTicketsWtChangesOnWay() ? View.VISIBLE : View.GONE);
		refreshTicketsShown();
	}

	@Override
	protected void setupGuiInherited() {
		LogUtils.d(TAG, "setupGuiInherited");

		// Card
		boolean showLoginBubble = false;
		// getIkIfCanShow returns null when no card can be shown; then the card and the QR areas
		// are hidden.
		final CommonClasses$Couple<IpwsSessionAndLogin$IpwsUserAccountIK, MapPhoneAccountInfo> ikInfo = getIkIfCanShow(gct);
		if (ikInfo != null) {
			views.rootIk.setVisibility(View.VISIBLE);
			views.rootQrCode.setVisibility(View.VISIBLE);
			final IpwsSessionAndLogin$IpwsUserAccountIK ik = ikInfo.getFirst();
			mpAccount = ikInfo.getSecond();

			final Context context = getContext();
			final MapPhoneIdentityPack identityPack = mpAccount.identityPack;
			// An ellipsis is added to the holder name while either the account-data load or the
			// product sync is running.
			final boolean ikRunning = getMapPhoneFragment().isGetUserAccountDataRunning() || getMapPhoneFragment().isSyncProductsRunning();

			final CommonClasses$IntMutableWrp qrDescId = new CommonClasses$IntMutableWrp();
			final CommonClasses$BoolMutableWrp useHtml = new CommonClasses$BoolMutableWrp();
			// Returns the validity message and fills qrDescId and useHtml through the mutable
			// wrappers.
			final String validityMsg = MP.getIkValidityOrStatus(context, ik, mpAccount, qrDescId, useHtml);

			// The holder name separates its parts with '|', for example "First|Last" becomes
			// "First Last".
			views.txtIkName.setText(identityPack.holderName.replace('|', ' ') + (ikRunning ? getString(R.string.ellipsis) : ""));

			views.txtIkNumber.setText(StringUtils.formatIkNumber(ik.sCardNum));

			// Without HTML, a plain caption chosen by card type is shown. With HTML, the validity
			// message is drawn as white text on a rounded rectangle in the delay colour.
			views.txtIkStatus.setText(!useHtml.value ? getString(ik.iCardType == 1 ?
							R.string.ik_fragment_oik_caption : R.string.ik_fragment_vik_caption) :
					CustomHtml.fromHtml(CustomHtml.getBgRoundedRectTag(validityMsg,
							context.getResources().getDimensionPixelSize(R.dimen.text_small_medium),
							Color.WHITE, ContextCompat.getColor(context, R.color.delay_true), false, 0, "", false)));

			// The photo is decoded again only when there is no bitmap yet or the identity pack
			// supplies a different byte array.
			if (ikBmpPhoto == null || identityPack.photoHQ != ikPhotoJpgData) {
				ikBmpPhoto = BitmapFactory.decodeByteArray(identityPack.photoHQ, 0, identityPack.photoHQ.length);
				ikPhotoJpgData = identityPack.photoHQ;
			}

			views.imgIkPhoto.setImageBitmap(ikBmpPhoto);

			// QR codes are shown only for an ACTIVE_BOUND account. Otherwise the flipper is
			// emptied and the bitmaps are dropped, so a later bound state builds them anew.
			if (mpAccount.status == MapPhoneAccountInfo.Status.ACTIVE_BOUND) {
				views.rootQrCode.setVisibility(View.VISIBLE);

				// A non-zero qrDescId is a string resource id, shown in the delay colour; zero
				// falls back to the default hint.
				if(qrDescId.value != 0) {
					views.txtIkQrDesc.setText(CustomHtml.fromHtml(CustomHtml.getFontColorTag(getString(qrDescId.value),
							ContextCompat.getColor(context, R.color.delay_true))));
				} else {
					views.txtIkQrDesc.setText(R.string.ik_tickets_2d_code_hint);
				}

				// Called after rootQrCode is made visible, because refreshIkQrCodesIfNeeded does
				// nothing while that view is hidden.
				refreshIkQrCodesIfNeeded();
			} else {
				views.rootQrCode.setVisibility(View.GONE);
				views.viewFlipperQrCodes.removeAllViews();
				ikBmpQrCodes = null;
			}
		} else {
			mpAccount = null;
			views.rootIk.setVisibility(View.GONE);
			views.rootQrCode.setVisibility(View.GONE);

			// With no card to show, the banner appears only when login info is stored.
			showLoginBubble = (gct.getCommonDb().getLoginInfo() != null);
		}
		refreshOik2VikVisibility();
		refreshLogosVisibility();

		views.profilePanel.getRoot().setupGui(false, true);
		frameFragmentBanner.setVisibility(showLoginBubble ? View.VISIBLE : View.GONE);
		bannerVikFragment.setIkBannerAnimationVisible(showLoginBubble);
		refreshTicketsShown();
	}

	@Override
	protected void setupNoTicketsText(boolean afterSync) {
		refreshTicketsShown();
	}

	/**
	 * Builds the QR bitmaps from the account username and the ticket database's extra data, sized
	 * to the screen, and touches the flipper only when the bitmaps differ from the current ones.
	 * It needs an account and a visible QR area. If either the QR area or the scroll view has no
	 * size yet, it sets a one-shot layout listener that calls it again after layout.
	 */
	private void refreshIkQrCodesIfNeeded() {
		LogUtils.d(TAG, "refreshIkQrCodesIfNeeded");

		if (mpAccount != null && views.rootQrCode.getVisibility() == View.VISIBLE) {
			if(views.rootQrCode.getWidth() <= 0) {
				ViewUtils.addOnGlobalLayoutCalledOnce(views.rootQrCode, TicketsFragment.this::refreshIkQrCodesIfNeeded);
				return;
			}

			if(views.nestedScrollView.getHeight() <= 0) {
				ViewUtils.addOnGlobalLayoutCalledOnce(views.nestedScrollView, TicketsFragment.this::refreshIkQrCodesIfNeeded);
				return;
			}

			LogUtils.d(TAG, "refreshIkQrCodesAndCdLoungeIfNeeded: before creating QR data");
			// The extra data is built again on every call, so the codes follow the current
			// tickets; the minute receiver calls this each minute.
			byte[] additionalData = gct.getTicketsDb().createMapPhoneAdditionalData(mpAccount);

			try {
				int screenDensityDpi = getResources().getDisplayMetrics().densityDpi;
				int qrMarginSizePxPhone = ViewUtils.getPixelsFromDp(GlobalContext.get().getAndroidContext(), 16);

				// QR code sizes of 4 cm and 4.8 cm converted to pixels, limited by the parent view size minus margins
				int margins = 2 * qrMarginSizePxPhone;
				// For example, at 320 dpi, 4 cm is 4 × 320 / 2.54 ≈ 503 px and 4.8 cm ≈ 604 px.
				// With 32 px margins (64 in all) and a parent of min(720, 1200) = 720, the cap is
				// 656, so both sizes stay as they are and 567 and 668 are passed.
				int parentSizePx = Math.min(views.rootQrCode.getWidth(), views.nestedScrollView.getHeight());
				int canvasEstPrintSizePx1 = Math.min((int)(4.0d * screenDensityDpi / 2.54f), parentSizePx - margins);
				int canvasEstPrintSizePx2 = Math.min((int)(screenDensityDpi * 4.8d / 2.54f), parentSizePx - margins);
				ImmutableList<Bitmap> qrCodeBitmaps = MP.getValidQRCodeBitmaps(
						mpAccount.username, additionalData, canvasEstPrintSizePx1 + margins, canvasEstPrintSizePx2 + margins,
						qrMarginSizePxPhone, new CommonClasses$IntMutableWrp());

				// When the new bitmaps equal the ones shown, the views are left untouched.
				if (!EqualsUtils.itemsEqual(ikBmpQrCodes, qrCodeBitmaps)) {
					LogUtils.d(TAG, "refreshIkQrCodesIfNeeded: new data - setting up QR code a view");
					ikBmpQrCodes = qrCodeBitmaps;

					if (ikBmpQrCodes != null && ikBmpQrCodes.size() > 0) {
						// Existing ImageViews are reused by index, more are inflated when needed,
						// and extra ones are removed. For example, 3 children and 2 bitmaps update
						// the first two and remove the third.
						for (int i = 0; i < ikBmpQrCodes.size(); i++) {
							ImageView imageView;
							if (i < views.viewFlipperQrCodes.getChildCount())
								imageView = (ImageView)views.viewFlipperQrCodes.getChildAt(i);
							else {
								imageView = (ImageView)getLayoutInflater().inflate(R.layout.tickets_fragment_ik_qr_code, views.viewFlipperQrCodes, false);
								views.viewFlipperQrCodes.addView(imageView);
							}

							imageView.setImageBitmap(ikBmpQrCodes.get(i));
						}
						if (views.viewFlipperQrCodes.getChildCount() > ikBmpQrCodes.size())
							views.viewFlipperQrCodes.removeViews(ikBmpQrCodes.size(), views.viewFlipperQrCodes.getChildCount() - ikBmpQrCodes.size());
					} else {
						views.viewFlipperQrCodes.removeAllViews();
					}
				}
			} catch (MapPhoneException e) {
				LogUtils.e(TAG, "MapPhoneException while running refreshIkQrCodesIfNeeded", e);
				// A null exception status is reported as UNKNOWN. Clearing ikBmpQrCodes makes the
				// next call rebuild the codes and stops the runnable from flipping.
				MapPhoneTasks$MpError mpError = new MapPhoneTasks$MpError(TaskErrors$TaskErrorDebugInfo.createErr(TAG, "refreshIkQrCodesIfNeeded"), e.getStatus() != null ? e.getStatus() : MapPhoneStatus.UNKNOWN);
				Toast.makeText(views.getRoot().getContext(), mpError.getMsg(gct), Toast.LENGTH_SHORT).show();
				ikBmpQrCodes = null;
			}
		}
	}

	/**
	 * Tickets drawn now; executeGetJourneyInfoIfCan builds its requests from this list.
	 */
	private ImmutableList<IpwsTickets$IpwsTicketRecord> ticketsShown = ImmutableList.of();
	private void refreshTicketsShown() {
		LogUtils.d(TAG, "refreshTicketsShown");

		// Bit value 2 of the shared-ticket flags allows the activation button. The button is
		// hidden anyway when the card shown is BLOCKED.
		boolean allowShowActAddBtn = (gct.getTicketsDb().getSharedTicketFlags() & 2) != 0;
		if(allowShowActAddBtn) {
			CommonClasses$Couple<IpwsSessionAndLogin$IpwsUserAccountIK, MapPhoneAccountInfo> ikIfCanShow = getIkIfCanShow(gct);
			allowShowActAddBtn = (ikIfCanShow == null || ikIfCanShow.getSecond().status != MapPhoneAccountInfo.Status.BLOCKED);
		}

		views.btnActivateSharedTicket.setVisibility(allowShowActAddBtn ? View.VISIBLE : View.GONE);

		final ArrayList<IpwsTickets$IpwsTicketRecord> ticketsLvl0 = GlobalContext.get().getTicketsDb().generateTicketsByType(0);

		final DateTime now = DateTime.now();
		// Only the tickets at the lowest current level are shown. If the list is empty, minLevel
		// stays at Integer.MAX_VALUE, and the section is cleared and left hidden.
		int minLevel = Integer.MAX_VALUE;
		for (IpwsTickets$IpwsTicketRecord t : ticketsLvl0) {
			int l = t.getCurrentLevel(now);
			if (l < minLevel) minLevel = l;
		}

		if (minLevel == Integer.MAX_VALUE) {
			ticketsShown = ImmutableList.of();
			views.txtTickets.setVisibility(View.GONE);
			views.rootTickets.removeAllViews();
			return;
		}

		// Items are removed in place, and i is stepped back so the item that shifts into index i
		// is checked too.
		for (int i = 0; i < ticketsLvl0.size(); i++) {
			if (ticketsLvl0.get(i).getCurrentLevel(now) != minLevel) {
				ticketsLvl0.remove(i);
				i--;
			}
		}

		// Tickets are ordered by departure time, and ties are broken by purchase time.
		Collections.sort(ticketsLvl0, (a, b) -> {
			int res = a.compareByDepartureTimeTo(b);
			return (res != 0) ? res : a.compareByPurchaseTimeTo(b);
		});

		// Max. 3 tickets, no pagination
		final ArrayList<IpwsTickets$IpwsTicketRecord> ticketsOnTheWayNowAndFiltered;

		// The three-item subList is copied into a new ArrayList, so it does not depend on
		// ticketsLvl0 afterwards.
		if (ticketsLvl0.size() > 3) ticketsOnTheWayNowAndFiltered = new ArrayList<>(ticketsLvl0.subList(0, 3));
		else ticketsOnTheWayNowAndFiltered = ticketsLvl0;

		ticketsShown = ImmutableList.copyOf(ticketsOnTheWayNowAndFiltered);
		views.txtTickets.setVisibility(View.VISIBLE);
		// Level 0 gets the "on the way now" caption; any other level gets the current-tickets
		// caption.
		views.txtTickets.setText((minLevel == 0 ? R.string.ik_fragment_on_the_way_now : R.string.ik_fragment_current_tickets));

		// Items read connOnlineInfoMap, so each row shows the live info cached for its connection.
		ImmutableList<TicketsParamFragment.ItemBase> items = TicketsParamFragment.Adapter.createItems(getActivity(), getChildFragmentManager(), 4, ticketsOnTheWayNowAndFiltered, connOnlineInfoMap, false, null);

		// Recycle views
		final HashMap<Object, ArrayList<View>> viewsMap = new HashMap<>();
		// The old child views are grouped by the view-type tag they were given when they were
		// added.
		for (int i = 0; i < views.rootTickets.getChildCount(); i++) {
			final View v = views.rootTickets.getChildAt(i);
			final Object tag = v.getTag(R.id.tickets_fragment_view_tag);

			ArrayList<View> val = viewsMap.get(tag);
			if (val == null) {
				val = new ArrayList<>();
				viewsMap.put(tag, val);
			}

			val.add(v);
		}

		views.rootTickets.removeAllViews();
		for (final TicketsParamFragment.ItemBase i : items) {
			final View viewToRecycle;
			final Object tag = i.getViewType();
			final ArrayList<View> val = viewsMap.get(tag);

			// Each item takes the first free old view of its own type, if one exists. Old views
			// left over are simply not added back.
			if (val != null && !val.isEmpty()) {
				viewToRecycle = val.get(0);
				val.remove(0);
				if (val.isEmpty()) viewsMap.remove(tag);
			} else {
				viewToRecycle = null;
			}

			final View v = i.getView(viewToRecycle, views.rootTickets, getLayoutInflater());
			v.setTag(R.id.tickets_fragment_view_tag, tag);
			if (i.isEnabled()) v.setOnClickListener(v1 -> i.onClick(v.getContext(), 4));

			views.rootTickets.addView(v);
		}

		// After drawing, live info is requested for the tickets now shown.
		executeGetJourneyInfoIfCan(false);
	}

	/**
	 * Shows the transfer panel only for a type-1 card that is not BLOCKED and whose cached info
	 * has the same card number and allows transfer. The button starts the card-info task only when
	 * no task of any kind is pending.
	 */
	private void refreshOik2VikVisibility() {
		CommonClasses$Couple<IpwsSessionAndLogin$IpwsUserAccountIK, MapPhoneAccountInfo> ikIfCanShow = getIkIfCanShow(gct);
		MapPhoneTasks$MpIkInfo oik2VikCachedInfo = gct.getCommonDb().getOik2VikCachedInfo();

		if (ikIfCanShow != null && ikIfCanShow.getFirst().iCardType == 1 &&
				ikIfCanShow.getSecond().status != MapPhoneAccountInfo.Status.BLOCKED && oik2VikCachedInfo != null &&
				EqualsUtils.equalsCheckNull(ikIfCanShow.getFirst().sCardNum, oik2VikCachedInfo.idk) && oik2VikCachedInfo.transferToVIKAllowed) {

			views.rootOik2vik.setVisibility(View.VISIBLE);

			views.btnOik2vik.setOnClickListener(v -> {
				if (!taskHandler.containsAnyTask()) {
					simpleDialogs.showProgressDialog(getString(R.string.loading), false);
					taskHandler.executeTask(TASK_IK_GET_INFO, new MapPhoneTasks$MpIkGetInfoParam(ikIfCanShow.getFirst().sCardNum), null, false);
				}
			});
		} else {
			views.rootOik2vik.setVisibility(View.GONE);
		}
	}

	/**
	 * The lounge logo needs an account that is not BLOCKED and whose validity has no end, or ends
	 * today or later. For example, an end on the 10th counts as valid until midnight starting the
	 * 11th. After that, either the app check or a non-returned ticket whose lounge window contains
	 * now turns the logo on.
	 */
	private void refreshLogosVisibility() {
		boolean hasValidIkCdLounge = false;
		if(mpAccount != null && mpAccount.status != MapPhoneAccountInfo.Status.BLOCKED && (mpAccount.endOfValidity == null || new DateMidnight(mpAccount.endOfValidity).plusDays(1).isAfterNow())) {
			hasValidIkCdLounge = MP.hasValidIn100App(mpAccount.username);

			if(!hasValidIkCdLounge) {
				DateTime now = DateTime.now();

				for (IpwsTickets$IpwsTicketRecord t : gct.getTicketsDb().getTickets()) {
					if (!t.getBReturned() && t.oCDLoungeEntry != null &&
							t.oCDLoungeEntry.dtValidFrom.isBefore(now) && t.oCDLoungeEntry.dtValidTo.isAfter(now)) {
						hasValidIkCdLounge = true;
					}
				}
			}
		}

		views.imgCdlounge.setVisibility(hasValidIkCdLounge ? View.VISIBLE : View.GONE);

		gct.getCommonDb().getIkList();
	}

	/**
	 * Does nothing while a batch with this tag is still pending. It collects up to one request per
	 * direction, there and back, of each shown ticket, and starts a task only if at least one
	 * request was collected.
	 */
	private void executeGetJourneyInfoIfCan(boolean forceUpdate) {
		if (!taskHandler.containsTask(TASK_GET_TICKETS_ONLINE_INFO)) {
			ArrayList<GetConnOnlineInfoParam> paramList = new ArrayList<>();

			for(IpwsTickets$IpwsTicketRecord t : ticketsShown) {
				GetConnOnlineInfoParam queryParam = createMapConnParamIfCan(t.aoThere, forceUpdate);
				if(queryParam != null) paramList.add(queryParam);

				queryParam = createMapConnParamIfCan(t.aoBack, forceUpdate);
				if(queryParam != null) paramList.add(queryParam);
			}

			if (!paramList.isEmpty()) {
				TaskCommon$BatchTaskParam taskParam = new TaskCommon$BatchTaskParam(ImmutableList.copyOf(paramList));
				taskHandler.executeTask(TASK_GET_TICKETS_ONLINE_INFO, taskParam, null,false);
			}
		}
	}

	/**
	 * Returns null when there are no trains or the first departs more than 3 hours from now. It
	 * also returns null when the cache is fresh: 30 s when info is cached, 10 s when the cached
	 * info is null. For example, null info stamped 12 s ago is asked for again, but real info
	 * stamped 12 s ago is not.
	 */
	private GetConnOnlineInfoParam createMapConnParamIfCan(final ImmutableList<IpwsTickets$IpwsTrainData> oIpwsTrains, boolean forceUpdate) {
		if(oIpwsTrains.isEmpty()) return null;

		final DateTime now = DateTime.now();
		if(oIpwsTrains.get(0).oFrom.dtTime.isAfter(now.plusHours(3))) return null;

		CmnCommon$ConnId connId = new CmnCommon$ConnId(IpwsTickets$IpwsTicketTrain.createTrainIds(oIpwsTrains));
		final TicketsParamFragment.ConnOnlineInfo cachedInfo = connOnlineInfoMap.get(connId);

		final long ONLINE_INFO_WITHOUT_DELAWARN_DELAY_MILLIS = 10 * 1000;
		final long ONLINE_INFO_WITH_DELAYWARN_DELAY_MILLIS = 30 * 1000;

		if(!forceUpdate && cachedInfo != null && Math.abs(SystemClock.elapsedRealtime() - cachedInfo.timestampElapsedRealtime) <
				((cachedInfo.optInfo != null) ? ONLINE_INFO_WITH_DELAYWARN_DELAY_MILLIS : ONLINE_INFO_WITHOUT_DELAWARN_DELAY_MILLIS)) return null;

		return new GetConnOnlineInfoParam(connId, new IpwsJourneys$IpwsMapConnectionAuxDescParam(2, CmnCommon$TrainIdDepArr.generateIpwsConnId(connId.trainIds), null));
	}

	private float origScreenBrightness = Float.MIN_VALUE;

	/**
	 * Flips to the next QR code each second. It stops posting itself once the fragment is no
	 * longer resumed.
	 */
	private final Runnable viewFlipperGuideRunnable = new Runnable() {
		@Override
		public void run() {
			if (isResumed()) {
				if (views.viewFlipperQrCodes.getVisibility() == View.VISIBLE && ikBmpQrCodes != null && ikBmpQrCodes.size() > 0)
					views.viewFlipperQrCodes.showNext();

				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Runs each minute while resumed, so the QR data, the lounge logo and the live info keep up
	 * with the time.
	 */
	private final BaseBroadcastReceivers$OnMinuteChangeReceiver onMinuteChangeReceiver = new BaseBroadcastReceivers$OnMinuteChangeReceiver() {
		@Override
		public void onMinuteChange() {
			refreshIkQrCodesIfNeeded();
			refreshLogosVisibility();
			executeGetJourneyInfoIfCan(false);
		}
	};

	/**
	 * Wraps the IPWS request together with its connection id, so onTaskCompleted can tell which
	 * connection a result belongs to. Result creation, execution settings and error results are
	 * passed on to the wrapped param.
	 */
	private static class GetConnOnlineInfoParam extends TaskCommon$TaskParam {
		public final CmnCommon$ConnId connId;
		public final IpwsJourneys$IpwsMapConnectionAuxDescParam ipwsParam;

		public GetConnOnlineInfoParam(CmnCommon$ConnId connId, IpwsJourneys$IpwsMapConnectionAuxDescParam ipwsParam) {
			this.connId = connId;
			this.ipwsParam = ipwsParam;
		}

		@Override
		public TaskInterfaces$ITaskResult createResultUncached(TaskInterfaces$ITaskContext tc, TaskInterfaces$ITask task) {
			return ipwsParam.createResult(tc, task);
		}

		@Override
		public TaskCommon$TaskExecutionSettings getExecutionSettings(TaskInterfaces$ITaskContext tc) {
			return ipwsParam.getExecutionSettings(tc);
		}

		@Override
		public TaskInterfaces$ITaskResult createErrorResult(TaskInterfaces$ITaskContext tc, TaskInterfaces$ITask task, TaskErrors$ITaskError error) {
			return ipwsParam.createErrorResult(tc, task, error);
		}
	}
}
