/*
 * Holds typed references to the views of the bp_parking_activity layout, so callers reach each
 * widget without repeated ID lookups. inflate builds the view tree from the layout and passes its
 * root to bind. bind resolves every required child by ID and stops at the first one that is
 * absent. The constructor only stores what bind found, so every field of a finished binding is
 * non-null and points into the tree that getRoot returns.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.bellenor.cd.app.view.PopupMenuButton;
import com.bellenor.liban.view.LoadingView;
import com.bellenor.liban.view.PaddedLinearLayout;

import cz.cd.mujvlak.an.R;

public final class BpParkingActivityBinding {
  /**
   * The view passed to bind, exposed only through getRoot; bind casts it to FrameLayout, so a
   * layout with any other root type fails there with a ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnAdd;

  @NonNull
  public final CheckBox checkboxEula;

  @NonNull
  public final PaddedLinearLayout contentRoot;

  @NonNull
  public final EditText editSpz;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final PopupMenuButton pmbDuration;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView txtPrice;

  @NonNull
  public final TextView txtStation;

  private BpParkingActivityBinding(@NonNull FrameLayout rootView, @NonNull Button btnAdd,
      @NonNull CheckBox checkboxEula, @NonNull PaddedLinearLayout contentRoot,
      @NonNull EditText editSpz, @NonNull LoadingView loadingView,
      @NonNull PopupMenuButton pmbDuration, @NonNull NestedScrollView scrollView,
      @NonNull TextView txtPrice, @NonNull TextView txtStation) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.checkboxEula = checkboxEula;
    this.contentRoot = contentRoot;
    this.editSpz = editSpz;
    this.loadingView = loadingView;
    this.pmbDuration = pmbDuration;
    this.scrollView = scrollView;
    this.txtPrice = txtPrice;
    this.txtStation = txtStation;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BpParkingActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BpParkingActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the inflater the parent while forcing attach to false lets it build layout params for
    // the root from that parent without adding it. Attaching separately below means bind always
    // receives the layout's own root and never the parent.
    View root = inflater.inflate(R.layout.bp_parking_activity, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; a null parent is only usable
      // with false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BpParkingActivityBinding bind(@NonNull View rootView) {
    // Tracks the ID of the lookup in progress, so after any break it names exactly the view that
    // was missing.
    int id;
    // Lookups run in a fixed order and the first null breaks out of this block, skipping the rest
    // and the constructor; only a complete set of views reaches the return below.
    missingId: {
      id = R.id.btn_add;
      Button btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.checkbox_eula;
      CheckBox checkboxEula = ViewBindings.findChildViewById(rootView, id);
      if (checkboxEula == null) {
        break missingId;
      }

      id = R.id.content_root;
      PaddedLinearLayout contentRoot = ViewBindings.findChildViewById(rootView, id);
      if (contentRoot == null) {
        break missingId;
      }

      id = R.id.edit_spz;
      EditText editSpz = ViewBindings.findChildViewById(rootView, id);
      if (editSpz == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.pmb_duration;
      PopupMenuButton pmbDuration = ViewBindings.findChildViewById(rootView, id);
      if (pmbDuration == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.txt_price;
      TextView txtPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtPrice == null) {
        break missingId;
      }

      id = R.id.txt_station;
      TextView txtStation = ViewBindings.findChildViewById(rootView, id);
      if (txtStation == null) {
        break missingId;
      }

      return new BpParkingActivityBinding((FrameLayout) rootView, btnAdd, checkboxEula,
          contentRoot, editSpz, loadingView, pmbDuration, scrollView, txtPrice, txtStation);
    }
    // Converts the numeric ID to its full resource name so the error names the layout entry. For
    // example, a missing edit_spz produces a message ending in "id/edit_spz".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
