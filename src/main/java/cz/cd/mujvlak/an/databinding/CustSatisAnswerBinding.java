/*
 * Wraps the cust_satis_answer layout, whose root is itself a RadioButton, so there are no child
 * views to look up; inflate builds the layout and bind casts and stores the root.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.cd.mujvlak.an.R;

public final class CustSatisAnswerBinding {
  @NonNull
  private final RadioButton rootView;

  private CustSatisAnswerBinding(@NonNull RadioButton rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public RadioButton getRoot() {
    return rootView;
  }

  @NonNull
  public static CustSatisAnswerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cust_satis_answer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustSatisAnswerBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at runtime, so a null root is rejected here with a
    // NullPointerException labelled rootView; a root of another class fails the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new CustSatisAnswerBinding((RadioButton) rootView);
  }
}
