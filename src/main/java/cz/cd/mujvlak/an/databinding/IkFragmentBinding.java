/*
 * Inflates ik_fragment and resolves its views by ID into final fields, with bind checking them in
 * a fixed order and failing on the first ID that is absent. inflate goes through the inflater
 * without attaching, adds the root to the parent itself when asked, then hands the root to bind;
 * bind can also be called directly on a view inflated elsewhere. An instance holds references only
 * and does no further lookups.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.bellenor.cd.app.view.VerticalButtonsPanel;

import cz.cd.mujvlak.an.R;

/**
 * Typed references to the views of ik_fragment. The root is the nested scroll view itself, so
 * rootView and nestedScrollView are the same object. The shared tickets view is exposed as its own
 * binding rather than as a view.
 */
public final class IkFragmentBinding {
  /**
   * Returned by getRoot; the same object as nestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button btnActivateSharedTicket;

  @NonNull
  public final Button btnEshop;

  @NonNull
  public final Button btnLiftago;

  @NonNull
  public final Button btnOik2vik;

  @NonNull
  public final Button btnOik2vikMoreInfo;

  @NonNull
  public final Button btnTickets;

  /**
   * Declared as an ImageView despite its btn_ prefix; bind looks it up with that type.
   */
  @NonNull
  public final ImageView btnTicketsBadge;

  @NonNull
  public final ImageView imgCdlounge;

  @NonNull
  public final ImageView imgIkPhoto;

  @NonNull
  public final ImageView imgRailPlus;

  @NonNull
  public final NestedScrollView nestedScrollView;

  /**
   * A custom view class from another package; bind finds it by ID like the platform widgets.
   */
  @NonNull
  public final VerticalButtonsPanel rootIkButtons;

  @NonNull
  public final LinearLayout rootOik2vik;

  @NonNull
  public final LinearLayout rootQrCode;

  /**
   * A nested binding built from the view with ID shared_tickets_view, so that layout's views are
   * reached through it.
   */
  @NonNull
  public final SharedTicketsViewBinding sharedTicketsView;

  @NonNull
  public final TextView txtIkName;

  @NonNull
  public final TextView txtIkNumber;

  @NonNull
  public final TextView txtIkQrDesc;

  @NonNull
  public final TextView txtIkStatus;

  /**
   * Typed as ViewFlipper; a view with this ID of another type fails the lookup's implicit cast
   * with ClassCastException instead of being reported missing.
   */
  @NonNull
  public final ViewFlipper viewFlipperQrCodes;

  /**
   * Only called from bind after every view has been found, so no field is null.
   */
  private IkFragmentBinding(@NonNull NestedScrollView rootView,
      @NonNull Button btnActivateSharedTicket, @NonNull Button btnEshop,
      @NonNull Button btnLiftago, @NonNull Button btnOik2vik, @NonNull Button btnOik2vikMoreInfo,
      @NonNull Button btnTickets, @NonNull ImageView btnTicketsBadge,
      @NonNull ImageView imgCdlounge, @NonNull ImageView imgIkPhoto,
      @NonNull ImageView imgRailPlus, @NonNull NestedScrollView nestedScrollView,
      @NonNull VerticalButtonsPanel rootIkButtons, @NonNull LinearLayout rootOik2vik,
      @NonNull LinearLayout rootQrCode, @NonNull SharedTicketsViewBinding sharedTicketsView,
      @NonNull TextView txtIkName, @NonNull TextView txtIkNumber, @NonNull TextView txtIkQrDesc,
      @NonNull TextView txtIkStatus, @NonNull ViewFlipper viewFlipperQrCodes) {
    // Stored as given; the constructor checks nothing.
    this.rootView = rootView;
    this.btnActivateSharedTicket = btnActivateSharedTicket;
    this.btnEshop = btnEshop;
    this.btnLiftago = btnLiftago;
    this.btnOik2vik = btnOik2vik;
    this.btnOik2vikMoreInfo = btnOik2vikMoreInfo;
    this.btnTickets = btnTickets;
    this.btnTicketsBadge = btnTicketsBadge;
    this.imgCdlounge = imgCdlounge;
    this.imgIkPhoto = imgIkPhoto;
    this.imgRailPlus = imgRailPlus;
    this.nestedScrollView = nestedScrollView;
    this.rootIkButtons = rootIkButtons;
    this.rootOik2vik = rootOik2vik;
    this.rootQrCode = rootQrCode;
    this.sharedTicketsView = sharedTicketsView;
    this.txtIkName = txtIkName;
    this.txtIkNumber = txtIkNumber;
    this.txtIkQrDesc = txtIkQrDesc;
    this.txtIkStatus = txtIkStatus;
    this.viewFlipperQrCodes = viewFlipperQrCodes;
  }

  /**
   * Always a NestedScrollView, since bind casts the root to it.
   */
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes are ignored.
   */
  @NonNull
  public static IkFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IkFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached by the inflater, so bind receives this layout's root and not the parent.
    View root = inflater.inflate(R.layout.ik_fragment, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must not be null or this throws.
      parent.addView(root);
    }
    // bind runs for both attached and unattached roots and throws if the layout lacks any required
    // ID.
    return bind(root);
  }

  /**
   * Each lookup searches the views under rootView by ID.
   */
  @NonNull
  public static IkFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // id is set before each lookup so the throw after the block names that ID; finding every view
    // returns from inside the block, so the code after it runs only on a miss.
    missingId: {
      // When several IDs are missing, only the first in this sequence is reported.
      id = R.id.btn_activate_shared_ticket;
      Button btnActivateSharedTicket = ViewBindings.findChildViewById(rootView, id);
      if (btnActivateSharedTicket == null) {
        break missingId;
      }

      id = R.id.btn_eshop;
      Button btnEshop = ViewBindings.findChildViewById(rootView, id);
      if (btnEshop == null) {
        break missingId;
      }

      id = R.id.btn_liftago;
      Button btnLiftago = ViewBindings.findChildViewById(rootView, id);
      if (btnLiftago == null) {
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

      id = R.id.img_rail_plus;
      ImageView imgRailPlus = ViewBindings.findChildViewById(rootView, id);
      if (imgRailPlus == null) {
        break missingId;
      }

      // The nested scroll view is the root itself and is not looked up.
      NestedScrollView nestedScrollView = (NestedScrollView) rootView;

      // The root cast just above runs before this lookup, so a root that is not a NestedScrollView
      // throws ClassCastException even when all IDs exist.
      id = R.id.root_ik_buttons;
      VerticalButtonsPanel rootIkButtons = ViewBindings.findChildViewById(rootView, id);
      if (rootIkButtons == null) {
        break missingId;
      }

      id = R.id.root_oik2vik;
      LinearLayout rootOik2vik = ViewBindings.findChildViewById(rootView, id);
      if (rootOik2vik == null) {
        break missingId;
      }

      id = R.id.root_qr_code;
      LinearLayout rootQrCode = ViewBindings.findChildViewById(rootView, id);
      if (rootQrCode == null) {
        break missingId;
      }

      id = R.id.shared_tickets_view;
      // Looked up as a plain View. Only the binding made from it is kept.
      View sharedTicketsView = ViewBindings.findChildViewById(rootView, id);
      if (sharedTicketsView == null) {
        break missingId;
      }
      // Built as soon as its view is found, before the remaining IDs are checked.
      SharedTicketsViewBinding binding_sharedTicketsView = SharedTicketsViewBinding.bind(sharedTicketsView);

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

      id = R.id.view_flipper_qr_codes;
      ViewFlipper viewFlipperQrCodes = ViewBindings.findChildViewById(rootView, id);
      if (viewFlipperQrCodes == null) {
        break missingId;
      }

      // The root is cast a second time here; the same object goes into both rootView and
      // nestedScrollView.
      return new IkFragmentBinding((NestedScrollView) rootView, btnActivateSharedTicket, btnEshop,
          btnLiftago, btnOik2vik, btnOik2vikMoreInfo, btnTickets, btnTicketsBadge, imgCdlounge,
          imgIkPhoto, imgRailPlus, nestedScrollView, rootIkButtons, rootOik2vik, rootQrCode,
          binding_sharedTicketsView, txtIkName, txtIkNumber, txtIkQrDesc, txtIkStatus,
          viewFlipperQrCodes);
    }
    // Turns the numeric ID into its resource name for the message; Resources throws
    // NotFoundException for an ID it can't name.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown rather than returned, so a caller never gets a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
