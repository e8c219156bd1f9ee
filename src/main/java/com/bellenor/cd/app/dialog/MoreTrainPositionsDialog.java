/*
 * Shows a list dialog with one row per train position: a generated train name, an arrow with the
 * destination, and a DelayButton bound to that single position. newInstance stores a parcelable
 * MoreTrainPositionsDialogParam as the fragment argument. onCreateDialog reads it back into the
 * param field before building the Adapter, and every Adapter method reads that field, so the order
 * matters. The param class writes and reads its list through the library's data IO, so the
 * argument survives being saved and restored with the fragment.
 */
package com.bellenor.cd.app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellenor.cd.api.cmn.CmnCommon$TrainPosition;
import com.bellenor.cd.api.cmn.CmnUtils$CmnTripUtils;
import com.bellenor.cd.app.view.DelayButton;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.dialog.BaseDialogFragmentExt;
import com.bellenor.liban.utils.FragmentUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

public class MoreTrainPositionsDialog extends BaseDialogFragmentExt {
	public static final String FRAGMENT_TAG = MoreTrainPositionsDialog.class.getName();

	private MoreTrainPositionsDialogParam param;
	private Adapter adapter;

	
	
	
	public static MoreTrainPositionsDialog newInstance(MoreTrainPositionsDialogParam param) {
		return FragmentUtils.setArgumentParcelable(new MoreTrainPositionsDialog(), param);
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());

		// The list is read from the arguments each time the dialog is created, so a recreated
		// dialog gets it from the saved argument.
		param = (MoreTrainPositionsDialogParam)FragmentUtils.getArgumentParcelable(this);

		// This must come after param is assigned, because getCount, getItem and getView all
		// dereference param.
		adapter = new Adapter();

		builder.setTitle(R.string.delay_more_positions)
			.setPositiveButton(android.R.string.ok, (DialogInterface dialog, int which) -> {
                dismiss();
            })
			.setAdapter(adapter, null);

		return builder.create();
	}
	
	
	
	private class Adapter extends BaseAdapter {
		private final LayoutInflater inflater;

		
		public Adapter() {
			// The inflater comes from the host activity, so the Adapter can only be built while
			// the fragment is attached, as it is in onCreateDialog.
			inflater = getActivity().getLayoutInflater();
		}
		
		@Override public int getCount() {
			return param.getTrainPositions().size();
		}

		@Override public CmnCommon$TrainPosition getItem(int position) {
			return (CmnCommon$TrainPosition)param.getTrainPositions().get(position);
		}

		@Override public long getItemId(int position) {
			// Every row reports id 0. BaseAdapter reports no stable ids by default, so ids are not
			// used to tell rows apart.
			return 0;
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {
			View root;
			ViewHolder h;

			// A new row is inflated only when no view is offered for reuse, and its three child
			// views are then cached in a ViewHolder tag. A reused view is assumed to come from the
			// same layout and to carry that tag.
			if (convertView == null) {
				root = inflater.inflate(R.layout.more_positions_dialog_list_item, parent, false);
				h = new ViewHolder((TextView)root.findViewById(R.id.text1),
							(TextView)root.findViewById(R.id.text2),
							(DelayButton)root.findViewById(R.id.btn_delay));
				root.setTag(h);
			} else {
				root = convertView;
				h = (ViewHolder)convertView.getTag();
			}

			// All three views are rebound on every call, because a recycled row still shows the
			// values of the position it last displayed.
			CmnCommon$TrainPosition pos = getItem(position);
			h.text1.setText(CmnUtils$CmnTripUtils.generateTrainName(pos.getType(), pos.getNumber(), pos.getName()));
			h.text2.setText("\u21e8  " + pos.getDestination());
			// The button gets a one-element list, so it reflects only this row's position.
			h.btnDelay.setTrainPositions(ImmutableList.of(pos));

			return root;
		}
		
		private class ViewHolder {
			public final TextView text1;
			public final TextView text2;
			public final DelayButton btnDelay;

			public ViewHolder(TextView text1, TextView text2, DelayButton btnDelay) {
				this.text1 = text1;
				this.text2 = text2;
				this.btnDelay = btnDelay;
			}
		}
	}
	
	
	/**
	 * CREATOR rebuilds the param through the input constructor, which reads exactly what save
	 * writes, so the two must keep the same format.
	 */
	public static class MoreTrainPositionsDialogParam extends ApiBase$ApiParcelable {
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			@Override public MoreTrainPositionsDialogParam create(ApiDataIO$ApiDataInput in) { return new MoreTrainPositionsDialogParam(in); }
			@Override public MoreTrainPositionsDialogParam[] newArray(int size) { return new MoreTrainPositionsDialogParam[size]; }
		};

		private final ImmutableList trainPositions;

		
		public MoreTrainPositionsDialogParam(ImmutableList trainPositions) {
			this.trainPositions = trainPositions;
		}
		
		@SuppressWarnings("unchecked")
		public MoreTrainPositionsDialogParam(ApiDataIO$ApiDataInput in) {
			// Each element is read with TrainPosition's CREATOR, and getItem casts elements back
			// to that type, so the list must hold only TrainPosition items.
			trainPositions = in.readImmutableList(CmnCommon$TrainPosition.CREATOR);
		}

		@Override public void save(ApiDataIO$ApiDataOutput out, int flags) {
			out.write(trainPositions, flags);
		}
		
		
		public ImmutableList getTrainPositions() { return trainPositions; }
	}
}
