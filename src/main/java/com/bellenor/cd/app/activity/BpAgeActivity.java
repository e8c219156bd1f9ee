/*
 * Hosts BpAgeFragment in an action-bar screen and returns the fragment's current data to the
 * caller as a Parcelable result when confirm is tapped. The initial AgeActivityData travels in the
 * "activityData" extra set by createIntent and is handed to the fragment only when it is first
 * created.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.fragment.BpAgeFragment;
import com.bellenor.liban.utils.ActivityUtils;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.BpAgeActivityBinding;

public class BpAgeActivity extends BaseActivityWithActionBar
{
	public static Intent createIntent(Context context, BpAgeFragment.AgeActivityData activityData)
	{
		return new Intent(context, BpAgeActivity.class)
				.putExtra("activityData", activityData);
	}

	private BpAgeFragment ageFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		BpAgeActivityBinding binding = BpAgeActivityBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		// Finding the fragment by tag reuses the one restored after recreation instead of adding a
		// second copy; commitNow attaches it at once, so ageFragment is in place before the button
		// can fire.
		if ((ageFragment = (BpAgeFragment)getSupportFragmentManager().findFragmentByTag(BpAgeFragment.FRAGMENT_TAG)) == null)
		{
			BpAgeFragment.AgeActivityData activityData = getIntent().getParcelableExtra("activityData");
			ageFragment = BpAgeFragment.newInstance(activityData);
			getSupportFragmentManager().beginTransaction().add(R.id.age_fragment_frame, ageFragment, BpAgeFragment.FRAGMENT_TAG).commitNow();
		}

		binding.btnConfirm.setOnClickListener(v -> {
			ActivityUtils.setResultParcelable(this, RESULT_OK, ageFragment.createCurrentData());
			finish();
			// Zero enter and exit animations close the screen without a transition.
			overridePendingTransition(0, 0);
		});
	}

	@Override
	public String getOptTrackScreenName()
	{
		return "PassengersAge";
	}
}
