/*
 * Shows how much a refund returns and lets the user pick a payout method, then runs the refund
 * through a headless BpRefundProcessFragment. onCreate reads the refund setup, refund data and
 * attachment settings from the Intent and chooses one of four display branches from the calculated
 * amount. The finish button builds the fragment from a copy of the refund data that carries the
 * checked payment type. The fragment reports back through onRefundProcessDone, which removes it
 * and, except for reservation changes, closes this screen and opens MainActivity with the new
 * tickets.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellenor.cd.api.ipws.IpwsRefunds$IIpwsRefundDataWtPayment;
import com.bellenor.cd.api.ipws.IpwsRefunds$IIpwsRefundSetupWtPayment;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationRefund;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationSetup;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsRefundAmount;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsRefundAttachmentSettings;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsRefundPayment;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsRefundPaymentSetup;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.fragment.BpRefundProcessFragment;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.view.BpStepsView;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;
import java.util.Iterator;

public class BpRefundPayoutActivity extends BaseActivityWithActionBar implements BpRefundProcessFragment.IBpRefundProcessFragmentOwner
{
	/**
	 * Keys shared by createIntent and onCreate; both sides must use the same strings or the extras
	 * read back as null.
	 */
	private static final String PARAM_SETUP = "setup";
	private static final String PARAM_REFUND_DATA = "refundData";
	private static final String PARAM_ATTACHMENT_SETTINGS = "attachmentSettings";	
	
	private GlobalContext gct;
	private IpwsRefunds$IIpwsRefundSetupWtPayment setup;
	private IpwsRefunds$IIpwsRefundDataWtPayment origRefundData;
	/**
	 * Chosen in onCreate from the refund reason, so it is the set of payout methods valid for that
	 * reason only.
	 */
	private IpwsRefunds$IpwsRefundPaymentSetup paymentSetup;	
	private IpwsRefunds$IpwsRefundAttachmentSettings attachmentSettings;
    
	private BpStepsView bpStepsView;
    private TextView txtTitle;
    private RadioGroup rootPayoutButtons;
    private TextView txtDesc;
    private Button btnFinish;
    /**
     * Non-null while a refund process runs; the click handler checks it so a second tap cannot
     * start another process.
     */
    private BpRefundProcessFragment refundProcessFragment;
    
    
    /**
     * The extras are read back with getParcelableExtra, so the objects must be Parcelable; setup
     * and refundData must be non-null because onCreate dereferences them at once.
     */
    public static Intent createIntent(Context ctx, IpwsRefunds$IIpwsRefundSetupWtPayment setup, IpwsRefunds$IIpwsRefundDataWtPayment refundData, IpwsRefunds$IpwsRefundAttachmentSettings attachmentSettings)
	{
		return new Intent(ctx, BpRefundPayoutActivity.class)
			.putExtra(PARAM_SETUP, setup)
			.putExtra(PARAM_REFUND_DATA, refundData)
			.putExtra(PARAM_ATTACHMENT_SETTINGS, attachmentSettings);
	}
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
    {		
		super.onCreate(savedInstanceState);				
		setContentView(R.layout.bp_refund_payout_activity);
        
    	bpStepsView = (BpStepsView) findViewById(R.id.bp_steps_view); 
    	txtTitle = (TextView) findViewById(R.id.txt_title);
    	rootPayoutButtons = (RadioGroup) findViewById(R.id.root_payout_buttons);	    	   	
    	txtDesc = (TextView) findViewById(R.id.txt_desc);
    	btnFinish = (Button) findViewById(R.id.btn_finish);
		
		gct = GlobalContext.get();
		setup = getIntent().getParcelableExtra(PARAM_SETUP);
		origRefundData = getIntent().getParcelableExtra(PARAM_REFUND_DATA);
		attachmentSettings = getIntent().getParcelableExtra(PARAM_ATTACHMENT_SETTINGS);
		paymentSetup = setup.getOPaymentSetup(origRefundData.getIRefundReason());			
		
		// Reservation changes do not end on this screen (onRefundProcessDone leaves it open), so
		// they show the longer step count and a "continue" label.
		if (setup instanceof IpwsRefunds$IpwsChangeReservationSetup) bpStepsView.setStepsCount(getResources().getInteger(R.integer.bp_steps_count_sell_ticket));		
		if (setup instanceof IpwsRefunds$IpwsChangeReservationSetup) btnFinish.setText(R.string.text_continue);		
		
		IpwsRefunds$IpwsRefundAmount refundAmount = setup.calculateOAmount(origRefundData);
		// Branches are tested in order: a money amount wins even if points are also returned (both
		// go into the title text); points only come next; then the no-refund case; anything else
		// is treated as an unknown amount.
		if (refundAmount.anyHal())
		{
			// The string resource holds the placeholder ^d^, which is replaced by the bold refund
			// text before the HTML is parsed.
			txtTitle.setText(CustomHtml.fromHtml(getString(R.string.bp_refund_payout_title).replace("^d^", CustomHtml.getBoldTag(
				StringUtils.getRefundText(this, refundAmount.iRefundHal, refundAmount.iRefundLP)))));			
			setupPaymentMethodsAndTxtDesc(false);
		}
		else if (refundAmount.anyLP())
		{
			txtTitle.setText(CustomHtml.fromHtml(getString(R.string.bp_refund_payout_points_will_be_returned).replace("^d^", CustomHtml.getBoldTag(
				StringUtils.getBenefitsText(this, refundAmount.iRefundLP)))));
			// The points-only branch adds no payout buttons, so a later click passes -1 as the
			// payment type.
			txtDesc.setText(paymentSetup.sLPInfo);			
		}
		else if (paymentSetup.aoRefundPayment.isEmpty() || refundAmount.bPartTicketNoRefund)
		{
			txtTitle.setVisibility(View.GONE);
			txtDesc.setText(paymentSetup.sInfoNoRefund);	
		}
		else
		{				
			txtTitle.setText(R.string.bp_refund_payout_unknown_amount_title);
			// Passing true makes the descriptions use the setup-wide texts, since no amount is
			// known.
			setupPaymentMethodsAndTxtDesc(true);
		}		
		
		btnFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{						
				if (refundProcessFragment == null)
				{
					// The checked id equals the payment type because setupPaymentMethodsAndTxtDesc
					// sets each button's id to its type; NO_ID (no button checked) becomes -1.
					int checkedId = rootPayoutButtons.getCheckedRadioButtonId();
					refundProcessFragment = BpRefundProcessFragment.newInstance(new BpRefundProcessFragment.BpRefundProcessFragmentParam(
						setup, 
						origRefundData.cloneWtPayment(checkedId == RadioGroup.NO_ID ? -1 : checkedId), 
						attachmentSettings));
					// The fragment is added without a container and under a fixed tag, so after
					// the Activity is recreated it can be found again by that tag.
					getSupportFragmentManager().beginTransaction().add(refundProcessFragment, BpRefundProcessFragment.FRAGMENT_TAG).commit();	
				}				
			}
		});
		
		// Restores the running fragment after recreation; the click listener reads this field only
		// when clicked, so setting it after the listener is attached is enough to block a
		// duplicate start.
		refundProcessFragment = (BpRefundProcessFragment) getSupportFragmentManager().findFragmentByTag(BpRefundProcessFragment.FRAGMENT_TAG);
	}	
	@Override
	public boolean canSyncTicketsIfNeeded() 
	{
		return false;
	}
	@Override
	public String getOptTrackScreenName()
	{
		return "RefundPaymentSelector";
	}
	@Override
	public void onRefundProcessDone(boolean cancelled, IpwsTickets$IpwsTicketRecord newTicket, ArrayList<IpwsTickets$IpwsTicketRecord> aoAdditionalNewTickets, CharSequence sErrMsg) 
	{		
		if (!TextUtils.isEmpty(sErrMsg)) getSimpleDialogs().showErrorMsg(sErrMsg);		
		if (refundProcessFragment != null)
		{
			getSupportFragmentManager().beginTransaction().remove(refundProcessFragment).commit();
			refundProcessFragment = null;
		}
		// Only a completed refund that is not a reservation change closes this screen; on cancel
		// the user stays here and can choose again.
		if (!cancelled && !(origRefundData instanceof IpwsRefunds$IpwsChangeReservationRefund))
		{	
			finish();
			ArrayList<IpwsTickets$IpwsTicketRecord> tickets;
			// The additional-tickets list replaces the single ticket; otherwise a one-item list is
			// built from newTicket, and the mode passed to MainActivity differs between the two
			// cases.
			if (aoAdditionalNewTickets != null) tickets = aoAdditionalNewTickets;
			else
			{
				tickets = new ArrayList<IpwsTickets$IpwsTicketRecord>();
				tickets.add(newTicket);
			}
			startActivity(MainActivity.createIntent(this, 4, aoAdditionalNewTickets != null ? 2 : 3, tickets));
		}
	}
	
	// Private
	private void setupPaymentMethodsAndTxtDesc(final boolean bUseGlobalPaymentText)
	{
		// With no payout methods the button is enabled at once; the description shows the
		// no-refund text only in unknown-amount mode and is empty otherwise.
		if (paymentSetup.aoRefundPayment.isEmpty())
		{
			btnFinish.setEnabled(true);
			txtDesc.setText(bUseGlobalPaymentText ? paymentSetup.sInfoNoRefund : "");
		}
		else
		{						
			// Stays disabled until the change listener matches a checked button to a payment
			// method.
			btnFinish.setEnabled(false);					
			
			Iterator<IpwsRefunds$IpwsRefundPayment> payingItems = paymentSetup.aoRefundPayment.iterator();						
			while (payingItems.hasNext())
			{
				IpwsRefunds$IpwsRefundPayment payingItem = payingItems.next();											
					
				RadioButton button = (RadioButton)getLayoutInflater().inflate(R.layout.bp_refund_payout_radio_button, rootPayoutButtons, false);
				button.setText(payingItem.sText);
				button.setTag(payingItem);
				// Using the payment type as the view id links a checked button back to its method;
				// two methods with the same type would give two buttons the same id.
				button.setId(payingItem.iRefundPaymentType);
				rootPayoutButtons.addView(button);
			}
			
			// Looks up the method whose type equals the checked id and shows either the setup-wide
			// info (unknown amount) or that method's own info.
			rootPayoutButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) 
				{
					Iterator<IpwsRefunds$IpwsRefundPayment> payingItems = paymentSetup.aoRefundPayment.iterator();
					while (payingItems.hasNext())
					{
						IpwsRefunds$IpwsRefundPayment payingItem = payingItems.next();				
						if (payingItem.iRefundPaymentType == checkedId)
						{							
							txtDesc.setText(bUseGlobalPaymentText ? paymentSetup.sInfo : payingItem.sInfo);
							btnFinish.setEnabled(true);
							return;
						}
					}
					// No match, for example when the check is cleared and the id is -1, so the
					// description is emptied and finishing is blocked again.
					txtDesc.setText("");
					btnFinish.setEnabled(false);
				}
			});
			
			// Checking the first method after the listener is attached makes the listener run
			// once, which fills the description and enables the button.
			rootPayoutButtons.check(paymentSetup.aoRefundPayment.get(0).iRefundPaymentType);
		}
	}
}
