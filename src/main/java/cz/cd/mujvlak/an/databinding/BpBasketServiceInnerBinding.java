/*
 * Binds a LinearLayout-rooted view tree to its two required text views, txt_ticket_price and
 * txt_ticket_text, through bind only. The caller supplies an already inflated view and keeps its
 * own reference to it, since there is no getRoot.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import cz.cd.mujvlak.an.R;

public final class BpBasketServiceInnerBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtTicketPrice;

  @NonNull
  public final TextView txtTicketText;

  private BpBasketServiceInnerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView txtTicketPrice, @NonNull TextView txtTicketText) {
    this.rootView = rootView;
    this.txtTicketPrice = txtTicketPrice;
    this.txtTicketText = txtTicketText;
  }

  @NonNull
  public static BpBasketServiceInnerBinding bind(@NonNull View rootView) {
    int id;
    // Order matters for the error: if txt_ticket_price is missing, txt_ticket_text is never
    // checked and the message names txt_ticket_price.
    missingId: {
      id = R.id.txt_ticket_price;
      TextView txtTicketPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtTicketPrice == null) {
        break missingId;
      }

      id = R.id.txt_ticket_text;
      TextView txtTicketText = ViewBindings.findChildViewById(rootView, id);
      if (txtTicketText == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the given root is a LinearLayout.
      return new BpBasketServiceInnerBinding((LinearLayout) rootView, txtTicketPrice, txtTicketText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
