/*
 * Shows the list of refund or change options that the server offers for one ticket and opens the
 * matching follow-up screen when one is picked. onCreate either restores a saved setup result or
 * starts a background request built from the transaction code, email and optional ID passed in the
 * intent. onTaskCompleted stores the reply and calls showContent, or shows an error dialog if the
 * reply is not valid. showContent turns each refund type it finds into a button that starts a
 * type-specific activity. The setup result is kept in the saved state so that a recreated screen
 * can show it without asking the server again.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangePassengerNameRefund;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangePassengerNameSetup;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangePassengersCountRefund;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangePassengersCountSetup;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationRefund;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationSetup;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsGetRefundSetupParam;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsRefundSetup;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsRefundSetupResult;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsReturnRailwayTicketSetup;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsReturnTicketPartialRefund;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsReturnTicketPartialSetup;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsReturnTicketRefund;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsReturnTicketSetup;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;

public class BpRefundSetupActivity extends BpQuestionActivity implements TaskInterfaces$ITaskResultListener
{
	/**
	 * The param is read back in onCreate under the same "activityParam" key, so both places must
	 * use the same string.
	 */
	public static Intent createIntent(Context context, BpRefundSetupActivityParam param)
	{
		return new Intent(context, BpRefundSetupActivity.class)
    		.putExtra("activityParam", param);
    }
	
	//=========================================================================================
	
	private GlobalContext gct;
	
    /**
     * Set once in onCreate from the intent, and its three fields become the setup request.
     */
    private BpRefundSetupActivityParam activityParam;
    
    /**
     * Null until the request succeeds or a saved copy is restored. showContent and every button
     * handler read it, so it has to be set before showContent runs.
     */
    private IpwsRefunds$IpwsRefundSetupResult refundSetupResult;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        gct = GlobalContext.get();           
        activityParam = (BpRefundSetupActivityParam)getIntent().getParcelableExtra("activityParam");

        if (savedInstanceState != null)
        {
        	// If a saved result is found, the buttons are rebuilt at once, and the null check
        	// below skips the request.
        	refundSetupResult = (IpwsRefunds$IpwsRefundSetupResult)savedInstanceState.getParcelable("refundSetupResult");
        	
	        if (refundSetupResult != null)
	        	showContent();
        }
        
        // request data
        if (refundSetupResult == null && !getTaskHandler().containsTask(TASK_GET_REFUND_SETUPS))
        {
        	// The containsTask check stops a second request from starting when the activity is
        	// recreated while the first one is still running; that running task reports back
        	// through onTaskCompleted.
        	getTaskHandler().executeTask(TASK_GET_REFUND_SETUPS, new IpwsRefunds$IpwsGetRefundSetupParam(activityParam.transCode, activityParam.email, activityParam.optAzakID), null, false);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
		// A null result is saved as well when nothing has loaded yet, and in that case the next
		// onCreate sends the request again.
		outState.putParcelable("refundSetupResult", refundSetupResult);
    }
    
    @Override
    protected int getStepsCount()
    {
        // The step count comes from a resource, while getCurrentStep always puts this screen at
        // step 1 of it.
        return getResources().getInteger(R.integer.bp_steps_count_claim);
    }
    
    @Override
    protected int getCurrentStep()
    {
    	return 1;
    }
    
    @Override
	public String getOptTrackScreenName()
    {
    	return "RefundTypeSelector";
    }
    
 	//=========================================================================================
     
      private static final String TASK_GET_REFUND_SETUPS = "TASK_GET_REFUND_SETUPS";

  	//=========================================================================================
  	  
  	public void onTaskCompleted(String taskCode, TaskInterfaces$ITaskResult totalResult, Bundle totalOutState)
  	{
  		// TASK_GET_REFUND_SETUPS is the only task this screen starts. Any other code throws
  		// NotImplementedException.
  		if (taskCode.equals(TASK_GET_REFUND_SETUPS))
  		{
  			if (totalResult.isValidResult())
  			{
  				// A valid result is taken to be an IpwsResult whose value is the refund setup
  				// result.
  				refundSetupResult = (IpwsRefunds$IpwsRefundSetupResult)((IpwsCommon$IpwsResult)totalResult).getValue();
  				showContent();
  			}
  			else getSimpleDialogs().showErrorMsg(gct, totalResult, true);
  		}
  		else throw new Exceptions$NotImplementedException();
  	}
    
  	//=========================================================================================
  	  
  	private void showContent()
  	{
        // Buttons are added in refund type order 0 to 5, so that is the order they appear on
        // screen.
        ArrayList<ButtonInfo> btnInfos = new ArrayList<ButtonInfo>();

        // refund setups indexed by refund type
        SparseArray<IpwsRefunds$IpwsRefundSetup> refundSetups = new SparseArray<IpwsRefunds$IpwsRefundSetup>();
        // Setups are keyed by refund type. If two setups share a type, the later one replaces the
        // earlier one in the SparseArray.
        for (IpwsRefunds$IpwsRefundSetup setup : refundSetupResult.aoRefundSetup)
        	refundSetups.put(setup.getIRefundType(), setup);
        
        
        // SparseArray.get returns null for a type that is missing, and then no button is added.
        // The cast expects the type 0 entry to be a return-ticket setup.
        final IpwsRefunds$IpwsReturnTicketSetup returnTicketSetup = (IpwsRefunds$IpwsReturnTicketSetup)refundSetups.get(0);
        if (returnTicketSetup != null)
        {
        	btnInfos.add(new ButtonInfo(getString(R.string.bp_refund_type_return_ticket), new View.OnClickListener()
        	{
				@Override
				public void onClick(View v)
				{
		        	// Each tap builds a new refund object from the setup's transaction code with
		        	// the flag set to false. Type 5 below uses the same refund class with the flag
		        	// set to true.
		        	startActivity(BpRefundParamsTicketActivity.createIntent(v.getContext(), returnTicketSetup,
		        			new IpwsRefunds$IpwsReturnTicketRefund(returnTicketSetup.getSTransCode(), false), refundSetupResult.oRefundAttachmentSettings));
				}
        	}, null, true));
        }
        
        // Type 1 is cast to the partial-return setup, and its refund object needs only the
        // transaction code.
        final IpwsRefunds$IpwsReturnTicketPartialSetup partialSetup = (IpwsRefunds$IpwsReturnTicketPartialSetup)refundSetups.get(1);
        if (partialSetup != null)
        {
            btnInfos.add(new ButtonInfo(getString(R.string.bp_refund_type_return_ticket_partial), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivity(BpRefundParamsPartialTicketActivity.createIntent(v.getContext(), partialSetup,
                            new IpwsRefunds$IpwsReturnTicketPartialRefund(partialSetup.getSTransCode()), refundSetupResult.oRefundAttachmentSettings));
                }
            }, null, true));
        }

        // Type 2 is cast to the reservation-change setup. Its refund object also carries the
        // setup's sModalInfo.
        final IpwsRefunds$IpwsChangeReservationSetup changeReservationSetup = (IpwsRefunds$IpwsChangeReservationSetup)refundSetups.get(2);
        if (changeReservationSetup != null)
        {
            btnInfos.add(new ButtonInfo(getString(R.string.bp_refund_type_change_reservation), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivity(BpRefundReservationDirActivity.createIntent(v.getContext(), changeReservationSetup,
                            new IpwsRefunds$IpwsChangeReservationRefund(changeReservationSetup.getSTransCode(), changeReservationSetup.sModalInfo), refundSetupResult.oRefundAttachmentSettings));
                }
            }, null, true));
        }

        // Type 3 is cast to the passenger-count change setup, and sModalInfo is passed on in the
        // same way as for type 2.
        final IpwsRefunds$IpwsChangePassengersCountSetup changePassengersCountSetup = (IpwsRefunds$IpwsChangePassengersCountSetup)refundSetups.get(3);
        if (changePassengersCountSetup != null)
        {
            btnInfos.add(new ButtonInfo(getString(R.string.bp_refund_type_change_passengers_count), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivity(BpRefundParamsChangeCountActivity.createIntent(v.getContext(), changePassengersCountSetup,
                            new IpwsRefunds$IpwsChangePassengersCountRefund(changePassengersCountSetup.getSTransCode(), changePassengersCountSetup.sModalInfo), refundSetupResult.oRefundAttachmentSettings));
                }
            }, null, true));
        }

        // Type 4 is cast to the passenger-name change setup, again with its sModalInfo.
        final IpwsRefunds$IpwsChangePassengerNameSetup changePassengerNameSetup = (IpwsRefunds$IpwsChangePassengerNameSetup)refundSetups.get(4);
        if (changePassengerNameSetup != null)
        {
            btnInfos.add(new ButtonInfo(getString(R.string.bp_refund_type_change_passenger_name), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivity(BpRefundParamsChangeNameActivity.createIntent(v.getContext(), changePassengerNameSetup,
                            new IpwsRefunds$IpwsChangePassengerNameRefund(changePassengerNameSetup.getSTransCode(), changePassengerNameSetup.sModalInfo), refundSetupResult.oRefundAttachmentSettings));
                }
            }, null, true));
        }

        // Type 5 is cast to the railway-ticket setup. It reuses IpwsReturnTicketRefund with the
        // flag set to true and opens a different params activity.
        final IpwsRefunds$IpwsReturnRailwayTicketSetup returnRailwayTicketSetup = (IpwsRefunds$IpwsReturnRailwayTicketSetup)refundSetups.get(5);
        if (returnRailwayTicketSetup != null)
        {
            btnInfos.add(new ButtonInfo(getString(R.string.bp_refund_type_return_railway_ticket), v ->
            {
                startActivity(BpRefundParamsRailwayTicketActivity.createIntent(v.getContext(), returnRailwayTicketSetup,
                        new IpwsRefunds$IpwsReturnTicketRefund(returnRailwayTicketSetup.getSTransCode(), true), refundSetupResult.oRefundAttachmentSettings));
            }, null, true));
        }

		// If none of types 0 to 5 is present, an empty button list is passed here along with the
		// title.
		showContent(getString(R.string.bp_refund_type_title), btnInfos);
  	}
    
    //=========================================================================================
	  
	public static class BpRefundSetupActivityParam extends ApiBase$ApiParcelable
	{	  
	    /**
	     * Fields are final and set only by the two constructors.
	     */
	    public final String transCode;
	    public final String email;
	    public final String optAzakID;

	    public BpRefundSetupActivityParam(String transCode, String email, String optAzakID)
	    {
	        this.transCode = transCode;
	        this.email = email;
	        this.optAzakID = optAzakID;
	    }

	    /**
	     * Fields must be read in the same order save writes them: transCode, email, then the
	     * optional optAzakID.
	     */
	    public BpRefundSetupActivityParam(ApiDataIO$ApiDataInput in)
	    {
	        transCode = in.readString();
	        email = in.readString();
	        optAzakID = in.readOptString();
	    }

	    @Override
	    public void save(ApiDataIO$ApiDataOutput out, int flags)
	    {
	        out.write(transCode);
	        out.write(email);
	        // writeOpt pairs with readOptString, which lets optAzakID be null, while the first two
	        // fields are written as required strings.
	        out.writeOpt(optAzakID);
	    }

	    /**
	     * CREATOR rebuilds the param from serialized data by calling the input constructor, for
	     * example when onCreate reads it back from the intent extras.
	     */
	    public static final ApiBase$ApiCreator<BpRefundSetupActivityParam> CREATOR = new ApiBase$ApiCreator<BpRefundSetupActivityParam>()
	    {
	        @Override
	        public BpRefundSetupActivityParam create(ApiDataIO$ApiDataInput in)
	        {
	            return new BpRefundSetupActivityParam(in);
	        }

	        @Override
	        public BpRefundSetupActivityParam[] newArray(int size)
	        {
	            return new BpRefundSetupActivityParam[size];
	        }
	    };
	}
}
