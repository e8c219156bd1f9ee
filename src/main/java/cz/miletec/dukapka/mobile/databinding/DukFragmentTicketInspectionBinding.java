/*
 * Gives typed access to the views of the duk_fragment_ticket_inspection layout, rooted in a
 * FrameLayout. inflate creates the tree and passes its root to bind, which looks up 34 child ids
 * one after another and stops at the first that is absent. Only when every lookup succeeds does
 * bind call the private constructor, so each public field of a returned object refers to a view in
 * that tree. A failure surfaces as a NullPointerException whose message carries the missing id's
 * resource name. The object holds no other state; its fields are final and set once.
 */
package cz.miletec.dukapka.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import cz.miletec.dukapka.mobile.R;
import cz.miletec.dukapka.mobile.views.ArrowView;
import cz.miletec.dukapka.mobile.views.TicketView;
import cz.miletec.dukapka.mobile.views.ViewFlipperIndicator;

public final class DukFragmentTicketInspectionBinding {
    /**
     * Kept private and handed out through getRoot. It is typed FrameLayout because bind casts the
     * root to that type.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout flBottom;

    /**
     * Present only in this binding; DukFragmentTicketInspectionIdsjmkTigrBinding has no hsvTime
     * and exposes rootTime instead.
     */
    @NonNull
    public final HorizontalScrollView hsvTime;

    @NonNull
    public final ImageView ivError;

    @NonNull
    public final ImageView ivQrCode;

    @NonNull
    public final ImageView ivRvi;

    @NonNull
    public final ImageView ivTariffInfo;

    @NonNull
    public final ImageView ivTrainsFirst;

    @NonNull
    public final ImageView ivTrainsSecond;

    @NonNull
    public final LinearLayout llBottom;

    @NonNull
    public final LinearLayout llDivider;

    @NonNull
    public final LinearLayout llError;

    @NonNull
    public final LinearLayout llFromTo;

    @NonNull
    public final LinearLayout llTariffInfo;

    @NonNull
    public final LinearLayout llTid;

    @NonNull
    public final LinearLayout llTypeInfo;

    @NonNull
    public final LinearLayout llValidity;

    @NonNull
    public final ProgressBar pbTicket;

    @NonNull
    public final RelativeLayout rlTop;

    @NonNull
    public final TicketView ticketView;

    @NonNull
    public final TextView tvDurationAndPrice;

    @NonNull
    public final TextView tvError;

    @NonNull
    public final TextView tvFromStation;

    @NonNull
    public final TextView tvSuperZones;

    @NonNull
    public final TextView tvTariffType;

    @NonNull
    public final TextView tvTicketBottom;

    @NonNull
    public final TextView tvTid;

    @NonNull
    public final TextView tvTime;

    @NonNull
    public final TextView tvToStation;

    @NonNull
    public final TextView tvType;

    @NonNull
    public final TextView tvValidSince;

    @NonNull
    public final TextView tvValidUntil;

    @NonNull
    public final TextView txtTitle;

    @NonNull
    public final ArrowView vArrowValidity;

    /**
     * Typed ViewFlipperIndicator here, while DukFragmentTicketInspectionIdsjmkTigrBinding binds
     * the same vf_images id as a plain FrameLayout, so the two bindings expect different classes
     * under one id.
     */
    @NonNull
    public final ViewFlipperIndicator vfImages;

    private DukFragmentTicketInspectionBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout flBottom, @NonNull HorizontalScrollView hsvTime,
            @NonNull ImageView ivError, @NonNull ImageView ivQrCode, @NonNull ImageView ivRvi,
            @NonNull ImageView ivTariffInfo, @NonNull ImageView ivTrainsFirst,
            @NonNull ImageView ivTrainsSecond, @NonNull LinearLayout llBottom,
            @NonNull LinearLayout llDivider, @NonNull LinearLayout llError,
            @NonNull LinearLayout llFromTo, @NonNull LinearLayout llTariffInfo,
            @NonNull LinearLayout llTid, @NonNull LinearLayout llTypeInfo,
            @NonNull LinearLayout llValidity, @NonNull ProgressBar pbTicket,
            @NonNull RelativeLayout rlTop, @NonNull TicketView ticketView,
            @NonNull TextView tvDurationAndPrice, @NonNull TextView tvError,
            @NonNull TextView tvFromStation, @NonNull TextView tvSuperZones,
            @NonNull TextView tvTariffType, @NonNull TextView tvTicketBottom,
            @NonNull TextView tvTid, @NonNull TextView tvTime, @NonNull TextView tvToStation,
            @NonNull TextView tvType, @NonNull TextView tvValidSince,
            @NonNull TextView tvValidUntil, @NonNull TextView txtTitle,
            @NonNull ArrowView vArrowValidity, @NonNull ViewFlipperIndicator vfImages) {
        // Plain field copies in parameter order. The argument list in bind must keep the same
        // order because neighbouring parameters share a type, such as the eight LinearLayouts, and
        // a swap would still compile.
        this.rootView = rootView;
        this.flBottom = flBottom;
        this.hsvTime = hsvTime;
        this.ivError = ivError;
        this.ivQrCode = ivQrCode;
        this.ivRvi = ivRvi;
        this.ivTariffInfo = ivTariffInfo;
        this.ivTrainsFirst = ivTrainsFirst;
        this.ivTrainsSecond = ivTrainsSecond;
        this.llBottom = llBottom;
        this.llDivider = llDivider;
        this.llError = llError;
        this.llFromTo = llFromTo;
        this.llTariffInfo = llTariffInfo;
        this.llTid = llTid;
        this.llTypeInfo = llTypeInfo;
        this.llValidity = llValidity;
        this.pbTicket = pbTicket;
        this.rlTop = rlTop;
        this.ticketView = ticketView;
        this.tvDurationAndPrice = tvDurationAndPrice;
        this.tvError = tvError;
        this.tvFromStation = tvFromStation;
        this.tvSuperZones = tvSuperZones;
        this.tvTariffType = tvTariffType;
        this.tvTicketBottom = tvTicketBottom;
        this.tvTid = tvTid;
        this.tvTime = tvTime;
        this.tvToStation = tvToStation;
        this.tvType = tvType;
        this.tvValidSince = tvValidSince;
        this.tvValidUntil = tvValidUntil;
        this.txtTitle = txtTitle;
        this.vArrowValidity = vArrowValidity;
        this.vfImages = vfImages;
    }

    /**
     * Returns the exact view that was passed to bind, now seen as a FrameLayout.
     */
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * No one-argument overload exists here, so callers always state a parent and whether to
     * attach.
     */
    @NonNull
    public static DukFragmentTicketInspectionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the parent only supplies layout params and the inflater returns
        // this layout's own root rather than the parent, which is what bind must receive.
        View root = inflater.inflate(R.layout.duk_fragment_ticket_inspection, parent, false);
        // With attachToParent true, a null parent makes addView throw NullPointerException, so
        // callers must pass one in that case.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any tree already inflated from this layout and never inflates by itself.
     */
    @NonNull
    public static DukFragmentTicketInspectionBinding bind(@NonNull View rootView) {
        // On the first missing view, break out with its id for the error message.
        int id;
        // Each step assigns id before searching, so the value left in id after a break always
        // matches the lookup that failed.
        missingId: {
            // Ids are checked in this order, so if several views are missing the error reports the
            // earliest. A tree lacking both fl_bottom and tv_time reports fl_bottom.
            id = R.id.fl_bottom;
            // findChildViewById searches beneath rootView and returns null when no view has the
            // id. The result is cast to the local's type, so a view of another class throws
            // ClassCastException instead of the missing-view error.
            FrameLayout flBottom = ViewBindings.findChildViewById(rootView, id);
            if (flBottom == null) {
                break missingId;
            }

            id = R.id.hsv_time;
            HorizontalScrollView hsvTime = ViewBindings.findChildViewById(rootView, id);
            if (hsvTime == null) {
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

            id = R.id.iv_rvi;
            ImageView ivRvi = ViewBindings.findChildViewById(rootView, id);
            if (ivRvi == null) {
                break missingId;
            }

            id = R.id.iv_tariff_info;
            ImageView ivTariffInfo = ViewBindings.findChildViewById(rootView, id);
            if (ivTariffInfo == null) {
                break missingId;
            }

            id = R.id.iv_trains_first;
            ImageView ivTrainsFirst = ViewBindings.findChildViewById(rootView, id);
            if (ivTrainsFirst == null) {
                break missingId;
            }

            id = R.id.iv_trains_second;
            ImageView ivTrainsSecond = ViewBindings.findChildViewById(rootView, id);
            if (ivTrainsSecond == null) {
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

            id = R.id.ll_from_to;
            LinearLayout llFromTo = ViewBindings.findChildViewById(rootView, id);
            if (llFromTo == null) {
                break missingId;
            }

            id = R.id.ll_tariff_info;
            LinearLayout llTariffInfo = ViewBindings.findChildViewById(rootView, id);
            if (llTariffInfo == null) {
                break missingId;
            }

            id = R.id.ll_tid;
            LinearLayout llTid = ViewBindings.findChildViewById(rootView, id);
            if (llTid == null) {
                break missingId;
            }

            id = R.id.ll_type_info;
            LinearLayout llTypeInfo = ViewBindings.findChildViewById(rootView, id);
            if (llTypeInfo == null) {
                break missingId;
            }

            id = R.id.ll_validity;
            LinearLayout llValidity = ViewBindings.findChildViewById(rootView, id);
            if (llValidity == null) {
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

            // ticket_view must resolve to a TicketView or this assignment fails with
            // ClassCastException.
            id = R.id.ticket_view;
            TicketView ticketView = ViewBindings.findChildViewById(rootView, id);
            if (ticketView == null) {
                break missingId;
            }

            // The thirteen TextView lookups starting here share one type, so binding an id to the
            // wrong local would still compile and silently fill the wrong field.
            id = R.id.tv_duration_and_price;
            TextView tvDurationAndPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvDurationAndPrice == null) {
                break missingId;
            }

            id = R.id.tv_error;
            TextView tvError = ViewBindings.findChildViewById(rootView, id);
            if (tvError == null) {
                break missingId;
            }

            id = R.id.tv_from_station;
            TextView tvFromStation = ViewBindings.findChildViewById(rootView, id);
            if (tvFromStation == null) {
                break missingId;
            }

            id = R.id.tv_super_zones;
            TextView tvSuperZones = ViewBindings.findChildViewById(rootView, id);
            if (tvSuperZones == null) {
                break missingId;
            }

            id = R.id.tv_tariff_type;
            TextView tvTariffType = ViewBindings.findChildViewById(rootView, id);
            if (tvTariffType == null) {
                break missingId;
            }

            id = R.id.tv_ticket_bottom;
            TextView tvTicketBottom = ViewBindings.findChildViewById(rootView, id);
            if (tvTicketBottom == null) {
                break missingId;
            }

            id = R.id.tv_tid;
            TextView tvTid = ViewBindings.findChildViewById(rootView, id);
            if (tvTid == null) {
                break missingId;
            }

            id = R.id.tv_time;
            TextView tvTime = ViewBindings.findChildViewById(rootView, id);
            if (tvTime == null) {
                break missingId;
            }

            id = R.id.tv_to_station;
            TextView tvToStation = ViewBindings.findChildViewById(rootView, id);
            if (tvToStation == null) {
                break missingId;
            }

            id = R.id.tv_type;
            TextView tvType = ViewBindings.findChildViewById(rootView, id);
            if (tvType == null) {
                break missingId;
            }

            id = R.id.tv_valid_since;
            TextView tvValidSince = ViewBindings.findChildViewById(rootView, id);
            if (tvValidSince == null) {
                break missingId;
            }

            id = R.id.tv_valid_until;
            TextView tvValidUntil = ViewBindings.findChildViewById(rootView, id);
            if (tvValidUntil == null) {
                break missingId;
            }

            id = R.id.txt_title;
            TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtTitle == null) {
                break missingId;
            }

            // vArrowValidity and vfImages come last in the order, so an absent one is reported
            // only after all 32 earlier views were found.
            id = R.id.v_arrow_validity;
            ArrowView vArrowValidity = ViewBindings.findChildViewById(rootView, id);
            if (vArrowValidity == null) {
                break missingId;
            }

            id = R.id.vf_images;
            // Resolved as ViewFlipperIndicator. A plain FrameLayout under vf_images, as the
            // IdsjmkTigr binding accepts, would throw ClassCastException on this line.
            ViewFlipperIndicator vfImages = ViewBindings.findChildViewById(rootView, id);
            if (vfImages == null) {
                break missingId;
            }

            // Every local passed here is non-null, since each lookup above either succeeded or
            // broke out. The root cast throws ClassCastException if the layout's root is not a
            // FrameLayout.
            return new DukFragmentTicketInspectionBinding((FrameLayout) rootView, flBottom,
                    hsvTime, ivError, ivQrCode, ivRvi, ivTariffInfo, ivTrainsFirst, ivTrainsSecond,
                    llBottom, llDivider, llError, llFromTo, llTariffInfo, llTid, llTypeInfo,
                    llValidity, pbTicket, rlTop, ticketView, tvDurationAndPrice, tvError,
                    tvFromStation, tvSuperZones, tvTariffType, tvTicketBottom, tvTid, tvTime,
                    tvToStation, tvType, tvValidSince, tvValidUntil, txtTitle, vArrowValidity,
                    vfImages);
        }
        // getResourceName turns the int id into its full resource name. It throws
        // Resources.NotFoundException if the id is unknown to these resources.
        String missingId = rootView.getResources().getResourceName(id);
        // A tree with every view but tv_type produces this exception with a message ending in the
        // resource name of tv_type, and no binding is returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
