/*
 * Shows one ticket card for each price offer in the launch param and reports which offer the user
 * picked. Each card takes its colours from hex strings in the offer and its icon from a small
 * code. It gets one row per ticket, inserted above its conditions block. The select button either
 * opens the offer's URL, starts a commuter-ticket setup, opens journey parameters for a promo, or
 * returns the offer's index and finishes. A cancelled result is set at the end of onCreate, so
 * leaving with Back still gives the caller a result. The mustStartPurchaseFromScratch flag
 * survives recreation through the saved instance state.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceDataOffer;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceDataOfferTicket;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.BpClasses$BpState2;
import com.bellenor.cd.app.common.BpClasses$BpVlakPlusInfo;
import com.bellenor.cd.app.drawable.TicketDrawable;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.ViewUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.BpTicketTypeTicketBinding;
import cz.cd.mujvlak.an.databinding.BpTicketTypeTicketRowBinding;

public class BpTicketTypeActivity extends BaseActivityWithActionBar {
	/**
	 * The order of fields written in save must match the order the reading constructor reads them:
	 * offer list, mustSelectOffer, forVlakPlus, then state.
	 */
	public static class BpTicketTypeActivityParam extends ApiBase$ApiParcelable {
		public final ImmutableList<IpwsBuyProcess$IpwsPriceDataOffer> priceDataOffers;
		public final boolean mustSelectOffer;
		public final boolean forVlakPlus;
		public final BpClasses$BpState2 bpState;
		
		public BpTicketTypeActivityParam(ImmutableList<IpwsBuyProcess$IpwsPriceDataOffer> priceDataOffers, boolean mustSelectOffer, boolean forVlakPlus, BpClasses$BpState2 bpState) {
			this.priceDataOffers = priceDataOffers;
			this.mustSelectOffer = mustSelectOffer;
			this.forVlakPlus = forVlakPlus;
			this.bpState = bpState;
		}
		
		/**
		 * Reads fields in exactly the order save writes them; changing one side without the other
		 * corrupts every later field.
		 */
		public BpTicketTypeActivityParam(ApiDataIO$ApiDataInput si) {
			priceDataOffers = si.readImmutableList(IpwsBuyProcess$IpwsPriceDataOffer.CREATOR);
			mustSelectOffer = si.readBoolean();
			forVlakPlus = si.readBoolean();
			bpState = si.readObject(BpClasses$BpState2.CREATOR);
		}
		
		@Override
		public void save(ApiDataIO$ApiDataOutput so, int flags) {
			so.write(priceDataOffers, flags);
			so.write(mustSelectOffer);
			so.write(forVlakPlus);
			so.write(bpState, flags);
		}

		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			@Override
			public BpTicketTypeActivityParam create(ApiDataIO$ApiDataInput si) {
				return new BpTicketTypeActivityParam(si);
			}

			@Override
			public BpTicketTypeActivityParam[] newArray(int size) {
				return new BpTicketTypeActivityParam[size];
			}
		};
	}
	
	/**
	 * offerInd is -1 when no offer was picked; otherwise it is the chosen offer's iOfferIndex, not
	 * its position in priceDataOffers.
	 */
	public static class BpTicketTypeActivityResult extends ApiBase$ApiParcelable {
		public final BpTicketTypeActivityParam param;
		public final int offerInd;
		public final boolean mustStartPurchaseFromScratch;
		
		public BpTicketTypeActivityResult(BpTicketTypeActivityParam param, int offerInd, boolean mustStartPurchaseFromScratch) {
			this.param = param;
			this.offerInd = offerInd;
			this.mustStartPurchaseFromScratch = mustStartPurchaseFromScratch;
		}
		
		public BpTicketTypeActivityResult(ApiDataIO$ApiDataInput si) {
			param = si.readObject(BpTicketTypeActivityParam.CREATOR);
			offerInd = si.readInt();
			mustStartPurchaseFromScratch = si.readBoolean();
		}
		
		@Override
		public void save(ApiDataIO$ApiDataOutput so, int flags) {
			so.write(param, flags);
			so.write(offerInd);
			so.write(mustStartPurchaseFromScratch);
		}

		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			@Override
			public BpTicketTypeActivityResult create(ApiDataIO$ApiDataInput si) {
				return new BpTicketTypeActivityResult(si);
			}

			@Override
			public BpTicketTypeActivityResult[] newArray(int size) {
				return new BpTicketTypeActivityResult[size];
			}
		};
	}
	
	/**
	 * onCreate reads the param back under the same "activityParam" key.
	 */
	public static Intent createIntent(Context context, BpTicketTypeActivityParam param) {
		return new Intent(context, BpTicketTypeActivity.class)
			.putExtra("activityParam", param);
	}

	/**
	 * Set to true only when a commuter-ticket offer is chosen; it is copied into every result
	 * built afterwards and kept across recreation by onSaveInstanceState.
	 */
	private boolean mustStartPurchaseFromScratch = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.bp_ticket_type_activity);
		
		final NestedScrollView svRoot = findViewById(R.id.nested_scroll_view);
		
		final ViewGroup llContent = findViewById(R.id.root_content);
		final BpTicketTypeActivityParam param = getIntent().getParcelableExtra("activityParam");

		BpTicketTypeTicketBinding promoViews = null;
		
		// Each card is inflated and attached to llContent straight away, so cards appear in the
		// same order as the offers.
		for (final IpwsBuyProcess$IpwsPriceDataOffer offer : param.priceDataOffers) {
			BpTicketTypeTicketBinding views = BpTicketTypeTicketBinding.inflate(getLayoutInflater(), llContent, true);

			// Keeps only the first offer that has a promo; it is the scroll target for the
			// forVlakPlus case below.
			if (offer.oPromo != null && promoViews == null)
				promoViews = views;
				
			// Colours arrive without a leading '#', which Color.parseColor needs; for example
			// "FF0000" becomes "#FF0000". A malformed value makes parseColor throw and aborts
			// onCreate.
			String backgroundColorStr = "#" + offer.sBackgroundColor;
			String titleColorStr = "#" + offer.sTitleColor;
			String textColorStr = "#" + offer.sTextColor;
			
			int backgroundColor = Color.parseColor(backgroundColorStr);
			int titleColor = Color.parseColor(titleColorStr);
			int textColor = Color.parseColor(textColorStr);
			
			views.rootTicket.setBackground(new TicketDrawable(this, backgroundColor));
			
			views.txtTitle.setText(CustomHtml.fromHtml(offer.sTitle));
			views.txtTitle.setTextColor(titleColor);
			
			// Icon codes other than 1 to 4 leave icon at 0, so the title gets no drawable.
			int icon = 0;
			switch (offer.iOfferIcon) {
			case 1: icon = R.drawable.ic_black_shape_24dp_seats; break;
			case 2: icon = R.drawable.ic_black_shape_24dp_couchette; break;
			case 3: icon = R.drawable.ic_black_shape_24dp_bed; break;
			case 4: icon = R.drawable.ic_black_shape_24dp_car_coach; break;
			}
			
			if (icon != 0) {
				views.txtTitle.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
				// Index 0 of getCompoundDrawables is the left drawable just set, tinted to match
				// the title text.
				views.txtTitle.getCompoundDrawables()[0].setTint(titleColor);
			}
			
			for (final IpwsBuyProcess$IpwsPriceDataOfferTicket ticket : offer.aoTicket) {
				// The row is inflated unattached so it can be inserted at a chosen index. The
				// index of rootConditions is looked up again for each row, so every row lands just
				// above the conditions block and rows keep the ticket order.
				BpTicketTypeTicketRowBinding ticketTypeViews = BpTicketTypeTicketRowBinding.inflate(getLayoutInflater(), views.rootTicket, false);
				views.rootTicket.addView(ticketTypeViews.getRoot(), views.rootTicket.indexOfChild(views.rootConditions));
				
				ticketTypeViews.txtCount.setText(ticket.iCount + "x");
				ticketTypeViews.txtCount.setTextColor(textColor);
				
				ticketTypeViews.txtTicketType.setText(CustomHtml.fromHtml(ticket.sTitle));
				ticketTypeViews.txtTicketType.setTextColor(textColor);
			}
			
			Drawable dotLineDr = DrawableCompat.wrap(getResources().getDrawable(R.drawable.divider_vert_right_white));
			DrawableCompat.setTint(dotLineDr, textColor);
			ViewUtils.setBackgroundDrawableKeepPadding(views.lineVert, dotLineDr);
			
			// Conditions are joined with newlines; an empty list yields an empty string and an
			// empty conditions text.
			StringBuilder sb = new StringBuilder();
			for (String condition : offer.asCondition) {
				if (sb.length() > 0) sb.append("\n");
				sb.append(condition);
			}
			
			views.txtConditionsSimple.setText(CustomHtml.fromHtml(sb.toString()));
			views.txtConditionsSimple.setTextColor(textColor);
			
			// Notices are drawn inverted, with the card's background colour as text on a
			// text-coloured background, and are hidden when there are none.
			if (!offer.asNotice.isEmpty()) {
				views.txtNotices.setVisibility(View.VISIBLE);
				
				sb = new StringBuilder();
				for (String notice : offer.asNotice) {
					if (sb.length() > 0) sb.append("\n");
					sb.append(notice);
				}
				
				views.txtNotices.setText(CustomHtml.fromHtml(sb.toString()));
				views.txtNotices.setTextColor(backgroundColor);
				views.txtNotices.setBackgroundColor(textColor);
			}
			else {
				views.txtNotices.setVisibility(View.GONE);
			}
			
			// The price is bold. A second, smaller line with the pluralised free-place count is
			// added only when the count is positive. For example, 3 picks the plural form for 3
			// and fills in 3.
			CharSequence price = CustomHtml.getBoldTag(StringUtils.getPriceText(BpTicketTypeActivity.this, offer.iPriceHal));
			sb = new StringBuilder(price);
			if (offer.iNumFreePlaces > 0)
				sb.append("\n").append(CustomHtml.getTextSizeTag(getResources().getQuantityString(R.plurals.night_train_info_places_count_long, offer.iNumFreePlaces, offer.iNumFreePlaces), getResources().getDimensionPixelSize(R.dimen.text_micro)));
			views.txtPrice.setText(CustomHtml.fromHtml(sb.toString()));
			views.txtPrice.setTextColor(titleColor);
			
			// Non-breaking spaces pad the points label on both sides inside its rounded
			// background; for example, 120 points gives "120b" with two spaces each side.
			String benefitsTxt = "\u00A0\u00A0" + offer.iLoyaltyPoints + "b" + "\u00A0\u00A0";
			views.txtBenefits.setText(CustomHtml.fromHtml(CustomHtml.getBgRoundedRectTag(benefitsTxt, getResources().getDimensionPixelSize(R.dimen.text_xmicro), backgroundColor, textColor, false, 0, null, false)));
			
			// A 2dp radius for all four corners; the eight values are x/y radius pairs for each
			// corner.
			float r = ViewUtils.getPixelsFromDp(this, 2);
			GradientDrawable btnSelectShapeDr = new GradientDrawable();
			btnSelectShapeDr.setShape(GradientDrawable.RECTANGLE);
			btnSelectShapeDr.setCornerRadii(new float[]{r, r, r, r, r, r, r, r});
			
			LayerDrawable btnSelectLDr;
			// An inverse button is a filled title-coloured shape under the dark rounded
			// background. Otherwise the dark background sits under a 1dp title-coloured outline.
			// The text colour below is switched to match.
			if (offer.bInverseSelect) {
				btnSelectShapeDr.setColor(titleColor);
				btnSelectLDr = new LayerDrawable(new Drawable[]{
					btnSelectShapeDr,
					ContextCompat.getDrawable(this, R.drawable.btn_rounded_rect_dark_bg)
				});
			}
			else {
				btnSelectShapeDr.setStroke(ViewUtils.getPixelsFromDp(this, 1), titleColor);
				btnSelectLDr = new LayerDrawable(new Drawable[]{
					ContextCompat.getDrawable(this, R.drawable.btn_rounded_rect_dark_bg),
					btnSelectShapeDr
				});
			}

			ViewUtils.setBackgroundDrawableKeepPadding(views.btnSelect, btnSelectLDr);
			views.btnSelect.setTextColor(offer.bInverseSelect ? backgroundColor : titleColor);
			// The label follows the same test as the click handler: with no URL it reads as
			// select, otherwise as order.
			views.btnSelect.setText(TextUtils.isEmpty(offer.sOfferUrl) ? R.string.bp_ticket_type_select : R.string.bp_ticket_type_order);
			views.btnSelect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The commuter-ticket check comes before the promo check, so an offer with
					// both takes the commuter path.
					if (TextUtils.isEmpty(offer.sOfferUrl)) {
						if (offer.oCommuterTicketInfo != null) {
							// A cancelled result with the flag set is stored before the setup
							// dialog starts. This screen is not finished, so returning from it
							// later delivers that result.
							mustStartPurchaseFromScratch = true;
							ActivityUtils.setResultParcelable(BpTicketTypeActivity.this, RESULT_CANCELED, new BpTicketTypeActivityResult(param, -1, mustStartPurchaseFromScratch));
							startActivity(CtSetupDialogActivity.createIntent(v.getContext(), 3, null, offer.oCommuterTicketInfo));
						}
						else if (offer.oPromo != null) {
							// A copy of the purchase state carries the promo id and
							// mustSelectOffer on to the parameter screen; this screen stays open
							// underneath.
							BpClasses$BpState2 bpState = param.bpState.cloneWithVlakPlusInfo(new BpClasses$BpVlakPlusInfo(offer.oPromo.iPromoId, param.mustSelectOffer));
							startActivity(BpFjParamActivity.createIntent(v.getContext(), bpState, offer.oPromo.dtBackDefault));
						}
						else {
							// This is the only path that returns RESULT_OK; it carries the offer's
							// own iOfferIndex.
							ActivityUtils.setResultParcelable(BpTicketTypeActivity.this, RESULT_OK, new BpTicketTypeActivityResult(param, offer.iOfferIndex, mustStartPurchaseFromScratch));
							finish();
						}
					}
					else {
						// startActivity throws when no app can handle the URL; a toast is shown
						// instead of crashing.
						try {
							startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(offer.sOfferUrl)));
						}
						catch (Exception ex) {
							Toast.makeText(v.getContext(), R.string.err_unknown_error, Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			
			views.txtUpps.setText(offer.sUpps);
			
			views.btnConditions.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					startActivity(BpDocConditionsActivity.createIntent(v.getContext(), offer.iOfferIndex, null, null));
				}
			});
		}
		
		// After recreation the flag is restored and the auto-scroll is skipped, so the scroll to
		// the promo card happens only on first creation.
		if (savedInstanceState != null) {
			mustStartPurchaseFromScratch = savedInstanceState.getBoolean("mustStartPurchaseFromScratch");
		}
		else if (param.forVlakPlus && promoViews != null) {
			// A final copy is needed for use inside the anonymous Runnable.
			final BpTicketTypeTicketBinding promoViewsSafe = promoViews;
			
			// The card's top is known only after layout, so the scroll waits for one global layout
			// pass and stops 20dp above the card.
			ViewUtils.addOnGlobalLayoutCalledOnce(promoViews.getRoot(), new Runnable() {
				@Override public void run() {
					svRoot.scrollTo(0, promoViewsSafe.getRoot().getTop() - ViewUtils.getPixelsFromDp(BpTicketTypeActivity.this, 20));
				}
			});
		}
		
		// default result until an offer is picked
		ActivityUtils.setResultParcelable(this, RESULT_CANCELED, new BpTicketTypeActivityResult(param, -1, mustStartPurchaseFromScratch));
	}
	
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the key onCreate reads when savedInstanceState is not null.
		outState.putBoolean("mustStartPurchaseFromScratch", mustStartPurchaseFromScratch);
	}
	
	@Override
	public String getOptTrackScreenName() {
		return "EShopTicketsOffer";
	}
}
