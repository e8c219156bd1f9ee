/*
 * Inflates the duk_fragment_ticket_inspection_idsok layout, or wraps an already inflated copy of
 * it, and holds direct references to 21 of its child views so callers can skip repeated
 * findViewById calls. inflate creates the view tree and hands its root to bind. bind looks every
 * required id up once and fails fast if any is absent, and the private constructor only stores
 * what bind found. All references are final, so a binding stays tied to the one view tree it was
 * built from and must be rebuilt if that tree is inflated again.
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

/**
 * Instances exist only through inflate or bind, because the constructor is private, and each
 * public field has already been checked as non-null at that point.
 */
public final class DukFragmentTicketInspectionIdsokBinding {
  /**
   * Kept private and handed out through getRoot; it is typed as FrameLayout because bind casts the
   * root to that class.
   */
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

  @NonNull
  public final LinearLayout rootTime;

  /**
   * bind assigns the view carrying id ticket_view to this TicketView field without a type check,
   * so a view of another class under that id fails with a ClassCastException during binding.
   */
  @NonNull
  public final TicketView ticketView;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvNotices;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvSubheader;

  @NonNull
  public final TextView tvTicketBottom;

  @NonNull
  public final TextView tvTicketType;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final FrameLayout vfImages;

  /**
   * Only stores the arguments; all null checks happen in bind before this is called.
   */
  private DukFragmentTicketInspectionIdsokBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout flBottom, @NonNull ImageView ivError, @NonNull ImageView ivQrCode,
      @NonNull LinearLayout llBottom, @NonNull LinearLayout llDivider,
      @NonNull LinearLayout llError, @NonNull ProgressBar pbTicket, @NonNull RelativeLayout rlTop,
      @NonNull LinearLayout rootTime, @NonNull TicketView ticketView, @NonNull TextView tvDuration,
      @NonNull TextView tvError, @NonNull TextView tvHeader, @NonNull TextView tvNotices,
      @NonNull TextView tvPrice, @NonNull TextView tvSubheader, @NonNull TextView tvTicketBottom,
      @NonNull TextView tvTicketType, @NonNull TextView tvTime, @NonNull TextView txtTitle,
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
    this.tvDuration = tvDuration;
    this.tvError = tvError;
    this.tvHeader = tvHeader;
    this.tvNotices = tvNotices;
    this.tvPrice = tvPrice;
    this.tvSubheader = tvSubheader;
    this.tvTicketBottom = tvTicketBottom;
    this.tvTicketType = tvTicketType;
    this.tvTime = tvTime;
    this.txtTitle = txtTitle;
    this.vfImages = vfImages;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Precondition: parent may be null only when attachToParent is false, since attaching calls
   * parent.addView directly.
   */
  @NonNull
  public static DukFragmentTicketInspectionIdsokBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's own root rather than parent, which bind
    // needs; a non-null parent still supplies layout params for that root.
    View root = inflater.inflate(R.layout.duk_fragment_ticket_inspection_idsok, parent, false);
    // Attaching by hand after inflating gives the same tree as inflating attached, while bind
    // still receives the new root and not the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose subtree carries all 21 ids, such as a root inflated elsewhere from
   * this layout; the root itself must be a FrameLayout.
   */
  @NonNull
  public static DukFragmentTicketInspectionIdsokBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in a fixed order, and id is set before each one so a break leaves it holding
      // the failing id; views after the first missing one are never looked up.
      id = R.id.fl_bottom;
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

      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tv_header;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tv_notices;
      TextView tvNotices = ViewBindings.findChildViewById(rootView, id);
      if (tvNotices == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tv_subheader;
      TextView tvSubheader = ViewBindings.findChildViewById(rootView, id);
      if (tvSubheader == null) {
        break missingId;
      }

      id = R.id.tv_ticket_bottom;
      TextView tvTicketBottom = ViewBindings.findChildViewById(rootView, id);
      if (tvTicketBottom == null) {
        break missingId;
      }

      id = R.id.tv_ticket_type;
      TextView tvTicketType = ViewBindings.findChildViewById(rootView, id);
      if (tvTicketType == null) {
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
      FrameLayout vfImages = ViewBindings.findChildViewById(rootView, id);
      if (vfImages == null) {
        break missingId;
      }

      // The root's type is unchecked until this cast, so a root that is not a FrameLayout throws
      // ClassCastException here even when all children were found.
      return new DukFragmentTicketInspectionIdsokBinding((FrameLayout) rootView, flBottom, ivError,
          ivQrCode, llBottom, llDivider, llError, pbTicket, rlTop, rootTime, ticketView, tvDuration,
          tvError, tvHeader, tvNotices, tvPrice, tvSubheader, tvTicketBottom, tvTicketType, tvTime,
          txtTitle, vfImages);
    }
    // Reached only by a break; getResourceName gives the full package:id/entry name, so a missing
    // tv_price yields a message ending in ":id/tv_price".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
