/*
 * Binds the side_buy_ticket_activity layout, whose root is a NestedScrollView, to fourteen typed
 * fields: buttons, a popup menu button, four FormViewWtCaption rows, two spinners, an included
 * error layout and a title. Callers either use an inflate overload, which builds the tree and
 * passes it to bind, or call bind on a tree they already hold. bind checks the required children
 * in a fixed order and stops at the first absent one. The private constructor is reached only from
 * bind after every lookup succeeds, so a returned binding never has a missing looked-up view.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.bellenor.cd.app.view.FormViewWtCaption;
import com.bellenor.cd.app.view.PopupMenuButton;

import cz.cd.mujvlak.an.R;

public final class SideBuyTicketActivityBinding {
    private final NestedScrollView rootView;

    public final Button btnConditions;

    public final PopupMenuButton btnDate;

    public final Button btnDateTime;

    public final Button btnGetOn;

    public final Button btnPay;

    public final ImageButton btnResetTime;

    public final FormViewWtCaption rootCategory;

    public final FormViewWtCaption rootDate;

    public final FormViewWtCaption rootDateTime;

    public final FormViewWtCaption rootGetOn;

    public final Spinner spinnerCategory;

    public final Spinner spinnerVariant;

    /**
     * Holds a binding for an included layout rather than a plain view, so that layout's own
     * children are reached through this object.
     */
    public final BpErrorMessageBinding txtError;

    public final TextView txtTitle;

    private SideBuyTicketActivityBinding(
            NestedScrollView rootView, Button btnConditions, PopupMenuButton btnDate,
            Button btnDateTime, Button btnGetOn, Button btnPay, ImageButton btnResetTime,
            FormViewWtCaption rootCategory, FormViewWtCaption rootDate,
            FormViewWtCaption rootDateTime, FormViewWtCaption rootGetOn, Spinner spinnerCategory,
            Spinner spinnerVariant, BpErrorMessageBinding txtError, TextView txtTitle) {
        this.rootView = rootView;
        this.btnConditions = btnConditions;
        this.btnDate = btnDate;
        this.btnDateTime = btnDateTime;
        this.btnGetOn = btnGetOn;
        this.btnPay = btnPay;
        this.btnResetTime = btnResetTime;
        this.rootCategory = rootCategory;
        this.rootDate = rootDate;
        this.rootDateTime = rootDateTime;
        this.rootGetOn = rootGetOn;
        this.spinnerCategory = spinnerCategory;
        this.spinnerVariant = spinnerVariant;
        this.txtError = txtError;
        this.txtTitle = txtTitle;
    }

    /**
     * Returns the root captured in bind, the top of the tree that every field lives under.
     */
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * Shortcut with no parent: the root gets no parent layout params and is not attached anywhere.
     */
    public static SideBuyTicketActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater gets parent only for layout params and never attaches the root itself.
     * Attaching is done afterwards by addView when attachToParent is true, so a null parent
     * combined with true fails there.
     */
    public static SideBuyTicketActivityBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.side_buy_ticket_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SideBuyTicketActivityBinding bind(View rootView) {
        int id;
        // Each lookup stores its id before searching, so a break leaves id naming the missing
        // view. For example, if spinner_category is absent, the ten earlier lookups have
        // succeeded, id equals R.id.spinner_category, and spinner_variant, txt_error and txt_title
        // are never searched.
        missingId: {
            id = R.id.btn_conditions;
            Button btnConditions = ViewBindings.findChildViewById(rootView, id);
            if (btnConditions == null) {
                break missingId;
            }

            id = R.id.btn_date;
            PopupMenuButton btnDate = ViewBindings.findChildViewById(rootView, id);
            if (btnDate == null) {
                break missingId;
            }

            id = R.id.btn_date_time;
            Button btnDateTime = ViewBindings.findChildViewById(rootView, id);
            if (btnDateTime == null) {
                break missingId;
            }

            id = R.id.btn_get_on;
            Button btnGetOn = ViewBindings.findChildViewById(rootView, id);
            if (btnGetOn == null) {
                break missingId;
            }

            id = R.id.btn_pay;
            Button btnPay = ViewBindings.findChildViewById(rootView, id);
            if (btnPay == null) {
                break missingId;
            }

            id = R.id.btn_reset_time;
            ImageButton btnResetTime = ViewBindings.findChildViewById(rootView, id);
            if (btnResetTime == null) {
                break missingId;
            }

            id = R.id.root_category;
            FormViewWtCaption rootCategory = ViewBindings.findChildViewById(rootView, id);
            if (rootCategory == null) {
                break missingId;
            }

            id = R.id.root_date;
            FormViewWtCaption rootDate = ViewBindings.findChildViewById(rootView, id);
            if (rootDate == null) {
                break missingId;
            }

            id = R.id.root_date_time;
            FormViewWtCaption rootDateTime = ViewBindings.findChildViewById(rootView, id);
            if (rootDateTime == null) {
                break missingId;
            }

            id = R.id.root_get_on;
            FormViewWtCaption rootGetOn = ViewBindings.findChildViewById(rootView, id);
            if (rootGetOn == null) {
                break missingId;
            }

            id = R.id.spinner_category;
            Spinner spinnerCategory = ViewBindings.findChildViewById(rootView, id);
            if (spinnerCategory == null) {
                break missingId;
            }

            id = R.id.spinner_variant;
            Spinner spinnerVariant = ViewBindings.findChildViewById(rootView, id);
            if (spinnerVariant == null) {
                break missingId;
            }

            id = R.id.txt_error;
            // Kept as a plain View because it is handed to BpErrorMessageBinding.bind instead of
            // being stored directly.
            View txtError = ViewBindings.findChildViewById(rootView, id);
            if (txtError == null) {
                break missingId;
            }
            // Only the wrapping binding goes into the txtError field; the raw view is not kept
            // separately.
            BpErrorMessageBinding binding_txtError = BpErrorMessageBinding.bind(txtError);

            id = R.id.txt_title;
            TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtTitle == null) {
                break missingId;
            }

            // The cast requires the layout root to be a NestedScrollView; another root type throws
            // ClassCastException here, after all lookups have passed.
            return new SideBuyTicketActivityBinding((NestedScrollView) rootView, btnConditions,
                    btnDate, btnDateTime, btnGetOn, btnPay, btnResetTime, rootCategory, rootDate,
                    rootDateTime, rootGetOn, spinnerCategory, spinnerVariant, binding_txtError,
                    txtTitle);
        }
        // getResourceName converts the id captured at the break into a readable resource name for
        // the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
