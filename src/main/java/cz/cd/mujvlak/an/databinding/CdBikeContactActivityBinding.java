/*
 * Holds typed references to the views of the cd_bike_contact_activity layout, whose root is a
 * NestedScrollView. A caller gets an instance from inflate, which inflates the layout and passes
 * its root on, or from bind with a root it already has. bind looks up each of the twenty-three
 * children by id in a fixed order and creates the object only once all of them are found. Every
 * public field is therefore non-null for the life of the instance, and each one stays tied to the
 * views present when bind ran.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import cz.cd.mujvlak.an.R;

public final class CdBikeContactActivityBinding {
  /**
   * Kept private and exposed through getRoot. It is the same object bind received, cast to
   * NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final Button btnDob;

  /**
   * btnHasIk and btnNoIk are typed MaterialButton, and toggleGroupIk is typed
   * MaterialButtonToggleGroup. The assignments in bind check these types, so the layout must
   * declare those classes for these ids or binding fails with ClassCastException.
   */
  @NonNull
  public final MaterialButton btnHasIk;

  @NonNull
  public final Button btnIkDob;

  @NonNull
  public final MaterialButton btnNoIk;

  @NonNull
  public final EditText editCellPhone;

  @NonNull
  public final EditText editCity;

  @NonNull
  public final EditText editCountry;

  @NonNull
  public final EditText editEmail;

  @NonNull
  public final EditText editFirstName;

  @NonNull
  public final EditText editIkNum;

  @NonNull
  public final EditText editLastName;

  @NonNull
  public final EditText editStreet;

  @NonNull
  public final EditText editTicketNum;

  @NonNull
  public final EditText editZipCode;

  @NonNull
  public final ImageView imgSalePromoIk;

  /**
   * rootHasIk, rootNoIk and rootSalePromo are plain LinearLayout containers. This class only looks
   * them up and never changes their visibility or content.
   */
  @NonNull
  public final LinearLayout rootHasIk;

  @NonNull
  public final LinearLayout rootNoIk;

  @NonNull
  public final LinearLayout rootSalePromo;

  @NonNull
  public final MaterialButtonToggleGroup toggleGroupIk;

  @NonNull
  public final TextView txtDob;

  @NonNull
  public final TextView txtIk;

  @NonNull
  public final TextView txtSalePromo;

  /**
   * Private, so bind is the only way to create an instance. It stores the views as given and
   * checks nothing itself, relying on bind having already rejected every null lookup.
   */
  private CdBikeContactActivityBinding(@NonNull NestedScrollView rootView, @NonNull Button btnContinue,
      @NonNull Button btnDob, @NonNull MaterialButton btnHasIk, @NonNull Button btnIkDob,
      @NonNull MaterialButton btnNoIk, @NonNull EditText editCellPhone, @NonNull EditText editCity,
      @NonNull EditText editCountry, @NonNull EditText editEmail, @NonNull EditText editFirstName,
      @NonNull EditText editIkNum, @NonNull EditText editLastName, @NonNull EditText editStreet,
      @NonNull EditText editTicketNum, @NonNull EditText editZipCode,
      @NonNull ImageView imgSalePromoIk, @NonNull LinearLayout rootHasIk,
      @NonNull LinearLayout rootNoIk, @NonNull LinearLayout rootSalePromo,
      @NonNull MaterialButtonToggleGroup toggleGroupIk, @NonNull TextView txtDob,
      @NonNull TextView txtIk, @NonNull TextView txtSalePromo) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.btnDob = btnDob;
    this.btnHasIk = btnHasIk;
    this.btnIkDob = btnIkDob;
    this.btnNoIk = btnNoIk;
    this.editCellPhone = editCellPhone;
    this.editCity = editCity;
    this.editCountry = editCountry;
    this.editEmail = editEmail;
    this.editFirstName = editFirstName;
    this.editIkNum = editIkNum;
    this.editLastName = editLastName;
    this.editStreet = editStreet;
    this.editTicketNum = editTicketNum;
    this.editZipCode = editZipCode;
    this.imgSalePromoIk = imgSalePromoIk;
    this.rootHasIk = rootHasIk;
    this.rootNoIk = rootNoIk;
    this.rootSalePromo = rootSalePromo;
    this.toggleGroupIk = toggleGroupIk;
    this.txtDob = txtDob;
    this.txtIk = txtIk;
    this.txtSalePromo = txtSalePromo;
  }

  /**
   * Returns the view to put on screen or add to a container. Every public field is a descendant of
   * it, because bind finds each one beneath this root.
   */
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false). With no parent, the root gets no layout params from a
   * container and is not attached anywhere.
   */
  @NonNull
  public static CdBikeContactActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CdBikeContactActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root rather than
    // the parent, and bind can work on it. parent is still passed so the inflater can build layout
    // params that suit it.
    View root = inflater.inflate(R.layout.cd_bike_contact_activity, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each step first writes the id it is about to look up into id. When a lookup returns null, the
   * break therefore leaves id holding exactly the failing id for the code after the block.
   */
  @NonNull
  public static CdBikeContactActivityBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block acts as a single failure exit. Any null lookup breaks out of it, and only
    // the path where everything is found returns from inside.
    missingId: {
      // Lookups run in this fixed order, so only the first missing view is reported. For example,
      // if btn_continue exists but btn_dob does not, id is R.id.btn_dob at the break and the
      // exception names that id.
      id = R.id.btn_continue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btn_dob;
      Button btnDob = ViewBindings.findChildViewById(rootView, id);
      if (btnDob == null) {
        break missingId;
      }

      id = R.id.btn_has_ik;
      MaterialButton btnHasIk = ViewBindings.findChildViewById(rootView, id);
      if (btnHasIk == null) {
        break missingId;
      }

      id = R.id.btn_ik_dob;
      Button btnIkDob = ViewBindings.findChildViewById(rootView, id);
      if (btnIkDob == null) {
        break missingId;
      }

      id = R.id.btn_no_ik;
      MaterialButton btnNoIk = ViewBindings.findChildViewById(rootView, id);
      if (btnNoIk == null) {
        break missingId;
      }

      id = R.id.edit_cell_phone;
      EditText editCellPhone = ViewBindings.findChildViewById(rootView, id);
      if (editCellPhone == null) {
        break missingId;
      }

      id = R.id.edit_city;
      EditText editCity = ViewBindings.findChildViewById(rootView, id);
      if (editCity == null) {
        break missingId;
      }

      id = R.id.edit_country;
      EditText editCountry = ViewBindings.findChildViewById(rootView, id);
      if (editCountry == null) {
        break missingId;
      }

      id = R.id.edit_email;
      EditText editEmail = ViewBindings.findChildViewById(rootView, id);
      if (editEmail == null) {
        break missingId;
      }

      id = R.id.edit_first_name;
      EditText editFirstName = ViewBindings.findChildViewById(rootView, id);
      if (editFirstName == null) {
        break missingId;
      }

      id = R.id.edit_ik_num;
      EditText editIkNum = ViewBindings.findChildViewById(rootView, id);
      if (editIkNum == null) {
        break missingId;
      }

      id = R.id.edit_last_name;
      EditText editLastName = ViewBindings.findChildViewById(rootView, id);
      if (editLastName == null) {
        break missingId;
      }

      id = R.id.edit_street;
      EditText editStreet = ViewBindings.findChildViewById(rootView, id);
      if (editStreet == null) {
        break missingId;
      }

      id = R.id.edit_ticket_num;
      EditText editTicketNum = ViewBindings.findChildViewById(rootView, id);
      if (editTicketNum == null) {
        break missingId;
      }

      id = R.id.edit_zip_code;
      EditText editZipCode = ViewBindings.findChildViewById(rootView, id);
      if (editZipCode == null) {
        break missingId;
      }

      id = R.id.img_sale_promo_ik;
      ImageView imgSalePromoIk = ViewBindings.findChildViewById(rootView, id);
      if (imgSalePromoIk == null) {
        break missingId;
      }

      id = R.id.root_has_ik;
      LinearLayout rootHasIk = ViewBindings.findChildViewById(rootView, id);
      if (rootHasIk == null) {
        break missingId;
      }

      id = R.id.root_no_ik;
      LinearLayout rootNoIk = ViewBindings.findChildViewById(rootView, id);
      if (rootNoIk == null) {
        break missingId;
      }

      id = R.id.root_sale_promo;
      LinearLayout rootSalePromo = ViewBindings.findChildViewById(rootView, id);
      if (rootSalePromo == null) {
        break missingId;
      }

      id = R.id.toggle_group_ik;
      MaterialButtonToggleGroup toggleGroupIk = ViewBindings.findChildViewById(rootView, id);
      if (toggleGroupIk == null) {
        break missingId;
      }

      id = R.id.txt_dob;
      TextView txtDob = ViewBindings.findChildViewById(rootView, id);
      if (txtDob == null) {
        break missingId;
      }

      id = R.id.txt_ik;
      TextView txtIk = ViewBindings.findChildViewById(rootView, id);
      if (txtIk == null) {
        break missingId;
      }

      id = R.id.txt_sale_promo;
      TextView txtSalePromo = ViewBindings.findChildViewById(rootView, id);
      if (txtSalePromo == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a NestedScrollView throws
      // ClassCastException here, even after every child was found.
      return new CdBikeContactActivityBinding((NestedScrollView) rootView, btnContinue, btnDob,
          btnHasIk, btnIkDob, btnNoIk, editCellPhone, editCity, editCountry, editEmail,
          editFirstName, editIkNum, editLastName, editStreet, editTicketNum, editZipCode,
          imgSalePromoIk, rootHasIk, rootNoIk, rootSalePromo, toggleGroupIk, txtDob, txtIk,
          txtSalePromo);
    }
    // getResourceName turns the numeric id into its package:type/entry name, which makes the
    // message readable. For the btn_dob case the message ends in id/btn_dob.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
