/*
 * Binds the views of the bike summary layout to typed fields, so callers reach them without doing
 * their own lookups. Either inflate overload builds the view tree from
 * R.layout.cd_bike_summary_activity and hands its root to bind, and bind can also be called
 * directly on a tree the caller already holds. bind looks up the 28 required views in a fixed
 * order and stops at the first absent one, throwing with that view's resource name. Only when
 * every view is found does it construct the binding. The root of the tree must be a
 * NestedScrollView, because bind casts it to one.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import cz.cd.mujvlak.an.R;

/**
 * Every field is final and set once by the private constructor, so an instance always refers to a
 * single view tree. To point at a newly inflated tree, call bind again and replace the instance.
 */
public final class CdBikeSummaryActivityBinding {
  /**
   * Kept private and exposed through getRoot, and typed as the layout's scrolling root so it can
   * be passed to setContentView or added to a parent without a cast.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Once bind has succeeded, each public view field is non-null, because bind throws rather than
   * construct a binding with any view absent.
   */
  @NonNull
  public final Button btnAdd;

  @NonNull
  public final Button btnRenterEdit;

  @NonNull
  public final Button btnReserve;

  @NonNull
  public final CheckBox checkboxEula;

  @NonNull
  public final EditText editNotes;

  /**
   * Typed as LinearLayout, so callers can add child rows or change a whole group's visibility. The
   * lookup assigns whatever view carries the id to this type, so a view of another class fails
   * with ClassCastException rather than the missing-view message.
   */
  @NonNull
  public final LinearLayout rootDiscount;

  @NonNull
  public final LinearLayout rootIkNum;

  @NonNull
  public final LinearLayout rootItems;

  @NonNull
  public final LinearLayout rootTicketNum;

  /**
   * Price, place and renter fields are plain TextViews. The binding holds no values itself, so
   * formatting and filling them is left to the caller.
   */
  @NonNull
  public final TextView txtDepositPrice;

  @NonNull
  public final TextView txtDiscount;

  @NonNull
  public final TextView txtDropOff;

  @NonNull
  public final TextView txtPickUp;

  @NonNull
  public final TextView txtPrice;

  @NonNull
  public final TextView txtRentPrice;

  @NonNull
  public final TextView txtRenterCity;

  @NonNull
  public final TextView txtRenterCountry;

  @NonNull
  public final TextView txtRenterDob;

  @NonNull
  public final TextView txtRenterEmail;

  @NonNull
  public final TextView txtRenterFirstName;

  @NonNull
  public final TextView txtRenterIkNum;

  @NonNull
  public final TextView txtRenterLastName;

  @NonNull
  public final TextView txtRenterPhone;

  @NonNull
  public final TextView txtRenterStreet;

  @NonNull
  public final TextView txtRenterTicketNum;

  @NonNull
  public final TextView txtRenterZipCode;

  @NonNull
  public final TextView txtReservationPrice;

  @NonNull
  public final TextView txtTotalOnPickUp;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null and was found under rootView.
   */
  private CdBikeSummaryActivityBinding(@NonNull NestedScrollView rootView, @NonNull Button btnAdd,
      @NonNull Button btnRenterEdit, @NonNull Button btnReserve, @NonNull CheckBox checkboxEula,
      @NonNull EditText editNotes, @NonNull LinearLayout rootDiscount,
      @NonNull LinearLayout rootIkNum, @NonNull LinearLayout rootItems,
      @NonNull LinearLayout rootTicketNum, @NonNull TextView txtDepositPrice,
      @NonNull TextView txtDiscount, @NonNull TextView txtDropOff, @NonNull TextView txtPickUp,
      @NonNull TextView txtPrice, @NonNull TextView txtRentPrice, @NonNull TextView txtRenterCity,
      @NonNull TextView txtRenterCountry, @NonNull TextView txtRenterDob,
      @NonNull TextView txtRenterEmail, @NonNull TextView txtRenterFirstName,
      @NonNull TextView txtRenterIkNum, @NonNull TextView txtRenterLastName,
      @NonNull TextView txtRenterPhone, @NonNull TextView txtRenterStreet,
      @NonNull TextView txtRenterTicketNum, @NonNull TextView txtRenterZipCode,
      @NonNull TextView txtReservationPrice, @NonNull TextView txtTotalOnPickUp) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.btnRenterEdit = btnRenterEdit;
    this.btnReserve = btnReserve;
    this.checkboxEula = checkboxEula;
    this.editNotes = editNotes;
    this.rootDiscount = rootDiscount;
    this.rootIkNum = rootIkNum;
    this.rootItems = rootItems;
    this.rootTicketNum = rootTicketNum;
    this.txtDepositPrice = txtDepositPrice;
    this.txtDiscount = txtDiscount;
    this.txtDropOff = txtDropOff;
    this.txtPickUp = txtPickUp;
    this.txtPrice = txtPrice;
    this.txtRentPrice = txtRentPrice;
    this.txtRenterCity = txtRenterCity;
    this.txtRenterCountry = txtRenterCountry;
    this.txtRenterDob = txtRenterDob;
    this.txtRenterEmail = txtRenterEmail;
    this.txtRenterFirstName = txtRenterFirstName;
    this.txtRenterIkNum = txtRenterIkNum;
    this.txtRenterLastName = txtRenterLastName;
    this.txtRenterPhone = txtRenterPhone;
    this.txtRenterStreet = txtRenterStreet;
    this.txtRenterTicketNum = txtRenterTicketNum;
    this.txtRenterZipCode = txtRenterZipCode;
    this.txtReservationPrice = txtReservationPrice;
    this.txtTotalOnPickUp = txtTotalOnPickUp;
  }

  /**
   * Returns the same NestedScrollView object that bind received, which is the one to attach to the
   * window or to a parent.
   */
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflate(inflater, null, false). With no parent, the root element's layout_
   * attributes from the XML are not applied against any container and nothing is attached, so the
   * caller must place getRoot() itself.
   */
  @NonNull
  public static CdBikeSummaryActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CdBikeSummaryActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the layout's own root rather than
    // parent. parent, when given, is still used to build that root's layout params.
    View root = inflater.inflate(R.layout.cd_bike_summary_activity, parent, false);
    // Attaching is done by hand after inflation. parent must be non-null when attachToParent is
    // true, because addView is called on it with no check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CdBikeSummaryActivityBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its id.
    int id;
    // The labelled block keeps the lookups flat: break missingId leaves the block with id still
    // holding the id just tried, so the code after the block knows which lookup failed. For
    // example, if both txt_discount and txt_price are absent, txt_discount is tried first and is
    // the one named in the exception.
    missingId: {
      // A single id variable is reassigned before each lookup, since only the id of the failing
      // lookup needs to outlive the block.
      id = R.id.btn_add;
      Button btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.btn_renter_edit;
      Button btnRenterEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnRenterEdit == null) {
        break missingId;
      }

      id = R.id.btn_reserve;
      Button btnReserve = ViewBindings.findChildViewById(rootView, id);
      if (btnReserve == null) {
        break missingId;
      }

      id = R.id.checkbox_eula;
      CheckBox checkboxEula = ViewBindings.findChildViewById(rootView, id);
      if (checkboxEula == null) {
        break missingId;
      }

      id = R.id.edit_notes;
      EditText editNotes = ViewBindings.findChildViewById(rootView, id);
      if (editNotes == null) {
        break missingId;
      }

      id = R.id.root_discount;
      LinearLayout rootDiscount = ViewBindings.findChildViewById(rootView, id);
      if (rootDiscount == null) {
        break missingId;
      }

      id = R.id.root_ik_num;
      LinearLayout rootIkNum = ViewBindings.findChildViewById(rootView, id);
      if (rootIkNum == null) {
        break missingId;
      }

      id = R.id.root_items;
      LinearLayout rootItems = ViewBindings.findChildViewById(rootView, id);
      if (rootItems == null) {
        break missingId;
      }

      id = R.id.root_ticket_num;
      LinearLayout rootTicketNum = ViewBindings.findChildViewById(rootView, id);
      if (rootTicketNum == null) {
        break missingId;
      }

      id = R.id.txt_deposit_price;
      TextView txtDepositPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtDepositPrice == null) {
        break missingId;
      }

      id = R.id.txt_discount;
      TextView txtDiscount = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscount == null) {
        break missingId;
      }

      id = R.id.txt_drop_off;
      TextView txtDropOff = ViewBindings.findChildViewById(rootView, id);
      if (txtDropOff == null) {
        break missingId;
      }

      id = R.id.txt_pick_up;
      TextView txtPickUp = ViewBindings.findChildViewById(rootView, id);
      if (txtPickUp == null) {
        break missingId;
      }

      id = R.id.txt_price;
      TextView txtPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtPrice == null) {
        break missingId;
      }

      id = R.id.txt_rent_price;
      TextView txtRentPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtRentPrice == null) {
        break missingId;
      }

      id = R.id.txt_renter_city;
      TextView txtRenterCity = ViewBindings.findChildViewById(rootView, id);
      if (txtRenterCity == null) {
        break missingId;
      }

      id = R.id.txt_renter_country;
      TextView txtRenterCountry = ViewBindings.findChildViewById(rootView, id);
      if (txtRenterCountry == null) {
        break missingId;
      }

      id = R.id.txt_renter_dob;
      TextView txtRenterDob = ViewBindings.findChildViewById(rootView, id);
      if (txtRenterDob == null) {
        break missingId;
      }

      id = R.id.txt_renter_email;
      TextView txtRenterEmail = ViewBindings.findChildViewById(rootView, id);
      if (txtRenterEmail == null) {
        break missingId;
      }

      id = R.id.txt_renter_first_name;
      TextView txtRenterFirstName = ViewBindings.findChildViewById(rootView, id);
      if (txtRenterFirstName == null) {
        break missingId;
      }

      id = R.id.txt_renter_ik_num;
      TextView txtRenterIkNum = ViewBindings.findChildViewById(rootView, id);
      if (txtRenterIkNum == null) {
        break missingId;
      }

      id = R.id.txt_renter_last_name;
      TextView txtRenterLastName = ViewBindings.findChildViewById(rootView, id);
      if (txtRenterLastName == null) {
        break missingId;
      }

      id = R.id.txt_renter_phone;
      TextView txtRenterPhone = ViewBindings.findChildViewById(rootView, id);
      if (txtRenterPhone == null) {
        break missingId;
      }

      id = R.id.txt_renter_street;
      TextView txtRenterStreet = ViewBindings.findChildViewById(rootView, id);
      if (txtRenterStreet == null) {
        break missingId;
      }

      id = R.id.txt_renter_ticket_num;
      TextView txtRenterTicketNum = ViewBindings.findChildViewById(rootView, id);
      if (txtRenterTicketNum == null) {
        break missingId;
      }

      id = R.id.txt_renter_zip_code;
      TextView txtRenterZipCode = ViewBindings.findChildViewById(rootView, id);
      if (txtRenterZipCode == null) {
        break missingId;
      }

      id = R.id.txt_reservation_price;
      TextView txtReservationPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtReservationPrice == null) {
        break missingId;
      }

      id = R.id.txt_total_on_pick_up;
      TextView txtTotalOnPickUp = ViewBindings.findChildViewById(rootView, id);
      if (txtTotalOnPickUp == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded. The cast throws ClassCastException unless
      // rootView is this layout's NestedScrollView root, so passing an ancestor or a child of it
      // fails here.
      return new CdBikeSummaryActivityBinding((NestedScrollView) rootView, btnAdd, btnRenterEdit,
          btnReserve, checkboxEula, editNotes, rootDiscount, rootIkNum, rootItems, rootTicketNum,
          txtDepositPrice, txtDiscount, txtDropOff, txtPickUp, txtPrice, txtRentPrice,
          txtRenterCity, txtRenterCountry, txtRenterDob, txtRenterEmail, txtRenterFirstName,
          txtRenterIkNum, txtRenterLastName, txtRenterPhone, txtRenterStreet, txtRenterTicketNum,
          txtRenterZipCode, txtReservationPrice, txtTotalOnPickUp);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message names
    // the view instead of showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than returning null, so a caller either gets a
    // complete binding or an exception. With a resolved name, the message reads like "Missing
    // required view with ID: <package>:id/txt_price".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
