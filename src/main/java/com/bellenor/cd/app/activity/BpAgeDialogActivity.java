/*
 * Counterpart of BpAgeActivity built on BaseActivity instead of the action-bar base: it hosts the
 * same BpAgeFragment, created from the "activityData" extra, and returns the fragment's current
 * data as a RESULT_OK Parcelable when confirm is tapped.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bellenor.cd.app.activity.base.BaseActivity;
import com.bellenor.cd.app.fragment.BpAgeFragment;
import com.bellenor.liban.utils.ActivityUtils;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.BpAgeDialogActivityBinding;

public class BpAgeDialogActivity extends BaseActivity
{
    public static Intent createIntent(Context context, BpAgeFragment.AgeActivityData activityData)
    {
        return new Intent(context, BpAgeDialogActivity.class)
            .putExtra("activityData", activityData);
    }

    private BpAgeFragment ageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        BpAgeDialogActivityBinding binding = BpAgeDialogActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // A fragment restored after recreation is found by tag and kept, so the intent extra is
        // applied only on first creation.
        ageFragment = (BpAgeFragment)getSupportFragmentManager().findFragmentByTag(BpAgeFragment.FRAGMENT_TAG);
        if (ageFragment == null)
        {
            BpAgeFragment.AgeActivityData activityData = getIntent().getParcelableExtra("activityData");
            ageFragment = BpAgeFragment.newInstance(activityData);
            // commitNow rather than commit makes the fragment present at once, before the confirm
            // listener below can read from it.
            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.age_fragment_frame, ageFragment, BpAgeFragment.FRAGMENT_TAG)
                .commitNow();
        }

        binding.btnConfirm.setOnClickListener(v -> {
            // Unlike BpAgeActivity, finishing here keeps the default closing animation.
            ActivityUtils.setResultParcelable(this, RESULT_OK, ageFragment.createCurrentData());
            finish();
        });
    }

    @Override
    public String getOptTrackScreenName()
    {
        return "PassengersAge";
    }
}
