/*
 * Gives typed access to the views of the duk_fragment_ticket_inspection_idsjmk_tigr layout, whose
 * root is a FrameLayout. inflate creates that tree and passes it to bind, which looks up 15 child
 * ids in order. bind stops at the first absent id and throws with its resource name; otherwise it
 * calls the private constructor. Every id except root_time also appears in
 * DukFragmentTicketInspectionBinding, but here vf_images is bound as a plain FrameLayout.
 */
package cz.miletec.dukapka.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import cz.miletec.dukapka.mobile.R;
import cz.miletec.dukapka.mobile.views.TicketView;

public final class DukFragmentTicketInspectionIdsjmkTigrBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout flBottom;

    @NonNull
    public final ImageView ivError;

    @NonNull
    public final ImageView ivQrCode;

    @NonNull
    public final LinearLayout llBottom;

    @NonNull
    public final LinearLayout llDivider;

    @NonNull
    public final LinearLayout llError;

    @NonNull
    public final ProgressBar pbTicket;

    @NonNull
    public final RelativeLayout rlTop;

    /**
     * rootTime exists only here; the other ticket inspection binding has hsvTime instead.
     */
    @NonNull
    public final LinearLayout rootTime;

    @NonNull
    public final TicketView ticketView;

    @NonNull
    public final TextView tvError;

    @NonNull
    public final TextView tvTicketBottom;

    @NonNull
    public final TextView tvTime;

    @NonNull
    public final TextView txtTitle;

    /**
     * Bound as a FrameLayout here, though the other binding types vf_images as
     * ViewFlipperIndicator. Code handling both must not cast one to the other's type.
     */
    @NonNull
    public final FrameLayout vfImages;

    /**
     * Private; only bind reaches it, after every lookup returned a view.
     */
    private DukFragmentTicketInspectionIdsjmkTigrBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout flBottom, @NonNull ImageView ivError, @NonNull ImageView ivQrCode,
            @NonNull LinearLayout llBottom, @NonNull LinearLayout llDivider,
            @NonNull LinearLayout llError, @NonNull ProgressBar pbTicket,
            @NonNull RelativeLayout rlTop, @NonNull LinearLayout rootTime,
            @NonNull TicketView ticketView, @NonNull TextView tvError,
            @NonNull TextView tvTicketBottom, @NonNull TextView tvTime, @NonNull TextView txtTitle,
            @NonNull FrameLayout vfImages) {
        this.rootView = rootView;
        this.flBottom = flBottom;
        this.ivError = ivError;
        this.ivQrCode = ivQrCode;
        this.llBottom = llBottom;
        this.llDivider = llDivider;
        this.llError = llError;
        this.pbTicket = pbTicket;
        this.rlTop = rlTop;
        this.rootTime = rootTime;
        this.ticketView = ticketView;
        this.tvError = tvError;
        this.tvTicketBottom = tvTicketBottom;
        this.tvTime = tvTime;
        this.txtTitle = txtTitle;
        this.vfImages = vfImages;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DukFragmentTicketInspectionIdsjmkTigrBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets it supply layout params while the inflater
        // still returns this layout's root, which bind needs. The manual addView then attaches it.
        View root = inflater.inflate(R.layout.duk_fragment_ticket_inspection_idsjmk_tigr, parent, false);
        // A true flag with a null parent fails in addView with NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DukFragmentTicketInspectionIdsjmkTigrBinding bind(@NonNull View rootView) {
        // On the first missing view, break out with its id for the error message.
        int id;
        missingId: {
            // Lookups run in this fixed order and id is set before each. A tree missing both
            // fl_bottom and txt_title reports fl_bottom.
            id = R.id.fl_bottom;
            // Null means no view under rootView has this id. A view with the id but of another
            // class fails the typed assignment with ClassCastException.
            FrameLayout flBottom = ViewBindings.findChildViewById(rootView, id);
            if (flBottom == null) {
                break missingId;
            }

            id = R.id.iv_error;
            ImageView ivError = ViewBindings.findChildViewById(rootView, id);
            if (ivError == null) {
                break missingId;
            }

            id = R.id.iv_qr_code;
            ImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
            if (ivQrCode == null) {
                break missingId;
            }

            id = R.id.ll_bottom;
            LinearLayout llBottom = ViewBindings.findChildViewById(rootView, id);
            if (llBottom == null) {
                break missingId;
            }

            id = R.id.ll_divider;
            LinearLayout llDivider = ViewBindings.findChildViewById(rootView, id);
            if (llDivider == null) {
                break missingId;
            }

            id = R.id.ll_error;
            LinearLayout llError = ViewBindings.findChildViewById(rootView, id);
            if (llError == null) {
                break missingId;
            }

            id = R.id.pb_ticket;
            ProgressBar pbTicket = ViewBindings.findChildViewById(rootView, id);
            if (pbTicket == null) {
                break missingId;
            }

            id = R.id.rl_top;
            RelativeLayout rlTop = ViewBindings.findChildViewById(rootView, id);
            if (rlTop == null) {
                break missingId;
            }

            // root_time is the one id this layout needs that the other ticket inspection binding
            // does not look up.
            id = R.id.root_time;
            LinearLayout rootTime = ViewBindings.findChildViewById(rootView, id);
            if (rootTime == null) {
                break missingId;
            }

            id = R.id.ticket_view;
            TicketView ticketView = ViewBindings.findChildViewById(rootView, id);
            if (ticketView == null) {
                break missingId;
            }

            id = R.id.tv_error;
            TextView tvError = ViewBindings.findChildViewById(rootView, id);
            if (tvError == null) {
                break missingId;
            }

            id = R.id.tv_ticket_bottom;
            TextView tvTicketBottom = ViewBindings.findChildViewById(rootView, id);
            if (tvTicketBottom == null) {
                break missingId;
            }

            id = R.id.tv_time;
            TextView tvTime = ViewBindings.findChildViewById(rootView, id);
            if (tvTime == null) {
                break missingId;
            }

            id = R.id.txt_title;
            TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtTitle == null) {
                break missingId;
            }

            id = R.id.vf_images;
            // Only needs to be a FrameLayout here, so any FrameLayout subclass placed under
            // vf_images also passes.
            FrameLayout vfImages = ViewBindings.findChildViewById(rootView, id);
            if (vfImages == null) {
                break missingId;
            }

            // All fifteen locals are non-null here. The root cast throws ClassCastException when
            // the layout's top view is not a FrameLayout.
            return new DukFragmentTicketInspectionIdsjmkTigrBinding((FrameLayout) rootView,
                    flBottom, ivError, ivQrCode, llBottom, llDivider, llError, pbTicket, rlTop,
                    rootTime, ticketView, tvError, tvTicketBottom, tvTime, txtTitle, vfImages);
        }
        // Resolves the int id kept from the failed lookup into its resource name. For example, it
        // gives the name of root_time when only root_time is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
