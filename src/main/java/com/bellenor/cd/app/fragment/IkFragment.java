/*
 * Shows an IK card screen with holder name, number, status, photo, rotating QR codes, logos and a
 * list of product and action buttons, all built from the account pair returned by getIkIfCanShow.
 * setupGuiInherited fills the screen and stores mpAccount, which the refresh methods then read.
 * onTicketsChanged, the per-minute receiver and onResume re-run the QR, logo and ticket-button
 * refreshes. While resumed, a self-rescheduling runnable flips to the next QR code every second,
 * and onStart/onStop raise the window brightness to full and then restore it. Card-info requests
 * run through the shared TaskHandler under one tag and finish in onTaskCompleted, which opens the
 * editor or reports the error.
 */
package com.bellenor.cd.app.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIK;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIKList;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.app.activity.EshopActivity;
import com.bellenor.cd.app.activity.IkEditVikActivity;
import com.bellenor.cd.app.activity.IkappSetupActivity;
import com.bellenor.cd.app.activity.SharedTicketsActivationActivity;
import com.bellenor.cd.app.activity.TicketsCurrentActivity;
import com.bellenor.cd.app.activity.TicketsDetailActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.MP;
import com.bellenor.cd.app.common.MapPhoneTasks$MpError;
import com.bellenor.cd.app.common.MapPhoneTasks$MpIkGetInfoParam;
import com.bellenor.cd.app.common.MapPhoneTasks$MpIkGetInfoResult;
import com.bellenor.cd.app.common.MapPhoneTasks$MpIkInfo;
import com.bellenor.cd.app.common.TicketsDb;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.IntentUtils;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.liban.base.BaseBroadcastReceivers$OnMinuteChangeReceiver;
import com.bellenor.liban.base.CommonClasses$BoolMutableWrp;
import com.bellenor.liban.base.CommonClasses$Couple;
import com.bellenor.liban.base.CommonClasses$IntMutableWrp;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.SimpleDialogs;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskHandler;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.utils.ViewUtils;
import com.bellenor.liban.viewmodel.BaseViewModel;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.IkFragmentBinding;
import cz.solretra.mapphonelib.api.MapPhoneAccountInfo;
import cz.solretra.mapphonelib.api.MapPhoneException;
import cz.solretra.mapphonelib.api.MapPhoneIdentityPack;
import cz.solretra.mapphonelib.api.MapPhoneIdentityPackStatus;
import cz.solretra.mapphonelib.api.MapPhoneStatus;

import java.util.ArrayList;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;

public class IkFragment extends TicketsAndIkFragmentBase implements TaskInterfaces$ITaskResultListener {
	private static final String TAG = "IkFragment";
	
	private final Handler handler = new Handler(Looper.getMainLooper());
	private GlobalContext gct;
	private IkFragmentBinding views;
	/**
	 * Decoded photo, reused until the identity pack holds a different photo byte array; see
	 * ikPhotoJpgData.
	 */
	private Bitmap ikBmpPhoto;
	/**
	 * Reference to the byte array ikBmpPhoto was decoded from. It is compared by identity, not
	 * content, to decide whether to decode again.
	 */
	private byte[] ikPhotoJpgData;
	/**
	 * The last QR bitmaps put into the flipper. A new list from MP replaces the views only when
	 * its items differ from this one. It is null when there is no QR section or after a MapPhone
	 * error.
	 */
	private ImmutableList<Bitmap> ikBmpQrCodes;
	/**
	 * Set by setupGuiInherited and read by the refresh methods. While it is null, the QR refresh
	 * does nothing and both logos stay hidden.
	 */
	private MapPhoneAccountInfo mpAccount;
	/**
	 * Float.MIN_VALUE is a sentinel meaning brightness was never changed by onStart, so onStop has
	 * nothing to restore.
	 */
	private float origScreenBrightness = Float.MIN_VALUE;
	private TaskHandler taskHandler;
	private SimpleDialogs simpleDialogs;
	
	

	public interface IIkFragmentOwner {
		void onShowMyTickets();
	}
	
	public IkFragment() {
	}
	
	public static IkFragment newInstance() {
		return new IkFragment();
	}
	
	/**
	 * Builds an HTML label with up to three lines joined by <BR />: the main text, then an
	 * optional small secondary-coloured text, then an optional verification line. For example,
	 * mainText "A", text "B" and type 2 give "A<BR />[small grey B]<BR />[small grey verified
	 * text]". Any type other than 0, 1 or 2 throws.
	 */
	private CharSequence getIkButtonText(String mainText, String text, int type) {
		StringBuilder sb = new StringBuilder(mainText);
		if(!TextUtils.isEmpty(text)) {
			// A line break is added only when something is already present, so an empty mainText
			// does not start with a blank line.
			if(sb.length() > 0) sb.append("<BR />");
			int textSize = getResources().getDimensionPixelSize(R.dimen.text_micro);
			int textColor = getResources().getColor(R.color.text_secondary);
			sb.append(CustomHtml.getFontColorTag(CustomHtml.getTextSizeTag(text, textSize), textColor));
		}	
		// type: 0 = no verification info, 1 = unverified, 2 = verified
		if(type != 0) {
			String text2;
			int textColor2;
			if(sb.length() > 0) sb.append("<BR />");
			
			switch(type) {
			case 1:
				// Unverified uses the delay_true colour to stand out, while verified uses the
				// plain secondary colour.
				text2 = CustomHtml.getTextSizeTag(getString(R.string.ikapp_unverified_app), getResources().getDimensionPixelSize(R.dimen.text_micro));
				textColor2 = getResources().getColor(R.color.delay_true);
				break;
			case 2:
				text2 = CustomHtml.getTextSizeTag(getString(R.string.ikapp_verified_app), getResources().getDimensionPixelSize(R.dimen.text_micro));
				textColor2 = getResources().getColor(R.color.text_secondary);
				break;
			default:
				throw new Exceptions$NotImplementedException();
			}
			

			sb.append(CustomHtml.getFontColorTag(text2, textColor2));
        }
		return CustomHtml.fromHtml(sb.toString());			
	}
	
	/**
	 * Shows btnLiftago only if at least one ticket from generateTicketsByType(0) has a non-empty
	 * code from getLiftagoCodeIfCanUse. The loop stops at the first match.
	 */
	private void refreshBtnLiftagoVisibility() {
        TicketsDb tctDb = gct.getTicketsDb();

		boolean haveTicket = false;
		for(IpwsTickets$IpwsTicketRecord tct : tctDb.generateTicketsByType(0)) {
			if(!TextUtils.isEmpty(tct.getLiftagoCodeIfCanUse())) {
				haveTicket = true;
				break;
			}
		}
		views.btnLiftago.setVisibility(haveTicket ? View.VISIBLE : View.GONE);		
	}	
	
	/**
	 * Requires an account and a visible QR section. If either the QR root or the scroll view is
	 * not yet measured, it re-runs itself once after the next global layout, because the QR size
	 * depends on both dimensions.
	 */
	private void refreshIkQrCodesIfNeeded() {
		if(mpAccount == null || views.rootQrCode.getVisibility() != View.VISIBLE) return;
		
		if(views.rootQrCode.getWidth() <= 0) {
			ViewUtils.addOnGlobalLayoutCalledOnce(views.rootQrCode, this::refreshIkQrCodesIfNeeded);
			return;
		}
		
		if(views.nestedScrollView.getHeight() <= 0) {
			ViewUtils.addOnGlobalLayoutCalledOnce(views.nestedScrollView, this::refreshIkQrCodesIfNeeded);
			return;
		}
		
		LogUtils.d(TAG, "refreshIkQrCodesAndCdLoungeIfNeeded: before creating QR data");
        // The extra QR payload comes from the tickets database, which is why onTicketsChanged
        // regenerates the codes.
        byte[] additionalData = gct.getTicketsDb().createMapPhoneAdditionalData(mpAccount);
        try {
        	// 4.8 cm in pixels
        	int qrPixelSize = (int)(4.8 * getResources().getDisplayMetrics().densityDpi / 2.54f);
        	int qrPaddingPx = ViewUtils.getPixelsFromDp(GlobalContext.get().getAndroidContext(), 16);
        	int maxAvailableSize = Math.min(views.rootQrCode.getWidth(), views.nestedScrollView.getHeight());
        	// Caps the physical 4.8 cm size so the code plus padding fits the smaller of the
        	// section width and the scroll height. For example, width 1000 and height 900 with 16
        	// dp giving 42 px cap it at 900 - 84 = 816, so 793 stays.
        	qrPixelSize = Math.min(qrPixelSize, maxAvailableSize - 2 * qrPaddingPx);
        	
			// The bitmap side passed in (as the size tried first and as the fallback) includes the
			// padding on both sides, so it is qrPixelSize + 2 * qrPaddingPx, e.g. 793 + 84 = 877 px.
			ImmutableList<Bitmap> QnCodeBitmaps = MP.getValidQRCodeBitmaps(mpAccount.username, additionalData, qrPixelSize + 2 * qrPaddingPx, qrPixelSize + 2 * qrPaddingPx, qrPaddingPx, new CommonClasses$IntMutableWrp());
			// Comparing items rather than references avoids rebuilding the ImageViews when MP
			// returns equal bitmaps, for example on the per-minute refresh.
			if(!EqualsUtils.itemsEqual(ikBmpQrCodes, QnCodeBitmaps)) {
				LogUtils.d(TAG, "refreshIkQrCodesIfNeeded: new data - setting up QR code a view");
				this.ikBmpQrCodes = QnCodeBitmaps;
				if(QnCodeBitmaps != null && QnCodeBitmaps.size() > 0) {
					// Existing flipper children are reused by index and missing ones are inflated.
					// Surplus ones are removed afterwards, so 3 children and 2 bitmaps end with
					// one view removed from index 2.
					for(int i = 0; i < ikBmpQrCodes.size(); i++) {
						ImageView iv;
						if(i < views.viewFlipperQrCodes.getChildCount()) {
			    			iv = (ImageView)views.viewFlipperQrCodes.getChildAt(i);
			    		} else {
			    			iv = (ImageView)getLayoutInflater().inflate(R.layout.ik_fragment_qr_code, views.viewFlipperQrCodes, false);
			    			views.viewFlipperQrCodes.addView(iv);
			    		}
			    		iv.setImageBitmap(ikBmpQrCodes.get(i));
			    	}
					if(views.viewFlipperQrCodes.getChildCount() > ikBmpQrCodes.size()) views.viewFlipperQrCodes.removeViews(ikBmpQrCodes.size(), views.viewFlipperQrCodes.getChildCount() - ikBmpQrCodes.size());
				} else {
					views.viewFlipperQrCodes.removeAllViews();
				}
			}
		} catch(MapPhoneException e) {
			LogUtils.e(TAG, "MapPhoneException while running refreshIkQrCodesIfNeeded", e);
			MapPhoneTasks$MpError err = new MapPhoneTasks$MpError(TaskErrors$TaskErrorDebugInfo.createErr(TAG, "refreshIkQrCodesIfNeeded"), e.getStatus() != null ? e.getStatus() : MapPhoneStatus.UNKNOWN);
			Toast.makeText(views.getRoot().getContext(), err.getMsg(gct), Toast.LENGTH_SHORT).show();
			// Clearing the cache makes the next call treat any result as new and rebuild the
			// views.
			ikBmpQrCodes = null;
		}		
	}
	
	private void refreshLogosVisibility() {
		
		// The account counts as usable when it is not BLOCKED and either has no end date or is
		// still within its last day. Adding one day to the end date's midnight keeps it valid
		// until the following midnight, so an end at 14:00 still counts at 23:00 that day.
		boolean is100Visible = mpAccount != null && mpAccount.status != MapPhoneAccountInfo.Status.BLOCKED && 
				(mpAccount.endOfValidity == null || new DateMidnight(mpAccount.endOfValidity).plusDays(1).isAfterNow());
		// When MP reports no valid product, a non-returned ticket whose lounge entry window
		// contains now also shows imgCdlounge. The check below runs only for a usable account.
		boolean visibleByMp = is100Visible ? MP.hasValidIn100App(mpAccount.username) : false;
		
		if(!visibleByMp && is100Visible) {

			DateTime now = DateTime.now();
			for(IpwsTickets$IpwsTicketRecord tct : gct.getTicketsDb().getTickets()) {
				if(tct.getBReturned()) continue;
				if(tct.oCDLoungeEntry != null && tct.oCDLoungeEntry.dtValidFrom.isBefore(now) && tct.oCDLoungeEntry.dtValidTo.isAfter(now)) {
					visibleByMp = true;
					break;
				}
			}
		}
		views.imgCdlounge.setVisibility(visibleByMp ? View.VISIBLE : View.GONE);

		IpwsSessionAndLogin$IpwsUserAccountIKList ikAccList = gct.getCommonDb().getIkList();
		
		// imgRailPlus needs a usable account, a cached IK list entry for this card number that is
		// not flagged bSLUK, and a current time before a fixed cutoff.
		views.imgRailPlus.setVisibility((is100Visible &&  
				ikAccList != null 
					&&(ikAccList.tryFindIkByNumber(mpAccount.username) != null && !ikAccList.tryFindIkByNumber(mpAccount.username).bSLUK) 
					&& DateTime.now().isBefore(new DateTime(2023, 12, 10, 0, 0)))
						? View.VISIBLE : View.GONE); 
	}
	
	/**
	 * The section shows only for card type 1 when the cached info belongs to the same card number
	 * and allows transfer. Otherwise it is hidden, so stale cache for another card has no effect.
	 */
	private void refreshOik2VikVisibility() {
		CommonClasses$Couple<IpwsSessionAndLogin$IpwsUserAccountIK, MapPhoneAccountInfo> ik = getIkIfCanShow(gct);
		MapPhoneTasks$MpIkInfo oik2VikCachedInfo = gct.getCommonDb().getOik2VikCachedInfo();
		if(ik != null && ik.getFirst().iCardType == 1 && oik2VikCachedInfo != null && EqualsUtils.equalsCheckNull(ik.getFirst().sCardNum, oik2VikCachedInfo.idk) && oik2VikCachedInfo.transferToVIKAllowed) {
			views.rootOik2vik.setVisibility(View.VISIBLE);
			// show oik2vik button
			views.btnOik2vik.setOnClickListener(v -> {
				// The guard stops a second request while any task is pending. The progress dialog
				// opened here is hidden in onTaskCompleted.
				if(!taskHandler.containsAnyTask()) {
					simpleDialogs.showProgressDialog(getString(R.string.loading), false);
					taskHandler.executeTask("TASK_IK_GET_INFO", new MapPhoneTasks$MpIkGetInfoParam(ik.getFirst().sCardNum), null, false);
				}
			});
		} else {
			views.rootOik2vik.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Verifies the host implements IIkFragmentOwner, which setupGuiInherited casts to when no
		// card can be shown.
		checkOwnerClass(IIkFragmentOwner.class);
		
        gct = GlobalContext.get();
        
        BaseViewModel baseViewModel = BaseViewModel.loadFor(this);
        // taskHandler and simpleDialogs are set here before any click listener that uses them can
        // fire.
        taskHandler = baseViewModel.getTaskHandler();
        simpleDialogs = baseViewModel.getSimpleDialogs();
		
		views.btnOik2vikMoreInfo.setOnClickListener(v -> IntentUtils.openUrlInExternalBrowser(v.getContext(), "https://www.carrier.example/typy-jizdenek/in-karta/-30163/"));  
		
		views.btnTickets.setOnClickListener(v -> startActivity(TicketsCurrentActivity.createIntent(v.getContext(), 4)));
		
		views.btnEshop.setOnClickListener(v -> startActivity(EshopActivity.createIntent(v.getContext())));
		views.btnActivateSharedTicket.setOnClickListener(v -> startActivity(SharedTicketsActivationActivity.createIntent(v.getContext(), null)));
		views.btnLiftago.setOnClickListener(v -> startActivity(TicketsCurrentActivity.createIntent(v.getContext(), 4)));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The binding is used by every refresh method, so none of them can run before this point.
		views = IkFragmentBinding.inflate(inflater, container, false);
		return views.getRoot();
	}
	
	// run runnable and receivers
	
	private final Runnable viewFlipperGuideRunnable = new Runnable() {
		@Override
		public void run() {
			// The runnable reposts itself only while resumed and advances the flipper only when QR
			// codes exist. onPause removes it so it stops.
			if(isResumed()) {
				if(views.viewFlipperQrCodes.getVisibility() == View.VISIBLE && ikBmpQrCodes != null && ikBmpQrCodes.size() > 0)
					views.viewFlipperQrCodes.showNext();
				
				handler.postDelayed(this, 1000);
			}
		}
	};	
	
	private final BaseBroadcastReceivers$OnMinuteChangeReceiver onMinuteChangeReceiver = new BaseBroadcastReceivers$OnMinuteChangeReceiver() {
		@Override
		public void onMinuteChange() {
			// Re-run every minute so the time-based checks in the logo refresh see the current
			// time. The QR views change only if MP returns different bitmaps.
			refreshIkQrCodesIfNeeded();
			refreshLogosVisibility();
		}
	};
	
	@Override
	public void onPause() {
		super.onPause();
		onMinuteChangeReceiver.unregister(getActivity());
		handler.removeCallbacks(viewFlipperGuideRunnable);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		onMinuteChangeReceiver.register(getActivity(), false);
		handler.post(viewFlipperGuideRunnable);
		
		// Brings the QR codes, logos and ticket buttons up to date with any ticket changes made
		// while paused.
		onTicketsChanged();
	}
	
	// max sceen brightness feature
	
	@Override
	public void onStart() {
    	super.onStart();
    	if(getActivity() != null && getActivity().getWindow() != null) {
	    	WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
	        // Only a brightness below full is saved and replaced, so an already full window leaves
	        // the sentinel untouched and nothing is restored later.
	        if(lp.screenBrightness != 1.0f) {
	        	this.origScreenBrightness = lp.screenBrightness;
	        	lp.screenBrightness = 1.0f;
	        	getActivity().getWindow().setAttributes(lp);
	        }
    	}    	
    }

    @Override
    public void onStop() {
    	super.onStop();
    	if(origScreenBrightness != Float.MIN_VALUE && getActivity().getWindow() != null) {
	    	WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
	    	// Restores only if brightness is still exactly full, leaving any later change by other
	    	// code in place.
	    	if(lp.screenBrightness == 1.0f) {
	    		lp.screenBrightness = origScreenBrightness;
	    		getActivity().getWindow().setAttributes(lp);
	    	}
    	}
    }
    
	@Override
	public void onTaskCompleted(String taskTag, TaskInterfaces$ITaskResult res, Bundle savedInstanceState) {
		// Only TASK_IK_GET_INFO is expected; any other tag throws. Both the oik2vik button and the
		// type-2 edit button start it.
		switch (taskTag) {
		case "TASK_IK_GET_INFO":
			simpleDialogs.hideProgressDialog();
			if(res.isValidResult()) {
				MapPhoneTasks$MpIkInfo ikInfo = ((MapPhoneTasks$MpIkGetInfoResult)res).ikInfo;
				
				// store getIkInfo only if it is OIK
				CommonClasses$Couple<IpwsSessionAndLogin$IpwsUserAccountIK, MapPhoneAccountInfo> ik = getIkIfCanShow(gct);
				boolean isOik = ik != null && ik.getFirst().iCardType == 1;
				// Only type 1 cards refresh the cache read by refreshOik2VikVisibility.
				if(isOik) {
					gct.getCommonDb().setOik2VikCachedInfo(ikInfo);
				}
				
				// The editor opens only if the result is for the card currently shown. A type 1
				// card also needs transferToVIKAllowed, while a type 2 card needs only the
				// matching number. Anything else shows an unknown-error toast.
				if(ik != null && EqualsUtils.equalsCheckNull(ik.getFirst().sCardNum, ikInfo.idk) && (!isOik || ikInfo.transferToVIKAllowed)) {
					startActivity(IkEditVikActivity.createIntentToEditVik(getContext(), ik.getFirst().sCardNum, ik.getSecond().identityPack, isOik, ikInfo.hasEP, ikInfo.hasZP, ikInfo.hasISIC));
				} else {
					Toast.makeText(gct.getAndroidContext(), R.string.err_unknown_error, Toast.LENGTH_SHORT).show();
				}
			} else {
				simpleDialogs.showErrorMsg(gct, res, false);
			}
			break;		
		
		default:
			throw new Exceptions$NotImplementedException();
		}
	}
	
	@Override
	protected void onTicketsChanged() {
		refreshIkQrCodesIfNeeded();
		refreshLogosVisibility();
		refreshBtnLiftagoVisibility();

		// Tests the bit with value 2 in the shared-ticket flags.
		views.btnActivateSharedTicket.setVisibility((gct.getTicketsDb().getSharedTicketFlags() & 2) != 0 ? View.VISIBLE : View.GONE);
		views.sharedTicketsView.getRoot().refreshBaseSharedTickets(getActivity());

		views.btnTicketsBadge.setVisibility(gct.getTicketsDb().hasTicketsWtChangesOnWay() ? View.VISIBLE : View.GONE);
	}
	
	@Override
	protected void setupGuiInherited() {
		// With no showable card, the owner is asked to show the tickets screen instead of filling
		// this one.
		CommonClasses$Couple<IpwsSessionAndLogin$IpwsUserAccountIK, MapPhoneAccountInfo> ik = getIkIfCanShow(gct);
		if(ik != null) {
			IpwsSessionAndLogin$IpwsUserAccountIK ikUserAcc = ik.getFirst();
			MapPhoneAccountInfo ikMpAcc = ik.getSecond();
			mpAccount = ikMpAcc;
			Context ctx = getContext();
	        MapPhoneIdentityPack idp =  ikMpAcc.identityPack;
	        // While either MapPhone sync runs, an ellipsis is appended to the name.
	        boolean isSyncing = getMapPhoneFragment().isGetUserAccountDataRunning() || getMapPhoneFragment().isSyncProductsRunning();

	        // name
	        CommonClasses$IntMutableWrp statusResIdWrp = new CommonClasses$IntMutableWrp();
	        String ikValOrStatusText = MP.getIkValidityOrStatus(ctx, ikUserAcc, mpAccount, statusResIdWrp, new CommonClasses$BoolMutableWrp());
	        // The '|' characters in holderName are shown as spaces.
	        views.txtIkName.setText(idp.holderName.replace('|', ' ') + (isSyncing ? getString(R.string.ellipsis) : ""));
	        
	        // number
	        views.txtIkNumber.setText(StringUtils.formatIkNumber(ikUserAcc.sCardNum));
	        
	        // status
	        views.txtIkStatus.setText(statusResIdWrp.value != 0 ? CustomHtml.fromHtml(CustomHtml.getBgRoundedRectTag(ikValOrStatusText, 
					ctx.getResources().getDimensionPixelSize(R.dimen.text_small), -1, ContextCompat.getColor(ctx, R.color.delay_true), false, 0, "", false))
	        		: ikValOrStatusText);
	        
	        // photo
	        if(ikBmpPhoto == null || idp.photoHQ != ikPhotoJpgData) {
	        	ikBmpPhoto = BitmapFactory.decodeByteArray(idp.photoHQ, 0, idp.photoHQ.length);
	        	ikPhotoJpgData = idp.photoHQ;
	        }
	        views.imgIkPhoto.setImageBitmap(ikBmpPhoto);
            
			// Only ACTIVE_BOUND accounts get the QR section. Other statuses clear the flipper and
			// cache so a later bound state rebuilds it.
			if(ikMpAcc.status == MapPhoneAccountInfo.Status.ACTIVE_BOUND) {
            	views.rootQrCode.setVisibility(View.VISIBLE);
	            // qr codes
            	int statusResId = statusResIdWrp.value;
            	if(statusResId != 0) {
            		int delayTrueColor = ContextCompat.getColor(ctx, R.color.delay_true);
            		views.txtIkQrDesc.setText(CustomHtml.fromHtml(CustomHtml.getFontColorTag(getString(statusResId), delayTrueColor)));
            	} else {
            		views.txtIkQrDesc.setText(R.string.ik_tickets_2d_code_hint);
            	}
            	refreshIkQrCodesIfNeeded();
            } else {
            	views.rootQrCode.setVisibility(View.GONE);
            	views.viewFlipperQrCodes.removeAllViews();
            	ikBmpQrCodes = null;
            }
			
			// sections and buttons
			refreshOik2VikVisibility();
			refreshLogosVisibility();
			// ind counts list items. Each addOrSetup call fills the item at that index, and
			// removeItemsFromIndex drops leftovers, so going from 6 items to 4 removes items 4 and
			// 5.
			int ind = 0;
			refreshBtnLiftagoVisibility();
			 
			ArrayList<MP.MpProduct> activeAndWarnings = MP.getProducts(ikMpAcc.username, true);
    		if(activeAndWarnings.size() > 0) {
				views.rootIkButtons.addOrSetupButtonIk(ind++, getString(R.string.ik_fragment_valid_apps), 0, true, false, null);
	        	for(final MP.MpProduct p : activeAndWarnings) {
	        		views.rootIkButtons.addOrSetupTextWtOptWarning(ind++, getIkButtonText(p.description, p.getTextValidity(getContext()), p.verificationState), p.getTextWarningIfAny(getContext()), false, false, 
	        				p.productId.getType() != 3 ? null : v -> {
	        					IpwsTickets$IpwsTicketRecord tct = gct.getTicketsDb().tryFindTicket(((MP.MpProductIdCommuterTenDays)p.productId).transId);
	        					if(tct != null) {
	        						ArrayList<IpwsTickets$IpwsTicketRecord> allTckRecs = new ArrayList<>();
	        						allTckRecs.add(tct);
	        						startActivity(TicketsDetailActivity.createIntent(v.getContext(), allTckRecs, 0, 4, null));
	        					}
	        				});
	        	}
    		}

			views.rootIkButtons.addOrSetupButtonIk(ind++, getString(R.string.login_ik_buy_product), 1, true, false,
					v -> startActivity(IkappSetupActivity.createIntent(v.getContext(), ikUserAcc.sCardNum)));

            // Type 1 gets only a remove button. Type 2 gets edit, plus print-card when bound and
            // CONFIRMED, plus delete when it has no valid product. Any other type throws.
            if(ikUserAcc.iCardType == 1) {
				views.rootIkButtons.addOrSetupButtonIk(ind++, getString(R.string.login_ik_remove), 2, true, true,
						v -> getMapPhoneFragment().deleteAccountIfCanNow(ikMpAcc.username));
            } else if(ikUserAcc.iCardType == 2) {
				views.rootIkButtons.addOrSetupButtonIk(ind++, getString(R.string.login_ik_edit), 1, true, true, v -> {
					if(!taskHandler.containsAnyTask()) {
						simpleDialogs.showProgressDialog(getString(R.string.loading), false);
						taskHandler.executeTask("TASK_IK_GET_INFO", new MapPhoneTasks$MpIkGetInfoParam(ikUserAcc.sCardNum), null, false);
					}

				});
            	if(ikMpAcc.status == MapPhoneAccountInfo.Status.ACTIVE_BOUND && idp.status == MapPhoneIdentityPackStatus.CONFIRMED) {
					views.rootIkButtons.addOrSetupButtonIk(ind++, getString(R.string.login_ik_send_printcard), 1, true, false,
							v -> getMapPhoneFragment().resendPrintCardIfCanNow(ikMpAcc.username));
            	}
            	if(!MP.hasAnyValidProduct(activeAndWarnings)) {
					views.rootIkButtons.addOrSetupButtonIk(ind++, getString(R.string.login_ik_delete), 2, true, false,
							v -> getMapPhoneFragment().deleteAccountAfterPromptIfCanNow(ikMpAcc.username));
            	}
            } else {
            	throw new Exceptions$NotImplementedException();
            }
			// Must run after all items are added, otherwise items from an earlier, longer setup
			// would remain visible.
			views.rootIkButtons.removeItemsFromIndex(ind);
			views.rootIkButtons.setupItemsBg(true, true);
		} else {
			((IIkFragmentOwner)getOwner()).onShowMyTickets();
		}
	}

	@Override
	protected void setupNoTicketsText(boolean haveLoadDataError) {
		
	}
}
