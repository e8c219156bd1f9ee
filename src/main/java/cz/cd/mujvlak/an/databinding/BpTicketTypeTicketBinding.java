/*
 * Binds the eleven required child views of the bp_ticket_type_ticket layout to typed fields under
 * a LinearLayout root. inflate builds the layout, optionally adds it to a parent, and passes the
 * root to bind, which looks up each view by id in field order. An instance is built only when
 * every lookup succeeds. The first missing id ends binding with a NullPointerException carrying
 * that id's resource name.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import cz.cd.mujvlak.an.R;

public final class BpTicketTypeTicketBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnConditions;

  @NonNull
  public final Button btnSelect;

  /**
   * Typed as plain View, so a view of any class with this id satisfies the lookup.
   */
  @NonNull
  public final View lineVert;

  /**
   * This TableRow and the TableLayout below are found under the root by id rather than by
   * position, so their nesting in the layout does not matter to bind.
   */
  @NonNull
  public final TableRow rootConditions;

  @NonNull
  public final TableLayout rootTicket;

  @NonNull
  public final TextView txtBenefits;

  @NonNull
  public final TextView txtConditionsSimple;

  @NonNull
  public final TextView txtNotices;

  @NonNull
  public final TextView txtPrice;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtUpps;

  /**
   * Private, so instances come only from bind after every view has been found.
   */
  private BpTicketTypeTicketBinding(@NonNull LinearLayout rootView, @NonNull Button btnConditions,
      @NonNull Button btnSelect, @NonNull View lineVert, @NonNull TableRow rootConditions,
      @NonNull TableLayout rootTicket, @NonNull TextView txtBenefits,
      @NonNull TextView txtConditionsSimple, @NonNull TextView txtNotices,
      @NonNull TextView txtPrice, @NonNull TextView txtTitle, @NonNull TextView txtUpps) {
    this.rootView = rootView;
    this.btnConditions = btnConditions;
    this.btnSelect = btnSelect;
    this.lineVert = lineVert;
    this.rootConditions = rootConditions;
    this.rootTicket = rootTicket;
    this.txtBenefits = txtBenefits;
    this.txtConditionsSimple = txtConditionsSimple;
    this.txtNotices = txtNotices;
    this.txtPrice = txtPrice;
    this.txtTitle = txtTitle;
    this.txtUpps = txtUpps;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The parent is used only for layout params during inflation. Attaching happens afterwards
   * through addView, so attachToParent true requires a non-null parent.
   */
  @NonNull
  public static BpTicketTypeTicketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bp_ticket_type_ticket, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BpTicketTypeTicketBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so the error path can report exactly which view was
    // missing.
    int id;
    // A null from any lookup breaks straight to the throw, skipping the remaining lookups. For
    // example, if btn_conditions and btn_select exist but line_vert does not, the break leaves id
    // at R.id.line_vert.
    missingId: {
      id = R.id.btn_conditions;
      Button btnConditions = ViewBindings.findChildViewById(rootView, id);
      if (btnConditions == null) {
        break missingId;
      }

      id = R.id.btn_select;
      Button btnSelect = ViewBindings.findChildViewById(rootView, id);
      if (btnSelect == null) {
        break missingId;
      }

      id = R.id.line_vert;
      View lineVert = ViewBindings.findChildViewById(rootView, id);
      if (lineVert == null) {
        break missingId;
      }

      id = R.id.root_conditions;
      TableRow rootConditions = ViewBindings.findChildViewById(rootView, id);
      if (rootConditions == null) {
        break missingId;
      }

      id = R.id.root_ticket;
      TableLayout rootTicket = ViewBindings.findChildViewById(rootView, id);
      if (rootTicket == null) {
        break missingId;
      }

      id = R.id.txt_benefits;
      TextView txtBenefits = ViewBindings.findChildViewById(rootView, id);
      if (txtBenefits == null) {
        break missingId;
      }

      id = R.id.txt_conditions_simple;
      TextView txtConditionsSimple = ViewBindings.findChildViewById(rootView, id);
      if (txtConditionsSimple == null) {
        break missingId;
      }

      id = R.id.txt_notices;
      TextView txtNotices = ViewBindings.findChildViewById(rootView, id);
      if (txtNotices == null) {
        break missingId;
      }

      id = R.id.txt_price;
      TextView txtPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtPrice == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txt_upps;
      TextView txtUpps = ViewBindings.findChildViewById(rootView, id);
      if (txtUpps == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new BpTicketTypeTicketBinding((LinearLayout) rootView, btnConditions, btnSelect,
          lineVert, rootConditions, rootTicket, txtBenefits, txtConditionsSimple, txtNotices,
          txtPrice, txtTitle, txtUpps);
    }
    // Converts the failing id to its resource name so the message identifies the view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
