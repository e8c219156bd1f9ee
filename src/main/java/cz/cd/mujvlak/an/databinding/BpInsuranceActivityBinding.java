/*
 * Wraps the layout R.layout.bp_insurance_activity, whose root is a NestedScrollView, and keeps
 * typed references to its required child views. inflate creates the tree and passes it to bind;
 * bind can also be called on an existing tree. bind checks each ID in a fixed order and either
 * returns an instance with every field set or throws with the name of the first missing ID. One
 * field, rootError, is a nested binding rather than a view.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.bellenor.liban.view.LoadingView;

import cz.cd.mujvlak.an.R;

/**
 * Constructible only through inflate or bind, because the constructor is private.
 */
public final class BpInsuranceActivityBinding {

    /**
     * The view passed to bind, cast to NestedScrollView, and exposed only through getRoot.
     */
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final Button btnAdd;

    @NonNull
    public final Button btnAddPassenger;

    @NonNull
    public final Button btnDateFrom;

    @NonNull
    public final Button btnDateTo;

    @NonNull
    public final CheckBox checkboxEula1;

    @NonNull
    public final CheckBox checkboxEula2;

    @NonNull
    public final LoadingView loadingViewTotal;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final LinearLayout rootContent;

    /**
     * Not a view: the result of BpErrorMessageBinding.bind on the view with ID root_error.
     */
    @NonNull
    public final BpErrorMessageBinding rootError;

    @NonNull
    public final LinearLayout rootPassengers;

    @NonNull
    public final TextView txtDateFromCaption;

    @NonNull
    public final TextView txtDateToCaption;

    @NonNull
    public final TextView txtDesc;

    /**
     * Only assigns fields. Argument order must match bind's call, because several parameters share
     * the types Button, CheckBox and TextView.
     */
    private BpInsuranceActivityBinding(@NonNull final NestedScrollView rootView,
            @NonNull final Button btnAdd, @NonNull final Button btnAddPassenger,
            @NonNull final Button btnDateFrom, @NonNull final Button btnDateTo,
            @NonNull final CheckBox checkboxEula1, @NonNull final CheckBox checkboxEula2,
            @NonNull final LoadingView loadingViewTotal, @NonNull final ProgressBar progress,
            @NonNull final LinearLayout rootContent,
            @NonNull final BpErrorMessageBinding rootError,
            @NonNull final LinearLayout rootPassengers,
            @NonNull final TextView txtDateFromCaption, @NonNull final TextView txtDateToCaption,
            @NonNull final TextView txtDesc) {
        this.rootView = rootView;
        this.btnAdd = btnAdd;
        this.btnAddPassenger = btnAddPassenger;
        this.btnDateFrom = btnDateFrom;
        this.btnDateTo = btnDateTo;
        this.checkboxEula1 = checkboxEula1;
        this.checkboxEula2 = checkboxEula2;
        this.loadingViewTotal = loadingViewTotal;
        this.progress = progress;
        this.rootContent = rootContent;
        this.rootError = rootError;
        this.rootPassengers = rootPassengers;
        this.txtDateFromCaption = txtDateFromCaption;
        this.txtDateToCaption = txtDateToCaption;
        this.txtDesc = txtDesc;
    }

    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with a null parent and no attaching, so layout_ attributes on the layout's root get
     * no LayoutParams.
     */
    @NonNull
    public static BpInsuranceActivityBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent set to true requires a non-null parent, otherwise parent.addView throws a
     * NullPointerException.
     */
    @NonNull
    public static BpInsuranceActivityBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflates with attach set to false so that the returned value is the layout root, not
        // parent. parent still supplies the root's LayoutParams.
        final View root = inflater.inflate(R.layout.bp_insurance_activity, parent, false);
        // Adds the root to parent before bind. If bind throws, the view stays attached.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Requires rootView to be a NestedScrollView, which is checked only by the cast at the end,
     * and its tree to contain every ID below. A view with a right ID but an unrelated class throws
     * ClassCastException at its assignment.
     */
    @NonNull
    public static BpInsuranceActivityBinding bind(@NonNull final View rootView) {
        // Set before each lookup, so after a failed check it holds the ID that was not found.
        int id;
        missingId:
        {
            // Example: if btn_add exists but btn_add_passenger does not, id is
            // R.id.btn_add_passenger when control leaves the block, and the message names that
            // resource.
            id = R.id.btn_add;
            final Button btnAdd = ViewBindings.findChildViewById(rootView, id);
            if (btnAdd != null) {
                id = R.id.btn_add_passenger;
                final Button btnAddPassenger = ViewBindings.findChildViewById(rootView, id);
                if (btnAddPassenger != null) {
                    id = R.id.btn_date_from;
                    final Button btnDateFrom = ViewBindings.findChildViewById(rootView, id);
                    if (btnDateFrom != null) {
                        id = R.id.btn_date_to;
                        final Button btnDateTo = ViewBindings.findChildViewById(rootView, id);
                        if (btnDateTo != null) {
                            id = R.id.checkbox_eula1;
                            final CheckBox checkboxEula1 = ViewBindings.findChildViewById(rootView, id);
                            if (checkboxEula1 != null) {
                                id = R.id.checkbox_eula2;
                                final CheckBox checkboxEula2 = ViewBindings.findChildViewById(rootView, id);
                                if (checkboxEula2 != null) {
                                    id = R.id.loading_view_total;
                                    final LoadingView loadingViewTotal = ViewBindings.findChildViewById(rootView, id);
                                    if (loadingViewTotal != null) {
                                        id = R.id.progress;
                                        final ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
                                        if (progress != null) {
                                            id = R.id.root_content;
                                            final LinearLayout rootContent = ViewBindings.findChildViewById(rootView, id);
                                            if (rootContent != null) {
                                                id = R.id.root_error;
                                                final View rootError = ViewBindings.findChildViewById(rootView, id);
                                                if (rootError != null) {
                                                    // The nested binding is built before root_passengers
                                                    // is looked up, so an exception from
                                                    // BpErrorMessageBinding.bind propagates from here.
                                                    final BpErrorMessageBinding rootErrorBinding = BpErrorMessageBinding.bind(rootError);
                                                    id = R.id.root_passengers;
                                                    final LinearLayout rootPassengers = ViewBindings.findChildViewById(rootView, id);
                                                    if (rootPassengers != null) {
                                                        id = R.id.txt_date_from_caption;
                                                        final TextView txtDateFromCaption = ViewBindings.findChildViewById(rootView, id);
                                                        if (txtDateFromCaption != null) {
                                                            id = R.id.txt_date_to_caption;
                                                            final TextView txtDateToCaption = ViewBindings.findChildViewById(rootView, id);
                                                            if (txtDateToCaption != null) {
                                                                id = R.id.txt_desc;
                                                                final TextView txtDesc = ViewBindings.findChildViewById(rootView, id);
                                                                if (txtDesc != null) {
                                                                    // Reached only after every lookup has succeeded.
                                                                    return new BpInsuranceActivityBinding((NestedScrollView) rootView,
                                                                            btnAdd, btnAddPassenger, btnDateFrom,
                                                                            btnDateTo, checkboxEula1, checkboxEula2,
                                                                            loadingViewTotal, progress, rootContent,
                                                                            rootErrorBinding, rootPassengers, txtDateFromCaption,
                                                                            txtDateToCaption, txtDesc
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
        // Control reaches here only from a failed check. getResourceName gives the full
        // package:type/name string.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
