/*
 * Shows one or more ticket records passed in an intent, each in its own TicketsDetailFragment
 * stacked inside a scroll view, with a title chosen from the tickets' flag bits. onCreate copies
 * the parcelable list into an immutable field. The share menu handler and the fragment callbacks
 * (shouldSendConfirmationCartId, getScrollView) later rely on that field. On a fresh start with a
 * nonzero popup code, it posts a toast-style popup about a purchase, change, cancellation, restore
 * or activation; with code zero it instead raises screen brightness to full. The share action
 * turns the tickets into text and calendar entries for the outbound and return trains and hands
 * them to ShareDialogActivity.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellenor.cd.api.cmn.CmnUtils$CmnTripUtils;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsDescriptionData;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecordData;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTrainData;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithDrawer;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.fragment.TicketsDetailFragment;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;

public class TicketsDetailActivity extends BaseActivityWithDrawer implements TicketsDetailFragment.ITicketDetailActivity
{
	/**
	 * Stores the tickets, the popup code and the optional QR code string under the same extra keys
	 * that onCreate reads back. Popup 0 means no popup, and codes 1 to 5 pick the popup's message.
	 */
	public static Intent createIntent(Context c, ArrayList<IpwsTickets$IpwsTicketRecord> tickets, int popup, int navDrawerItemId, String vlakPlusQrCode)
	{
        Intent i = new Intent(c, TicketsDetailActivity.class);
        i.putExtra("BUNDLE_TICKETS", tickets);
        i.putExtra("BUNDLE_POPUP", popup);
        i.putExtra("optVlakPlusQrCode", vlakPlusQrCode);
        return setupIntentBase(i, navDrawerItemId);
	}

	/**
	 * Used as the anchor for the popup and handed to fragments through getScrollView.
	 */
	ScrollView scrollView;
	/**
	 * Receives one FrameLayout container per ticket, added in list order.
	 */
	private ViewGroup scrollViewChild;

	/**
	 * Immutable copy of the intent's list: the ticket at index i gets container id i+1 and
	 * fragment tag baseTag+(i+1).
	 */
	ImmutableList<IpwsTickets$IpwsTicketRecord> tickets;
    private GlobalContext gct;
    /**
     * True only when this launch schedules a popup; fragments read it through
     * shouldSendConfirmationCartId.
     */
    private boolean shouldSendConfirmationCartId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Guava's copyOf rejects a null list or null elements, so the intent must carry
		// BUNDLE_TICKETS.
		tickets = ImmutableList.copyOf(getIntent().<IpwsTickets$IpwsTicketRecord>getParcelableArrayListExtra("BUNDLE_TICKETS"));

        this.gct = GlobalContext.get();
        // Secure-window blocking is skipped only outside production mode when the common database
        // override is set. Otherwise FLAG_SECURE is set if any ticket has one of the 0x2e000 bits,
        // and one match is enough, hence the break.
        if (gct.getAppIsInProductionMode() || !gct.getCommonDb().getOverrideTicketScreenshotsBan())
        {
            for (IpwsTickets$IpwsTicketRecord ticket : tickets)
            {
                if ((ticket.iFlags & 0x2e000) != 0)
                {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                    break;
                }
            }
        }

		setContentView(R.layout.tickets_detail_activity);

		scrollView = findViewById(R.id.scroll_view);
		scrollViewChild = findViewById(R.id.scroll_view_child);

        final String optVlakPlusQrCode = getIntent().getStringExtra("optVlakPlusQrCode");

		String baseTag = TicketsDetailFragment.class.getSimpleName();
		
		// Both flags start true only for a non-empty list, and each is cleared by the first ticket
		// lacking its bit, so an empty list falls through to the plain ticket title.
		boolean isAllBike = !tickets.isEmpty();
		boolean isAllInsurance = !tickets.isEmpty();

		for (int i = 0; i < tickets.size(); i++)
		{
			final IpwsTickets$IpwsTicketRecord r = tickets.get(i);

			if (isAllBike)
                isAllBike = (r.iFlags & 0x400) != 0;

			if (isAllInsurance)
                isAllInsurance = (r.iFlags & 0x800) != 0;

			// Starting at 1 keeps the id nonzero, since a container id of 0 would add the fragment
			// without a view.
			final int fragContainerId = i+1;
			
        	String tag = baseTag + (i+1);
        	
        	{
				FrameLayout fragContainer = new FrameLayout(this);
				fragContainer.setId(fragContainerId);
				scrollViewChild.addView(fragContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        		
        		// After recreation the fragment manager restores fragments by tag, so a new one is
        		// created only when none exists. The fresh container gets the same id, so a
        		// restored fragment reattaches to it.
        		TicketsDetailFragment fragment = (TicketsDetailFragment) getSupportFragmentManager().findFragmentByTag(tag);
        		if (fragment == null)
        		{
        			fragment = TicketsDetailFragment.newIntent(r, optVlakPlusQrCode);
        			getSupportFragmentManager().beginTransaction().add(fragContainerId, fragment, tag).commit();
        		}
        	}
		}
		
		boolean admission = tickets.size() > 0 && (tickets.get(0).iFlags & 0x10000) != 0; // zjistujeme jen z prvniho listku
				
		// Titles are chosen in this order: all bike, then all insurance, then admission, else
		// generic. For example, a bike ticket plus an insurance ticket clears both all-flags and
		// falls through to admission or the generic title.
		if (isAllBike)
			setTitle(R.string.cd_bike_title);
		else if (isAllInsurance)
			setTitle(R.string.bp_insurance);
        else if (admission)
            setTitle(R.string.bp_ticket_admission);
		else
			setTitle(R.string.bp_ticket);

		final int popupType = getIntent().getIntExtra("BUNDLE_POPUP", 0);
		final boolean isAdmission = admission;
		this.shouldSendConfirmationCartId = false;

		// Runs only on a fresh start, not after recreation, for a nonzero code, and not when every
		// ticket is a bike ticket. Posting delays the popup until the scroll view has been
		// processed by its message queue.
		if (savedInstanceState == null && popupType != 0 && !isAllBike)
		{
			this.shouldSendConfirmationCartId = true;
			scrollView.post(new Runnable()
			{
				@Override
				public void run()
				{
					// A popup window needs an attached anchor; while the token is null the popup
					// is simply not shown.
					if (scrollView.getWindowToken() != null)
					{
						int titleId = 0;
						int descId = R.string.bp_commuter_ten_days_ticket_bought_popup_desc;

						View popupView = getLayoutInflater().inflate(R.layout.bp_ticket_bought_view, null);

						// For a purchase the first ticket decides, in this order: a commuter base
						// transaction code, commuter type 3, a nonzero shared type, otherwise the
						// general purchase texts.
						if (popupType == 1)
						{
							if (tickets.size() > 0 && !TextUtils.isEmpty(tickets.get(0).sCommuterBaseTransCode))
							{
								titleId = R.string.bp_commuter_ten_days_ticket_activated_popup_title;
								descId = R.string.bp_ticket_bought_desc;
							}
							else if (tickets.size() > 0 && tickets.get(0).iCommuterType == 3)
							{
								titleId = R.string.bp_ticket_bought_title;
							}
							else if (tickets.size() > 0 && tickets.get(0).iSharedType != 0)
							{
								titleId = R.string.bp_shared_ticket_bought_title;
								descId = R.string.bp_shared_ticket_bought_desc;
							}
							else
							{
								titleId = isAdmission ? R.string.bp_ticket_bought_title_admission : R.string.bp_ticket_bought_title;

								descId = isAdmission ? R.string.bp_ticket_bought_desc_admission : R.string.bp_ticket_bought_desc;

                                // duk a vlak plus desc
                                if (!isAdmission)
                                {
                                    // Example: two tickets where only one has a 0x2e000 bit give
                                    // the partly text, and both flagged give the fully text. With
                                    // none flagged but all having bit 8, desc2 is used.
                                    if (tickets.stream().allMatch(x -> (x.iFlags & 0x2e000) != 0))
                                        descId = R.string.bp_ticket_bought_desc_duk_fully;
                                    else if (tickets.stream().anyMatch(x -> (x.iFlags & 0x2e000) != 0))
                                        descId = R.string.bp_ticket_bought_desc_duk_partly;
                                    else if (tickets.stream().allMatch(x -> (x.iFlags & 8) != 0))
                                        descId = R.string.bp_ticket_bought_desc2;
                                }
							}
						}
						else if (popupType == 2)
						{
							titleId = isAdmission ? R.string.bp_ticket_changed_title_admission : R.string.bp_ticket_changed_title;
							descId = isAdmission ? R.string.bp_ticket_changed_desc_admission : R.string.bp_ticket_changed_desc;
						}
						else if (popupType == 3)
						{
							titleId = isAdmission ? R.string.bp_ticket_canceled_title_admission : R.string.bp_ticket_canceled_title;
							descId = R.string.bp_ticket_canceled_desc;
						}
						else if (popupType == 4)
						{
							titleId = R.string.bp_commuter_ten_days_ticket_restored_popup_title;
							descId = R.string.bp_commuter_ten_days_ticket_bought_popup_desc;
						}
						else if (popupType == 5)
						{
							titleId = R.string.bp_ticket_activated_title;
							descId = R.string.bp_ticket_bought_desc;
						}
						else
						{
							throw new Exceptions$NotImplementedException();
						}

						((TextView)popupView.findViewById(R.id.txt_title)).setText(titleId);
						((TextView)popupView.findViewById(R.id.txt_desc)).setText(descId);

						// Focusable popup at full width and content height; tapping anywhere on
						// its content root dismisses it.
						final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

						popupView.findViewById(R.id.content_root).setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								popupWindow.dismiss();
							}
						});
						
						popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
						// Placed at the top-left of the scroll view's window with no offset.
						popupWindow.showAtLocation(scrollView, Gravity.TOP | Gravity.LEFT, 0, 0);
					}
				}
			});			
		}
		
		// Full brightness is applied only when no popup code was passed.
		if (popupType == 0)
		{
			final WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.screenBrightness = 1f;
			getWindow().setAttributes(attrs);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request 541 is handled here: result code 2 with data shows the API error message
		// from its extra, and other results for it do nothing. Every other request goes to the
		// base class.
		if (requestCode == 541)
		{
			if (resultCode == 2 && data != null)
			{
				String apiErrorMessage = data.getStringExtra("extra_api_error_message");
                getSimpleDialogs().showErrorMsg(apiErrorMessage);
			}
		}
        else
		{
            super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		outState.putBoolean("BUNDLE_POPUP", false);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	  super.onCreateOptionsMenu(menu);
	  // Adds the share item that onOptionsItemSelected handles.
	  getMenuInflater().inflate(R.menu.tickets_detail_activity_menu, menu);
	  return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    int id = item.getItemId();
	    switch (id)
	    {
	    	case R.id.share:
	    	{
	    		// Each ticket contributes, in order, a transaction code line, then each data
	    		// block's description lines, then its card name. Label and text are joined by two
	    		// spaces. Tickets are separated by a blank line.
	    		StringBuilder shareHtml = new StringBuilder();
	    		for (IpwsTickets$IpwsTicketRecord r : tickets)
	    		{
	    			if (shareHtml.length() > 0)
	    				shareHtml.append("\n\n");

					boolean isFirstBlock = true;
					// The transaction code is left out for tickets with any 0x2e000 bit; the first
					// data block then starts without the extra newline.
					if ((r.iFlags & 0x2e000) == 0)
					{
						shareHtml.append(getString(R.string.tickets_trans_code) + " " + r.sTransCode);
						isFirstBlock = false;
					}

	    			for (IpwsTickets$IpwsTicketRecordData ticketRecordData : r.aoData)
	    			{
						if (!isFirstBlock)
							shareHtml.append("\n");
							
						isFirstBlock = false;

	    				
	    				for (IpwsTickets$IpwsDescriptionData desc : ticketRecordData.aoDesc)
	    				{
							shareHtml.append("\n");

	    					if (!TextUtils.isEmpty(desc.sLabel))
	    					{
								shareHtml.append(desc.sLabel);
	    						
		    					if (!TextUtils.isEmpty(desc.sText))
		    						shareHtml.append("  " + desc.sText);
	    					}
	    					else if (!TextUtils.isEmpty(desc.sText))
	    					{
	    						shareHtml.append(desc.sText);
	    					}
	    				}
	    			}
	    			
					shareHtml.append("\n" + getString(R.string.tickets_card_name) + " " + r.getSCardName());
	    		}

                // The collected text goes through CustomHtml.fromHtml and back to a plain string,
                // which becomes the share title.
                String shareTitle = CustomHtml.fromHtml(shareHtml.toString()).toString();

				// The document name and calendar data come from the first ticket alone, so this
				// path needs a non-empty list.
				IpwsTickets$IpwsTicketRecord firstTicket = tickets.get(0);
				
                String shareText = getString(R.string.tickets_share_social_networks)
                        .replace("^ticket^", firstTicket.getSDocName())
                        .replace("^app_url^", getString(R.string.app_url));

                // A direction gets a calendar entry only when it has trains; otherwise null is
                // passed for it.
                ShareDialogActivity.CalendarData outbound = (firstTicket.aoThere.size() > 0) ? createCalendarData(firstTicket.aoThere) : null;
                ShareDialogActivity.CalendarData inbound = (firstTicket.aoBack.size() > 0) ? createCalendarData(firstTicket.aoBack) : null;

                startActivity(ShareDialogActivity.createIntent(this, new ShareDialogActivity.ShareDialogActivityParam(shareTitle, shareText, outbound, inbound, getOptTrackScreenName())));

	        	return true;
	    	}
    		default:
    			return super.onOptionsItemSelected(item);
	    }
	}

    @Override
    public String getOptTrackScreenName()
    {
        return "TicketDetail";
    }

    @Override
    public boolean shouldSendConfirmationCartId()
    {
        return shouldSendConfirmationCartId;
    }

    @Override
	public ScrollView getScrollView()
	{
		return scrollView;
	}
		
	/**
	 * Each train adds its name, departure station and time, arrival station and time, and coach
	 * places if any, with blank lines between trains. The event runs from the first train's
	 * departure to the last train's arrival, so trains A→B and B→C give a title from A to C. The
	 * list must be non-empty, which both callers check.
	 */
	private ShareDialogActivity.CalendarData createCalendarData(ImmutableList<IpwsTickets$IpwsTrainData> records)
	{
		StringBuilder desc = new StringBuilder();
		for (IpwsTickets$IpwsTrainData trainData : records)
		{
			if (desc.length() > 0)
				desc.append("\n\n");
			
			desc.append(CmnUtils$CmnTripUtils.generateTrainName(trainData.sTrainType, trainData.sTrainNum, trainData.sTrainName));
			
			desc.append("\n" + trainData.oFrom.sStationName + " " + TimeAndDistanceUtils.getTimeToString(this, trainData.oFrom.dtTime));
			desc.append("\n" + trainData.oTo.sStationName + " " + TimeAndDistanceUtils.getTimeToString(this, trainData.oTo.dtTime));

			String body = StringUtils.getCoachPlacesText(this, trainData.aoCoachPlaces, false);
			if (!TextUtils.isEmpty(body))
			{
				desc.append("\n");
				desc.append(body);
			}			
		}

        IpwsTickets$IpwsTrainData firstTrain = records.get(0);
        IpwsTickets$IpwsTrainData lastTrain = records.get(records.size()-1);

		return new ShareDialogActivity.CalendarData(getString(R.string.fj_detail_share_cal_title).replace("^from^", firstTrain.oFrom.sStationName).replace("^to^", lastTrain.oTo.sStationName),
				desc.toString(), firstTrain.oFrom.dtTime, lastTrain.oTo.dtTime);
	}
}
