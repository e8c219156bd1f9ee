/*
 * Gives typed access to the rows and text views of the
 * bp_refund_params_railway_ticket_price_breakdown layout, a TableLayout with three TableRows and
 * three TextViews. inflate creates the tree and passes its root to bind. bind looks up all six
 * views by ID, rows first and then texts, and throws on the first one missing. The constructor
 * stores them in final fields, so rows and texts can be shown, hidden or filled through this one
 * object.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import cz.cd.mujvlak.an.R;

public final class BpRefundParamsRailwayTicketPriceBreakdownBinding {
  @NonNull
  private final TableLayout rootView;

  @NonNull
  public final TableRow rootDeduction;

  @NonNull
  public final TableRow rootPossibleRefund;

  @NonNull
  public final TableRow rootRefund;

  @NonNull
  public final TextView txtDeduction;

  @NonNull
  public final TextView txtPossibleRefund;

  @NonNull
  public final TextView txtRefund;

  private BpRefundParamsRailwayTicketPriceBreakdownBinding(@NonNull TableLayout rootView,
      @NonNull TableRow rootDeduction, @NonNull TableRow rootPossibleRefund,
      @NonNull TableRow rootRefund, @NonNull TextView txtDeduction,
      @NonNull TextView txtPossibleRefund, @NonNull TextView txtRefund) {
    this.rootView = rootView;
    this.rootDeduction = rootDeduction;
    this.rootPossibleRefund = rootPossibleRefund;
    this.rootRefund = rootRefund;
    this.txtDeduction = txtDeduction;
    this.txtPossibleRefund = txtPossibleRefund;
    this.txtRefund = txtRefund;
  }

  @NonNull
  public static BpRefundParamsRailwayTicketPriceBreakdownBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the root table parent-derived layout params without
    // adding it. When attachToParent is true, the addView below adds it and requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.bp_refund_params_railway_ticket_price_breakdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BpRefundParamsRailwayTicketPriceBreakdownBinding bind(@NonNull View rootView) {
    int id;
    // The first missing view ends the block through a break, leaving id set to that view, and the
    // constructor is never reached with a null field.
    missingId: {
      id = R.id.root_deduction;
      TableRow rootDeduction = ViewBindings.findChildViewById(rootView, id);
      if (rootDeduction == null) {
        break missingId;
      }

      id = R.id.root_possible_refund;
      TableRow rootPossibleRefund = ViewBindings.findChildViewById(rootView, id);
      if (rootPossibleRefund == null) {
        break missingId;
      }

      id = R.id.root_refund;
      TableRow rootRefund = ViewBindings.findChildViewById(rootView, id);
      if (rootRefund == null) {
        break missingId;
      }

      id = R.id.txt_deduction;
      TextView txtDeduction = ViewBindings.findChildViewById(rootView, id);
      if (txtDeduction == null) {
        break missingId;
      }

      id = R.id.txt_possible_refund;
      TextView txtPossibleRefund = ViewBindings.findChildViewById(rootView, id);
      if (txtPossibleRefund == null) {
        break missingId;
      }

      id = R.id.txt_refund;
      TextView txtRefund = ViewBindings.findChildViewById(rootView, id);
      if (txtRefund == null) {
        break missingId;
      }

      // The root is cast to TableLayout only after all six lookups succeed, so a wrong root type
      // fails with ClassCastException rather than with the missing-view message.
      return new BpRefundParamsRailwayTicketPriceBreakdownBinding((TableLayout) rootView,
          rootDeduction, rootPossibleRefund, rootRefund, txtDeduction, txtPossibleRefund, txtRefund);
    }
    // The resource name makes the message name the layout entry, for example one ending in
    // "id/txt_refund" when that text view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
