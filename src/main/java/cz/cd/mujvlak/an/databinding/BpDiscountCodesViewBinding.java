/*
 * Binds the nine child views of a BpDiscountCodesView subtree: three Buttons or ImageButtons, an
 * EditText, two layout containers and three TextViews. There is no inflate method; bind is always
 * given an existing view, as BpCdCreditRechargeActivityBinding does with its discount_codes_view
 * include. bind resolves the IDs in a fixed order, throws with the name of the first missing one,
 * and casts the root to BpDiscountCodesView.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.bellenor.cd.app.view.BpDiscountCodesView;

import cz.cd.mujvlak.an.R;

/**
 * Only bind calls the private constructor, after every lookup succeeded, so all nine public view
 * fields are non-null.
 */
public final class BpDiscountCodesViewBinding {
  /**
   * The custom view itself, exposed through getRoot.
   */
  @NonNull
  private final BpDiscountCodesView rootView;

  @NonNull
  public final Button btnAddDiscountCode;

  @NonNull
  public final ImageButton btnDiscountCodeScanQr;

  @NonNull
  public final Button btnUseDiscountCode;

  @NonNull
  public final EditText editDiscountCode;

  @NonNull
  public final LinearLayout rootDiscountCodeItems;

  @NonNull
  public final RelativeLayout rootEditDiscountCode;

  @NonNull
  public final TextView txtDiscountCodesCodeDesc;

  @NonNull
  public final TextView txtDiscountCodesCodeTitle;

  @NonNull
  public final TextView txtDiscountCodesTotal;

  private BpDiscountCodesViewBinding(@NonNull BpDiscountCodesView rootView,
      @NonNull Button btnAddDiscountCode, @NonNull ImageButton btnDiscountCodeScanQr,
      @NonNull Button btnUseDiscountCode, @NonNull EditText editDiscountCode,
      @NonNull LinearLayout rootDiscountCodeItems, @NonNull RelativeLayout rootEditDiscountCode,
      @NonNull TextView txtDiscountCodesCodeDesc, @NonNull TextView txtDiscountCodesCodeTitle,
      @NonNull TextView txtDiscountCodesTotal) {
    this.rootView = rootView;
    this.btnAddDiscountCode = btnAddDiscountCode;
    this.btnDiscountCodeScanQr = btnDiscountCodeScanQr;
    this.btnUseDiscountCode = btnUseDiscountCode;
    this.editDiscountCode = editDiscountCode;
    this.rootDiscountCodeItems = rootDiscountCodeItems;
    this.rootEditDiscountCode = rootEditDiscountCode;
    this.txtDiscountCodesCodeDesc = txtDiscountCodesCodeDesc;
    this.txtDiscountCodesCodeTitle = txtDiscountCodesCodeTitle;
    this.txtDiscountCodesTotal = txtDiscountCodesTotal;
  }

  /**
   * Returns the view that was passed to bind, already typed as BpDiscountCodesView.
   */
  @NonNull
  public BpDiscountCodesView getRoot() {
    return rootView;
  }

  /**
   * rootView must be a BpDiscountCodesView that already contains all nine children. When called
   * from the recharge binding, any exception here also ends that outer bind.
   */
  @NonNull
  public static BpDiscountCodesViewBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be named in the exception.
    int id;
    // The first missing view ends the block with its ID in id. With btn_add_discount_code present
    // but btn_discount_code_scan_qr absent, two lookups run and scan_qr is the name reported.
    missingId: {
      id = R.id.btn_add_discount_code;
      Button btnAddDiscountCode = ViewBindings.findChildViewById(rootView, id);
      if (btnAddDiscountCode == null) {
        break missingId;
      }

      id = R.id.btn_discount_code_scan_qr;
      ImageButton btnDiscountCodeScanQr = ViewBindings.findChildViewById(rootView, id);
      if (btnDiscountCodeScanQr == null) {
        break missingId;
      }

      id = R.id.btn_use_discount_code;
      Button btnUseDiscountCode = ViewBindings.findChildViewById(rootView, id);
      if (btnUseDiscountCode == null) {
        break missingId;
      }

      id = R.id.edit_discount_code;
      EditText editDiscountCode = ViewBindings.findChildViewById(rootView, id);
      if (editDiscountCode == null) {
        break missingId;
      }

      id = R.id.root_discount_code_items;
      LinearLayout rootDiscountCodeItems = ViewBindings.findChildViewById(rootView, id);
      if (rootDiscountCodeItems == null) {
        break missingId;
      }

      id = R.id.root_edit_discount_code;
      RelativeLayout rootEditDiscountCode = ViewBindings.findChildViewById(rootView, id);
      if (rootEditDiscountCode == null) {
        break missingId;
      }

      id = R.id.txt_discount_codes_code_desc;
      TextView txtDiscountCodesCodeDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscountCodesCodeDesc == null) {
        break missingId;
      }

      id = R.id.txt_discount_codes_code_title;
      TextView txtDiscountCodesCodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscountCodesCodeTitle == null) {
        break missingId;
      }

      id = R.id.txt_discount_codes_total;
      TextView txtDiscountCodesTotal = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscountCodesTotal == null) {
        break missingId;
      }

      // The cast comes after all lookups, so a root of the wrong type fails here with
      // ClassCastException.
      return new BpDiscountCodesViewBinding((BpDiscountCodesView) rootView, btnAddDiscountCode,
          btnDiscountCodeScanQr, btnUseDiscountCode, editDiscountCode, rootDiscountCodeItems,
          rootEditDiscountCode, txtDiscountCodesCodeDesc, txtDiscountCodesCodeTitle,
          txtDiscountCodesTotal);
    }
    // Builds the message from the resource name of the missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
