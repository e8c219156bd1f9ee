/*
 * Acts as the app's main screen, hosting one of five top-level fragments in the content frame and
 * switching between them by bottom navigation or by an int function type carried in the launching
 * intent. onCreate sends the user to the tutorial if it is unfinished. Otherwise it reuses a
 * fragment restored under FRAGMENT_TAG, or it reads the intent (login deep link, push extras,
 * numeric mode, function type, ticket list) to start follow-up activities, pick the first fragment
 * and possibly show a one-time popup. currFragment is the shared state behind the title, the
 * analytics screen name, the bottom-nav type and the sync check. onStart asks for a fresh location
 * when no acceptable cached fix exists, and the options menu shows the avatar with a badge count.
 */
package com.bellenor.cd.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.bellenor.cd.api.cmn.CmnCommon$FileIdent;
import com.bellenor.cd.api.ipws.IpwsPriceCache;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIK;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIKList;
import com.bellenor.cd.app.activity.base.BaseActivityWithDrawerBase;
import com.bellenor.cd.app.common.CommonDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.UpdateDb;
import com.bellenor.cd.app.drawable.BadgeDrawable;
import com.bellenor.cd.app.fragment.EshopFragment;
import com.bellenor.cd.app.fragment.FjParamFragment;
import com.bellenor.cd.app.fragment.SdParamFragment;
import com.bellenor.cd.app.fragment.TdParamFragment;
import com.bellenor.cd.app.fragment.TicketsFragment;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.fragment.BaseFragment;
import com.bellenor.liban.location.LocPointEx;
import com.bellenor.liban.location.LocationHandler;
import com.bellenor.liban.utils.AppUtils;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.LogUtils;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.ActionbarAvatarBinding;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Implements LocationHandlerListener so that onGetLocationEvent receives callbacks from the
 * location task that onStart starts.
 */
public class MainActivity extends BaseActivityWithDrawerBase implements LocationHandler.LocationHandlerListener {
	private static final String TAG = "MainActivity";
	
	/**
	 * Carries no function type or mode, so onCreate keeps the journeys fragment unless the intent
	 * has a data URI or push extras.
	 */
	public static Intent createIntentLauncher(Context c) {
		Intent i = new Intent(c, MainActivity.class);
		i.setAction(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		return i;
	}
	/**
	 * Passes no tickets, so the three-argument chain writes no ticket extras and only the function
	 * type and mode 0 are set.
	 */
	public static Intent createIntent(Context c, int drawerBtnClick) {
		return createIntent(c, drawerBtnClick, 0, null);
	}
	public static Intent createIntent(Context c, int drawerBtnClick, int ticketPopupMode, ArrayList tickets) {
		return createIntent(c, drawerBtnClick, ticketPopupMode, tickets, 0);
	}
	/**
	 * CLEAR_TOP removes activities stacked above an existing MainActivity in the task. Popup mode
	 * and tickets are written only together, so onCreate's null check on the list also decides
	 * whether the popup mode is read. Mode is always written, and 0 matches none of the mode
	 * branches in onCreate.
	 */
	public static Intent createIntent(Context c, int drawerBtnClick, int ticketPopupMode, ArrayList tickets, int mode) {
		Intent i = new Intent(c, MainActivity.class);
		setFuncTypeToIntent(i, drawerBtnClick);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (tickets != null) {
			i.putExtra(BUNDLE_TICKET_POPUP_MODE, ticketPopupMode);
			i.putExtra(BUNDLE_TICKETS, tickets);
		}
		i.putExtra(BUNDLE_MODE, mode);
		return i;
	}
	
	/**
	 * The value must be 0 or one of the FUNC_TYPE_* constants, because onDrawerButtonClick throws
	 * for anything else.
	 */
	public static void setFuncTypeToIntent(Intent i, int drawerBtnClick) {
		i.putExtra(BUNDLE_FUNC_TYPE, drawerBtnClick);
	}

	private static final String BUNDLE_TICKET_POPUP_MODE = "MainActivity.BUNDLE_TICKET_POPUP_MODE";
	private static final String BUNDLE_TICKETS = "MainActivity.BUNDLE_TICKETS";
	private static final String BUNDLE_FUNC_TYPE = "MainActivity.BUNDLE_FUNC_TYPE";
	private static final String BUNDLE_MODE = "MainActivity.BUNDLE_MODE";

	/**
	 * These also serve as bottom-navigation tab values: onBottomNavTabChanged passes the tab
	 * straight to onDrawerButtonClick, and getBottomNavFuncType returns them.
	 */
	private static final int FUNC_TYPE_FJ = 1;
	private static final int FUNC_TYPE_TD = 2;
	private static final int FUNC_TYPE_SD = 3;
	private static final int FUNC_TYPE_TICKETS = 4;
	private static final int FUNC_TYPE_ESHOP = 5;
	
	/**
	 * These modes trigger the one-time popup in onCreate, while modes 2 to 5 are handled there as
	 * bare numbers.
	 */
	private static final int MODE_CREATE_IK_VIK = 6;
	private static final int MODE_CREATE_IK_VIK_DISC = 7;
	private static final int MODE_BP_TICKET_CANCELED = 9;
	
	/**
	 * One tag is shared by whichever fragment is current, so after recreation onCreate can find it
	 * with a single lookup.
	 */
	private static final String FRAGMENT_TAG = "MainActivity.CURRENT_FRAGMENT_TAG";
	private GlobalContext gct;
	/**
	 * Holds the fragment in the content frame and stays null only until onCreate restores or
	 * creates one. getBottomNavFuncType and refreshTitle throw on null or on an unknown type.
	 */
	private Fragment currFragment;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "tmp" flag written in onSaveInstanceState shows in this log whether the bundle came
		// from this activity's own save.
		LogUtils.d(TAG, "onCreate: savedInstanceState=" + (savedInstanceState != null ? "NOT null, tmp:" + savedInstanceState.getBoolean("tmp") : "null"));

		gct = GlobalContext.get();
		// After the redirect, none of the intent handling below runs; only the notification
		// permission check at the end of onCreate still executes.
		if (!gct.getCommonDb().getTutorialFinished()) {
			// first of all, switch to tutorial activity
			startActivity(TutorialActivity.createIntent(this));
			finish();
		} else {
			// Otherwise continue
			setContentView(null);
	    	// A fragment restored by the FragmentManager is kept as is, so the intent is not
	    	// processed again and only the title is refreshed.
	    	currFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
	    	if (currFragment != null) {
	    		refreshTitle();
	    		
	    	} else {
	    		// Stays journeys unless one of the branches below overrides it.
	    		int selectMenuItemResult = FUNC_TYPE_FJ;
	    		
        		int mode = getIntent().getIntExtra(BUNDLE_MODE, 0);
        		
	    		// check for common activities
	    		Uri linkUri = getIntent().getData();
	    		String ikNumPushTelegram = getIntent().getStringExtra("username");
				String ikListIkEvent = getIntent().getStringExtra("event");
				String accEmail;
	    		// accEmail is assigned inside the condition, so it is set only when the host is
	    		// "userlogin" and the email query parameter is non-empty. Pending create-account
	    		// info is cleared, and any stored login for a different email is dropped before
	    		// LoginActivity opens.
	    		if (linkUri != null && EqualsUtils.equalsCheckNull(linkUri.getHost(), "userlogin")
	    				&& !TextUtils.isEmpty(accEmail = linkUri.getQueryParameter("email"))) {
					gct.getCommonDb().setCreateAccountInfo(null);
					
					CommonDb.LoginInfo loginInfo = gct.getCommonDb().getLoginInfo();
					if (loginInfo != null && !EqualsUtils.equalsCheckNull(loginInfo.getEmail().toLowerCase(), accEmail.toLowerCase())) {
						gct.getCommonDb().setNewLoginInfo(null);
					}

					startActivity(LoginActivity.createIntent(this, accEmail));
					
	    		} else if (!TextUtils.isEmpty(ikNumPushTelegram) && !TextUtils.isEmpty(ikListIkEvent)) {
	    			
	    			// Needs both the "username" and "event" extras. Without a stored login, the
	    			// user gets a toast and LoginActivity, and in both outcomes the tickets tab is
	    			// selected.
	    			if (gct.getCommonDb().getLoginInfo() == null) {
	    				Toast.makeText(this, R.string.login_ik_login_to_access_ik, Toast.LENGTH_LONG).show();
	            		startActivity(LoginActivity.createIntent(this, null));
	            		
	    			} else {
						IpwsSessionAndLogin$IpwsUserAccountIKList list = gct.getCommonDb().getIkList();
						IpwsSessionAndLogin$IpwsUserAccountIK ik = list != null ? list.tryFindVikOrOik() : null;
						String ikEndOfValidityPrompt = null;
						// Only the "END_OF_VALIDITY" event builds a prompt; its "^d^" placeholder
						// is replaced by the formatted card number.
						if (TextUtils.equals("END_OF_VALIDITY", ikListIkEvent)) {
							ikEndOfValidityPrompt = getString(R.string.ik_end_of_validity_prompt)
									.replace("^d^", StringUtils.formatIkNumber(ikNumPushTelegram));
						}
						// The must-sync flag is set only when the pushed number equals the card
						// found by tryFindVikOrOik. Otherwise a toast shows the unformatted pushed
						// number, and IkActivity still opens, without the flag.
						if (ik != null && ik.sCardNum.equals(ikNumPushTelegram)) {
							GlobalContext.get().getCommonDb().setIkMustSyncState(true);
			            	startActivity(IkActivity.createIntent(this, 0, ikEndOfValidityPrompt));

						} else {
							Toast.makeText(this, getString(R.string.login_ik_different_idk).replace("^d^", ikNumPushTelegram), Toast.LENGTH_LONG).show();
							startActivity(IkActivity.createIntent(this, 0, ikEndOfValidityPrompt));
						}
					}
					selectMenuItemResult = FUNC_TYPE_TICKETS;
					
	    		} else if (mode == 2) {
	    			// Modes are checked only when neither the deep link nor the push branch
	    			// matched. Modes 2 and 3 open ProfileActivity with 0 or 1, and modes 4 and 5
	    			// open IkActivity with 0 or 1 and select the tickets tab.
	    			startActivity(ProfileActivity.createIntent(this, 0));
	    			
	    		} else if (mode == 3) {
	    			startActivity(ProfileActivity.createIntent(this, 1));
	    			
	    		} else if (mode == 4) {
	    			startActivity(IkActivity.createIntent(this, 0, null));
	    			selectMenuItemResult = FUNC_TYPE_TICKETS;
	    			
	    		} else if (mode == 5) {
	    			startActivity(IkActivity.createIntent(this, 1, null));
	    			selectMenuItemResult = FUNC_TYPE_TICKETS;
	    			
	    		} else if (getIntent().getIntExtra(BUNDLE_FUNC_TYPE, 0) != 0) {
	    			// The function type applies only when no earlier branch matched, so, for
	    			// example, mode 4 with function type 3 still ends on the tickets fragment.
	    			selectMenuItemResult = getIntent().getIntExtra(BUNDLE_FUNC_TYPE, 0);
	    		}
	    		// The ticket list is read whatever branch ran above, so the ticket detail screen
	    		// can open on top of, for example, LoginActivity.
	    		ArrayList tickets = getIntent().getParcelableArrayListExtra(BUNDLE_TICKETS);
				if (tickets != null) {
					int ticketsPopupMode = getIntent().getIntExtra(BUNDLE_TICKET_POPUP_MODE, 0);
					startActivity(TicketsDetailActivity.createIntent(this, tickets, ticketsPopupMode, 4, null));
				}

    			// currFragment is still null here, so a fragment is always created and committed
    			// without a transition.
    			onDrawerButtonClick(selectMenuItemResult);

    			// The savedInstanceState check keeps the popup from appearing again when the
    			// activity is recreated from saved state.
    			if (savedInstanceState == null && (mode == MODE_CREATE_IK_VIK || mode == MODE_CREATE_IK_VIK_DISC || mode == MODE_BP_TICKET_CANCELED)) {
    				// Show popup about the created IK or the canceled ticket
    				int modeFinal = mode;
    				// Posting defers the popup until the content frame has been laid out, and the
    				// window-token check skips it when the frame has no window, since a
    				// PopupWindow cannot be shown without one.
    				getActivityContentFrame().post(() -> {
    					if (getActivityContentFrame().getWindowToken() != null) {
							View contentView = LayoutInflater.from(getActivityContentFrame().getContext()).inflate(R.layout.ik_vik_created_view, null);
							// The popup is full width with content height, and it is focusable.
							final PopupWindow pw = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

							@StringRes int titleResId;
							@StringRes int descResId;
							if (modeFinal == MODE_CREATE_IK_VIK) {
								titleResId = R.string.ik_vik_created_title;
								descResId = R.string.ik_vik_created_desc;
							} else if (modeFinal == MODE_CREATE_IK_VIK_DISC) {
								titleResId = R.string.ik_vik_created_oik2vik_title;
								descResId = R.string.ik_vik_created_oik2vik_desc;
							} else if (modeFinal == MODE_BP_TICKET_CANCELED) {
								titleResId = R.string.bp_ticket_canceled_title;
								descResId = R.string.bp_ticket_canceled_desc;
							} else {
								// The surrounding condition admits only the three modes above, so
								// this branch is not reached from onCreate.
								throw new Exceptions$NotImplementedException();
							}
							((TextView)contentView.findViewById(R.id.txt_title)).setText(titleResId);
							((TextView)contentView.findViewById(R.id.txt_desc)).setText(descResId);

							Button btnBuyProduct = (Button)contentView.findViewById(R.id.btn_buy_product);
							View btnDismiss = contentView.findViewById(R.id.btn_dismiss);

							if (modeFinal == MODE_BP_TICKET_CANCELED) {
								btnBuyProduct.setVisibility(View.GONE);
							} else {
								// The IK list is read at click time, so the button uses the list
								// as it is then; it does nothing when no VIK or OIK is found.
								btnBuyProduct.setOnClickListener(v -> {
									IpwsSessionAndLogin$IpwsUserAccountIKList ikList = gct.getCommonDb().getIkList();
									IpwsSessionAndLogin$IpwsUserAccountIK ik = ikList != null ? ikList.tryFindVikOrOik() : null;

									if (ik != null) {
										startActivity(IkappSetupActivity.createIntent(v.getContext(), ik.sCardNum));
									}
								});
							}
							btnDismiss.setOnClickListener(v -> {
								pw.dismiss();
							});
							pw.setAnimationStyle(android.R.style.Animation_Toast);
							// The popup is anchored to the top-left corner of the content frame's
							// window with zero offset.
							pw.showAtLocation(getActivityContentFrame(), Gravity.LEFT | Gravity.TOP, 0, 0);
						}
					});
    			}
	    	}
		}
		
		// This check runs on both paths, including after the tutorial redirect, and asks for the
		// permission only on API 33+ when it is not yet granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			// Show request popup for POST_NOTIFICATIONS permission on Android 13+
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.POST_NOTIFICATIONS } , 100);
		}
	}
	

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		LogUtils.d(TAG, "onRestoreInstanceState");
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtils.d(TAG, "onStart");

		// Location is fetched only when either permission is granted and the user has not
		// forbidden it. The task-id check keeps a repeated onStart from starting a second task
		// under the same id.
		if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
		     ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
		     !gct.getCommonDb().getAcUserForbidLocation() &&
		    !getLocationHandler().containsLocationTask("GET_LOCATION_TASK")) {
			LocPointEx locCache = LocationHandler.getLastKnownLocPointEx(gct.getAndroidContext());

			final long TARGET_LOCATION_AGE = 30 * 1000;		// 30 seconds
			final float TARGET_LOCATION_ACC = 500;			// 500 meters
			
			// A cached fix within the named age and accuracy limits (30 s, 500 m) is enough.
			// Otherwise a task starts whose id must match the one onGetLocationEvent checks, or
			// that callback throws.
			if (LocationHandler.isAcceptableLocPointEx(locCache, TARGET_LOCATION_AGE, TARGET_LOCATION_ACC)) {
				LogUtils.d(TAG, "onStart: taking cached position: " + locCache.toString());
			} else {
				LogUtils.d(TAG, "onStart: executing GetLocation task");
				getLocationHandler().runGetLocation(this,
						"GET_LOCATION_TASK",
						null,
						1, 
						20 * 1000,
						20 * 60 * 1000, 
						3000f, 
						30,
						0L,
						false,
						true); 
			}
		}
		
		// One-shot cleanup: trimDb gets an empty first set and a type set holding only 5, and then
		// the flag is cleared so the trim does not repeat until the flag is set again.
		if (gct.getCommonDb().getTrimCdBikeImgs()) {
			// Trim images of cd bikes
			HashSet<Integer> types = new HashSet<>();
			types.add(5);
			// Clean database
			gct.getFilesDb().trimDb(new HashSet<>(), types);
			gct.getCommonDb().setTrimCdBikeImgs(false);
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.d(TAG, "onResume");

		// Reports the current fragment on every resume; onDrawerButtonClick reports only while
		// resumed, so a switch made before resume is reported here instead.
		GlobalContext.get().getAnalytics().sendScreenNameIfAny(this, getCurrFragmentTrackScreenName());
		// The shared price cache is emptied every time this screen resumes.
		IpwsPriceCache.getInstance().clear(); // Clear IPWS price cache
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.d(TAG, "onPause");
	}


	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		LogUtils.d(TAG, "onSaveInstanceState");
		// Only the log line in onCreate reads this marker.
		savedInstanceState.putBoolean("tmp", true);
	}


	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.d(TAG, "onStop");
	}


	@Override
	protected void onDestroy() {
		LogUtils.d(TAG, "onDestroy");
		super.onDestroy();
	}
	
	
	@Override
	protected boolean canSetActionBarAutomatically() { return false;}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_activity_menu, menu);
        
        // Binds the avatar action view so its image and badge can be set directly.
        ActionbarAvatarBinding layoutBinding = ActionbarAvatarBinding.bind(menu.findItem(R.id.avatar).getActionView());
        
        CmnCommon$FileIdent fi = gct.getCommonDb().getAvatarFileIdent();
        
        // A null file ident or an unknown type shows the not-logged-in icon, type 4 loads a
        // bitmap, and type 3 renders an SVG at the small avatar size. Any exception falls back to
        // the same icon, so the menu is still built.
        try {
	        if (fi == null) layoutBinding.imgAvatar.setImageResource(R.drawable.ic_menu_avatar_not_logged_in);
	        else if (fi.getType() == 4) {
	        	layoutBinding.imgAvatar.setImageBitmap(gct.getFilesDb().loadBitmap(fi));
	        	
	        } else if (fi.getType() == 3) {
	        	layoutBinding.imgAvatar.setImageBitmap(gct.getFilesDb().loadSvgAvatar(fi, getResources().getDimensionPixelSize(R.dimen.avatar_size_small)));
	        	
	        } else layoutBinding.imgAvatar.setImageResource(R.drawable.ic_menu_avatar_not_logged_in);
	        
        } catch (Exception e) {
        	LogUtils.e(getClass().getSimpleName(), "Exception while loading avatar", e);
        	layoutBinding.imgAvatar.setImageResource(R.drawable.ic_menu_avatar_not_logged_in);
        }
        
        UpdateDb updateDb = gct.getUpdateDb();
        int ttDbUpdateCount = updateDb.getPendingUpdateIdents().size();
        // Pending timetable DB updates are left out of the count when the user does not prefer
        // offline and updateDb says they can be suppressed.
        if (ttDbUpdateCount > 0 && !gct.getSharedPrefDb().getPreferOffline() && updateDb.canSuppressTtUpdatesBadge()) {
        	ttDbUpdateCount = 0;	// don't count TT DB updates for badge when they can be suppressed
        }
        int newAppVersionOnServer = updateDb.getVersionCodeOnServer();
        boolean newAppVersionAvailable = newAppVersionOnServer > AppUtils.getAppVersionCodeRaw();
        
        int alertCount = updateDb.getNewAlertsCount() + gct.getCommonDb().getUnconfirmedMpExpireNotifCount();
        
        if (newAppVersionAvailable || ttDbUpdateCount > 0 || alertCount > 0) {
			// The count is 1 for a newer app version plus alerts plus pending updates. For
			// example, a newer version, 2 alerts and 3 unsuppressed updates show "6".
			BadgeDrawable badge = new BadgeDrawable(this,
					"" + ((newAppVersionAvailable ? 1 : 0) + alertCount + ttDbUpdateCount),
					getResources().getColor(R.color.delay_true),
					ContextCompat.getColor(this, R.color.primary_xdark));
			layoutBinding.imgBadge.setImageDrawable(badge);
			layoutBinding.imgBadge.setVisibility(View.VISIBLE);
        	
        } else {
        	// The badge is hidden only when the version, update and alert counts are all zero.
        	layoutBinding.imgBadge.setVisibility(View.GONE);
        }
        
        // Tapping anywhere on the avatar view opens MainMenuActivity.
        layoutBinding.getRoot().setOnClickListener(v -> {
			startActivity(MainMenuActivity.createIntent(this));
		});
        
        return true;
	}
	
	@Override
	public int getBottomNavFuncType() { 
		// Maps the current fragment back to its function type; this is valid only once a fragment
		// exists, since null throws.
		if (currFragment instanceof FjParamFragment) return FUNC_TYPE_FJ;
		else if (currFragment instanceof TdParamFragment) return FUNC_TYPE_TD;
		else if (currFragment instanceof SdParamFragment) return FUNC_TYPE_SD;
		else if (currFragment instanceof TicketsFragment) return FUNC_TYPE_TICKETS;
		else if (currFragment instanceof EshopFragment) return FUNC_TYPE_ESHOP;
		else throw new Exceptions$NotImplementedException();
	}

	@Override
	protected void onBottomNavTabChanged(int tab) {
		// Tab values equal the function types, so the tab is passed on unchanged.
		onDrawerButtonClick(tab);
	}

	@Override 
	public int onGetLocationEvent(LocationHandler.ILocationTask task, int eventType) {
		// Only the task started in onStart is handled, and any other id throws. Returning 0
		// finishes the task and 2 continues it. Event 1 finishes only for provider state 1 or 2,
		// and event 1 with another state falls through to the accuracy check below.
		if (task.getId().equals("GET_LOCATION_TASK")) {
			
			if (eventType == 1 &&
					(task.getProviderState() == 1 || 
					 task.getProviderState() == 2)) {
				LogUtils.d(TAG, "onGetLocationEvent: provider state is either disabled or out of service ("+
						    task.getProviderState() + ") - finishing");
				// finish location task
				return 0;
				
			} else if (eventType == 2) {
				LogUtils.d(TAG, "onGetLocationEvent: timeout - finishing");
				// finish location task
				return 0;
				
			} else {
				// Any other event compares the best fix so far with the same 30 s and 500 m limits
				// that onStart uses.
				LocPointEx locCache = task.getCurrentBestLocPointEx();
				
				final long TARGET_LOCATION_AGE = 30 * 1000;		// 30 seconds
				final float TARGET_LOCATION_ACC = 500;			// 500 meters
				
				if (LocationHandler.isAcceptableLocPointEx(locCache, TARGET_LOCATION_AGE, TARGET_LOCATION_ACC)) {
					LogUtils.d(TAG, "onGetLocationEvent: found target position - finishing: " + locCache.toString());
					return 0;
				}
			}
			
			// continue location task
			return 2;
		}
		throw new Exceptions$NotImplementedException(); 
	}


	@Override
	public boolean canSyncAccountAndIk() {
		// Returns false only while the tickets fragment is shown.
		return !(currFragment instanceof TicketsFragment);	// do not sync when in tickets
	}

	private String getCurrFragmentTrackScreenName() {
		// Unlike the other lookups, a null fragment is logged and yields an empty name instead of
		// throwing, because onResume can call this.
		if (currFragment instanceof FjParamFragment) return "FindJourneys";
		else if (currFragment instanceof TdParamFragment) return "Trains";
		else if (currFragment instanceof SdParamFragment) return "Stations";
		else if (currFragment instanceof TicketsFragment) return "Tickets";
		else if (currFragment instanceof EshopFragment) return "EShopProductList";
		else if (currFragment == null) {
			LogUtils.e(TAG, "getCurrFragmentTrackScreenName(): currFragment is null when it should not!");
			return "";
		} else throw new Exceptions$NotImplementedException();
	}

	/**
	 * Swaps the content fragment for a function type, and 0 is treated as journeys. A new fragment
	 * is created only when the current one is of another type, so reselecting a tab keeps it; the
	 * title and tab are refreshed in either case. Unknown values throw.
	 */
	private void onDrawerButtonClick(int drawerBtnClick) {
		FragmentManager fm = getSupportFragmentManager();
		final BaseFragment newFragment;
		
		switch(drawerBtnClick) {
		case 0:
		case FUNC_TYPE_FJ: {
			newFragment = !(currFragment instanceof FjParamFragment) ? FjParamFragment.newInstance() : null;
			break;
		}
		case FUNC_TYPE_TD: {
			newFragment = !(currFragment instanceof TdParamFragment) ? TdParamFragment.newInstance() : null;
			break;
		}
		case FUNC_TYPE_SD: {
			newFragment = !(currFragment instanceof SdParamFragment) ? SdParamFragment.newInstance() : null;
			break;
		}
		case FUNC_TYPE_TICKETS: {
			newFragment = !(currFragment instanceof TicketsFragment) ? TicketsFragment.newInstance() : null;
			break;
		}
		case FUNC_TYPE_ESHOP: {
			newFragment = !(currFragment instanceof EshopFragment) ? EshopFragment.newInstance() : null;
			break;
		}
		default: throw new Exceptions$NotImplementedException();
		}
		
		if (newFragment != null) {
			// The fade is used only when replacing an existing fragment; the first fragment
			// appears without a transition.
			boolean hadPrevFragment = currFragment != null;
					
			currFragment = newFragment;

			FragmentTransaction ft = fm.beginTransaction();
			// Replacing under the single tag lets onCreate find this fragment after recreation.
			ft.replace(getActivityContentFrameId(), currFragment, FRAGMENT_TAG)
			.setTransition(hadPrevFragment ? FragmentTransaction.TRANSIT_FRAGMENT_FADE : FragmentTransaction.TRANSIT_NONE)
			.commit();

			// Track only in resumed state
			if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
				GlobalContext.get().getAnalytics().sendScreenNameIfAny(this, getCurrFragmentTrackScreenName());
			}
		}
		
		refreshTitle();
		// The second argument is passed as true.
		setBottomNavTab(drawerBtnClick, true);
	}
	
	/**
	 * Throws when currFragment is null or of an unknown type, so it is called only after a restore
	 * or a fragment switch.
	 */
	private void refreshTitle() {
		final CharSequence title;
		if (currFragment instanceof FjParamFragment) title = getText(R.string.func_journeys);
		else if (currFragment instanceof TdParamFragment) title = getText(R.string.func_trains);
		else if (currFragment instanceof SdParamFragment) title = getText(R.string.func_stations);
		else if (currFragment instanceof TicketsFragment) title = getString(R.string.func_tickets);
		else if (currFragment instanceof EshopFragment) title = getString(R.string.eshop_title);
		else throw new Exceptions$NotImplementedException();
	
		getSupportActionBar().setTitle(title);
	}
	
	/**
	 * Returns null; screen names for this activity are sent from onResume and onDrawerButtonClick
	 * based on the current fragment.
	 */
	@Override public String getOptTrackScreenName() { return null; }
	/**
	 * Returns false, so the action bar shows no up button on this screen.
	 */
	@Override
	protected boolean canShowUpButtonInActionBar() { return false;}		
}
