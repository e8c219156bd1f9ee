/*
 * Collects the views of the bp_bed_activity layout, whose root is a NestedScrollView, into one
 * object with a final field per required view. inflate builds the tree and passes its root to
 * bind, which looks up each required ID under that root and throws naming the first one absent.
 * Two of the lookups find subtrees that BpBedCustomPositionsBinding then binds in turn. The men's
 * and women's position controls are therefore reached through nested bindings whose views are
 * searched only inside their own subtree.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.bellenor.cd.app.view.CustomNumberPicker;
import com.bellenor.cd.app.view.PopupMenuButton;

import cz.cd.mujvlak.an.R;

public final class BpBedActivityBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button btnConfirmSelection;

  @NonNull
  public final CheckBox checkboxRequestCommonCoupe;

  /**
   * Declared as plain View, so any view class behind divider_men passes the cast in bind; the same
   * holds for dividerRequestCommonCoupe.
   */
  @NonNull
  public final View dividerMen;

  @NonNull
  public final View dividerRequestCommonCoupe;

  @NonNull
  public final CustomNumberPicker numberPickerMenCount;

  @NonNull
  public final CustomNumberPicker numberPickerWomenCount;

  @NonNull
  public final PopupMenuButton pmbBedCompartment;

  /**
   * A nested binding rather than a view: its own fields reach the checkbox, pickers and panel
   * inside root_custom_positions_men, and rootCustomPositionsWomen does the same for the women's
   * subtree.
   */
  @NonNull
  public final BpBedCustomPositionsBinding rootCustomPositionsMen;

  @NonNull
  public final BpBedCustomPositionsBinding rootCustomPositionsWomen;

  @NonNull
  public final LinearLayout rootMenCount;

  @NonNull
  public final LinearLayout rootWomenCount;

  @NonNull
  public final TextView txtFromTo;

  @NonNull
  public final TextView txtTrain;

  /**
   * Private, so instances come only from bind after every view and nested binding has been
   * resolved.
   */
  private BpBedActivityBinding(@NonNull NestedScrollView rootView,
      @NonNull Button btnConfirmSelection, @NonNull CheckBox checkboxRequestCommonCoupe,
      @NonNull View dividerMen, @NonNull View dividerRequestCommonCoupe,
      @NonNull CustomNumberPicker numberPickerMenCount,
      @NonNull CustomNumberPicker numberPickerWomenCount, @NonNull PopupMenuButton pmbBedCompartment,
      @NonNull BpBedCustomPositionsBinding rootCustomPositionsMen,
      @NonNull BpBedCustomPositionsBinding rootCustomPositionsWomen,
      @NonNull LinearLayout rootMenCount, @NonNull LinearLayout rootWomenCount,
      @NonNull TextView txtFromTo, @NonNull TextView txtTrain) {
    this.rootView = rootView;
    this.btnConfirmSelection = btnConfirmSelection;
    this.checkboxRequestCommonCoupe = checkboxRequestCommonCoupe;
    this.dividerMen = dividerMen;
    this.dividerRequestCommonCoupe = dividerRequestCommonCoupe;
    this.numberPickerMenCount = numberPickerMenCount;
    this.numberPickerWomenCount = numberPickerWomenCount;
    this.pmbBedCompartment = pmbBedCompartment;
    this.rootCustomPositionsMen = rootCustomPositionsMen;
    this.rootCustomPositionsWomen = rootCustomPositionsWomen;
    this.rootMenCount = rootMenCount;
    this.rootWomenCount = rootWomenCount;
    this.txtFromTo = txtFromTo;
    this.txtTrain = txtTrain;
  }

  /**
   * Returns the outer NestedScrollView that holds every other bound view.
   */
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and attaches nothing, leaving the caller to place getRoot().
   */
  @NonNull
  public static BpBedActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Uses parent only for layout params and adds the root by hand when attachToParent is true;
   * parent must then be non-null.
   */
  @NonNull
  public static BpBedActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bp_bed_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Uses the same lookup pattern as the other bindings: a fixed order, a stop at the first missing
   * ID, then a throw. The root must be a NestedScrollView.
   */
  @NonNull
  public static BpBedActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_confirm_selection;
      Button btnConfirmSelection = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmSelection == null) {
        break missingId;
      }

      id = R.id.checkbox_request_common_coupe;
      CheckBox checkboxRequestCommonCoupe = ViewBindings.findChildViewById(rootView, id);
      if (checkboxRequestCommonCoupe == null) {
        break missingId;
      }

      id = R.id.divider_men;
      View dividerMen = ViewBindings.findChildViewById(rootView, id);
      if (dividerMen == null) {
        break missingId;
      }

      id = R.id.divider_request_common_coupe;
      View dividerRequestCommonCoupe = ViewBindings.findChildViewById(rootView, id);
      if (dividerRequestCommonCoupe == null) {
        break missingId;
      }

      id = R.id.number_picker_men_count;
      CustomNumberPicker numberPickerMenCount = ViewBindings.findChildViewById(rootView, id);
      if (numberPickerMenCount == null) {
        break missingId;
      }

      id = R.id.number_picker_women_count;
      CustomNumberPicker numberPickerWomenCount = ViewBindings.findChildViewById(rootView, id);
      if (numberPickerWomenCount == null) {
        break missingId;
      }

      id = R.id.pmb_bed_compartment;
      PopupMenuButton pmbBedCompartment = ViewBindings.findChildViewById(rootView, id);
      if (pmbBedCompartment == null) {
        break missingId;
      }

      // Looked up as a plain View because only its subtree matters; it is wrapped by the nested
      // binding right below.
      id = R.id.root_custom_positions_men;
      View rootCustomPositionsMen = ViewBindings.findChildViewById(rootView, id);
      if (rootCustomPositionsMen == null) {
        break missingId;
      }
      // Bound immediately, so a view missing inside the men's subtree throws from the nested bind
      // with that inner ID, and the women's subtree and all later lookups are never checked.
      BpBedCustomPositionsBinding binding_rootCustomPositionsMen = BpBedCustomPositionsBinding.bind(rootCustomPositionsMen);

      id = R.id.root_custom_positions_women;
      View rootCustomPositionsWomen = ViewBindings.findChildViewById(rootView, id);
      if (rootCustomPositionsWomen == null) {
        break missingId;
      }
      // The women's subtree gets its own nested binding; since each nested bind searches only
      // under its own root, both can use the same child IDs without one picking up the other's
      // views.
      BpBedCustomPositionsBinding binding_rootCustomPositionsWomen = BpBedCustomPositionsBinding.bind(rootCustomPositionsWomen);

      id = R.id.root_men_count;
      LinearLayout rootMenCount = ViewBindings.findChildViewById(rootView, id);
      if (rootMenCount == null) {
        break missingId;
      }

      id = R.id.root_women_count;
      LinearLayout rootWomenCount = ViewBindings.findChildViewById(rootView, id);
      if (rootWomenCount == null) {
        break missingId;
      }

      id = R.id.txt_from_to;
      TextView txtFromTo = ViewBindings.findChildViewById(rootView, id);
      if (txtFromTo == null) {
        break missingId;
      }

      id = R.id.txt_train;
      TextView txtTrain = ViewBindings.findChildViewById(rootView, id);
      if (txtTrain == null) {
        break missingId;
      }

      // The fields receive the nested binding objects, not the looked-up subtree views, so callers
      // reach the subtree roots through each binding's getRoot.
      return new BpBedActivityBinding((NestedScrollView) rootView, btnConfirmSelection,
          checkboxRequestCommonCoupe, dividerMen, dividerRequestCommonCoupe, numberPickerMenCount,
          numberPickerWomenCount, pmbBedCompartment, binding_rootCustomPositionsMen,
          binding_rootCustomPositionsWomen, rootMenCount, rootWomenCount, txtFromTo, txtTrain);
    }
    // Only reached via a break in this method; misses inside a nested subtree throw from
    // BpBedCustomPositionsBinding.bind instead, with the same message form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
