/*
 * Shows the user's saved payment cards as a swipeable pager and lets them rename, delete or pick
 * the current card through server calls. The card list comes from the launching intent, or from
 * saved state after recreation. refreshGui turns it into drawables that CardPagerAdapter displays.
 * Each button and dialog callback starts a named task on the task handler. onTaskCompleted then
 * either returns the selected list to the caller, or replaces naklikList and redraws. Two layout
 * listeners size the pager to the screen and may unwrap the content from its scroll view.
 */
package com.bellenor.cd.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsNaKlikCard;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsNaKlikList;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.dialog.EnterTextDialog;
import com.bellenor.cd.app.drawable.BankCardDrawable;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.PromptDialog;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.utils.ViewUtils;
import com.viewpagerindicator.CirclePageIndicator;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BpNaklikCardListActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener, EnterTextDialog.OnEnterTextDialogDone, PromptDialog.OnPromptDialogDone {
	private final static String TAG = BpNaklikCardListActivity.class.getSimpleName();
	private static final String INTENT_EXTRA_NAKLIK_LIST = "naklikList";

	private static final String TASK_SELECT_NAKLIK_CARD = "TASK_SELECT_NAKLIK_CARD";
	private static final String TASK_DELETE_NAKLIK_CARD = "TASK_DELETE_NAKLIK_CARD";
	private static final String TASK_EDIT_NAKLIK_CARD = "TASK_EDIT_NAKLIK_CARD";

	private ViewGroup scrollView;
	private ViewGroup rootContent;
	private View spaceAboveCardPager;
	private ViewPager cardPager;
	private View spaceBelowCardPager;
	private CirclePageIndicator cardPagerIndicator;
	private Button btnRename;
	private Button btnDiscard;
	private View spaceAboveConfirmButton;
	private Button btnConfirm;
	
	private GlobalContext gct;
	private CardPagerAdapter cardPagerAdapter;
	/**
	 * One drawable per card, in aoCard order and rebuilt by refreshGui, so a pager position is
	 * also an index into naklikList.aoCard.
	 */
	private final ArrayList<Drawable> cardDrawables = new ArrayList<Drawable>();
	/**
	 * Current card list; delete and edit responses replace it, and onSaveInstanceState stores it
	 * so recreation keeps server-side changes.
	 */
	private IpwsBuyProcess$IpwsNaKlikList naklikList;

	/**
	 * naklikList must not be null: without saved state, onCreate reads its iDefaultCardIndex
	 * directly.
	 */
	public static Intent createIntent(Context context, IpwsBuyProcess$IpwsNaKlikList naklikList) {
		return new Intent(context, BpNaklikCardListActivity.class).putExtra(INTENT_EXTRA_NAKLIK_LIST, naklikList);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bp_naklik_card_list_activity);
		
		scrollView = (ViewGroup)findViewById(R.id.scroll_view);
		rootContent = (ViewGroup)findViewById(R.id.root_content);
		spaceAboveCardPager = findViewById(R.id.space_above_card_pager);
		cardPager = (ViewPager)findViewById(R.id.card_pager);
		spaceBelowCardPager = findViewById(R.id.space_below_card_pager);
		cardPagerIndicator = (CirclePageIndicator)findViewById(R.id.card_pager_indicator);
		btnRename = (Button)findViewById(R.id.btn_rename);
		btnDiscard = (Button)findViewById(R.id.btn_discard);
		spaceAboveConfirmButton = findViewById(R.id.space_above_confirm_button);
		btnConfirm = (Button)findViewById(R.id.btn_confirm);
		
		gct = GlobalContext.get();
		
		cardPagerAdapter = new CardPagerAdapter();
		cardPager.setPageMargin(ViewUtils.getPixelsFromDp(this, 20));
		
		// On restore no start position is passed, so the indicator follows whatever item the pager
		// reports.
		if (savedInstanceState != null) {
			naklikList = savedInstanceState.getParcelable(INTENT_EXTRA_NAKLIK_LIST);

			// The drawables are built before setAdapter, so the adapter already reports the right
			// count when the pager first asks.
			refreshGui();
			
			cardPager.setAdapter(cardPagerAdapter);
			cardPagerIndicator.setViewPager(cardPager);
		} else {		
			naklikList = getIntent().getParcelableExtra(INTENT_EXTRA_NAKLIK_LIST);
		
			// A negative default index such as -1 is clamped to 0, the first card.
			int pos = Math.max(0, naklikList.iDefaultCardIndex);
		
			refreshGui();
			
			cardPager.setAdapter(cardPagerAdapter);
			cardPagerIndicator.setViewPager(cardPager, pos);
		}
		
		
		// Refits the pager height and side padding to the scroll view's size. The size check
		// matters because requestLayout triggers another global layout pass, which would otherwise
		// repeat the work.
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			int oldWidth = Integer.MIN_VALUE;
			int oldHeight = Integer.MIN_VALUE;
			
			@Override
			public void onGlobalLayout() {
				int newWidth = scrollView.getWidth();
				int newHeight = scrollView.getHeight();

				if (oldWidth != newWidth || oldHeight != newHeight) {
					oldWidth = newWidth;
					oldHeight = newHeight;

					if (newWidth > 0 && newHeight > 0) {						
						float maxW = 176f; //relative width of card
						float maxH = 112f; //relative height of card
						float maxPwPct = 0.75f;  //max predstihnuta visitelna celkova sirka card pageru
						float maxPhPct = 0.5f;   //max predstihnuta visitelna celkova vyska card pageru
						float maxPwDp = 260f;     //max vyska karty v density independent pixels
						
						// Example with a 1080x1600 px scroll view and 260dp = 780 px: pw = 810 and
						// ph = 810*112/176 ≈ 515. The 780 and 800 caps leave it at 515, so the
						// card width is 810 and the padding is (1080-810)/2 = 135.
						float pw = maxPwPct*newWidth;
						float ph = pw * maxH/maxW;
						ph = Math.min(ph, ViewUtils.getPixelsFromDp(BpNaklikCardListActivity.this, maxPwDp));
						ph = Math.min(ph, maxPhPct*newHeight);
						
						// The width is recomputed from the possibly capped height, so the card
						// keeps its 176:112 ratio; the padding centres it horizontally.
						float cardDrawableW = ph * maxW/maxH;
						int cardPagerPaddingX = Math.round((newWidth - cardDrawableW)  / 2f);
						
						cardPager.getLayoutParams().height = Math.round(ph);
						cardPager.setPadding(cardPagerPaddingX, cardPager.getPaddingTop(), cardPagerPaddingX, cardPager.getPaddingBottom());
						cardPager.requestLayout();
					}
				}
			}
		});
		
		
		// Once the content fits inside the scroll view, this listener moves the content up to the
		// scroll view's parent. On every pass it also caps the three spacer heights.
		rootContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			Context context = BpNaklikCardListActivity.this;
			
			int oldWidth = Integer.MIN_VALUE;
			int oldHeight = Integer.MIN_VALUE;
			int oldScrollViewHeight = Integer.MIN_VALUE;
			
			@Override
			public void onGlobalLayout() {
				int newWidth = rootContent.getWidth();
				int newHeight = rootContent.getHeight();
				int newScrollViewHeight = scrollView.getHeight();
				
				if (oldWidth != newWidth || oldHeight != newHeight || oldScrollViewHeight != newScrollViewHeight) {
					oldWidth = newWidth;
					oldHeight = newHeight;
					oldScrollViewHeight = newScrollViewHeight;
					
					if (newWidth > 0 && newHeight > 0 && newScrollViewHeight > 0) {
						// The +1 allows a one-pixel rounding difference between the content and
						// scroll view heights.
						if (newHeight <= newScrollViewHeight+1) {
							// After the first reparenting, rootContent's parent is no longer
							// scrollView, so later passes skip this block.
							if (rootContent.getParent() == scrollView && scrollView.getParent() instanceof ViewGroup) {
								LogUtils.d(TAG, "Removing unnecessary scrollview from layout to better support horizontal swipe gesture for card pager");
								
								ViewGroup scrollViewParent = (ViewGroup)scrollView.getParent();
								scrollViewParent.removeView(scrollView);
								// rootContent has to leave scrollView before addView, because
								// Android rejects adding a view that still has a parent.
								scrollView.removeView(rootContent);

								scrollViewParent.addView(rootContent);
							}
						}
					}
				}
				
				setupMaxSpaceHeight(spaceAboveCardPager, ViewUtils.getPixelsFromDp(context, 52));
				setupMaxSpaceHeight(spaceBelowCardPager, ViewUtils.getPixelsFromDp(context, 48));
				setupMaxSpaceHeight(spaceAboveConfirmButton, ViewUtils.getPixelsFromDp(context, 42));
			}
			
			// The spacers grow by layout weight. Once one is measured taller than its cap, its
			// height is fixed to the cap and its weight zeroed so it stops absorbing extra space.
			// At density 3 the 52dp cap is 156 px, so a 300 px spacer becomes 156. The second
			// condition stops requestLayout from repeating once the cap is set.
			private void setupMaxSpaceHeight(View view, int maxHeight) {
				if (view.getHeight() > maxHeight && view.getLayoutParams().height != maxHeight) {
					view.getLayoutParams().height = maxHeight;
					((LinearLayout.LayoutParams)view.getLayoutParams()).weight = 0;
					view.requestLayout();
				}
			}
		});
		
		// Taps are ignored while any task runs or when the pager index is outside aoCard. The card
		// id travels in the dialog extras, so the rename applies to that card even if the list
		// changes before confirmation.
		btnRename.setOnClickListener(view -> {
			if (getTaskHandler().containsAnyTask())
				return;
			if (cardPager.getCurrentItem() < 0 || cardPager.getCurrentItem() >= naklikList.aoCard.size())
				return;
			
			Bundle extras = new Bundle();
			extras.putInt("cardId", naklikList.aoCard.get(cardPager.getCurrentItem()).iId);
			
			EnterTextDialog.show(getFragmentManagerForDialogs(), null, EnterTextDialog.DEFAULT_FRAGMENT_TAG, "rename", "",
					getString(R.string.bp_naklik_rename_card_prompt), getString(R.string.bp_naklik_rename_card_hint), "",
					false, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, extras);
		});
		
		// No card id is passed here; onPromptDialogDone reads the pager's current item when the
		// user confirms.
		btnDiscard.setOnClickListener(view -> {
			if (getTaskHandler().containsAnyTask())
				return;
			if (cardPager.getCurrentItem() < 0 || cardPager.getCurrentItem() >= naklikList.aoCard.size())
				return;
			
			PromptDialog.show(getFragmentManagerForDialogs(), null, PromptDialog.DEFAULT_FRAGMENT_TAG, "discard", "",
					getString(R.string.bp_naklik_discard_card_prompt), true, true, true, null);
		});
		
		btnConfirm.setOnClickListener(view -> {
			if (getTaskHandler().containsAnyTask())
				return;
			if (cardPager.getCurrentItem() < 0 || cardPager.getCurrentItem() >= naklikList.aoCard.size())
				return;
			
			try {
				JSONObject data = new JSONObject();
				data.put("iCardId", naklikList.aoCard.get(cardPager.getCurrentItem()).iId);
				
				// The response object under "d" is parsed into a fresh card list, which
				// onTaskCompleted hands back as the activity result.
				IpwsCommon$IpwsParamSessionSimple param = new IpwsCommon$IpwsParamSessionSimple(3, "SelectNaKlikCard", data) {
					@Override
					protected IpwsBuyProcess$IpwsNaKlikList parseResultJson(IpwsCommon$IIpwsContext ipws, TaskInterfaces$ITask task, JSONObject data) throws JSONException {
						return new IpwsBuyProcess$IpwsNaKlikList(JSONUtils.optJSONObjectNotNull(data, "d"));
					}
				};
				
				// The progress dialog opened here is hidden in onTaskCompleted, in the branch for
				// this task name.
				getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
				getTaskHandler().executeTask(TASK_SELECT_NAKLIK_CARD, param, null, false);
			} catch (JSONException e) {
				throw new RuntimeException();
			}
		});

		refreshGui();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Stores the current list, which may already include renames or deletions, instead of the
		// one from the intent.
		outState.putParcelable(INTENT_EXTRA_NAKLIK_LIST, naklikList);
	}
	
	@Override
	public String getOptTrackScreenName() {
		return "NaKlikCardList";
	}
	
	/**
	 * A successful select returns the new list with RESULT_OK and closes the screen. A successful
	 * delete or edit replaces naklikList, then closes if no cards remain or redraws otherwise.
	 * Failures show an error message, and unknown task names throw.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onTaskCompleted(String taskName, TaskInterfaces$ITaskResult taskResult, Bundle extras) {
		if (taskName.equals(TASK_SELECT_NAKLIK_CARD)) {
			getSimpleDialogs().hideProgressDialog();
			
			if (taskResult.isValidResult()) {
				ActivityUtils.setResultParcelable(this, Activity.RESULT_OK, ((IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsNaKlikList>)taskResult).getValue());
				finish();
			} else {
				getSimpleDialogs().showErrorMsg(gct, taskResult, false);
			}
		} else if (taskName.equals(TASK_DELETE_NAKLIK_CARD)) {
			getSimpleDialogs().hideProgressDialog();
			
			if (taskResult.isValidResult()) {
				naklikList = ((IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsNaKlikList>)taskResult).getValue();
				
				// With no cards left the screen closes; this branch sets no result.
				if (naklikList.aoCard.size() == 0) {
					finish();
				} else {
					refreshGui();
				}
			} else {
				getSimpleDialogs().showErrorMsg(gct, taskResult, true);
			}
		} else if (taskName.equals(TASK_EDIT_NAKLIK_CARD)) {
			getSimpleDialogs().hideProgressDialog();
			
			if (taskResult.isValidResult()) {
				naklikList = ((IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsNaKlikList>)taskResult).getValue();
				
				if (naklikList.aoCard.size() == 0) {
					finish();
				} else {
					refreshGui();
				}
			} else {
				getSimpleDialogs().showErrorMsg(gct, taskResult, false);
			}
		} else {
			throw new Exceptions$NotImplementedException();
		}
	}
	
	/**
	 * Color.parseColor throws IllegalArgumentException if "#" plus sColor is not a valid colour
	 * string.
	 */
	private void refreshGui() {
		cardDrawables.clear();
		
		for (IpwsBuyProcess$IpwsNaKlikCard card : naklikList.aoCard) {
			cardDrawables.add(new BankCardDrawable(this, card.sName, Color.parseColor("#"+card.sColor)));
		}

		// Together with POSITION_NONE in the adapter, this makes the pager rebuild every page from
		// the new drawables.
		cardPagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Each page is an ImageView inflated from the card layout and showing the drawable at its
	 * position. The view itself is returned as the page key, which isViewFromObject checks by
	 * identity.
	 */
	private class CardPagerAdapter extends PagerAdapter {
		
	   @Override
	   public Object instantiateItem(ViewGroup container, int position) {
		   ImageView iv = (ImageView) getLayoutInflater().inflate(R.layout.bp_naklik_card_list_card, container, false);

		   iv.setImageDrawable(cardDrawables.get(position));
		   iv.setTag(cardDrawables.get(position));
		   container.addView(iv);            
		   return iv;
	   }

	   @Override
	   public void destroyItem(ViewGroup container, int position, Object object) {
		   container.removeView((View)object);
	   }

	   @Override
	   public int getCount() {
	      return cardDrawables.size();
	   }

	   @Override
	   public boolean isViewFromObject(View view, Object object) {
	      return object == view;
	   }
	   
	   /**
	    * Returning POSITION_NONE makes every existing page count as removed. Without it, pages
	    * kept after notifyDataSetChanged would still show old names, or cards that were deleted.
	    */
	   @Override
	   public int getItemPosition(Object object){
	       return POSITION_NONE;
	   }
	}

	/**
	 * Cancellation, empty text or a running task end the rename silently. The card is looked up by
	 * the id stored when the dialog opened; if no card has that id any more, nothing is sent.
	 */
	@Override
	public void onEnterTextDialogDone(String fragmentTag, boolean canceled, String resultText, Bundle extras) {
		if (fragmentTag.equals("rename")) {
			if (!canceled && !TextUtils.isEmpty(resultText) && !getTaskHandler().containsAnyTask()) {
				IpwsBuyProcess$IpwsNaKlikCard card = naklikList.getCardById(extras.getInt("cardId"));
				if (card != null) {
					// The card returned by cloneWtName, carrying the entered name, is what is
					// serialized and sent as "oCard".
					card = card.cloneWtName(resultText);
					
					try {
						JSONObject data = new JSONObject();
						data.put("oCard", card.createJSON());
						
						IpwsCommon$IpwsParamSessionSimple param = new IpwsCommon$IpwsParamSessionSimple(3, "EditNaKlikCard", data) {
							@Override
							protected IpwsBuyProcess$IpwsNaKlikList parseResultJson(IpwsCommon$IIpwsContext ipws, TaskInterfaces$ITask task, JSONObject data) throws JSONException {
								return new IpwsBuyProcess$IpwsNaKlikList(JSONUtils.optJSONObjectNotNull(data, "d"));
							}
						};
						
						getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
						getTaskHandler().executeTask(TASK_EDIT_NAKLIK_CARD, param, null, false);
					} catch (JSONException e) {
						throw new RuntimeException();
					}
				}
			}
		} else {
			throw new Exceptions$NotImplementedException();
		}
	}

	/**
	 * The card to delete is the one under the pager when the dialog is confirmed; the response
	 * list replaces naklikList in onTaskCompleted.
	 */
	@Override
	public void onPromptDialogDone(String fragmentTag, boolean canceled, Bundle extras) {
		if (fragmentTag.equals("discard")) {
			if (!canceled) {
				try {
					JSONObject data = new JSONObject();
					data.put("iCardId", naklikList.aoCard.get(cardPager.getCurrentItem()).iId);
					
					IpwsCommon$IpwsParamSessionSimple param = new IpwsCommon$IpwsParamSessionSimple(3, "DeleteNaKlikCard", data) {
						@Override
						protected IpwsBuyProcess$IpwsNaKlikList parseResultJson(IpwsCommon$IIpwsContext ipws, TaskInterfaces$ITask task, JSONObject data) throws JSONException {
							return new IpwsBuyProcess$IpwsNaKlikList(JSONUtils.optJSONObjectNotNull(data, "d"));
						}
					};
					
					getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
					getTaskHandler().executeTask(TASK_DELETE_NAKLIK_CARD, param, null, false);
				} catch (JSONException e) {
					throw new RuntimeException();
				}
			}
		} else {
			throw new Exceptions$NotImplementedException();
		}
	}
}
