/*
 * Binds cd_bike_items_item, a ConstraintLayout root with two buttons, an image and a text, to
 * typed fields. Only the three-argument inflate is offered, so a caller always states a parent,
 * which may be null, and whether to attach. bind checks the four children in order and returns
 * only when all are present.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import cz.cd.mujvlak.an.R;

public final class CdBikeItemsItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancelReservation;

  @NonNull
  public final Button btnReserve;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView text;

  private CdBikeItemsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnCancelReservation, @NonNull Button btnReserve, @NonNull ImageView image,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.btnCancelReservation = btnCancelReservation;
    this.btnReserve = btnReserve;
    this.image = image;
    this.text = text;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passing parent lets the inflater give the root layout params that suit that parent.
   * attachToRoot false keeps the returned view as the item's own root.
   */
  @NonNull
  public static CdBikeItemsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cd_bike_items_item, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CdBikeItemsItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup, so after a break it still names the view that was missing.
      id = R.id.btn_cancel_reservation;
      Button btnCancelReservation = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelReservation == null) {
        break missingId;
      }

      id = R.id.btn_reserve;
      Button btnReserve = ViewBindings.findChildViewById(rootView, id);
      if (btnReserve == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // Unchecked cast of the root: a root that is not a ConstraintLayout throws
      // ClassCastException.
      return new CdBikeItemsItemBinding((ConstraintLayout) rootView, btnCancelReservation,
          btnReserve, image, text);
    }
    // Reached only through a break. The resource name of the failing id goes into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
