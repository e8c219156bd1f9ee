/*
 * Binds cd_bike_drop_off_station_activity, whose root is itself a RecyclerView, so one view is
 * held under two names. inflate inflates the layout unattached and passes the root to bind, which
 * casts it and needs no id lookup.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cz.cd.mujvlak.an.R;

public final class CdBikeDropOffStationActivityBinding {
  @NonNull
  private final RecyclerView rootView;

  /**
   * Same object as rootView, since the layout's root is the list itself.
   */
  @NonNull
  public final RecyclerView recyclerView;

  private CdBikeDropOffStationActivityBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static CdBikeDropOffStationActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CdBikeDropOffStationActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cd_bike_drop_off_station_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CdBikeDropOffStationActivityBinding bind(@NonNull View rootView) {
    // Checks for null explicitly because no id lookup follows that would fail first. The message
    // names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Unchecked cast: a root of any other type throws ClassCastException.
    RecyclerView recyclerView = (RecyclerView) rootView;

    return new CdBikeDropOffStationActivityBinding((RecyclerView) rootView, recyclerView);
  }
}
