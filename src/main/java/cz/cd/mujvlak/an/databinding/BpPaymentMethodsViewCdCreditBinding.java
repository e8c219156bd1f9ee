/*
 * Maps the bp_payment_methods_view_cd_credit layout, whose root is a CheckableLinearLayout, to
 * typed view fields. inflate creates the tree and hands it to bind. bind casts the root and looks
 * up four children by ID, throwing on the first one missing. The root serves as both the private
 * rootView and the public rootCdCredit, so a caller can use rootCdCredit as the checkable item
 * itself.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.bellenor.cd.app.view.BpIdentityPaymentRadioButton;
import com.bellenor.liban.view.CheckableLinearLayout;

import cz.cd.mujvlak.an.R;

public final class BpPaymentMethodsViewCdCreditBinding {
  @NonNull
  private final CheckableLinearLayout rootView;

  @NonNull
  public final ImageView imgCdCredits;

  @NonNull
  public final BpIdentityPaymentRadioButton rbCdCredit;

  @NonNull
  public final CheckableLinearLayout rootCdCredit;

  @NonNull
  public final TextView txtCdCreditsAccountTotal;

  @NonNull
  public final TextView txtHowToGetCdCredit;

  private BpPaymentMethodsViewCdCreditBinding(@NonNull CheckableLinearLayout rootView,
      @NonNull ImageView imgCdCredits, @NonNull BpIdentityPaymentRadioButton rbCdCredit,
      @NonNull CheckableLinearLayout rootCdCredit, @NonNull TextView txtCdCreditsAccountTotal,
      @NonNull TextView txtHowToGetCdCredit) {
    this.rootView = rootView;
    this.imgCdCredits = imgCdCredits;
    this.rbCdCredit = rbCdCredit;
    this.rootCdCredit = rootCdCredit;
    this.txtCdCreditsAccountTotal = txtCdCreditsAccountTotal;
    this.txtHowToGetCdCredit = txtHowToGetCdCredit;
  }

  @NonNull
  public CheckableLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BpPaymentMethodsViewCdCreditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attach stays false. The manual addView below then
    // decides attachment, and bind still receives the layout root.
    View root = inflater.inflate(R.layout.bp_payment_methods_view_cd_credit, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true cannot be added here, so callers that
      // attach must pass a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BpPaymentMethodsViewCdCreditBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.img_cd_credits;
      ImageView imgCdCredits = ViewBindings.findChildViewById(rootView, id);
      if (imgCdCredits == null) {
        break missingId;
      }

      id = R.id.rb_cd_credit;
      BpIdentityPaymentRadioButton rbCdCredit = ViewBindings.findChildViewById(rootView, id);
      if (rbCdCredit == null) {
        break missingId;
      }

      // Taken by cast, not by ID lookup; a root of another type throws ClassCastException after
      // the image and radio button were already found.
      CheckableLinearLayout rootCdCredit = (CheckableLinearLayout) rootView;

      id = R.id.txt_cd_credits_account_total;
      TextView txtCdCreditsAccountTotal = ViewBindings.findChildViewById(rootView, id);
      if (txtCdCreditsAccountTotal == null) {
        break missingId;
      }

      id = R.id.txt_how_to_get_cd_credit;
      TextView txtHowToGetCdCredit = ViewBindings.findChildViewById(rootView, id);
      if (txtHowToGetCdCredit == null) {
        break missingId;
      }

      // rootCdCredit is passed twice, so getRoot and the rootCdCredit field return the identical
      // view.
      return new BpPaymentMethodsViewCdCreditBinding(rootCdCredit, imgCdCredits, rbCdCredit,
          rootCdCredit, txtCdCreditsAccountTotal, txtHowToGetCdCredit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
