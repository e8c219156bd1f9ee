/*
 * Binds the views of the bp_cd_credit_recharge_activity layout, whose root is a ScrollView, into
 * one object of typed fields. Besides plain views it holds three nested binding objects for
 * included sub-layouts, each built by passing the included root to that binding's own bind.
 * inflate creates the view tree and delegates to bind. bind resolves every ID in a fixed order and
 * returns only when all are present; otherwise it throws with the missing resource name. A nested
 * bind runs as soon as its include root is found, so its own failures surface before later sibling
 * lookups.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.bellenor.cd.app.view.BpStepsView;
import com.bellenor.liban.view.LoadingView;
import com.bellenor.liban.view.PaddedLinearLayout;

import cz.cd.mujvlak.an.R;

/**
 * Only bind calls the private constructor, and only after every lookup and nested bind has
 * succeeded, so every field of an instance is non-null.
 */
public final class BpCdCreditRechargeActivityBinding {
  /**
   * The layout's ScrollView root, reachable only through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Wraps the included agreements sub-layout; its inner views are resolved by
   * BpAgreementsViewBinding.bind, not by this class.
   */
  @NonNull
  public final BpAgreementsViewBinding agreementsView;

  @NonNull
  public final BpStepsView bpStepsView;

  @NonNull
  public final Button btnAmount;

  @NonNull
  public final ImageButton btnMinus;

  @NonNull
  public final Button btnPay;

  @NonNull
  public final ImageButton btnPlus;

  @NonNull
  public final PaddedLinearLayout contentRoot;

  /**
   * Nested binding whose root must be a BpDiscountCodesView; its nine child views are resolved in
   * BpDiscountCodesViewBinding.
   */
  @NonNull
  public final BpDiscountCodesViewBinding discountCodesView;

  @NonNull
  public final LoadingView loadingView;

  /**
   * Another nested binding; the views under payment_methods_view are resolved by
   * BpPaymentMethodsViewBinding.bind.
   */
  @NonNull
  public final BpPaymentMethodsViewBinding paymentMethodsView;

  @NonNull
  public final LinearLayout rootEshopCartMessages;

  private BpCdCreditRechargeActivityBinding(@NonNull ScrollView rootView,
      @NonNull BpAgreementsViewBinding agreementsView, @NonNull BpStepsView bpStepsView,
      @NonNull Button btnAmount, @NonNull ImageButton btnMinus, @NonNull Button btnPay,
      @NonNull ImageButton btnPlus, @NonNull PaddedLinearLayout contentRoot,
      @NonNull BpDiscountCodesViewBinding discountCodesView, @NonNull LoadingView loadingView,
      @NonNull BpPaymentMethodsViewBinding paymentMethodsView,
      @NonNull LinearLayout rootEshopCartMessages) {
    this.rootView = rootView;
    this.agreementsView = agreementsView;
    this.bpStepsView = bpStepsView;
    this.btnAmount = btnAmount;
    this.btnMinus = btnMinus;
    this.btnPay = btnPay;
    this.btnPlus = btnPlus;
    this.contentRoot = contentRoot;
    this.discountCodesView = discountCodesView;
    this.loadingView = loadingView;
    this.paymentMethodsView = paymentMethodsView;
    this.rootEshopCartMessages = rootEshopCartMessages;
  }

  /**
   * Returns the ScrollView given to bind; views inside the included sub-layouts are reached
   * through the nested binding fields.
   */
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root is left detached and gets no container-specific layout
   * parameters.
   */
  @NonNull
  public static BpCdCreditRechargeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BpCdCreditRechargeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent gives the root matching layout parameters, while attachToRoot false makes
    // inflate return the ScrollView root itself, as bind needs.
    View root = inflater.inflate(R.layout.bp_cd_credit_recharge_activity, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it unchecked.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ScrollView; the cast happens only on return, after all lookups.
   */
  @NonNull
  public static BpCdCreditRechargeActivityBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be named in the exception.
    int id;
    // A missing view breaks out with id holding its ID; only a run where every lookup and nested
    // bind succeeds reaches the return.
    missingId: {
      id = R.id.agreements_view;
      View agreementsView = ViewBindings.findChildViewById(rootView, id);
      if (agreementsView == null) {
        break missingId;
      }
      BpAgreementsViewBinding binding_agreementsView = BpAgreementsViewBinding.bind(agreementsView);

      id = R.id.bp_steps_view;
      BpStepsView bpStepsView = ViewBindings.findChildViewById(rootView, id);
      if (bpStepsView == null) {
        break missingId;
      }

      id = R.id.btn_amount;
      Button btnAmount = ViewBindings.findChildViewById(rootView, id);
      if (btnAmount == null) {
        break missingId;
      }

      id = R.id.btn_minus;
      ImageButton btnMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnMinus == null) {
        break missingId;
      }

      id = R.id.btn_pay;
      Button btnPay = ViewBindings.findChildViewById(rootView, id);
      if (btnPay == null) {
        break missingId;
      }

      id = R.id.btn_plus;
      ImageButton btnPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnPlus == null) {
        break missingId;
      }

      id = R.id.content_root;
      PaddedLinearLayout contentRoot = ViewBindings.findChildViewById(rootView, id);
      if (contentRoot == null) {
        break missingId;
      }

      id = R.id.discount_codes_view;
      // Found as a plain View because BpDiscountCodesViewBinding.bind does the cast to
      // BpDiscountCodesView, so the included root must be of that type.
      View discountCodesView = ViewBindings.findChildViewById(rootView, id);
      if (discountCodesView == null) {
        break missingId;
      }
      // This call throws before the remaining lookups run. If edit_discount_code is missing inside
      // the include and loading_view is missing here, the error names edit_discount_code, because
      // loading_view is never looked up.
      BpDiscountCodesViewBinding binding_discountCodesView = BpDiscountCodesViewBinding.bind(discountCodesView);

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.payment_methods_view;
      View paymentMethodsView = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodsView == null) {
        break missingId;
      }
      BpPaymentMethodsViewBinding binding_paymentMethodsView = BpPaymentMethodsViewBinding.bind(paymentMethodsView);

      id = R.id.root_eshop_cart_messages;
      LinearLayout rootEshopCartMessages = ViewBindings.findChildViewById(rootView, id);
      if (rootEshopCartMessages == null) {
        break missingId;
      }

      // The nested binding objects are passed, not the raw include roots, so agreementsView,
      // discountCodesView and paymentMethodsView hold bindings.
      return new BpCdCreditRechargeActivityBinding((ScrollView) rootView, binding_agreementsView,
          bpStepsView, btnAmount, btnMinus, btnPay, btnPlus, contentRoot, binding_discountCodesView,
          loadingView, binding_paymentMethodsView, rootEshopCartMessages);
    }
    // Converts the numeric ID of the first missing view into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
