/*
 * Binds the views inside an already inflated BpPaymentMethodsView to typed final fields. There is
 * no inflate path here, so the caller must create the view and then call bind on it. bind looks up
 * each required child by ID in a fixed order and throws as soon as one is missing, naming that ID.
 * The root is not looked up but cast, and it fills both the private root field and
 * rootPaymentMethods, so those two always refer to the same object. Fields are assigned once in
 * the constructor and never change, so the binding stays tied to the tree it was built from.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.bellenor.cd.app.view.BpIdentityPaymentRadioButton;
import com.bellenor.cd.app.view.BpPaymentMethodsView;
import com.bellenor.liban.view.CheckableLinearLayout;

import cz.cd.mujvlak.an.R;

public final class BpPaymentMethodsViewBinding {
  @NonNull
  private final BpPaymentMethodsView rootView;

  @NonNull
  public final ImageButton btnBankCardMenu;

  @NonNull
  public final CheckBox checkboxSaveCard;

  @NonNull
  public final ImageView imgAmex;

  @NonNull
  public final ImageView imgGooglePay;

  @NonNull
  public final ImageView imgNaklikCard;

  @NonNull
  public final BpIdentityPaymentRadioButton rbAmex;

  @NonNull
  public final BpIdentityPaymentRadioButton rbBankCard;

  @NonNull
  public final BpIdentityPaymentRadioButton rbGooglePay;

  @NonNull
  public final CheckableLinearLayout rootAmex;

  @NonNull
  public final CheckableLinearLayout rootBankCard;

  @NonNull
  public final LinearLayout rootBankCardFooter;

  @NonNull
  public final CheckableLinearLayout rootGooglePay;

  @NonNull
  public final LinearLayout rootNaklikCardFooter;

  /**
   * Public alias of the root view under the root's layout ID, letting callers use it alongside the
   * other named views; it is not a separate child.
   */
  @NonNull
  public final BpPaymentMethodsView rootPaymentMethods;

  @NonNull
  public final TextView txtNaklikCardName;

  @NonNull
  public final TextView txtPaymentMethods;

  private BpPaymentMethodsViewBinding(@NonNull BpPaymentMethodsView rootView,
      @NonNull ImageButton btnBankCardMenu, @NonNull CheckBox checkboxSaveCard,
      @NonNull ImageView imgAmex, @NonNull ImageView imgGooglePay, @NonNull ImageView imgNaklikCard,
      @NonNull BpIdentityPaymentRadioButton rbAmex,
      @NonNull BpIdentityPaymentRadioButton rbBankCard,
      @NonNull BpIdentityPaymentRadioButton rbGooglePay, @NonNull CheckableLinearLayout rootAmex,
      @NonNull CheckableLinearLayout rootBankCard, @NonNull LinearLayout rootBankCardFooter,
      @NonNull CheckableLinearLayout rootGooglePay, @NonNull LinearLayout rootNaklikCardFooter,
      @NonNull BpPaymentMethodsView rootPaymentMethods, @NonNull TextView txtNaklikCardName,
      @NonNull TextView txtPaymentMethods) {
    this.rootView = rootView;
    this.btnBankCardMenu = btnBankCardMenu;
    this.checkboxSaveCard = checkboxSaveCard;
    this.imgAmex = imgAmex;
    this.imgGooglePay = imgGooglePay;
    this.imgNaklikCard = imgNaklikCard;
    this.rbAmex = rbAmex;
    this.rbBankCard = rbBankCard;
    this.rbGooglePay = rbGooglePay;
    this.rootAmex = rootAmex;
    this.rootBankCard = rootBankCard;
    this.rootBankCardFooter = rootBankCardFooter;
    this.rootGooglePay = rootGooglePay;
    this.rootNaklikCardFooter = rootNaklikCardFooter;
    this.rootPaymentMethods = rootPaymentMethods;
    this.txtNaklikCardName = txtNaklikCardName;
    this.txtPaymentMethods = txtPaymentMethods;
  }

  @NonNull
  public BpPaymentMethodsView getRoot() {
    return rootView;
  }

  @NonNull
  public static BpPaymentMethodsViewBinding bind(@NonNull View rootView) {
    // Carries the last ID attempted, which the code after the labeled block uses to build the
    // error message.
    int id;
    // The first null result breaks to the throw below, so later IDs are never checked. If rb_amex
    // is absent, for instance, the error names rb_amex even when other views are also missing.
    missingId: {
      id = R.id.btn_bank_card_menu;
      ImageButton btnBankCardMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnBankCardMenu == null) {
        break missingId;
      }

      id = R.id.checkbox_save_card;
      CheckBox checkboxSaveCard = ViewBindings.findChildViewById(rootView, id);
      if (checkboxSaveCard == null) {
        break missingId;
      }

      id = R.id.img_amex;
      ImageView imgAmex = ViewBindings.findChildViewById(rootView, id);
      if (imgAmex == null) {
        break missingId;
      }

      id = R.id.img_google_pay;
      ImageView imgGooglePay = ViewBindings.findChildViewById(rootView, id);
      if (imgGooglePay == null) {
        break missingId;
      }

      id = R.id.img_naklik_card;
      ImageView imgNaklikCard = ViewBindings.findChildViewById(rootView, id);
      if (imgNaklikCard == null) {
        break missingId;
      }

      id = R.id.rb_amex;
      BpIdentityPaymentRadioButton rbAmex = ViewBindings.findChildViewById(rootView, id);
      if (rbAmex == null) {
        break missingId;
      }

      id = R.id.rb_bank_card;
      BpIdentityPaymentRadioButton rbBankCard = ViewBindings.findChildViewById(rootView, id);
      if (rbBankCard == null) {
        break missingId;
      }

      id = R.id.rb_google_pay;
      BpIdentityPaymentRadioButton rbGooglePay = ViewBindings.findChildViewById(rootView, id);
      if (rbGooglePay == null) {
        break missingId;
      }

      id = R.id.root_amex;
      CheckableLinearLayout rootAmex = ViewBindings.findChildViewById(rootView, id);
      if (rootAmex == null) {
        break missingId;
      }

      id = R.id.root_bank_card;
      CheckableLinearLayout rootBankCard = ViewBindings.findChildViewById(rootView, id);
      if (rootBankCard == null) {
        break missingId;
      }

      id = R.id.root_bank_card_footer;
      LinearLayout rootBankCardFooter = ViewBindings.findChildViewById(rootView, id);
      if (rootBankCardFooter == null) {
        break missingId;
      }

      id = R.id.root_google_pay;
      CheckableLinearLayout rootGooglePay = ViewBindings.findChildViewById(rootView, id);
      if (rootGooglePay == null) {
        break missingId;
      }

      id = R.id.root_naklik_card_footer;
      LinearLayout rootNaklikCardFooter = ViewBindings.findChildViewById(rootView, id);
      if (rootNaklikCardFooter == null) {
        break missingId;
      }

      // This cast runs in the middle of the lookup sequence. A root that is not a
      // BpPaymentMethodsView therefore fails with a ClassCastException before txt_naklik_card_name
      // and txt_payment_methods are checked, not with the missing-view exception.
      BpPaymentMethodsView rootPaymentMethods = (BpPaymentMethodsView) rootView;

      id = R.id.txt_naklik_card_name;
      TextView txtNaklikCardName = ViewBindings.findChildViewById(rootView, id);
      if (txtNaklikCardName == null) {
        break missingId;
      }

      id = R.id.txt_payment_methods;
      TextView txtPaymentMethods = ViewBindings.findChildViewById(rootView, id);
      if (txtPaymentMethods == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded. The root is cast a second time here for
      // the rootView parameter, which yields the same object as rootPaymentMethods.
      return new BpPaymentMethodsViewBinding((BpPaymentMethodsView) rootView, btnBankCardMenu,
          checkboxSaveCard, imgAmex, imgGooglePay, imgNaklikCard, rbAmex, rbBankCard, rbGooglePay,
          rootAmex, rootBankCard, rootBankCardFooter, rootGooglePay, rootNaklikCardFooter,
          rootPaymentMethods, txtNaklikCardName, txtPaymentMethods);
    }
    // Reached only through a break, so id holds a real layout ID and the resource name resolves to
    // that view's entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
