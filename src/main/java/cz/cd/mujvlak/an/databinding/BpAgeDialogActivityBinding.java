/*
 * Binds the bp_age_dialog_activity layout: a LinearLayout root containing a plain FrameLayout, a
 * confirm button and a title text view. Callers inflate, with or without a parent, and receive a
 * holder whose three views have all been verified to exist.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import cz.cd.mujvlak.an.R;

public final class BpAgeDialogActivityBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout ageFragmentFrame;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final TextView sdlTitle;

  private BpAgeDialogActivityBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout ageFragmentFrame, @NonNull Button btnConfirm,
      @NonNull TextView sdlTitle) {
    this.rootView = rootView;
    this.ageFragmentFrame = ageFragmentFrame;
    this.btnConfirm = btnConfirm;
    this.sdlTitle = sdlTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BpAgeDialogActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false together, since passing true without a parent would
    // call addView on null.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BpAgeDialogActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bp_age_dialog_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BpAgeDialogActivityBinding bind(@NonNull View rootView) {
    int id;
    // Lookups are ordered frame, button, title. The error path turns the stored id into its full
    // resource name with getResourceName, giving a package-qualified id entry rather than a bare
    // number.
    missingId: {
      id = R.id.age_fragment_frame;
      FrameLayout ageFragmentFrame = ViewBindings.findChildViewById(rootView, id);
      if (ageFragmentFrame == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.sdl__title;
      TextView sdlTitle = ViewBindings.findChildViewById(rootView, id);
      if (sdlTitle == null) {
        break missingId;
      }

      return new BpAgeDialogActivityBinding((LinearLayout) rootView, ageFragmentFrame, btnConfirm,
          sdlTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
