/*
 * Binds the bp_age_fragment layout, whose LinearLayout root holds one required child LinearLayout
 * exposed as rootItems. inflate builds the tree, and bind verifies that child before wrapping
 * both.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import cz.cd.mujvlak.an.R;

public final class BpAgeFragmentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout rootItems;

  private BpAgeFragmentBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout rootItems) {
    this.rootView = rootView;
    this.rootItems = rootItems;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BpAgeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout parameters here. Attaching waits for the
    // explicit addView, so the inflated root is always what gets bound.
    View root = inflater.inflate(R.layout.bp_age_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BpAgeFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // rootItems is looked up beneath the root, so it is a view distinct from rootView even
      // though both are LinearLayouts.
      id = R.id.root_items;
      LinearLayout rootItems = ViewBindings.findChildViewById(rootView, id);
      if (rootItems == null) {
        break missingId;
      }

      return new BpAgeFragmentBinding((LinearLayout) rootView, rootItems);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
