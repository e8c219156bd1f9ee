/*
 * Shows a list of tickets to pick from, each row drawn by a TicketsParamFragment.ItemTicket with a
 * dialog-specific layout and padding. The tickets and a bottom-navigation function type travel in
 * the fragment arguments. onCreateDialog builds one ItemTicket per ticket, an inline adapter
 * delegates row views to those items, and tapping a row passes the same function type to that
 * item's onClick before the dialog closes.
 */
package com.bellenor.cd.app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.app.fragment.TicketsParamFragment;
import com.bellenor.liban.dialog.BaseDialogFragmentExt;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;

public class TicketsPickerDialog extends BaseDialogFragmentExt {
	
	public static TicketsPickerDialog newInstance(ImmutableList tickets, int bottomNavFuncType) {
		Bundle args = new Bundle(); {
			// The list is copied into an ArrayList because the Bundle stores parcelable lists only
			// in that form. The elements are cast back to ticket records when read, so they must
			// be those records.
			args.putParcelableArrayList("tickets", new ArrayList<>(tickets));
			args.putInt("bottomNavFuncType", bottomNavFuncType);
		}
		TicketsPickerDialog dlg = new TicketsPickerDialog();
		dlg.setArguments(args);
		return dlg;
	}
	
	
	@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());

		final ArrayList tickets = getArguments().getParcelableArrayList("tickets");
		final int bottomNavFuncType = getArguments().getInt("bottomNavFuncType");

		final ArrayList<TicketsParamFragment.ItemTicket> items = new ArrayList<>();
		// One inflater is shared by every row the adapter creates.
		final LayoutInflater inflater = getLayoutInflater();
		{
			// An empty ticket list gives an empty list, leaving only the title and the cancel
			// button.
			int jl = tickets.size();
			// Items are added in ticket order, so the clicked index reported by the dialog is also
			// the ticket's position in the argument list.
			for (int j = 0; j < jl; j++) {
				final IpwsTickets$IpwsTicketRecord ticket = (IpwsTickets$IpwsTicketRecord)tickets.get(j);
				TicketsParamFragment.ItemTicket itemTicket = new TicketsParamFragment.ItemTicket(getContext(), bottomNavFuncType, ticket, null, true, true, false) {
					// Replaces ItemTicket's default row layout with this dialog's own item layout.
					@Override protected View inflateView(ViewGroup parent, LayoutInflater inflater) {
						return inflater.inflate(R.layout.tickets_picker_dialog_item, parent, false);
					}

					// only horizontal padding is applied instead of the default background
					@Override protected void setupBackground(TicketsParamFragment.ItemTicket.ViewHolder h) {
						h.root.setPadding(TicketsPickerDialog.this.getResources().getDimensionPixelOffset(R.dimen.sdl__text_hor_padding),
								h.root.getPaddingTop(),
								TicketsPickerDialog.this.getResources().getDimensionPixelOffset(R.dimen.sdl__text_hor_padding),
								h.root.getPaddingBottom());
					}
				};
				items.add(itemTicket);
			}
		}

		builder.setAdapter(new BaseAdapter() {
			@Override public int getCount() { return items.size(); }
			@Override public Object getItem(int position) { return items.get(position); }
			// Every row reports id 0; the click handler uses the position, not the id.
			@Override public long getItemId(int position) { return 0; }
			@Override public View getView(int position, View convertView, ViewGroup parent) {
				// The item does its own binding and gets the recycled view as is, so reuse depends
				// on ItemTicket handling it.
				return items.get(position).getView(convertView, parent, inflater);
			}
		}, (DialogInterface dialog, int which) -> {
			// The click goes to the item at the tapped position with the same function type the
			// items were built with, and the dialog then closes.
			items.get(which).onClick(getContext(), bottomNavFuncType);
			dismiss();
		});
		
		
		builder.setTitle(R.string.fj_result_prompt_pick_ticket)
			.setNegativeButton(R.string.cancel, (DialogInterface dialog, int which) -> {
				dismiss();
			});

		return builder.create();
	}
}
