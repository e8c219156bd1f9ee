/*
 * Binds cd_bike_items_activity, whose root is a PaddedLinearLayout, to typed fields for its list,
 * progress bar, bottom panel, selection text and continue button. inflate inflates the layout
 * unattached, optionally adds it to the parent, then calls bind. bind finds each child by id and
 * throws a NullPointerException naming the first id it cannot find. rootContent needs no lookup
 * because it is the root itself, so that field and getRoot return the same object.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.bellenor.liban.view.PaddedLinearLayout;

import cz.cd.mujvlak.an.R;

public final class CdBikeItemsActivityBinding {
  @NonNull
  private final PaddedLinearLayout rootView;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout rootBottomPanel;

  /**
   * Same object as rootView; both name the layout's root.
   */
  @NonNull
  public final PaddedLinearLayout rootContent;

  @NonNull
  public final TextView txtSelection;

  private CdBikeItemsActivityBinding(@NonNull PaddedLinearLayout rootView,
      @NonNull Button btnContinue, @NonNull ProgressBar loadingView,
      @NonNull RecyclerView recyclerView, @NonNull LinearLayout rootBottomPanel,
      @NonNull PaddedLinearLayout rootContent, @NonNull TextView txtSelection) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.loadingView = loadingView;
    this.recyclerView = recyclerView;
    this.rootBottomPanel = rootBottomPanel;
    this.rootContent = rootContent;
    this.txtSelection = txtSelection;
  }

  @NonNull
  public PaddedLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CdBikeItemsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CdBikeItemsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so bind receives this layout's root and never the parent.
    // Attaching, if requested, happens on the next lines.
    View root = inflater.inflate(R.layout.cd_bike_items_activity, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CdBikeItemsActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each id is stored before its lookup, so after a null result the break leaves id naming the
      // missing view.
      id = R.id.btn_continue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.loading_view;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.root_bottom_panel;
      LinearLayout rootBottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (rootBottomPanel == null) {
        break missingId;
      }

      // Taken from the root by cast rather than by id, so this step can never break out of the
      // block. A root of another class throws ClassCastException here.
      PaddedLinearLayout rootContent = (PaddedLinearLayout) rootView;

      id = R.id.txt_selection;
      TextView txtSelection = ViewBindings.findChildViewById(rootView, id);
      if (txtSelection == null) {
        break missingId;
      }

      return new CdBikeItemsActivityBinding((PaddedLinearLayout) rootView, btnContinue, loadingView,
          recyclerView, rootBottomPanel, rootContent, txtSelection);
    }
    // Runs only after a break. For example, a layout without txt_selection reaches this line with
    // id equal to R.id.txt_selection, and the message ends with that entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
