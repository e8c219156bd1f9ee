/*
 * Hosts a TicketsParamFragment created with argument 1 inside a navigation drawer screen, and
 * reports TicketsHistory as its tracking screen name.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.bellenor.cd.app.activity.base.BaseActivityWithDrawer;
import com.bellenor.cd.app.fragment.TicketsParamFragment;

import cz.cd.mujvlak.an.R;

public class TicketsHistoryActivity extends BaseActivityWithDrawer implements TicketsParamFragment.ITicketsParamFragmentOwner
{
	/**
	 * Adds only the drawer item id through setupIntentBase; there are no extras of its own.
	 */
	public static Intent createIntent(Context c, int navDrawerItemId)
	{
        Intent i = new Intent(c, TicketsHistoryActivity.class);
        return setupIntentBase(i, navDrawerItemId);
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
                
        setContentView(R.layout.content_frame);
        
        FragmentManager fm = getSupportFragmentManager();
        String TICKET_FRAGMENT_TAG = TicketsParamFragment.FRAGMENT_TAG;
        
        // Looking the fragment up by tag first keeps the restored instance after recreation
        // instead of adding a second one.
        TicketsParamFragment ticketFragment = (TicketsParamFragment)fm.findFragmentByTag(TICKET_FRAGMENT_TAG);
        if (ticketFragment == null)
        {
        	ticketFragment = TicketsParamFragment.newInstance(1);
        	fm.beginTransaction().replace(R.id.content_frame, ticketFragment, TICKET_FRAGMENT_TAG).commit();
        }
    }

    @Override
    public String getOptTrackScreenName()
    {
        return "TicketsHistory";
    }
}
