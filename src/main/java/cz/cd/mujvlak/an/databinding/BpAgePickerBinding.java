/*
 * Binds the bp_age_picker layout, whose root is itself a CustomNumberPicker with no required
 * children. As a result, bind does no id lookups and never reports a missing view.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bellenor.cd.app.view.CustomNumberPicker;

import cz.cd.mujvlak.an.R;

public final class BpAgePickerBinding {
  @NonNull
  private final CustomNumberPicker rootView;

  @NonNull
  public final CustomNumberPicker numberPicker;

  private BpAgePickerBinding(@NonNull CustomNumberPicker rootView,
      @NonNull CustomNumberPicker numberPicker) {
    this.rootView = rootView;
    this.numberPicker = numberPicker;
  }

  @NonNull
  public static BpAgePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bp_age_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BpAgePickerBinding bind(@NonNull View rootView) {
    // Despite the NonNull annotation, a null root is rejected explicitly with a
    // NullPointerException whose message is the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // numberPicker and rootView hold the same object. A root of any other type throws
    // ClassCastException here.
    CustomNumberPicker numberPicker = (CustomNumberPicker) rootView;
    return new BpAgePickerBinding((CustomNumberPicker) rootView, numberPicker);
  }
}
