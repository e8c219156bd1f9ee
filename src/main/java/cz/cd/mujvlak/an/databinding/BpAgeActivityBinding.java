/*
 * Binds the bp_age_activity layout: a LinearLayout root holding a padded frame, a confirm button
 * and a padded bottom panel. The one-argument inflate delegates with no parent. inflate passes the
 * new tree to bind, which checks all three children in order before building the holder of final
 * references.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.bellenor.liban.view.PaddedFrameLayout;
import com.bellenor.liban.view.PaddedLinearLayout;

import cz.cd.mujvlak.an.R;

public final class BpAgeActivityBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final PaddedFrameLayout ageFragmentFrame;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final PaddedLinearLayout rootBottomPanel;

  private BpAgeActivityBinding(@NonNull LinearLayout rootView,
      @NonNull PaddedFrameLayout ageFragmentFrame, @NonNull Button btnConfirm,
      @NonNull PaddedLinearLayout rootBottomPanel) {
    this.rootView = rootView;
    this.ageFragmentFrame = ageFragmentFrame;
    this.btnConfirm = btnConfirm;
    this.rootBottomPanel = rootBottomPanel;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BpAgeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to create LayoutParams from, so the root's
    // own layout attributes are not applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BpAgeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bp_age_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BpAgeActivityBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in this order: age_fragment_frame, btn_confirm, root_bottom_panel. If btn_confirm
    // is absent, id still equals R.id.btn_confirm at the break, so the exception names it and
    // root_bottom_panel is never searched.
    missingId: {
      id = R.id.age_fragment_frame;
      PaddedFrameLayout ageFragmentFrame = ViewBindings.findChildViewById(rootView, id);
      if (ageFragmentFrame == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.root_bottom_panel;
      PaddedLinearLayout rootBottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (rootBottomPanel == null) {
        break missingId;
      }

      return new BpAgeActivityBinding((LinearLayout) rootView, ageFragmentFrame, btnConfirm,
          rootBottomPanel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
