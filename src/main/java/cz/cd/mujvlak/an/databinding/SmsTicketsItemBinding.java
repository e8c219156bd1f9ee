/*
 * Binds one sms_tickets_item layout, a LinearLayout root holding description, price and validity
 * text views. inflate builds the tree and bind resolves the three text views by id in that order.
 * bind throws with the resource name of the first one that is absent.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import cz.cd.mujvlak.an.R;

public final class SmsTicketsItemBinding {
    private final LinearLayout rootView;

    public final TextView txtDesc;

    public final TextView txtPrice;

    public final TextView txtValidity;

    private SmsTicketsItemBinding(
            LinearLayout rootView, TextView txtDesc, TextView txtPrice, TextView txtValidity) {
        this.rootView = rootView;
        this.txtDesc = txtDesc;
        this.txtPrice = txtPrice;
        this.txtValidity = txtValidity;
    }

    /**
     * Returns the row's LinearLayout root, which callers add to a container themselves when
     * attachToParent was false.
     */
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The parent supplies only layout params during inflation. Attaching happens through addView
     * when attachToParent is true, so parent must then be non-null.
     */
    public static SmsTicketsItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.sms_tickets_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SmsTicketsItemBinding bind(View rootView) {
        int id;
        // If txt_price is absent, txt_desc has been found, id holds R.id.txt_price and
        // txt_validity is never searched. The message then names txt_price.
        missingId: {
            id = R.id.txt_desc;
            TextView txtDesc = ViewBindings.findChildViewById(rootView, id);
            if (txtDesc == null) {
                break missingId;
            }

            id = R.id.txt_price;
            TextView txtPrice = ViewBindings.findChildViewById(rootView, id);
            if (txtPrice == null) {
                break missingId;
            }

            id = R.id.txt_validity;
            TextView txtValidity = ViewBindings.findChildViewById(rootView, id);
            if (txtValidity == null) {
                break missingId;
            }

            // The cast requires the row's root to be a LinearLayout; another root type throws
            // ClassCastException here.
            return new SmsTicketsItemBinding((LinearLayout) rootView, txtDesc, txtPrice,
                    txtValidity);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
