/*
 * Asks which direction of a reservation change to refund: there, there and back, or back, with one
 * button for each direction the setup offers. A click copies the refund data with the chosen
 * direction and calculates the amount for that copy. A paid reservation goes on to
 * BpRefundPayoutActivity; a free one runs BpRefundProcessFragment directly. That fragment reports
 * back to onRefundProcessDone, which shows any error and removes the fragment but keeps this
 * screen open.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationDirection;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationRefund;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationSetup;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsRefundAmount;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsRefundAttachmentSettings;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.fragment.BpRefundProcessFragment;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;

/**
 * The screen's layout and step indicator come from BpQuestionActivity through showContent,
 * getStepsCount and getCurrentStep.
 */
public class BpRefundReservationDirActivity extends BpQuestionActivity implements BpRefundProcessFragment.IBpRefundProcessFragmentOwner
{
	private static final String PARAM_SETUP = "setup";
	private static final String PARAM_REFUND_DATA = "refundData";
	private static final String PARAM_ATTACHMENT_SETTINGS = "attachmentSettings";	
	
	private GlobalContext gct; 
	private IpwsRefunds$IpwsChangeReservationSetup setup;
	private IpwsRefunds$IpwsChangeReservationRefund origRefundData;
	private IpwsRefunds$IpwsRefundAttachmentSettings attachmentSettings;
    
    /**
     * Non-null while a refund process runs; a click is ignored then, so one process runs at a
     * time.
     */
    private BpRefundProcessFragment refundProcessFragment;
    
    
	public static Intent createIntent(Context ctx, IpwsRefunds$IpwsChangeReservationSetup setup, IpwsRefunds$IpwsChangeReservationRefund refundData, IpwsRefunds$IpwsRefundAttachmentSettings attachmentSettings)
	{
		return new Intent(ctx, BpRefundReservationDirActivity.class)
			.putExtra(PARAM_SETUP, setup)
			.putExtra(PARAM_REFUND_DATA, refundData)
			.putExtra(PARAM_ATTACHMENT_SETTINGS, attachmentSettings);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		
		gct = GlobalContext.get();
		setup = getIntent().getParcelableExtra(PARAM_SETUP);
		origRefundData = getIntent().getParcelableExtra(PARAM_REFUND_DATA);
		attachmentSettings = getIntent().getParcelableExtra(PARAM_ATTACHMENT_SETTINGS);
				
		// Direction codes 0, 1 and 2 are matched to the there, there-and-back and back labels
		// below; a direction the setup lacks comes back null and gets no button.
		IpwsRefunds$IpwsChangeReservationDirection dirThere = setup.tryFindDir(0),
			dirThereAndBack = setup.tryFindDir(1),
			dirBack = setup.tryFindDir(2);
		
		// One listener serves every button; it reads the direction from the clicked view's tag, so
		// each button must carry its direction object as its tag.
		final View.OnClickListener onDirBtnClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{				
				if (refundProcessFragment == null)
				{
					IpwsRefunds$IpwsChangeReservationRefund originalRefundPayment = origRefundData.cloneWtDirection(((IpwsRefunds$IpwsChangeReservationDirection)v.getTag()).iDirection);
					// The amount is calculated on the copy because it depends on the direction
					// just chosen.
					IpwsRefunds$IpwsRefundAmount refundAmount = setup.calculateOAmount(originalRefundPayment);
					if (!refundAmount.bWasFree)
					{
						// a paid reservation continues with choosing the payout method
						startActivity(BpRefundPayoutActivity.createIntent(v.getContext(), setup, originalRefundPayment, attachmentSettings));						
					}
					else
					{
						// A free reservation has nothing to pay out, so the payout-method screen
						// is skipped and the refund runs here.
						refundProcessFragment = BpRefundProcessFragment.newInstance(new BpRefundProcessFragment.BpRefundProcessFragmentParam(setup, originalRefundPayment, attachmentSettings));
						getSupportFragmentManager().beginTransaction().add(refundProcessFragment, BpRefundProcessFragment.FRAGMENT_TAG).commit();
					}
				}				
			}
		};
		
		// Buttons appear in the fixed order there, there and back, back; if the setup offers no
		// direction the list is empty.
		ArrayList<ButtonInfo> buttons = new ArrayList<ButtonInfo>(); 
		if (dirThere != null) buttons.add(new ButtonInfo(getString(R.string.bp_refund_change_reservation_there), onDirBtnClick, dirThere, true));				
		if (dirThereAndBack != null) buttons.add(new ButtonInfo(getString(R.string.bp_refund_change_reservation_there_and_back), onDirBtnClick, dirThereAndBack, true));
		if (dirBack != null) buttons.add(new ButtonInfo(getString(R.string.bp_refund_change_reservation_back), onDirBtnClick, dirBack, true));
		
		// Recovers the fragment after recreation so the click guard still sees a process that is
		// running.
		refundProcessFragment = (BpRefundProcessFragment) getSupportFragmentManager().findFragmentByTag(BpRefundProcessFragment.FRAGMENT_TAG);
		
		showContent(getString(R.string.bp_refund_change_reservation_title), buttons);
	}
	@Override
	protected int getStepsCount() 
	{		
		return getResources().getInteger(R.integer.bp_steps_count_sell_ticket);
	}
	@Override
	protected int getCurrentStep() 
	{		
		return 2;
	}	
	@Override
	public String getOptTrackScreenName()
	{
		return "RefundChangeResDirParams";
	}
	@Override
	public void onRefundProcessDone(boolean cancelled, IpwsTickets$IpwsTicketRecord newTicket, ArrayList<IpwsTickets$IpwsTicketRecord> aoAdditionalNewTickets, CharSequence sErrMsg)
	{
		// Unlike the payout screen, this screen stays open after a completed process; it only
		// reports the error and detaches the fragment.
		if (!TextUtils.isEmpty(sErrMsg)) getSimpleDialogs().showErrorMsg(sErrMsg);		
		if (refundProcessFragment != null)
		{
			getSupportFragmentManager().beginTransaction().remove(refundProcessFragment).commit();
			refundProcessFragment = null;
		}
	}
}
