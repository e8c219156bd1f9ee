/*
 * Refund parameter screen for changing the passenger count, built on BpRefundParamsActivity. It
 * reads the setup and the original refund data from intent extras and adds a number picker bounded
 * by the setup's minimum and maximum. Continue is enabled only while the picked count differs from
 * the maximum. On continue, a copy of the original refund data with the chosen count goes to the
 * base class.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bellenor.cd.api.ipws.IpwsRefunds$IIpwsRefundData;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangePassengersCountRefund;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangePassengersCountSetup;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsRefundAttachmentSettings;
import com.bellenor.cd.app.view.CustomNumberPicker;

import cz.cd.mujvlak.an.R;

public class BpRefundParamsChangeCountActivity extends BpRefundParamsActivity {
	private IpwsRefunds$IpwsChangePassengersCountSetup setup;
	private IpwsRefunds$IpwsChangePassengersCountRefund origRefundData;
	
	private CustomNumberPicker pickerPeopleCount;

	
	public static Intent createIntent(Context context, IpwsRefunds$IpwsChangePassengersCountSetup setup, IpwsRefunds$IpwsChangePassengersCountRefund refundData, IpwsRefunds$IpwsRefundAttachmentSettings attachmentSettings) {
		// attachmentSettings goes both to setupIntent and into its own "attachmentSettings" extra.
		return BpRefundParamsActivity.setupIntent(new Intent(context, BpRefundParamsChangeCountActivity.class), attachmentSettings)
				.putExtra("setup", setup)
				.putExtra("refundData", refundData)
				.putExtra("attachmentSettings", attachmentSettings);
	}
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {						
		// The extras are read before super.onCreate, so getSetup and getOrigRefundData already
		// return them if called during it.
		setup = getIntent().getParcelableExtra("setup");
		origRefundData = getIntent().getParcelableExtra("refundData");
		
		super.onCreate(savedInstanceState);
				
		// contentRoot comes from the base class, so this inflation must follow super.onCreate.
		getLayoutInflater().inflate(R.layout.bp_refund_change_count_params, contentRoot);
		
		pickerPeopleCount = (CustomNumberPicker)findViewById(R.id.picker_people_count);
		pickerPeopleCount.setMinValue(setup.iPersonCountMin);
		pickerPeopleCount.setMaxValue(setup.iPersonCountMax);
		// Starting at the maximum leaves continue disabled. For example, with min 1 and max 4,
		// picking 3 enables it and returning to 4 disables it again.
		pickerPeopleCount.setValue(setup.iPersonCountMax);
		
		btnContinue.setEnabled(false);
		pickerPeopleCount.setOnValueChangeListener(new CustomNumberPicker.OnValueChangeListener() {
			@Override
            public void onValueChanged(CustomNumberPicker picker, int oldVal, int newVal) {
				btnContinue.setEnabled(newVal != setup.iPersonCountMax);
            }
		});
	}			
	
	@Override
	public String getOptTrackScreenName() {
		return "RefundChangePassgsCountParams";
	}
	
	@Override
	protected IpwsRefunds$IpwsChangePassengersCountSetup getSetup() {
		return setup;
	}
	
	@Override
	protected IpwsRefunds$IpwsChangePassengersCountRefund getOrigRefundData() {
		return origRefundData;
	}
	
	@Override
	protected void onBtnContinueClick(IpwsRefunds$IIpwsRefundData riData) {
		// riData is cast to the change-count refund type, so the base class must pass that type
		// in.
		super.onBtnContinueClick(((IpwsRefunds$IpwsChangePassengersCountRefund)riData).cloneWtPassengersCount(pickerPeopleCount.getValue()));
	}
}
