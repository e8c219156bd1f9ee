/*
 * Holds typed references to the views of the bp_reservation_activity layout so callers reach them
 * without repeated id lookups. Either inflate overload creates the layout and hands the new root
 * to bind. bind looks up each required child by id in a fixed order and builds an instance only
 * when all eleven are found. A single missing child aborts binding with a NullPointerException
 * naming that id. getRoot() returns the root view for the caller to display or attach.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.bellenor.liban.view.LoadingView;
import com.bellenor.liban.view.PaddedLinearLayout;

import cz.cd.mujvlak.an.R;

public final class BpReservationActivityBinding {
  /**
   * Root of the inflated layout. bind casts the view it receives to LinearLayout, so a layout
   * whose root is another type fails with ClassCastException after all lookups have succeeded.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAdd;

  @NonNull
  public final LinearLayout contentRoot;

  @NonNull
  public final EditText editOneTicketResNum;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final RadioButton rbResCd;

  @NonNull
  public final RadioButton rbResOneTicket;

  @NonNull
  public final RadioGroup rgResType;

  @NonNull
  public final PaddedLinearLayout rootResType;

  @NonNull
  public final PaddedLinearLayout rootTrains;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView txtTotal;

  /**
   * Private, so instances come only from bind, which has already checked that every view argument
   * is non-null.
   */
  private BpReservationActivityBinding(@NonNull LinearLayout rootView, @NonNull Button btnAdd,
      @NonNull LinearLayout contentRoot, @NonNull EditText editOneTicketResNum,
      @NonNull LoadingView loadingView, @NonNull RadioButton rbResCd,
      @NonNull RadioButton rbResOneTicket, @NonNull RadioGroup rgResType,
      @NonNull PaddedLinearLayout rootResType, @NonNull PaddedLinearLayout rootTrains,
      @NonNull ScrollView scrollView, @NonNull TextView txtTotal) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.contentRoot = contentRoot;
    this.editOneTicketResNum = editOneTicketResNum;
    this.loadingView = loadingView;
    this.rbResCd = rbResCd;
    this.rbResOneTicket = rbResOneTicket;
    this.rgResType = rgResType;
    this.rootResType = rootResType;
    this.rootTrains = rootTrains;
    this.scrollView = scrollView;
    this.txtTotal = txtTotal;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static BpReservationActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only so the root's layout params are built for it. Attaching
   * is done here by addView after inflation, so attachToParent true requires a non-null parent.
   */
  @NonNull
  public static BpReservationActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bp_reservation_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BpReservationActivityBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still names the view that was not found.
    int id;
    // Each failed lookup breaks out to the error path below; completing every check is the only
    // way to reach the return. Lookups run in field order, so the first absent view is reported.
    // For example, with btn_add present and content_root absent, id is R.id.content_root at the
    // break and no later lookups run.
    missingId: {
      id = R.id.btn_add;
      Button btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.content_root;
      LinearLayout contentRoot = ViewBindings.findChildViewById(rootView, id);
      if (contentRoot == null) {
        break missingId;
      }

      id = R.id.edit_one_ticket_res_num;
      EditText editOneTicketResNum = ViewBindings.findChildViewById(rootView, id);
      if (editOneTicketResNum == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.rb_res_cd;
      RadioButton rbResCd = ViewBindings.findChildViewById(rootView, id);
      if (rbResCd == null) {
        break missingId;
      }

      id = R.id.rb_res_one_ticket;
      RadioButton rbResOneTicket = ViewBindings.findChildViewById(rootView, id);
      if (rbResOneTicket == null) {
        break missingId;
      }

      id = R.id.rg_res_type;
      RadioGroup rgResType = ViewBindings.findChildViewById(rootView, id);
      if (rgResType == null) {
        break missingId;
      }

      id = R.id.root_res_type;
      PaddedLinearLayout rootResType = ViewBindings.findChildViewById(rootView, id);
      if (rootResType == null) {
        break missingId;
      }

      id = R.id.root_trains;
      PaddedLinearLayout rootTrains = ViewBindings.findChildViewById(rootView, id);
      if (rootTrains == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.txt_total;
      TextView txtTotal = ViewBindings.findChildViewById(rootView, id);
      if (txtTotal == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned non-null views.
      return new BpReservationActivityBinding((LinearLayout) rootView, btnAdd, contentRoot,
          editOneTicketResNum, loadingView, rbResCd, rbResOneTicket, rgResType, rootResType,
          rootTrains, scrollView, txtTotal);
    }
    // Turns the numeric id into its resource name, in the package:id/entry form, so the message
    // names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
