/*
 * Shows a TicketsParamFragment built from the launching intent's data URI under drawer item 4, and
 * reports VlakPlusTicketsList for tracking.
 */
package com.bellenor.cd.app.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.bellenor.cd.app.activity.base.BaseActivityWithDrawer;
import com.bellenor.cd.app.fragment.TicketsParamFragment;

import cz.cd.mujvlak.an.R;

public class TicketsVlakPlusActivity extends BaseActivityWithDrawer implements TicketsParamFragment.ITicketsParamFragmentOwner
{
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle bundle)
    {    	
    	// Called before super.onCreate, so the incoming intent is set up for drawer item 4 before
    	// the base class's onCreate runs.
    	setupIntentBase(getIntent(), 4);

        super.onCreate(bundle);
                
        setContentView(R.layout.content_frame);
        
        FragmentManager fm = getSupportFragmentManager();
        String TICKET_FRAGMENT_TAG = TicketsParamFragment.FRAGMENT_TAG;
        
        TicketsParamFragment ticketFragment = (TicketsParamFragment)fm.findFragmentByTag(TICKET_FRAGMENT_TAG);
        if (ticketFragment == null)
        {
        	// Requires the intent to carry data; its string form is handed to the fragment on a
        	// fresh start only.
        	ticketFragment = TicketsParamFragment.newInstanceVlakPlus(getIntent().getData().toString());
        	fm.beginTransaction().replace(R.id.content_frame, ticketFragment, TICKET_FRAGMENT_TAG).commit();
        }
    }

    @Override
    public String getOptTrackScreenName()
    {
        return "VlakPlusTicketsList";
    }
}
