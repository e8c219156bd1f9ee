/*
 * Wraps one inflated screen layout and keeps typed references to its child views, so callers reach
 * them without repeated lookups. An instance is built either by inflate, which creates the view
 * tree from R.layout.bp_identity_activity and passes it to bind, or by calling bind directly on a
 * tree that already exists. bind resolves each required ID in a fixed order and either returns an
 * instance with every field filled or throws, so a caller never gets a binding with a null field.
 * Four fields are themselves bindings, built by passing the matching included subtree to that
 * type's bind. The instance only stores references, and all of them are final.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.bellenor.cd.app.view.BpStepsView;
import com.bellenor.cd.app.view.PopupMenuButton;
import com.bellenor.liban.view.LoadingView;

import cz.cd.mujvlak.an.R;

/**
 * The constructor is private, so instances come only from the static factories, and every field
 * has passed bind's null checks.
 */
public final class BpIdentityActivityBinding {

    /**
     * Top of the bound tree: the view given to bind, cast to ScrollView. It is private and
     * reachable only through getRoot.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Holds the result of BpAgreementsViewBinding.bind on the view with ID agreements_view, not
     * that view itself.
     */
    @NonNull
    public final BpAgreementsViewBinding agreementsView;

    @NonNull
    public final BpStepsView bpStepsView;

    @NonNull
    public final PopupMenuButton btnCardType;

    @NonNull
    public final Button btnConditions;

    @NonNull
    public final Button btnDateOfBirth;

    @NonNull
    public final Button btnPay;

    @NonNull
    public final Button btnTicketTransCode;

    @NonNull
    public final CheckBox checkboxWithdrawBenefits;

    @NonNull
    public final LinearLayout contentRoot;

    /**
     * Like agreementsView, this holds a binding built from the discount_codes_view subtree, not a
     * view.
     */
    @NonNull
    public final BpDiscountCodesViewBinding discountCodesView;

    /**
     * Typed as plain View, so a view of any class with ID divider_withdraw_benefits satisfies the
     * lookup.
     */
    @NonNull
    public final View dividerWithdrawBenefits;

    @NonNull
    public final EditText editBusinessInkartaNumber;

    @NonNull
    public final EditText editBusinessName;

    @NonNull
    public final EditText editEmail;

    @NonNull
    public final EditText editInkartaNumber;

    @NonNull
    public final EditText editName;

    @NonNull
    public final EditText editPhone;

    @NonNull
    public final LoadingView loadingView;

    /**
     * Holds a binding built by BpPaymentMethodsViewBinding.bind from the view with ID
     * payment_methods_view.
     */
    @NonNull
    public final BpPaymentMethodsViewBinding paymentMethodsView;

    @NonNull
    public final LinearLayout rootEshopCartMessages;

    @NonNull
    public final LinearLayout rootWithdrawBenefits;

    @NonNull
    public final TextView txtBenefits;

    @NonNull
    public final TextView txtChangeResInfo;

    /**
     * Despite the txt prefix, this is a BpErrorMessageBinding built from the view with ID
     * txt_error_incard_holder, not a TextView.
     */
    @NonNull
    public final BpErrorMessageBinding txtErrorIncardHolder;

    @NonNull
    public final TextView txtSubtitle;

    @NonNull
    public final TextView txtWarning;

    @NonNull
    public final TextView txtWithdrawBenefitsCaption;

    @NonNull
    public final TextView txtWithdrawBenefitsToPay;

    /**
     * Stores the references exactly as given, in the order bind found them. Many parameters share
     * a type, for example six EditText and six TextView, so swapping two arguments of the same
     * type would still compile and would bind the wrong view.
     */
    private BpIdentityActivityBinding(@NonNull final ScrollView rootView,
            @NonNull final BpAgreementsViewBinding agreementsView,
            @NonNull final BpStepsView bpStepsView, @NonNull final PopupMenuButton btnCardType,
            @NonNull final Button btnConditions, @NonNull final Button btnDateOfBirth,
            @NonNull final Button btnPay, @NonNull final Button btnTicketTransCode,
            @NonNull final CheckBox checkboxWithdrawBenefits, @NonNull final LinearLayout contentRoot,
            @NonNull final BpDiscountCodesViewBinding discountCodesView,
            @NonNull final View dividerWithdrawBenefits,
            @NonNull final EditText editBusinessInkartaNumber,
            @NonNull final EditText editBusinessName, @NonNull final EditText editEmail,
            @NonNull final EditText editInkartaNumber, @NonNull final EditText editName,
            @NonNull final EditText editPhone, @NonNull final LoadingView loadingView,
            @NonNull final BpPaymentMethodsViewBinding paymentMethodsView,
            @NonNull final LinearLayout rootEshopCartMessages,
            @NonNull final LinearLayout rootWithdrawBenefits, @NonNull final TextView txtBenefits,
            @NonNull final TextView txtChangeResInfo,
            @NonNull final BpErrorMessageBinding txtErrorIncardHolder,
            @NonNull final TextView txtSubtitle, @NonNull final TextView txtWarning,
            @NonNull final TextView txtWithdrawBenefitsCaption,
            @NonNull final TextView txtWithdrawBenefitsToPay) {
        this.rootView = rootView;
        this.agreementsView = agreementsView;
        this.bpStepsView = bpStepsView;
        this.btnCardType = btnCardType;
        this.btnConditions = btnConditions;
        this.btnDateOfBirth = btnDateOfBirth;
        this.btnPay = btnPay;
        this.btnTicketTransCode = btnTicketTransCode;
        this.checkboxWithdrawBenefits = checkboxWithdrawBenefits;
        this.contentRoot = contentRoot;
        this.discountCodesView = discountCodesView;
        this.dividerWithdrawBenefits = dividerWithdrawBenefits;
        this.editBusinessInkartaNumber = editBusinessInkartaNumber;
        this.editBusinessName = editBusinessName;
        this.editEmail = editEmail;
        this.editInkartaNumber = editInkartaNumber;
        this.editName = editName;
        this.editPhone = editPhone;
        this.loadingView = loadingView;
        this.paymentMethodsView = paymentMethodsView;
        this.rootEshopCartMessages = rootEshopCartMessages;
        this.rootWithdrawBenefits = rootWithdrawBenefits;
        this.txtBenefits = txtBenefits;
        this.txtChangeResInfo = txtChangeResInfo;
        this.txtErrorIncardHolder = txtErrorIncardHolder;
        this.txtSubtitle = txtSubtitle;
        this.txtWarning = txtWarning;
        this.txtWithdrawBenefitsCaption = txtWithdrawBenefitsCaption;
        this.txtWithdrawBenefitsToPay = txtWithdrawBenefitsToPay;
    }

    /**
     * Returns the ScrollView that bind received. For a binding made by inflate, this is the root
     * of the freshly inflated layout.
     */
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Convenience form with no parent and no attaching. With a null parent, LayoutInflater does
     * not turn the layout_ attributes of the layout's root element into LayoutParams.
     */
    @NonNull
    public static BpIdentityActivityBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false. With true and a null parent,
     * parent.addView throws a NullPointerException.
     */
    @NonNull
    public static BpIdentityActivityBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Always inflates with attach set to false, so the value returned is the layout's own top
        // view rather than parent. parent is still passed so the inflater can build the root's
        // LayoutParams from it.
        final View root = inflater.inflate(R.layout.bp_identity_activity, parent, false);
        // Attaching is done by hand after inflation but before bind runs. If bind then throws,
        // root has already been added to parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts any view whose tree contains every required ID; nothing checks that the tree came
     * from bp_identity_activity. The final cast needs rootView to be a ScrollView, otherwise a
     * ClassCastException occurs after all lookups have succeeded.
     */
    @NonNull
    public static BpIdentityActivityBinding bind(@NonNull final View rootView) {
        // Holds the ID being looked up. Each step assigns it before the lookup, so when a lookup
        // yields null it still names the missing view for the exception at the end.
        int id;
        // The nested ifs run inside this block. When any check fails, the enclosing ifs end
        // without returning and control leaves the block to the throw below. Only full success
        // returns from inside.
        missingId:
        {
            // Lookups follow the order of the constructor's parameters. The first ID not found
            // stops the chain, so only that one is reported even when several are absent.
            id = R.id.agreements_view;
            final View agreementsView = ViewBindings.findChildViewById(rootView, id);
            if (agreementsView != null) {
                // The nested binding is built as soon as its root is found and before any later ID
                // is checked. Any exception from BpAgreementsViewBinding.bind therefore propagates
                // from here, even if later views are also absent.
                final BpAgreementsViewBinding agreementsViewBinding = BpAgreementsViewBinding.bind(agreementsView);
                id = R.id.bp_steps_view;
                // findChildViewById takes its result type from the variable it is assigned to. A
                // view that has this ID but is not a BpStepsView therefore throws
                // ClassCastException here instead of producing null.
                final BpStepsView bpStepsView = ViewBindings.findChildViewById(rootView, id);
                if (bpStepsView != null) {
                    id = R.id.btn_card_type;
                    final PopupMenuButton btnCardType = ViewBindings.findChildViewById(rootView, id);
                    if (btnCardType != null) {
                        id = R.id.btn_conditions;
                        final Button btnConditions = ViewBindings.findChildViewById(rootView, id);
                        if (btnConditions != null) {
                            id = R.id.btn_date_of_birth;
                            final Button btnDateOfBirth = ViewBindings.findChildViewById(rootView, id);
                            if (btnDateOfBirth != null) {
                                // Example: if every view up to btn_date_of_birth exists but
                                // btn_pay does not, id equals R.id.btn_pay when this check fails.
                                // Nothing further is looked up, and the exception message ends
                                // with btn_pay's resource name.
                                id = R.id.btn_pay;
                                final Button btnPay = ViewBindings.findChildViewById(rootView, id);
                                if (btnPay != null) {
                                    id = R.id.btn_ticket_trans_code;
                                    final Button btnTicketTransCode = ViewBindings.findChildViewById(rootView, id);
                                    if (btnTicketTransCode != null) {
                                        id = R.id.checkbox_withdraw_benefits;
                                        final CheckBox checkboxWithdrawBenefits = ViewBindings.findChildViewById(rootView, id);
                                        if (checkboxWithdrawBenefits != null) {
                                            id = R.id.content_root;
                                            final LinearLayout contentRoot = ViewBindings.findChildViewById(rootView, id);
                                            if (contentRoot != null) {
                                                id = R.id.discount_codes_view;
                                                final View discountCodesView = ViewBindings.findChildViewById(rootView, id);
                                                if (discountCodesView != null) {
                                                    // Same pattern as agreements_view: a plain View
                                                    // lookup, then the subtree is handed to
                                                    // BpDiscountCodesViewBinding.bind before lookups
                                                    // continue.
                                                    final BpDiscountCodesViewBinding discountCodesViewBinding = BpDiscountCodesViewBinding.bind(discountCodesView);
                                                    id = R.id.divider_withdraw_benefits;
                                                    final View dividerWithdrawBenefits = ViewBindings.findChildViewById(rootView, id);
                                                    if (dividerWithdrawBenefits != null) {
                                                        id = R.id.edit_business_inkarta_number;
                                                        final EditText editBusinessInkartaNumber = ViewBindings.findChildViewById(rootView, id);
                                                        if (editBusinessInkartaNumber != null) {
                                                            id = R.id.edit_business_name;
                                                            final EditText editBusinessName = ViewBindings.findChildViewById(rootView, id);
                                                            if (editBusinessName != null) {
                                                                id = R.id.edit_email;
                                                                final EditText editEmail = ViewBindings.findChildViewById(rootView, id);
                                                                if (editEmail != null) {
                                                                    id = R.id.edit_inkarta_number;
                                                                    final EditText editInkartaNumber = ViewBindings.findChildViewById(rootView, id);
                                                                    if (editInkartaNumber != null) {
                                                                        id = R.id.edit_name;
                                                                        final EditText editName = ViewBindings.findChildViewById(rootView, id);
                                                                        if (editName != null) {
                                                                            id = R.id.edit_phone;
                                                                            final EditText editPhone = ViewBindings.findChildViewById(rootView, id);
                                                                            if (editPhone != null) {
                                                                                id = R.id.loading_view;
                                                                                final LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
                                                                                if (loadingView != null) {
                                                                                    id = R.id.payment_methods_view;
                                                                                    final View paymentMethodsView = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (paymentMethodsView != null) {
                                                                                        // The payment methods subtree is bound here, before
                                                                                        // root_eshop_cart_messages is even searched.
                                                                                        final BpPaymentMethodsViewBinding paymentMethodsViewBinding = BpPaymentMethodsViewBinding.bind(paymentMethodsView);
                                                                                        id = R.id.root_eshop_cart_messages;
                                                                                        final LinearLayout rootEshopCartMessages = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (rootEshopCartMessages != null) {
                                                                                            id = R.id.root_withdraw_benefits;
                                                                                            final LinearLayout rootWithdrawBenefits = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (rootWithdrawBenefits != null) {
                                                                                                id = R.id.txt_benefits;
                                                                                                final TextView txtBenefits = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (txtBenefits != null) {
                                                                                                    id = R.id.txt_change_res_info;
                                                                                                    final TextView txtChangeResInfo = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (txtChangeResInfo != null) {
                                                                                                        id = R.id.txt_error_incard_holder;
                                                                                                        final View txtErrorIncardHolder = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (txtErrorIncardHolder != null) {
                                                                                                            // Looked up as a plain View because the field stores
                                                                                                            // a binding. The view is then handed to
                                                                                                            // BpErrorMessageBinding.bind.
                                                                                                            final BpErrorMessageBinding txtErrorIncardHolderBinding = BpErrorMessageBinding.bind(txtErrorIncardHolder);
                                                                                                            id = R.id.txt_subtitle;
                                                                                                            final TextView txtSubtitle = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (txtSubtitle != null) {
                                                                                                                id = R.id.txt_warning;
                                                                                                                final TextView txtWarning = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (txtWarning != null) {
                                                                                                                    id = R.id.txt_withdraw_benefits_caption;
                                                                                                                    final TextView txtWithdrawBenefitsCaption = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (txtWithdrawBenefitsCaption != null) {
                                                                                                                        id = R.id.txt_withdraw_benefits_to_pay;
                                                                                                                        final TextView txtWithdrawBenefitsToPay = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (txtWithdrawBenefitsToPay != null) {
                                                                                                                            // Reached only when every lookup succeeded. The cast
                                                                                                                            // of rootView is checked only at this point, not
                                                                                                                            // when bind is entered.
                                                                                                                            return new BpIdentityActivityBinding((ScrollView) rootView,
                                                                                                                                    agreementsViewBinding, bpStepsView, btnCardType,
                                                                                                                                    btnConditions, btnDateOfBirth, btnPay,
                                                                                                                                    btnTicketTransCode, checkboxWithdrawBenefits, contentRoot,
                                                                                                                                    discountCodesViewBinding, dividerWithdrawBenefits, editBusinessInkartaNumber,
                                                                                                                                    editBusinessName, editEmail, editInkartaNumber,
                                                                                                                                    editName, editPhone, loadingView,
                                                                                                                                    paymentMethodsViewBinding, rootEshopCartMessages, rootWithdrawBenefits,
                                                                                                                                    txtBenefits, txtChangeResInfo, txtErrorIncardHolderBinding,
                                                                                                                                    txtSubtitle, txtWarning, txtWithdrawBenefitsCaption,
                                                                                                                                    txtWithdrawBenefitsToPay
                                                                                                                            );
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric ID into its full package:type/name form so the message
        // is readable. It throws Resources.NotFoundException if the ID is not defined in the
        // view's resources.
        final String missingId = rootView.getResources().getResourceName(id);
        // A layout that lacks a required view is reported by this NullPointerException rather than
        // by a null return, so callers can never receive a partly filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
