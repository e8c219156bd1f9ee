/*
 * Lists the drop-off stations passed in the launch Intent in a RecyclerView, one row per station
 * with its name. Tapping a row sets that station as the RESULT_OK result and finishes. The adapter
 * and view holders read the station list held in the activity field.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellenor.cd.api.ipws.IpwsCdBike$IpwsCdBikeRental;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.liban.utils.ActivityUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.databinding.CdBikeDropOffStationActivityBinding;
import cz.cd.mujvlak.an.databinding.CdBikeStationItemBinding;

import java.util.ArrayList;
import java.util.List;

public class CdBikeDropOffStationActivity extends BaseActivityWithActionBar {

    /**
     * putParcelableArrayListExtra needs an ArrayList, so the immutable list is copied into one.
     */
    public static Intent createIntent(Context context, ImmutableList<IpwsCdBike$IpwsCdBikeRental> dropOffStations) {
        return new Intent(context, CdBikeDropOffStationActivity.class)
                .putParcelableArrayListExtra("dropOffStations", new ArrayList<>(dropOffStations));
    }

    private GlobalContext gct;
    private CdBikeDropOffStationActivityBinding views;
    private ImmutableList<IpwsCdBike$IpwsCdBikeRental> dropOffStations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        views = CdBikeDropOffStationActivityBinding.inflate(getLayoutInflater());
        setContentView(views.getRoot());

        gct = GlobalContext.get();

        // The raw List cast bridges the generic type of the returned ArrayList.
        // ImmutableList.copyOf throws a NullPointerException if the extra is missing or holds a
        // null element.
        dropOffStations = ImmutableList.copyOf((List<IpwsCdBike$IpwsCdBikeRental>) (List) getIntent().getParcelableArrayListExtra("dropOffStations"));

        views.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        views.recyclerView.addItemDecoration(new DividerItemDecoration(
                this, DividerItemDecoration.VERTICAL));
        views.recyclerView.setAdapter(new Adapter());
    }

    @Override
    public String getOptTrackScreenName() {
        return "CdBikeRentalsList";
    }

    /**
     * Reads the activity's dropOffStations field, which onCreate sets before attaching this
     * adapter.
     */
    private class Adapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            return dropOffStations.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(CdBikeStationItemBinding.inflate(getLayoutInflater(), parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bind(dropOffStations.get(position));
        }
    }

    /**
     * The click listener is set once per holder. bind replaces the station a click returns, so a
     * recycled holder returns the station it currently shows.
     */
    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private IpwsCdBike$IpwsCdBikeRental dropOffStation;

        public final CdBikeStationItemBinding binding;

        public ViewHolder(CdBikeStationItemBinding binding) {
            super(binding.getRoot());

            this.binding = binding;

            binding.getRoot().setOnClickListener(this);
        }

        public void bind(IpwsCdBike$IpwsCdBikeRental dropOffStation) {
            this.dropOffStation = dropOffStation;
            binding.button.setText(dropOffStation.sName);
        }

        @Override
        public void onClick(View view) {
            // dropOffStation is null until the first bind, so a tap before binding does nothing.
            if (dropOffStation != null) {
                // The station itself is the result parcelable, so the caller reads back an
                // IpwsCdBikeRental.
                ActivityUtils.setResultParcelable(CdBikeDropOffStationActivity.this, RESULT_OK, dropOffStation);
                finish();
            }
        }
    }
}
