/*
 * Gives typed access to the six required views of the bp_reservation_by_place_num_activity layout,
 * whose root must be a NestedScrollView. The inflate overloads create the layout and pass its root
 * to bind. bind looks up each view by id in field order and returns a binding only when all six
 * are present. Otherwise it throws a NullPointerException naming the first id not found.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.bellenor.cd.app.view.FormViewWtCaption;

import cz.cd.mujvlak.an.R;

public final class BpReservationByPlaceNumActivityBinding {
  /**
   * Returned by getRoot(). bind casts the incoming view to NestedScrollView, so a layout with
   * another root type throws ClassCastException.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button btnConfirmSelection;

  @NonNull
  public final EditText editCoach;

  @NonNull
  public final EditText editSeat;

  @NonNull
  public final FormViewWtCaption formSeat;

  @NonNull
  public final TextView txtFromTo;

  @NonNull
  public final TextView txtTrain;

  private BpReservationByPlaceNumActivityBinding(@NonNull NestedScrollView rootView,
      @NonNull Button btnConfirmSelection, @NonNull EditText editCoach, @NonNull EditText editSeat,
      @NonNull FormViewWtCaption formSeat, @NonNull TextView txtFromTo, @NonNull TextView txtTrain) {
    this.rootView = rootView;
    this.btnConfirmSelection = btnConfirmSelection;
    this.editCoach = editCoach;
    this.editSeat = editSeat;
    this.formSeat = formSeat;
    this.txtFromTo = txtFromTo;
    this.txtTrain = txtTrain;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attachment.
   */
  @NonNull
  public static BpReservationByPlaceNumActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation itself never attaches. When attachToParent is true, the root is added with addView
   * afterwards, which needs a non-null parent.
   */
  @NonNull
  public static BpReservationByPlaceNumActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bp_reservation_by_place_num_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BpReservationByPlaceNumActivityBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that, on a break, it identifies the missing view for the error
    // message.
    int id;
    // Any null lookup breaks out of this block to the throw below. For example, if edit_coach
    // exists but edit_seat does not, id stays at R.id.edit_seat and the binding is never built.
    missingId: {
      id = R.id.btn_confirm_selection;
      Button btnConfirmSelection = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmSelection == null) {
        break missingId;
      }

      id = R.id.edit_coach;
      EditText editCoach = ViewBindings.findChildViewById(rootView, id);
      if (editCoach == null) {
        break missingId;
      }

      id = R.id.edit_seat;
      EditText editSeat = ViewBindings.findChildViewById(rootView, id);
      if (editSeat == null) {
        break missingId;
      }

      id = R.id.form_seat;
      FormViewWtCaption formSeat = ViewBindings.findChildViewById(rootView, id);
      if (formSeat == null) {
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

      return new BpReservationByPlaceNumActivityBinding((NestedScrollView) rootView,
          btnConfirmSelection, editCoach, editSeat, formSeat, txtFromTo, txtTrain);
    }
    // Resolves the int id to its resource name so the exception text is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
