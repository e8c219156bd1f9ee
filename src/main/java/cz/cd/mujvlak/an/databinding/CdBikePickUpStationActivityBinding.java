/*
 * Binds cd_bike_pick_up_station_activity, a LinearLayout root holding a text field, an image
 * button, a list and a text view, to typed fields. inflate inflates the layout unattached and
 * calls bind. bind looks up the four children by id in order and throws a NullPointerException
 * naming the first one missing, so a returned binding has all four set.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import cz.cd.mujvlak.an.R;

public final class CdBikePickUpStationActivityBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnRemove;

  @NonNull
  public final EditText editText;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * txtEmpty and recyclerView are both always bound. This class does not switch between them, so
   * deciding which one shows is left to the caller.
   */
  @NonNull
  public final TextView txtEmpty;

  private CdBikePickUpStationActivityBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnRemove, @NonNull EditText editText,
      @NonNull RecyclerView recyclerView, @NonNull TextView txtEmpty) {
    this.rootView = rootView;
    this.btnRemove = btnRemove;
    this.editText = editText;
    this.recyclerView = recyclerView;
    this.txtEmpty = txtEmpty;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CdBikePickUpStationActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CdBikePickUpStationActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false. When attachToParent is true, parent must be non-null, because
    // addView is called on it.
    View root = inflater.inflate(R.layout.cd_bike_pick_up_station_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CdBikePickUpStationActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Writing id before each lookup lets the failure path name exactly the view that returned
      // null. For example, a layout lacking edit_text leaves id at R.id.edit_text.
      id = R.id.btn_remove;
      ImageButton btnRemove = ViewBindings.findChildViewById(rootView, id);
      if (btnRemove == null) {
        break missingId;
      }

      id = R.id.edit_text;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.txt_empty;
      TextView txtEmpty = ViewBindings.findChildViewById(rootView, id);
      if (txtEmpty == null) {
        break missingId;
      }

      // Unchecked cast: a root that is not a LinearLayout throws ClassCastException.
      return new CdBikePickUpStationActivityBinding((LinearLayout) rootView, btnRemove, editText,
          recyclerView, txtEmpty);
    }
    // Reached only after a break from the labeled block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
