/*
 * Wraps the sms_tickets_divider layout, which exposes no child views, so binding only checks that
 * a root view was given and stores it.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.cd.mujvlak.an.R;

public final class SmsTicketsDividerBinding {
    private final View rootView;

    private SmsTicketsDividerBinding(View rootView) {
        this.rootView = rootView;
    }

    public static SmsTicketsDividerBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.sms_tickets_divider, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * There are no ids to resolve here, so a null root is the only failure bind reports, naming
     * the parameter.
     */
    public static SmsTicketsDividerBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new SmsTicketsDividerBinding(rootView);
    }
}
