/*
 * Binds the tickets_fragment layout to nineteen typed fields: buttons, images, text views, padded
 * and plain containers, a ViewFlipper, a nested profile panel binding and the root scroll view
 * itself. inflate builds the tree and passes it to bind. bind looks up each required child by id
 * in a fixed order, casts the root, and wraps the profile panel in its own binding. The object is
 * constructed only after that. A missing child ends the lookups at once and is reported by
 * resource name, so a binding with an absent looked-up view is never returned.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.bellenor.liban.view.PaddedLinearLayout;

import cz.cd.mujvlak.an.R;

public final class TicketsFragmentBinding {
    private final NestedScrollView rootView;

    public final Button btnActivateSharedTicket;

    public final Button btnOik2vik;

    public final Button btnOik2vikMoreInfo;

    public final Button btnTickets;

    /**
     * Looked up and stored as an ImageView, so code using this field gets only the ImageView API.
     */
    public final ImageView btnTicketsBadge;

    public final ImageView imgCdlounge;

    public final ImageView imgIkPhoto;

    /**
     * Same object as rootView, because bind fills it by casting the root rather than by an id
     * lookup.
     */
    public final NestedScrollView nestedScrollView;

    /**
     * A nested binding for an included layout; the panel's inner views are reached through it, not
     * through fields here.
     */
    public final ProfilePanelBinding profilePanel;

    public final PaddedLinearLayout rootIk;

    public final LinearLayout rootOik2vik;

    public final PaddedLinearLayout rootQrCode;

    public final LinearLayout rootTickets;

    public final TextView txtIkName;

    public final TextView txtIkNumber;

    public final TextView txtIkQrDesc;

    public final TextView txtIkStatus;

    public final TextView txtTickets;

    /**
     * A ViewFlipper shows one child at a time, so switching between its children is done through
     * this field.
     */
    public final ViewFlipper viewFlipperQrCodes;

    private TicketsFragmentBinding(
            NestedScrollView rootView, Button btnActivateSharedTicket, Button btnOik2vik,
            Button btnOik2vikMoreInfo, Button btnTickets, ImageView btnTicketsBadge,
            ImageView imgCdlounge, ImageView imgIkPhoto, NestedScrollView nestedScrollView,
            ProfilePanelBinding profilePanel, PaddedLinearLayout rootIk, LinearLayout rootOik2vik,
            PaddedLinearLayout rootQrCode, LinearLayout rootTickets, TextView txtIkName,
            TextView txtIkNumber, TextView txtIkQrDesc, TextView txtIkStatus, TextView txtTickets,
            ViewFlipper viewFlipperQrCodes) {
        this.rootView = rootView;
        this.btnActivateSharedTicket = btnActivateSharedTicket;
        this.btnOik2vik = btnOik2vik;
        this.btnOik2vikMoreInfo = btnOik2vikMoreInfo;
        this.btnTickets = btnTickets;
        this.btnTicketsBadge = btnTicketsBadge;
        this.imgCdlounge = imgCdlounge;
        this.imgIkPhoto = imgIkPhoto;
        this.nestedScrollView = nestedScrollView;
        this.profilePanel = profilePanel;
        this.rootIk = rootIk;
        this.rootOik2vik = rootOik2vik;
        this.rootQrCode = rootQrCode;
        this.rootTickets = rootTickets;
        this.txtIkName = txtIkName;
        this.txtIkNumber = txtIkNumber;
        this.txtIkQrDesc = txtIkQrDesc;
        this.txtIkStatus = txtIkStatus;
        this.txtTickets = txtTickets;
        this.viewFlipperQrCodes = viewFlipperQrCodes;
    }

    /**
     * Returns the root NestedScrollView, the same reference held in nestedScrollView.
     */
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * The parent is passed to the inflater only for layout params. The root is attached by addView
     * when attachToParent is true, which requires a non-null parent.
     */
    public static TicketsFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.tickets_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TicketsFragmentBinding bind(View rootView) {
        int id;
        // Every lookup sets id first, so a break leaves id naming the missing view. For example,
        // if img_ik_photo is absent, the six earlier lookups succeed, id equals R.id.img_ik_photo,
        // and nothing after it is looked up, including the root cast and the profile panel.
        missingId: {
            id = R.id.btn_activate_shared_ticket;
            Button btnActivateSharedTicket = ViewBindings.findChildViewById(rootView, id);
            if (btnActivateSharedTicket == null) {
                break missingId;
            }

            id = R.id.btn_oik2vik;
            Button btnOik2vik = ViewBindings.findChildViewById(rootView, id);
            if (btnOik2vik == null) {
                break missingId;
            }

            id = R.id.btn_oik2vik_more_info;
            Button btnOik2vikMoreInfo = ViewBindings.findChildViewById(rootView, id);
            if (btnOik2vikMoreInfo == null) {
                break missingId;
            }

            id = R.id.btn_tickets;
            Button btnTickets = ViewBindings.findChildViewById(rootView, id);
            if (btnTickets == null) {
                break missingId;
            }

            id = R.id.btn_tickets_badge;
            ImageView btnTicketsBadge = ViewBindings.findChildViewById(rootView, id);
            if (btnTicketsBadge == null) {
                break missingId;
            }

            id = R.id.img_cdlounge;
            ImageView imgCdlounge = ViewBindings.findChildViewById(rootView, id);
            if (imgCdlounge == null) {
                break missingId;
            }

            id = R.id.img_ik_photo;
            ImageView imgIkPhoto = ViewBindings.findChildViewById(rootView, id);
            if (imgIkPhoto == null) {
                break missingId;
            }

            // The root is taken by casting, not by a search, since findChildViewById searches
            // below the view it is given and does not match that view itself. A root of another
            // type throws ClassCastException here, before profile_panel and the later ids are
            // checked.
            NestedScrollView nestedScrollView = (NestedScrollView) rootView;

            id = R.id.profile_panel;
            // Fetched as a plain View because it is wrapped by ProfilePanelBinding.bind and only
            // that binding is stored.
            View profilePanel = ViewBindings.findChildViewById(rootView, id);
            if (profilePanel == null) {
                break missingId;
            }
            ProfilePanelBinding binding_profilePanel = ProfilePanelBinding.bind(profilePanel);

            id = R.id.root_ik;
            PaddedLinearLayout rootIk = ViewBindings.findChildViewById(rootView, id);
            if (rootIk == null) {
                break missingId;
            }

            id = R.id.root_oik2vik;
            LinearLayout rootOik2vik = ViewBindings.findChildViewById(rootView, id);
            if (rootOik2vik == null) {
                break missingId;
            }

            id = R.id.root_qr_code;
            PaddedLinearLayout rootQrCode = ViewBindings.findChildViewById(rootView, id);
            if (rootQrCode == null) {
                break missingId;
            }

            id = R.id.root_tickets;
            LinearLayout rootTickets = ViewBindings.findChildViewById(rootView, id);
            if (rootTickets == null) {
                break missingId;
            }

            id = R.id.txt_ik_name;
            TextView txtIkName = ViewBindings.findChildViewById(rootView, id);
            if (txtIkName == null) {
                break missingId;
            }

            id = R.id.txt_ik_number;
            TextView txtIkNumber = ViewBindings.findChildViewById(rootView, id);
            if (txtIkNumber == null) {
                break missingId;
            }

            id = R.id.txt_ik_qr_desc;
            TextView txtIkQrDesc = ViewBindings.findChildViewById(rootView, id);
            if (txtIkQrDesc == null) {
                break missingId;
            }

            id = R.id.txt_ik_status;
            TextView txtIkStatus = ViewBindings.findChildViewById(rootView, id);
            if (txtIkStatus == null) {
                break missingId;
            }

            id = R.id.txt_tickets;
            TextView txtTickets = ViewBindings.findChildViewById(rootView, id);
            if (txtTickets == null) {
                break missingId;
            }

            id = R.id.view_flipper_qr_codes;
            ViewFlipper viewFlipperQrCodes = ViewBindings.findChildViewById(rootView, id);
            if (viewFlipperQrCodes == null) {
                break missingId;
            }

            // rootView is cast again here, so the private root and the public nestedScrollView
            // field hold the same reference.
            return new TicketsFragmentBinding((NestedScrollView) rootView, btnActivateSharedTicket,
                    btnOik2vik, btnOik2vikMoreInfo, btnTickets, btnTicketsBadge, imgCdlounge,
                    imgIkPhoto, nestedScrollView, binding_profilePanel, rootIk, rootOik2vik,
                    rootQrCode, rootTickets, txtIkName, txtIkNumber, txtIkQrDesc, txtIkStatus,
                    txtTickets, viewFlipperQrCodes);
        }
        // Converts the id left by the break into its resource name, e.g. naming txt_ik_status if
        // that was the first absent view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
