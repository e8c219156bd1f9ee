/*
 * Binds four required descendants of an existing SharedTicketsView: three buttons and the
 * rootSharedTickets layout. There is no inflate method, so the caller passes the already created
 * view to bind. bind looks up each id in order and throws, naming the first one missing.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.bellenor.cd.app.view.SharedTicketsView;

import cz.cd.mujvlak.an.R;

public final class SharedTicketsViewBinding {
  @NonNull
  private final SharedTicketsView rootView;

  @NonNull
  public final Button btnBuySharedIn100;

  @NonNull
  public final Button btnRequestAccess;

  @NonNull
  public final Button btnUpdateSharedTickets;

  @NonNull
  public final LinearLayout rootSharedTickets;

  private SharedTicketsViewBinding(@NonNull SharedTicketsView rootView,
      @NonNull Button btnBuySharedIn100, @NonNull Button btnRequestAccess,
      @NonNull Button btnUpdateSharedTickets, @NonNull LinearLayout rootSharedTickets) {
    this.rootView = rootView;
    this.btnBuySharedIn100 = btnBuySharedIn100;
    this.btnRequestAccess = btnRequestAccess;
    this.btnUpdateSharedTickets = btnUpdateSharedTickets;
    this.rootSharedTickets = rootSharedTickets;
  }

  @NonNull
  public SharedTicketsView getRoot() {
    return rootView;
  }

  @NonNull
  public static SharedTicketsViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_buy_shared_in100;
      Button btnBuySharedIn100 = ViewBindings.findChildViewById(rootView, id);
      if (btnBuySharedIn100 == null) {
        break missingId;
      }

      id = R.id.btn_request_access;
      Button btnRequestAccess = ViewBindings.findChildViewById(rootView, id);
      if (btnRequestAccess == null) {
        break missingId;
      }

      id = R.id.btn_update_shared_tickets;
      Button btnUpdateSharedTickets = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateSharedTickets == null) {
        break missingId;
      }

      id = R.id.root_shared_tickets;
      LinearLayout rootSharedTickets = ViewBindings.findChildViewById(rootView, id);
      if (rootSharedTickets == null) {
        break missingId;
      }

      return new SharedTicketsViewBinding((SharedTicketsView) rootView, btnBuySharedIn100,
          btnRequestAccess, btnUpdateSharedTickets, rootSharedTickets);
    }
    // getResourceName expands the failing id into its package:type/entry name for the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
