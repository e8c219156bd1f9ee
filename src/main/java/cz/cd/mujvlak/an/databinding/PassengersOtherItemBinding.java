/*
 * Binds the passengers_other_item layout: inflate builds the tree and passes it to bind, which
 * finds btn_card and btn_remove under a FrameLayout root and fails with a NullPointerException
 * naming the first id not found.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import cz.cd.mujvlak.an.R;

public final class PassengersOtherItemBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnCard;

  @NonNull
  public final ImageButton btnRemove;

  private PassengersOtherItemBinding(@NonNull FrameLayout rootView, @NonNull Button btnCard,
      @NonNull ImageButton btnRemove) {
    this.rootView = rootView;
    this.btnCard = btnCard;
    this.btnRemove = btnRemove;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PassengersOtherItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PassengersOtherItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout parameters here; attaching is done below and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.passengers_other_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PassengersOtherItemBinding bind(@NonNull View rootView) {
    // Any missing required child view breaks out to the error path below.
    int id;
    missingId: {
      id = R.id.btn_card;
      Button btnCard = ViewBindings.findChildViewById(rootView, id);
      if (btnCard == null) {
        break missingId;
      }

      id = R.id.btn_remove;
      ImageButton btnRemove = ViewBindings.findChildViewById(rootView, id);
      if (btnRemove == null) {
        break missingId;
      }

      // Reached only after both lookups succeed; a root that is not a FrameLayout fails at this
      // cast.
      return new PassengersOtherItemBinding((FrameLayout) rootView, btnCard, btnRemove);
    }
    // id still holds the failing lookup, e.g. btn_remove when only the remove button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
