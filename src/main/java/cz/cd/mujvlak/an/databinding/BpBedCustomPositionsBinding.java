/*
 * Binds a LinearLayout-rooted subtree holding a checkbox, three number pickers and a TableLayout
 * panel into one object. It has no inflate: BpBedActivityBinding finds two such subtrees in its
 * own layout and calls bind on each, so one class serves both the men's and the women's copy. Each
 * instance's lookups run only under the view it was given, which keeps the two copies' identically
 * named children apart.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.bellenor.cd.app.view.CustomNumberPicker;

import cz.cd.mujvlak.an.R;

public final class BpBedCustomPositionsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkboxCustomPositions;

  @NonNull
  public final CustomNumberPicker numberPickerBottom;

  @NonNull
  public final CustomNumberPicker numberPickerMiddle;

  @NonNull
  public final CustomNumberPicker numberPickerTop;

  @NonNull
  public final TableLayout rootCustomPositionsExpPanel;

  private BpBedCustomPositionsBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox checkboxCustomPositions, @NonNull CustomNumberPicker numberPickerBottom,
      @NonNull CustomNumberPicker numberPickerMiddle, @NonNull CustomNumberPicker numberPickerTop,
      @NonNull TableLayout rootCustomPositionsExpPanel) {
    this.rootView = rootView;
    this.checkboxCustomPositions = checkboxCustomPositions;
    this.numberPickerBottom = numberPickerBottom;
    this.numberPickerMiddle = numberPickerMiddle;
    this.numberPickerTop = numberPickerTop;
    this.rootCustomPositionsExpPanel = rootCustomPositionsExpPanel;
  }

  /**
   * Returns the subtree root that bind received; when bound from BpBedActivityBinding this is the
   * view found by root_custom_positions_men or root_custom_positions_women.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BpBedCustomPositionsBinding bind(@NonNull View rootView) {
    // Holds the ID under lookup, so a break leaves it naming the missing view.
    int id;
    missingId: {
      id = R.id.checkbox_custom_positions;
      CheckBox checkboxCustomPositions = ViewBindings.findChildViewById(rootView, id);
      if (checkboxCustomPositions == null) {
        break missingId;
      }

      id = R.id.number_picker_bottom;
      CustomNumberPicker numberPickerBottom = ViewBindings.findChildViewById(rootView, id);
      if (numberPickerBottom == null) {
        break missingId;
      }

      id = R.id.number_picker_middle;
      CustomNumberPicker numberPickerMiddle = ViewBindings.findChildViewById(rootView, id);
      if (numberPickerMiddle == null) {
        break missingId;
      }

      id = R.id.number_picker_top;
      CustomNumberPicker numberPickerTop = ViewBindings.findChildViewById(rootView, id);
      if (numberPickerTop == null) {
        break missingId;
      }

      id = R.id.root_custom_positions_exp_panel;
      TableLayout rootCustomPositionsExpPanel = ViewBindings.findChildViewById(rootView, id);
      if (rootCustomPositionsExpPanel == null) {
        break missingId;
      }

      // The cast requires the subtree root to be a LinearLayout; otherwise ClassCastException is
      // thrown here.
      return new BpBedCustomPositionsBinding((LinearLayout) rootView, checkboxCustomPositions,
          numberPickerBottom, numberPickerMiddle, numberPickerTop, rootCustomPositionsExpPanel);
    }
    // Raised with the inner ID, so a failure during BpBedActivityBinding.bind names a child such
    // as number_picker_top rather than the subtree's own ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
