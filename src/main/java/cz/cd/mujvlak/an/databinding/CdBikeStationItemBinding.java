/*
 * Binds cd_bike_station_item, whose whole layout is a single Button, so the binding's root and its
 * button field are the same object. bind only checks for null and casts.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.cd.mujvlak.an.R;

public final class CdBikeStationItemBinding {
  @NonNull
  private final Button rootView;

  /**
   * Same object as rootView.
   */
  @NonNull
  public final Button button;

  private CdBikeStationItemBinding(@NonNull Button rootView, @NonNull Button button) {
    this.rootView = rootView;
    this.button = button;
  }

  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static CdBikeStationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only the three-argument inflate exists, so callers choose the parent and whether to attach.
    // Attaching requires a non-null parent.
    View root = inflater.inflate(R.layout.cd_bike_station_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CdBikeStationItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Unchecked cast: a root of another type throws ClassCastException.
    Button button = (Button) rootView;

    return new CdBikeStationItemBinding((Button) rootView, button);
  }
}
