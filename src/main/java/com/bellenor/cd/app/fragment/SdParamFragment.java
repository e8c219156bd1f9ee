/*
 * Builds the station-search screen as one RecyclerView list. The list holds a form with three
 * buttons (station search, nearby stations, stations by service), then optional sections of
 * stations from tickets, favourite stations and recommended stations. Adapter.refreshItems
 * rebuilds the whole list from the databases in GlobalContext. The receivers that call it are
 * registered in onStart and unregistered in onStop. Favourite rows can be reordered by dragging
 * their handle. The adapter then schedules saveFavItemsScheduler, which writes the favourites in
 * their on-screen order 3 s later, and onStop runs any pending save at once.
 */
package com.bellenor.cd.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketStation;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketTrain;
import com.bellenor.cd.app.activity.AcActivity;
import com.bellenor.cd.app.activity.NearbyStationsActivity;
import com.bellenor.cd.app.activity.SdActivity;
import com.bellenor.cd.app.activity.SdParamServicesActivity;
import com.bellenor.cd.app.activity.base.BaseActivityWithDrawerBase;
import com.bellenor.cd.app.adapter.ParamFragmentAdapter;
import com.bellenor.cd.app.common.FavHistDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.TicketsDb;
import com.bellenor.liban.base.CallbackScheduler;
import com.bellenor.liban.fragment.BaseFragment;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;
import java.util.HashSet;

public class SdParamFragment extends BaseFragment {

	private RecyclerView recyclerView;
	private ViewGroup rootForm;
	private View btnStation, btnNearby, btnStationWithService;

	private Adapter adapter;

	private GlobalContext gct;

	public static SdParamFragment newInstance() {
		return new SdParamFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list shell is inflated without a parent, so its own layout params come from the
		// layout alone.
		View root = inflater.inflate(R.layout.param_fragment, null);

		recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		{
			// The form is inflated here and kept in rootForm. ItemForm's holder wraps this same
			// view, so the button listeners set in onActivityCreated stay on the view the list
			// shows.
			View rootFormTmp = inflater.inflate(R.layout.sd_param_form, null);
			rootForm = (ViewGroup) rootFormTmp.findViewById(R.id.root_form);
			btnStation = rootFormTmp.findViewById(R.id.btn_station);
			btnNearby = rootFormTmp.findViewById(R.id.btn_nearby);
			btnStationWithService = rootFormTmp.findViewById(R.id.btn_station_with_service);
		}

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The click handlers below cast getActivity() to BaseActivityWithDrawerBase, so they
		// depend on the activity being of that class.
		checkActivityClass(BaseActivityWithDrawerBase.class);

		gct = GlobalContext.get();


		// The adapter must exist before onStart registers the receivers, because their callbacks
		// call adapter.refreshItems.
		adapter = new Adapter(recyclerView);
		btnStation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(AcActivity.createIntent(v.getContext(), new AcActivity.AcActivityParam(getString(R.string.sd_param_station_hint), null, 2, false)));
			}
		});
		btnNearby.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(NearbyStationsActivity.createIntent(v.getContext(), new NearbyStationsActivity.NearbyStationsActivityParam(null, true, "", "")));
			}
		});
		btnStationWithService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(SdParamServicesActivity.createIntent(v.getContext(), ((BaseActivityWithDrawerBase)getActivity()).getBottomNavFuncType()));
			}
		});
	}
	@Override
	public void onStart() {
		super.onStart();

		// Registered in onStart and unregistered in onStop, so the list is rebuilt from database
		// changes only while the fragment is started.
		onFavHistDbChangedReceiver.register(getActivity(), true);
		onTicketsChangedReceiver.register(getActivity(), false);
	}
	@Override
	public void onStop() {
		super.onStop();

		onFavHistDbChangedReceiver.unregister(getActivity());
		onTicketsChangedReceiver.unregister(getActivity());
		// Runs a pending favourites-order save now, so a drag made in the last 3 s is still
		// written before the fragment stops.
		saveFavItemsScheduler.runNowIfCallbackScheduled();
	}



	private class Adapter extends ParamFragmentAdapter.Adapter {

		Adapter(RecyclerView rv) {
			super(rv);
		}

		/**
		 * Rebuilds the list in this order: form, ticket stations, favourites, recommended. A
		 * section header is added only when its section has rows.
		 */
		void refreshItems() {
			items.clear();

			items.add(new ItemForm());

			// Holds the station keys already listed, so a station that appears on several tickets
			// or legs is shown once.
			HashSet<Long> ticketStations = new HashSet<>();
			{
				// Scans type-0 tickets, both the outbound (aoThere) and return (aoBack) legs, and
				// takes the endpoints only of legs whose transport detail isDefault.
				ArrayList<IpwsTickets$IpwsTicketRecord> tickets8 = gct.getTicketsDb().generateTicketsByType(0);

				for(IpwsTickets$IpwsTicketRecord t : tickets8) {
					for(IpwsTickets$IpwsTicketTrain tr : t.aoThere) {
						if(tr.oTransportDetail.isDefault()) {
							addStationFromTicketIfNeeded(tr.oFrom, ticketStations);
							addStationFromTicketIfNeeded(tr.oTo, ticketStations);
						}
					}
					for(IpwsTickets$IpwsTicketTrain tr : t.aoBack) {
						if(tr.oTransportDetail.isDefault()) {
							addStationFromTicketIfNeeded(tr.oFrom, ticketStations);
							addStationFromTicketIfNeeded(tr.oTo, ticketStations);
						}
					}

					// The limit is checked only after a whole ticket, so the count can pass 4.
					// Example: 3 stations listed, then a ticket adding 2 new ones, gives 5.
					if(ticketStations.size() >= 4)
						break;
				}
			}

			ImmutableList<FavHistDb.SdRecord> favItems = gct.getFavHistDb().getSdFav();
			if(favItems.size() > 0) {
				items.add(new ItemSectionHeader(getString(R.string.sd_param_favorite_stations), true));
				for(FavHistDb.SdRecord item : favItems) {
					items.add(new ItemFavHist(item, true));
				}
			}

			ImmutableList<FavHistDb.SdRecord> recommended = gct.getFavHistDb().generateSdRecommended();
			if(recommended.size() > 0) {
				items.add(new ItemSectionHeader(getString(R.string.sd_param_recommended_stations), false));
				for(FavHistDb.SdRecord item : recommended) {
					items.add(new ItemFavHist(item, false));
				}
			}

			notifyDataSetChanged();
		}

		private void addStationFromTicketIfNeeded(IpwsTickets$IpwsTicketStation sIpws, HashSet<Long> ticketStations) {
			// The "by ticket" header is added just before the first ticket station, so no empty
			// header appears.
			if(!ticketStations.contains(sIpws.iStationKey)) {
				if(ticketStations.size() == 0)
					items.add(new ItemSectionHeader(getString(R.string.by_ticket), false));

				ticketStations.add(sIpws.iStationKey);
				items.add(new ItemTicketStation(sIpws));
			}
		}

		@Override
		protected void onScheduleFavItemsSave() {
			// Each reorder schedules the save 3000 ms later, instead of writing to the database on
			// every move.
			saveFavItemsScheduler.schedule(3_000, false);
		}
	}

	/**
	 * The form row. Binding does nothing, because its view was built and wired once in
	 * onCreateView.
	 */
	private  class ItemForm extends ParamFragmentAdapter.ItemBase {
		@Override
		public int getItemViewType() {
			return R.layout.sd_param_form;
		}

		@Override
		public void onBindViewHolder(ParamFragmentAdapter.ViewHolderBase holderBase, int position) {

		}

		@Override
		public ParamFragmentAdapter.ViewHolderBase onCreateViewHolder(ViewGroup parent) {
			return new ParamFragmentAdapter.ViewHolderForm(rootForm);
		}

		@Override
		public boolean isFavItem() {
			return false;
		}

		@Override
		public boolean isFavoritesSectionItem() {
			return false;
		}
	}
	/**
	 * A section title row. The favourites header reports true from isFavoritesSectionItem, and the
	 * other headers report false.
	 */
	private class ItemSectionHeader extends ParamFragmentAdapter.ItemBase {

		final CharSequence title;
		final boolean isFavoritesSection;

		private ItemSectionHeader(CharSequence title, boolean isFavoritesSection) {
			this.title = title;
			this.isFavoritesSection = isFavoritesSection;
		}

		@Override
		public int getItemViewType() {
			return R.layout.param_section_header;
		}

		@Override
		public void onBindViewHolder(ParamFragmentAdapter.ViewHolderBase holderBase, int position) {
			ParamFragmentAdapter.ViewHolderSectionHeader holder = (ParamFragmentAdapter.ViewHolderSectionHeader) holderBase;

			holder.txtHeader.setText(title);
		}

		@Override
		public ParamFragmentAdapter.ViewHolderBase onCreateViewHolder(ViewGroup parent) {
			return new ParamFragmentAdapter.ViewHolderSectionHeader(parent, getLayoutInflater());
		}

		@Override
		public boolean isFavItem() {
			return false;
		}

		@Override
		public boolean isFavoritesSectionItem() {
			return isFavoritesSection;
		}
	}
	/**
	 * A row for a station found on a ticket. A click builds an SdRecord from the station's key and
	 * name and opens the station detail screen with it.
	 */
	private class ItemTicketStation extends ParamFragmentAdapter.ItemBase implements View.OnClickListener {

		final IpwsTickets$IpwsTicketStation station;

		private ItemTicketStation(IpwsTickets$IpwsTicketStation station) {
			this.station = station;
		}

		@Override
		public int getItemViewType() {
			return R.layout.fav_hist_item_single_line_padded;
		}

		@Override
		public ParamFragmentAdapter.ViewHolderBase onCreateViewHolder(ViewGroup parent) {
			return new ParamFragmentAdapter.ViewHolderItemSingleLine(parent, getLayoutInflater(), false);
		}

		@Override
		public void onBindViewHolder(ParamFragmentAdapter.ViewHolderBase holderBase, int position) {
			ParamFragmentAdapter.ViewHolderItemSingleLine holder = (ParamFragmentAdapter.ViewHolderItemSingleLine) holderBase;

			holder.text.setText(station.sStationName);
			holder.itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {

			FavHistDb.SdRecord f = new FavHistDb.SdRecord(station.iStationKey, station.sStationName);

			// The favourites receiver is unregistered before the detail screen opens, so database
			// changes made meanwhile do not rebuild this list; onStart registers it again.
			onFavHistDbChangedReceiver.unregister(v.getContext());
			startActivity(SdActivity.createIntent(getActivity(), new SdActivity.SdActivityParam(f.getStationKey(), f, 0, false), ((BaseActivityWithDrawerBase)getActivity()).getBottomNavFuncType()));
		}

		@Override
		public boolean isFavItem() {
			return false;
		}

		@Override
		public boolean isFavoritesSectionItem() {
			return false;
		}
	}
	/**
	 * A favourite or recommended station row. isFav picks the layout with a drag handle and marks
	 * the row as one that saveFavItemsScheduler writes back.
	 */
	private class ItemFavHist extends ParamFragmentAdapter.ItemBase implements View.OnClickListener {

		final FavHistDb.SdRecord rec;
		final boolean isFav;

		private ItemFavHist(FavHistDb.SdRecord rec, boolean isFav) {
			this.rec = rec;
			this.isFav = isFav;
		}

		@Override
		public boolean isFavItem() {
			return isFav;
		}

		@Override
		public int getItemViewType() {
			return isFav ? R.layout.fav_hist_item_single_line_wt_handle_padded : R.layout.fav_hist_item_single_line_padded;
		}

		@Override
		public ParamFragmentAdapter.ViewHolderBase onCreateViewHolder(ViewGroup parent) {
			return new ParamFragmentAdapter.ViewHolderItemSingleLine(parent, getLayoutInflater(), isFav);
		}

		@Override
		public void onBindViewHolder(ParamFragmentAdapter.ViewHolderBase holderBase, int position) {
			ParamFragmentAdapter.ViewHolderItemSingleLine holder = (ParamFragmentAdapter.ViewHolderItemSingleLine) holderBase;

			holder.text.setText(rec.getStationName());
			holderBase.itemView.setOnClickListener(this);
			if(isFav) {
				// The handle's tag holds the holder the row is currently bound to, so the shared
				// touch listener knows which row to drag.
				holder.handle.setTag(holderBase);
				holder.handle.setOnTouchListener(onHandleTouchListener);
			}
		}

		private final View.OnTouchListener onHandleTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Dragging starts on finger down. Returning false leaves the touch event
				// unconsumed.
				if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					ParamFragmentAdapter.ViewHolderBase holderBase = (ParamFragmentAdapter.ViewHolderBase)v.getTag();
					adapter.startDrag(holderBase);
				}

				return false;
			}
		};

		@Override
		public void onClick(View v) {

			onFavHistDbChangedReceiver.unregister(v.getContext());
			startActivity(SdActivity.createIntent(getActivity(), new SdActivity.SdActivityParam(rec.getStationKey(), rec, 0, false), ((BaseActivityWithDrawerBase)getActivity()).getBottomNavFuncType()));
		}

		@Override
		public boolean isFavoritesSectionItem() {
			return false;
		}
	}


	private final FavHistDb.OnFavHistDbChangedReceiver onFavHistDbChangedReceiver = new FavHistDb.OnFavHistDbChangedReceiver() {
		@Override
		public void onFavHistDbChanged(boolean afterFavsSetted) {
			// Rebuilt on every change and at start, except after a set of favourites (the order
			// saved after a drag), so the list is not rebuilt under the user's hands.
			if(!afterFavsSetted)
				adapter.refreshItems();
		}
	};

	private final TicketsDb.OnTicketsChangedReceiver onTicketsChangedReceiver = new TicketsDb.OnTicketsChangedReceiver() {
		@Override
		public void onTicketsChanged() {
			// Any change to the tickets rebuilds the list, because the ticket-station section
			// depends on them.
			adapter.refreshItems();
		}
	};

	private final CallbackScheduler saveFavItemsScheduler = new CallbackScheduler() {
		@Override
		public void run() {
			// Walks the adapter rows in display order and keeps only the favourite rows, so the
			// saved list matches the dragged order. Example: [form, header, favA, favB, header,
			// rec] gives [favA, favB].
			ImmutableList.Builder<FavHistDb.SdRecord> favs = ImmutableList.builder();
			for(int i = 0; i < adapter.getItemCount(); i++) {
				ParamFragmentAdapter.ItemBase item = adapter.getItemAt(i);
				if(item.isFavItem()) {
					ItemFavHist item2 = (ItemFavHist)item;
					favs.add(item2.rec);
				}
			}

			gct.getFavHistDb().setSdFavs(favs.build());
		}
	};
}
