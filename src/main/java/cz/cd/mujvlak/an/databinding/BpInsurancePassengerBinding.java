/*
 * Wraps R.layout.bp_insurance_passenger, whose root is a TableLayout, and keeps typed references
 * to its required child views. inflate creates the tree and passes it to bind, which looks up each
 * ID in order and returns a complete instance or throws, naming the first ID it could not find.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import cz.cd.mujvlak.an.R;

/**
 * The private constructor means instances exist only after bind's checks have passed.
 */
public final class BpInsurancePassengerBinding {

    @NonNull
    private final TableLayout rootView;

    @NonNull
    public final Button btnBirthday;

    @NonNull
    public final Button btnRemovePassenger;

    @NonNull
    public final EditText editFirstName;

    @NonNull
    public final EditText editLastName;

    @NonNull
    public final TextView txtInsurancePassengerPrice;

    @NonNull
    public final TextView txtInsurancePassengerTitle;

    @NonNull
    public final TextView txtPassengerError;

    private BpInsurancePassengerBinding(@NonNull final TableLayout rootView,
            @NonNull final Button btnBirthday, @NonNull final Button btnRemovePassenger,
            @NonNull final EditText editFirstName, @NonNull final EditText editLastName,
            @NonNull final TextView txtInsurancePassengerPrice,
            @NonNull final TextView txtInsurancePassengerTitle,
            @NonNull final TextView txtPassengerError) {
        this.rootView = rootView;
        this.btnBirthday = btnBirthday;
        this.btnRemovePassenger = btnRemovePassenger;
        this.editFirstName = editFirstName;
        this.editLastName = editLastName;
        this.txtInsurancePassengerPrice = txtInsurancePassengerPrice;
        this.txtInsurancePassengerTitle = txtInsurancePassengerTitle;
        this.txtPassengerError = txtPassengerError;
    }

    @NonNull
    public TableLayout getRoot() {
        return rootView;
    }

    /**
     * The only inflate here, so callers always supply parent and attachToParent. With
     * attachToParent true, parent must be non-null or addView throws a NullPointerException.
     */
    @NonNull
    public static BpInsurancePassengerBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Attach is always false here, so root is the TableLayout itself, while parent still
        // shapes its LayoutParams.
        final View root = inflater.inflate(R.layout.bp_insurance_passenger, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be a TableLayout, checked by the final cast, and must contain every ID below.
     * A wrong view class for an ID throws ClassCastException.
     */
    @NonNull
    public static BpInsurancePassengerBinding bind(@NonNull final View rootView) {
        int id;
        missingId:
        {
            // id is assigned before each lookup, so a failed check leaves it naming the missing
            // view.
            id = R.id.btn_birthday;
            final Button btnBirthday = ViewBindings.findChildViewById(rootView, id);
            if (btnBirthday != null) {
                id = R.id.btn_remove_passenger;
                final Button btnRemovePassenger = ViewBindings.findChildViewById(rootView, id);
                if (btnRemovePassenger != null) {
                    id = R.id.edit_first_name;
                    final EditText editFirstName = ViewBindings.findChildViewById(rootView, id);
                    if (editFirstName != null) {
                        id = R.id.edit_last_name;
                        final EditText editLastName = ViewBindings.findChildViewById(rootView, id);
                        if (editLastName != null) {
                            id = R.id.txt_insurance_passenger_price;
                            final TextView txtInsurancePassengerPrice = ViewBindings.findChildViewById(rootView, id);
                            if (txtInsurancePassengerPrice != null) {
                                id = R.id.txt_insurance_passenger_title;
                                final TextView txtInsurancePassengerTitle = ViewBindings.findChildViewById(rootView, id);
                                if (txtInsurancePassengerTitle != null) {
                                    id = R.id.txt_passenger_error;
                                    final TextView txtPassengerError = ViewBindings.findChildViewById(rootView, id);
                                    if (txtPassengerError != null) {
                                        // Returned only when all lookups found their views.
                                        return new BpInsurancePassengerBinding((TableLayout) rootView, btnBirthday,
                                                btnRemovePassenger, editFirstName, editLastName,
                                                txtInsurancePassengerPrice, txtInsurancePassengerTitle,
                                                txtPassengerError
                                        );
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any check failed. The exception names that ID's resource instead of
        // returning null.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
