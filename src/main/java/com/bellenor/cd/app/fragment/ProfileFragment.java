/*
 * Shows the logged-in user's profile: name, email, avatar, credit account, loyalty points and a
 * card section built from stored account data plus account info looked up by card number. A child
 * MapPhoneFragment, added without a view, does the syncing and calls onMapPhoneShouldRefreshGui,
 * which re-runs refreshGui; refreshGui fills the top of the screen and hands the card section to
 * refreshGuiIk, which rebuilds the rows of a VerticalButtonsPanel by index. Logout and card-info
 * requests run as named tasks on the view model's TaskHandler, and their results return through
 * onTaskCompleted. The refresh icon in the options menu spins while the child fragment reports any
 * running task or dialog. onActivityCreated must run before onStart and any refresh, because it
 * sets gct, taskHandler and mapPhoneFragment.
 */
package com.bellenor.cd.app.fragment;

import static com.bellenor.cd.app.html.CustomHtml.getFontColorTag;
import static com.bellenor.cd.app.html.CustomHtml.getTextSizeTag;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.bellenor.cd.api.cmn.CmnCommon$FileIdent;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsUserAccountDataInfo;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsLogoffParam;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIK;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIKList;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.app.activity.BpCdCreditRechargeActivity;
import com.bellenor.cd.app.activity.IkCreateOikFromKnownCardActivity;
import com.bellenor.cd.app.activity.IkCreateOikFromUnknownCardActivity;
import com.bellenor.cd.app.activity.IkEditVikActivity;
import com.bellenor.cd.app.activity.IkappSetupActivity;
import com.bellenor.cd.app.activity.TicketsDetailActivity;
import com.bellenor.cd.app.common.CommonDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.MP;
import com.bellenor.cd.app.common.MapPhoneTasks$MpIkGetInfoParam;
import com.bellenor.cd.app.common.MapPhoneTasks$MpIkGetInfoResult;
import com.bellenor.cd.app.common.MapPhoneTasks$MpIkInfo;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.view.VerticalButtonsPanel;
import com.bellenor.liban.base.CommonClasses$Couple;
import com.bellenor.liban.base.CommonClasses$IntMutableWrp;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.ProgressDialog;
import com.bellenor.liban.dialog.SimpleDialogs;
import com.bellenor.liban.fragment.BaseFragment;
import com.bellenor.liban.task.TaskHandler;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.utils.ViewUtils;
import com.bellenor.liban.viewmodel.BaseViewModel;

import cz.cd.mujvlak.an.R;
import cz.solretra.mapphonelib.api.MapPhoneAccountInfo;
import cz.solretra.mapphonelib.api.MapPhoneIdentityPack;
import cz.solretra.mapphonelib.api.MapPhoneIdentityPackStatus;

import java.util.ArrayList;

public class ProfileFragment extends BaseFragment implements ProgressDialog.OnProgressDialogCancel, TaskInterfaces$ITaskResultListener, MapPhoneFragment.IMapPhoneFragmentOwner, IkBannerVikFragment.IIkBannerVikFragmentOwner {
	/**
	 * Contract the host must implement; onActivityCreated verifies it with checkOwnerClass, and
	 * getOwner() is cast to it for logout and the tickets screen.
	 */
	public static interface IProfileFragmentOwner {
		void onProfileFragmentLogout();
		void onShowTicketsParam();
	}

	/**
	 * Written only in onSaveInstanceState; the popup check in onActivityCreated relies on
	 * savedInstanceState being non-null after recreation, so the purchase popup is not shown a
	 * second time.
	 */
	private static final String BUNDLE_KEY__TMP = "tmp";
	/**
	 * Mode argument: 0 shows no popup, 1 shows the credit-bought view, any other value shows the
	 * product-bought popup.
	 */
	private static final String ARG_KEY__MODE = "mode";


	/**
	 * Task names are matched in onTaskCompleted; a result under any other name throws
	 * NotImplementedException.
	 */
	private static final String TASK_LOGOUT = "TASK_LOGOUT";
	private static final String TASK_IK_GET_INFO = "TASK_IK_GET_INFO";

	/**
	 * Passed as the dialog name to ProgressDialog.show and matched in onProgressDialogCancel,
	 * where cancelling it cancels the logout task.
	 */
	private static final String DIALOG_PROGRESS = "DIALOG_PROGRESS";


	/**
	 * The mode travels in the arguments bundle so it is still readable after the fragment is
	 * recreated.
	 */
	public static ProfileFragment newInstance(int mode) {
		Bundle args = new Bundle();
		args.putInt(ARG_KEY__MODE, mode);

		ProfileFragment f = new ProfileFragment();
		f.setArguments(args);

		return f;
	}



	/**
	 * View references are assigned in onCreateView and used by every refresh method afterwards.
	 */
	private ScrollView scrollView;
	private ImageView imgAvatar;
	private TextView txtUserName;
	private TextView txtUserEmail;
	private View rootIkSyncing;
	private View rootIkSyncFailed;
	private View btnIkSyncRepeat;
	private View rootIk;
	private TextView txtIkNumber;
	private TextView txtIkDesc;
	private ImageView imgIkPhoto;
	private VerticalButtonsPanel rootIkButtons;
	private View frameFragmentBanner;
	private TextView txtMoreAboutIk;
	private TextView txtCdCredits;
	private TextView txtBenefits;
	private Button btnBuyCredits;
	private Button btnLogout;

	private GlobalContext gct;

	private TaskHandler taskHandler;
	private SimpleDialogs simpleDialogs;
	private ProgressDialog progressDialog;

	/**
	 * Child fragment that runs syncing and account actions; it is looked up by tag first, so a
	 * recreated profile keeps the existing instance.
	 */
	private MapPhoneFragment mapPhoneFragment;
	private IkBannerVikFragment bannerVikFragment;

	/**
	 * Built in onCreateOptionsMenu, started and stopped by refreshRefreshAnim, and cancelled in
	 * onStop; it stays null until the menu exists.
	 */
	private ObjectAnimator refreshAnim;

	/**
	 * Photo bytes that bmpIkPhoto was decoded from; both are kept so a refresh can skip decoding
	 * when the photo array is the same object.
	 */
	private byte[] ikPhotoJpgData;
	private Bitmap bmpIkPhoto;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.profile_fragment, container, false); 

		scrollView = (ScrollView) root.findViewById(R.id.scroll_view);
		imgAvatar = (ImageView) root.findViewById(R.id.img_avatar);
		txtUserName = (TextView) root.findViewById(R.id.txt_user_name);
		txtUserEmail = (TextView) root.findViewById(R.id.txt_user_email);
		rootIkSyncing = root.findViewById(R.id.root_ik_syncing);
		rootIkSyncFailed = root.findViewById(R.id.root_ik_sync_failed);
		btnIkSyncRepeat = root.findViewById(R.id.btn_ik_sync_repeat);
		rootIk = root.findViewById(R.id.root_ik);
		txtIkNumber = (TextView) root.findViewById(R.id.txt_ik_number);
		txtIkDesc = (TextView) root.findViewById(R.id.txt_ik_desc);
		imgIkPhoto = (ImageView) root.findViewById(R.id.img_ik_photo);
		rootIkButtons = (VerticalButtonsPanel) root.findViewById(R.id.root_ik_buttons);
		frameFragmentBanner = root.findViewById(R.id.fragment_banner);
		txtMoreAboutIk = (TextView) root.findViewById(R.id.txt_more_about_ik);
		txtCdCredits = (TextView) root.findViewById(R.id.txt_cd_credits);
		txtBenefits = (TextView) root.findViewById(R.id.txt_benefits);
		btnBuyCredits = (Button) root.findViewById(R.id.btn_buy_credits);
		btnLogout = (Button) root.findViewById(R.id.btn_logout);

		// Needed so onCreateOptionsMenu runs, which is where the refresh animator is created.
		setHasOptionsMenu(true);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		checkOwnerClass(IProfileFragmentOwner.class);


		gct = GlobalContext.get();


		// Task handler and dialog helper come from the view model rather than being created here,
		// and results are delivered to this fragment as the task result listener.
		BaseViewModel baseViewModel = BaseViewModel.loadFor(this);
		taskHandler = baseViewModel.getTaskHandler();
		simpleDialogs = baseViewModel.getSimpleDialogs();


		// After recreation the child is already registered under its tag; only when it is missing
		// is a new one added, using the tag-only overload, so it gets no container view.
		mapPhoneFragment = (MapPhoneFragment)getChildFragmentManager().findFragmentByTag(MapPhoneFragment.FRAGMENT_TAG);
		if (mapPhoneFragment == null) {
			mapPhoneFragment = MapPhoneFragment.newInstance();
			getChildFragmentManager().beginTransaction().add(mapPhoneFragment, MapPhoneFragment.FRAGMENT_TAG).commit();
		}

		// Picks up a progress dialog that is still shown from before recreation, so a later logout
		// result can dismiss it.
		progressDialog = (ProgressDialog)getChildFragmentManager().findFragmentByTag(ProgressDialog.DEFAULT_FRAGMENT_TAG);

		// The banner fragment is declared in the layout at this id, so it is found by id rather
		// than added here.
		bannerVikFragment = (IkBannerVikFragment)getChildFragmentManager().findFragmentById(R.id.fragment_banner);


		// Without login info the owner is told to log out and no listeners are wired;
		// mapPhoneFragment is already set above, so onStart can still call it.
		if (GlobalContext.get().getCommonDb().getLoginInfo() == null) {
			((IProfileFragmentOwner)getOwner()).onProfileFragmentLogout();
			return;
		}


		// Lets links inside the "more about" text react to taps.
		txtMoreAboutIk.setMovementMethod(LinkMovementMethod.getInstance());


		btnIkSyncRepeat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mapPhoneFragment.refreshDataIfCanNow();
			}
		});

		rootIk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((IProfileFragmentOwner)getOwner()).onShowTicketsParam();
			}
		});

		btnBuyCredits.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(BpCdCreditRechargeActivity.createIntent(v.getContext()));
			}
		});

		btnLogout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The returned dialog is kept in progressDialog so onTaskCompleted can dismiss it
				// when the logout result arrives.
				progressDialog = ProgressDialog.show(
						getChildFragmentManager(),
						progressDialog,
						ProgressDialog.DEFAULT_FRAGMENT_TAG,
						DIALOG_PROGRESS,
						getString(R.string.login_logout_progress),
						true,
						true,
						null);

				// Other tasks are cancelled first, so the logout result is the only one left
				// pending.
				taskHandler.cancelAllTasks();
				taskHandler.executeTask(TASK_LOGOUT, new IpwsSessionAndLogin$IpwsLogoffParam(0), null, false);
			}
		});

		int mode = getArguments().getInt(ARG_KEY__MODE, 0);
		// The popup appears only on a first creation with a nonzero mode, not after a state
		// restore.
		if (mode != 0 && savedInstanceState == null) {
			// Posted so it runs after the view is laid out; showAtLocation needs the scroll view's
			// window token, which the inner check confirms.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					// ignore if the view is no longer attached to a window
					if (scrollView.getWindowToken() != null) {
						View popupView = getLayoutInflater().inflate(mode == 1 ? R.layout.bp_cd_credit_bought_view : R.layout.profile_ik_product_bought_popup, null);
						// Full-width, content-high popup created focusable; tapping its content
						// root dismisses it.
						final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
						popupView.findViewById(R.id.content_root).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								popup.dismiss();
							}
						});
						popup.setAnimationStyle(android.R.style.Animation_Toast);
						popup.showAtLocation(scrollView, Gravity.TOP | Gravity.LEFT, 0, 0);
					}
				}
			});
		}
	}


	@Override
	public void onStart() {
		super.onStart();

		// Each start asks the child to refresh if it can, then syncs the spinner with whatever
		// task state the child now reports.
		mapPhoneFragment.refreshDataIfCanNow();
		refreshRefreshAnim();
	}


	@Override
	public void onStop() {
		super.onStop();
		// The infinite rotation would otherwise keep running while the fragment is stopped.
		if (refreshAnim != null) refreshAnim.cancel();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(BUNDLE_KEY__TMP, true); // keeps the saved state non-empty
	}


	/**
	 * Called by the MapPhone child whenever its data or task state changes.
	 */
	@Override
	public void onMapPhoneShouldRefreshGui() {
		refreshGui();
	}


	/**
	 * Rebuilds the whole screen from the stored data: re-checks login, fills user fields, avatar,
	 * credits and benefits, then the card section and the spinner.
	 */
	private void refreshGui() {
		// Login can disappear between refreshes; in that case the owner is told to log out and
		// nothing else is updated.
		CommonDb.LoginInfo loginInfo = gct.getCommonDb().getLoginInfo();
		if (loginInfo == null) {
			((IProfileFragmentOwner)getOwner()).onProfileFragmentLogout();
			return;
		}

		CmnCommon$FileIdent avatarFileIdent = gct.getCommonDb().getAvatarFileIdent();
		IpwsBuyProcess$IpwsUserAccountDataInfo userAccountDataInfo = gct.getCommonDb().getUserAccountDataInfo();

		txtUserName.setText(loginInfo.getInfo().generateUserName());
		txtUserEmail.setText(loginInfo.getInfo().sEmail);


		// getUserDataRunning can only be true while some task is running; it appends an ellipsis
		// to the credit amount and the points to show that they may still change.
		boolean anyTaskRunning = mapPhoneFragment.isAnyTaskRunningOrDialogShowing();
		boolean getUserDataRunning = anyTaskRunning && mapPhoneFragment.isGetUserAccountDataRunning();


		try {
			// Avatar type 4 is loaded as a bitmap, type 3 as an SVG scaled to the small avatar
			// size, and any other type or a missing ident shows the default icon.
			if (avatarFileIdent != null) {
				if (avatarFileIdent.getType() == 4) {
					imgAvatar.setImageBitmap(gct.getFilesDb().loadBitmap(avatarFileIdent));
				} else if (avatarFileIdent.getType() == 3) {
					imgAvatar.setImageBitmap(gct.getFilesDb().loadSvgAvatar(avatarFileIdent, getResources().getDimensionPixelSize(R.dimen.avatar_size_small)));
				} else {
					imgAvatar.setImageResource(R.drawable.ic_user_small);
				}
			} else {
				imgAvatar.setImageResource(R.drawable.ic_user_small);
			}
		} catch (Exception e) {
			LogUtils.e(ProfileFragment.class.getSimpleName(), "Exception while loading avatar", e);
			imgAvatar.setImageResource(R.drawable.ic_user_small);
		}


		Context ctx = getContext();

		// With a credit account the amount, an optional ellipsis and a small secondary-colored
		// account number line are shown and the buy button appears; otherwise an inactive message
		// is shown and the buy button is removed from layout.
		if (userAccountDataInfo != null && userAccountDataInfo.oCA != null) {
			txtCdCredits.setText(
					CustomHtml.fromHtml(
							StringUtils.getPriceText(ctx, userAccountDataInfo.oCA.iAmount)
								+ (getUserDataRunning ? getString(R.string.ellipsis) : "")
								+ "\n"
								+ getFontColorTag(
										getTextSizeTag(getString(R.string.login_ik_credit_account_num) + " " + userAccountDataInfo.oCA.lngAccountNumber, getResources().getDimensionPixelSize(R.dimen.text_micro)),
										getResources().getColor(R.color.text_secondary))
					));
			ViewUtils.setBackgroundResourceKeepPadding(txtCdCredits, R.drawable.btn_grey_dark_top_normal);

			btnBuyCredits.setVisibility(View.VISIBLE);
		} else {
			txtCdCredits.setText(
					CustomHtml.fromHtml(
							getString(R.string.login_cd_credits_inactive)
								+ "<BR />"
								+ getTextSizeTag(
									getFontColorTag(getString(R.string.login_cd_credits_inactive_desc), getResources().getColor(R.color.text_secondary)),
									getResources().getDimensionPixelSize(R.dimen.text_micro))
					));
			ViewUtils.setBackgroundResourceKeepPadding(txtCdCredits, R.drawable.btn_grey_dark_normal);

			btnBuyCredits.setVisibility(View.GONE);
		}

		// The points text is plain, not HTML; only the inactive branch goes through CustomHtml.
		if (userAccountDataInfo != null && userAccountDataInfo.oLoyalty != null) {
			txtBenefits.setText(
					StringUtils.getBenefitsText(ctx, userAccountDataInfo.oLoyalty.iAvailablePoints)
						+ (getUserDataRunning ? getString(R.string.ellipsis) : "")
			);
		} else {
			txtBenefits.setText(
					CustomHtml.fromHtml(
							getString(R.string.login_benefits_inactive)
							+ "<BR />"
							+ getTextSizeTag(
									getFontColorTag(getString(R.string.login_benefits_inactive_desc), getResources().getColor(R.color.text_secondary)),
									getResources().getDimensionPixelSize(R.dimen.text_micro))
					));
		}


		refreshGuiIk(anyTaskRunning, getUserDataRunning);


		refreshRefreshAnim();
	}


	/**
	 * Rows are written by index through actualRow; addOrSetup calls reuse or create the row at
	 * that index, and removeItemsFromIndex(actualRow) at the end drops rows left over from the
	 * previous call, e.g. five old rows with two new ones removes rows 2 to 4.
	 */
	private void refreshGuiIk(boolean dataRunning, boolean userAccountDataRunning) {
		int actualRow = 0;
		IpwsSessionAndLogin$IpwsUserAccountIKList ikList = gct.getCommonDb().getIkList();

		if (gct.getCommonDb().getIkMustSyncState() && (dataRunning || !gct.getCommonDb().getIkCanShowOnSyncFail())) { // pokud jsou data running tak i kdyz by sme meli ukonac ikku tak porad radsi zobrazime syncujeme screen aby jsme viděli že se na tom pracuje
			// While data is running the syncing view wins even if the card could otherwise be
			// shown, so the user sees work in progress.
			if (dataRunning) {
				rootIkSyncing.setVisibility(View.VISIBLE);
				rootIkSyncFailed.setVisibility(View.GONE);
			} else {
				rootIkSyncing.setVisibility(View.GONE);
				rootIkSyncFailed.setVisibility(View.VISIBLE);
			}
			rootIk.setVisibility(View.GONE);

			setIkBannerVisible(false);
		} else {
			// A card is looked for in the stored list, then account info by its card number; a
			// null at either step leads to the no-card branch.
			IpwsSessionAndLogin$IpwsUserAccountIK ik = ikList != null ? ikList.tryFindVikOrOik() : null;
			MapPhoneAccountInfo mpAcctInfo = ik != null ? MP.tryFindAccount(ik.sCardNum) : null;
			if (mpAcctInfo == null || mpAcctInfo.identityPack == null) { // budto nema zadnou ikku nebo k ni neni identity pack
				rootIkSyncing.setVisibility(View.GONE);
				rootIkSyncFailed.setVisibility(View.GONE);
				rootIk.setVisibility(View.GONE);

				setIkBannerVisible(true);

				// Two fixed rows: buy a new card and bind an existing one, so actualRow ends at 2.
				rootIkButtons.addOrSetupButtonIk(
						0,
						getString(R.string.login_ik_buy_vik),
						1,
						false,
						false,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(IkEditVikActivity.createIntent(v.getContext(), null));
							}
				});
				rootIkButtons.addOrSetupButtonIk(
						1,
						getString(R.string.login_ik_bind_existing),
						1,
						false,
						false,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The list is read again at click time, so the choice between
								// known-card and unknown-card flows uses the data current at that
								// moment.
								IpwsSessionAndLogin$IpwsUserAccountIKList ikList = gct.getCommonDb().getIkList();
								startActivity((ikList != null && !ikList.aoCards.isEmpty()) ? IkCreateOikFromKnownCardActivity.createIntent(v.getContext()) : IkCreateOikFromUnknownCardActivity.createIntent(v.getContext()));
							}
				});

				actualRow = 2;
			} else {
				ArrayList<MP.MpProduct> products = MP.getProducts(mpAcctInfo.username);
				MapPhoneIdentityPack identityPack = mpAcctInfo.identityPack;

				rootIkSyncing.setVisibility(View.GONE);
				rootIkSyncFailed.setVisibility(View.GONE);
				rootIk.setVisibility(View.VISIBLE);

				setIkBannerVisible(false);

				// The card number gets an ellipsis only while data is running and either account
				// data or product sync is in progress.
				txtIkNumber.setText(StringUtils.formatIkNumber(ik.sCardNum) + ((dataRunning && (userAccountDataRunning || mapPhoneFragment.isSyncProductsRunning())) ? getString(R.string.ellipsis) : ""));

				// Decoding happens only when no bitmap is cached or the photo array is a different
				// object (a reference comparison), so repeated refreshes reuse the bitmap.
				if (bmpIkPhoto == null || identityPack.photoHQ != ikPhotoJpgData) {
					ikPhotoJpgData = identityPack.photoHQ;
					bmpIkPhoto = BitmapFactory.decodeByteArray(ikPhotoJpgData, 0, ikPhotoJpgData.length);
				}
				imgIkPhoto.setImageBitmap(bmpIkPhoto);


				// The call writes a string resource id into statusResId when there is a status to
				// show; a nonzero id adds a text-only row with no click listener.
				CommonClasses$IntMutableWrp statusResId = new CommonClasses$IntMutableWrp(0);
				// Pipe characters in the holder name are shown as spaces.
				String desc = identityPack.holderName.replace('|', ' ') + "\n" +
						MP.getIkValidityOrStatusHtml(getContext(), ik, mpAcctInfo, statusResId);
				txtIkDesc.setText(CustomHtml.fromHtml(desc));

				if (statusResId.value != 0) {
					rootIkButtons.addOrSetupButtonIk(
							actualRow++,
							getIkButtonText("", getString(statusResId.value), 0),
							0,
							false,
							false,
							null);
				}


				// Card type 1 gets only a remove row; type 2 gets edit, print card when account
				// and identity pack are confirmed, and delete when no product is valid; any other
				// type throws.
				switch (ik.iCardType) {
					case 1:
						rootIkButtons.addOrSetupButtonIk(
								actualRow++,
								getString(R.string.login_ik_remove),
								2,
								true,
								false,
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										mapPhoneFragment.deleteAccountIfCanNow(mpAcctInfo.username);
									}
						});
						break;
					case 2:
						rootIkButtons.addOrSetupButtonIk(
								actualRow++,
								getString(R.string.login_ik_edit),
								1,
								true,
								false,
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										// The progress dialog stays up until onTaskCompleted
										// receives the TASK_IK_GET_INFO result and opens the
										// editor.
										simpleDialogs.showProgressDialog(getString(R.string.loading), false);
										taskHandler.executeTask(TASK_IK_GET_INFO, new MapPhoneTasks$MpIkGetInfoParam(ik.sCardNum), null, false);
									}
						});

						if (mpAcctInfo.status == MapPhoneAccountInfo.Status.ACTIVE_BOUND && identityPack.status == MapPhoneIdentityPackStatus.CONFIRMED) {
							rootIkButtons.addOrSetupButtonIk(
									actualRow++,
									getString(R.string.login_ik_send_printcard),
									1,
									true,
									false,
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											mapPhoneFragment.resendPrintCardIfCanNow(mpAcctInfo.username);
										}
							});
						}

						if (!MP.hasAnyValidProduct(products)) {
							rootIkButtons.addOrSetupButtonIk(
									actualRow++,
									getString(R.string.login_ik_delete),
									2,
									true,
									false,
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											mapPhoneFragment.deleteAccountAfterPromptIfCanNow(mpAcctInfo.username);
										}
							});
						}
						break;
					default:
						throw new Exceptions$NotImplementedException();
				}


				// One row per product; e.g. with a status row, the four type-2 rows and two
				// products, indexes run 0 to 6 and actualRow ends at 7.
				for (final MP.MpProduct product : products) {
					rootIkButtons.addOrSetupTextWtOptWarning(
						actualRow++,
						getIkButtonText(product.description, product.getTextValidity(getContext()), product.verificationState),
						product.getTextWarningIfAny(getContext()),
						false,
						false,
						product.productId.getType() != 3 ? null : new OnClickListener() {
							@Override
							public void onClick(View v) {
								IpwsTickets$IpwsTicketRecord ticket = gct.getTicketsDb().tryFindTicket(((MP.MpProductIdCommuterTenDays)product.productId).transId);
								if (ticket != null) {
									ArrayList<IpwsTickets$IpwsTicketRecord> tickets = new ArrayList<>();
									tickets.add(ticket);
									startActivity(TicketsDetailActivity.createIntent(v.getContext(), tickets, 0, 4, null));
								}
							}
					});
				}

				// The buy-product row is always placed after all product rows.
				rootIkButtons.addOrSetupButtonIk(
						actualRow++,
						getString(R.string.login_ik_buy_product),
						1,
						true,
						false,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(IkappSetupActivity.createIntent(v.getContext(), ik.sCardNum));
							}
				});
			}
		}

		rootIkButtons.removeItemsFromIndex(actualRow);
		rootIkButtons.setupItemsBg(false, true);
		// Rows are indented further when the card view is visible than in the sync or no-card
		// states.
		rootIkButtons.setupItemsLeftPadding(getResources().getDimensionPixelOffset(rootIk.getVisibility() == View.VISIBLE ? R.dimen.profile_ik_button_padding_left : R.dimen.card_hor_inner_padding));
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Each menu creation rebuilds the animator for the new icon view; the old one is cancelled
		// first so it does not keep rotating a view that is no longer shown.
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.profile_activity_menu, menu);

		View actionView = MenuItemCompat.getActionView(menu.findItem(R.id.refresh));
		actionView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mapPhoneFragment.refreshDataIfCanNow();
			}
		});
		ImageView imgView = (ImageView)actionView.findViewById(R.id.icon);

		if (refreshAnim != null) {
			refreshAnim.cancel();
			refreshAnim = null;
		}

		// One full turn per 1000 ms, linear and repeating without end until cancelled.
		refreshAnim = ObjectAnimator.ofFloat(imgView, "rotation", 0.0f, 360.0f);
		refreshAnim.setDuration(1000);
		refreshAnim.setInterpolator(new LinearInterpolator());
		refreshAnim.setRepeatCount(ObjectAnimator.INFINITE);

		refreshRefreshAnim();
	}


	/**
	 * Starts or cancels only on a state change, so repeated calls are harmless; it does nothing
	 * before the menu has created the animator.
	 */
	private void refreshRefreshAnim() {
		if (refreshAnim != null) {
			if (mapPhoneFragment.isAnyTaskRunningOrDialogShowing()) {
				if (!refreshAnim.isStarted()) refreshAnim.start();
			} else {
				if (refreshAnim.isStarted()) refreshAnim.cancel();
			}
		}
	}


	@Override
	public void onProgressDialogCancel(String name, Bundle args) {
		if (name.equals(DIALOG_PROGRESS)) {
			taskHandler.cancelTask(TASK_LOGOUT);
		} else {
			throw new Exceptions$NotImplementedException();
		}
	}

	@Override
	public void onTaskCompleted(
			String taskName,
			TaskInterfaces$ITaskResult rslt,
			Bundle extras)
	{
		if (taskName.equals(TASK_LOGOUT)) {
			// After recreation the field may be null while the dialog is still shown, so it is
			// looked up by tag before dismissing.
			if (progressDialog == null) {
				progressDialog = (ProgressDialog)getChildFragmentManager().findFragmentByTag(ProgressDialog.DEFAULT_FRAGMENT_TAG);
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}


			// On success the stored login info is cleared before the owner is told, so a later
			// refreshGui also sees no login; on failure an error is shown and the user stays
			// logged in.
			if (rslt.isValidResult()) {
				GlobalContext.get().getCommonDb().setNewLoginInfo(null);

				((IProfileFragmentOwner)getOwner()).onProfileFragmentLogout();
			} else {
				simpleDialogs.showErrorMsg(GlobalContext.get(), rslt, false);
			}
		} else if (taskName.equals(TASK_IK_GET_INFO)) {
			// Hides the progress dialog shown by the edit button click, whatever the result.
			simpleDialogs.hideProgressDialog();

			if (rslt.isValidResult()) {
				MapPhoneTasks$MpIkInfo ikInfo = ((MapPhoneTasks$MpIkGetInfoResult)rslt).ikInfo;
				// The card and account pair is looked up again from current data, and the editor
				// gets the fetched info flags.
				CommonClasses$Couple<IpwsSessionAndLogin$IpwsUserAccountIK, MapPhoneAccountInfo> ik = TicketsAndIkFragmentBase.getIkIfCanShow(gct);
				startActivity(IkEditVikActivity.createIntentToEditVik(getContext(), ik.getFirst().sCardNum, ik.getSecond().identityPack, false, ikInfo.hasEP, ikInfo.hasZP, ikInfo.hasISIC));
			} else {
				simpleDialogs.showErrorMsg(gct, rslt, false);
			}
		} else {
			throw new Exceptions$NotImplementedException();
		}
	}


	public void onShowProfile() {
	}


	/**
	 * Hides or shows the banner frame and switches the banner fragment's animation to match.
	 */
	private void setIkBannerVisible(boolean visible) {
		frameFragmentBanner.setVisibility(visible ? View.VISIBLE : View.GONE);
		bannerVikFragment.setIkBannerAnimationVisible(visible);
	}


	/**
	 * Builds HTML from up to three parts, inserting a break only between non-empty parts; e.g. an
	 * empty description, validity "X" and state 0 give just a small secondary-colored "X".
	 */
	private CharSequence getIkButtonText(String productDesc, String validity, int verifState) {
		StringBuilder desc = new StringBuilder(productDesc);

		if (!TextUtils.isEmpty(validity)) {
			if (desc.length() > 0) {
				desc.append("<BR />");
			}

			desc.append(getFontColorTag(
					getTextSizeTag(validity, getResources().getDimensionPixelSize(R.dimen.text_micro)),
					getResources().getColor(R.color.text_secondary)));
		}

		if (verifState != 0) {
			if (desc.length() > 0) {
				desc.append("<BR />");
			}

			String verificationDesc;
			int color;
			// State 1 shows the unverified text in the delay color, state 2 the verified text in
			// the secondary color, and any other nonzero state throws.
			if (verifState == 1) {
				verificationDesc = getString(R.string.ikapp_unverified_app);
				color = getResources().getColor(R.color.delay_true);
			} else if (verifState == 2) {
				verificationDesc = getString(R.string.ikapp_verified_app);
				color = getResources().getColor(R.color.text_secondary);
			} else {
				throw new Exceptions$NotImplementedException();
			}

			desc.append(
					getFontColorTag(
						getTextSizeTag(verificationDesc, getResources().getDimensionPixelSize(R.dimen.text_micro)),
						color));
		}

		return CustomHtml.fromHtml(desc.toString());
	}
}
