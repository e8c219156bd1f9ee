/*
 * Binds one entry of the bp_discount_codes_item layout: a LinearLayout root with two TextViews,
 * one for a code and one for its description. Only the three-argument inflate and bind are
 * offered, so a caller always states the container and whether to attach.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import cz.cd.mujvlak.an.R;

public final class BpDiscountCodesItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtDiscountCode;

  @NonNull
  public final TextView txtDiscountCodeDesc;

  private BpDiscountCodesItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView txtDiscountCode, @NonNull TextView txtDiscountCodeDesc) {
    this.rootView = rootView;
    this.txtDiscountCode = txtDiscountCode;
    this.txtDiscountCodeDesc = txtDiscountCodeDesc;
  }

  @NonNull
  public static BpDiscountCodesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent gives the root layout parameters matching that container even when
    // attachToParent is false.
    View root = inflater.inflate(R.layout.bp_discount_codes_item, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BpDiscountCodesItemBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be named in the exception.
    int id;
    // With txt_discount_code absent, the second lookup never runs and the exception names
    // txt_discount_code, even if the description view is also missing.
    missingId: {
      id = R.id.txt_discount_code;
      TextView txtDiscountCode = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscountCode == null) {
        break missingId;
      }

      id = R.id.txt_discount_code_desc;
      TextView txtDiscountCodeDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscountCodeDesc == null) {
        break missingId;
      }

      // rootView must be a LinearLayout or this cast throws ClassCastException.
      return new BpDiscountCodesItemBinding((LinearLayout) rootView, txtDiscountCode,
          txtDiscountCodeDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
