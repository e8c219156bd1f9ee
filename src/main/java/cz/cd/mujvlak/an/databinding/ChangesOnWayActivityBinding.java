/*
 * Binds a scrolling screen whose only required child is rootItems, a PaddedLinearLayout from
 * com.bellenor.liban. inflate builds R.layout.changes_on_way_activity and passes its root to bind.
 * bind returns the binding, or throws with the id's resource name when rootItems is absent.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.bellenor.liban.view.PaddedLinearLayout;

import cz.cd.mujvlak.an.R;

public final class ChangesOnWayActivityBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final PaddedLinearLayout rootItems;

  private ChangesOnWayActivityBinding(@NonNull NestedScrollView rootView,
      @NonNull PaddedLinearLayout rootItems) {
    this.rootView = rootView;
    this.rootItems = rootItems;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ChangesOnWayActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChangesOnWayActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.changes_on_way_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChangesOnWayActivityBinding bind(@NonNull View rootView) {
    // Looks up the required view; if it is missing, it is reported by its id.
    int id;
    missingId: {
      id = R.id.root_items;
      // The target type is PaddedLinearLayout, so a view of any other class carrying this id fails
      // on assignment with ClassCastException rather than with the missing-view error.
      PaddedLinearLayout rootItems = ViewBindings.findChildViewById(rootView, id);
      if (rootItems == null) {
        break missingId;
      }

      // rootView must itself be this layout's NestedScrollView root for the cast to pass.
      return new ChangesOnWayActivityBinding((NestedScrollView) rootView, rootItems);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
