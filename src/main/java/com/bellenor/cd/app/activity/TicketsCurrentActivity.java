/*
 * Drawer screen that shows the current tickets by hosting a TicketsParamFragment created with
 * argument 0 in its content frame. The fragment is looked up by its tag first, so one restored
 * after recreation is reused instead of a second being added.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.bellenor.cd.app.activity.base.BaseActivityWithDrawer;
import com.bellenor.cd.app.fragment.TicketsParamFragment;

import cz.cd.mujvlak.an.R;

public class TicketsCurrentActivity extends BaseActivityWithDrawer
    implements TicketsParamFragment.ITicketsParamFragmentOwner
{
    public static Intent createIntent(Context context, int drawerPosition) {
        Intent i = new Intent(context, TicketsCurrentActivity.class);
        return setupIntentBase(i, drawerPosition);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentManager fm = getSupportFragmentManager();
        TicketsParamFragment fragment = (TicketsParamFragment) fm.findFragmentByTag(TicketsParamFragment.FRAGMENT_TAG);

        if (fragment == null) {
            fragment = TicketsParamFragment.newInstance(0);
            fm.beginTransaction().replace(R.id.content_frame, fragment, TicketsParamFragment.FRAGMENT_TAG).commit();
        }
    }

    @Override
    public String getOptTrackScreenName() {
        return "TicketsCurrent";
    }
}
