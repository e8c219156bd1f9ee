/*
 * Wraps the shared_tickets_view_item layout so callers get its header button, settings button and
 * title text as typed fields. inflate builds the view tree from the layout resource and hands it
 * to bind. bind looks up each required child by id and stops at the first one that is absent,
 * reporting it by resource name.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import cz.cd.mujvlak.an.R;

public final class SharedTicketsViewItemBinding {
    private final LinearLayout rootView;

    public final Button btnSharedTicketHeader;

    public final Button btnSharedTicketSettings;

    public final TextView txtTitle;

    private SharedTicketsViewItemBinding(
            LinearLayout rootView, Button btnSharedTicketHeader, Button btnSharedTicketSettings,
            TextView txtTitle) {
        this.rootView = rootView;
        this.btnSharedTicketHeader = btnSharedTicketHeader;
        this.btnSharedTicketSettings = btnSharedTicketSettings;
        this.txtTitle = txtTitle;
    }

    /**
     * The inflater gets the parent only so it can supply layout params, and it never attaches the
     * root. The root is added by hand when attachToParent is true, so a null parent with true
     * fails at addView.
     */
    public static SharedTicketsViewItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.shared_tickets_view_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SharedTicketsViewItemBinding bind(View rootView) {
        int id;
        // The labelled block lets any failed lookup break out with id still holding the id that
        // was not found. If the settings button is absent, id is R.id.btn_shared_ticket_settings
        // at the throw and txt_title is never looked up.
        missingId: {
            id = R.id.btn_shared_ticket_header;
            Button btnSharedTicketHeader = ViewBindings.findChildViewById(rootView, id);
            if (btnSharedTicketHeader == null) {
                break missingId;
            }

            id = R.id.btn_shared_ticket_settings;
            Button btnSharedTicketSettings = ViewBindings.findChildViewById(rootView, id);
            if (btnSharedTicketSettings == null) {
                break missingId;
            }

            id = R.id.txt_title;
            TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtTitle == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a LinearLayout; any other root type throws
            // ClassCastException here.
            return new SharedTicketsViewItemBinding((LinearLayout) rootView, btnSharedTicketHeader,
                    btnSharedTicketSettings, txtTitle);
        }
        // getResourceName turns the numeric id into its package:type/entry form so the message
        // names the view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
