/*
 * Gives typed references to the views of eshop_activity. inflate creates the view tree and passes
 * its root to bind. bind looks up each required view by ID, in a fixed order, and wraps the
 * profile panel with ProfilePanelBinding.bind. The first ID it can't find ends the lookup with a
 * NullPointerException that names that ID.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import cz.cd.mujvlak.an.R;

/**
 * Binds R.layout.eshop_activity. The root is a NestedScrollView, and the profile panel is exposed
 * as its own binding rather than as a view.
 */
public final class EshopActivityBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button btnBuyCdCredit;

  @NonNull
  public final Button btnOneTimeTicket;

  @NonNull
  public final Button btnSmsTickets;

  /**
   * Binds the panel's own child views; bind sets it up from the view with ID profile_panel.
   */
  @NonNull
  public final ProfilePanelBinding profilePanel;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout rootItems;

  @NonNull
  public final LinearLayout rootSideBuyTickets;

  private EshopActivityBinding(@NonNull NestedScrollView rootView, @NonNull Button btnBuyCdCredit,
      @NonNull Button btnOneTimeTicket, @NonNull Button btnSmsTickets,
      @NonNull ProfilePanelBinding profilePanel, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout rootItems, @NonNull LinearLayout rootSideBuyTickets) {
    this.rootView = rootView;
    this.btnBuyCdCredit = btnBuyCdCredit;
    this.btnOneTimeTicket = btnOneTimeTicket;
    this.btnSmsTickets = btnSmsTickets;
    this.profilePanel = profilePanel;
    this.progressBar = progressBar;
    this.rootItems = rootItems;
    this.rootSideBuyTickets = rootSideBuyTickets;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes are ignored.
   */
  @NonNull
  public static EshopActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EshopActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached and then added by hand, so bind gets the inflated root and not
    // the parent. The parent is used only for layout params. When attachToParent is true, parent
    // must not be null.
    View root = inflater.inflate(R.layout.eshop_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EshopActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_buy_cd_credit;
      Button btnBuyCdCredit = ViewBindings.findChildViewById(rootView, id);
      if (btnBuyCdCredit == null) {
        break missingId;
      }

      id = R.id.btn_one_time_ticket;
      Button btnOneTimeTicket = ViewBindings.findChildViewById(rootView, id);
      if (btnOneTimeTicket == null) {
        break missingId;
      }

      id = R.id.btn_sms_tickets;
      Button btnSmsTickets = ViewBindings.findChildViewById(rootView, id);
      if (btnSmsTickets == null) {
        break missingId;
      }

      id = R.id.profile_panel;
      View profilePanel = ViewBindings.findChildViewById(rootView, id);
      if (profilePanel == null) {
        break missingId;
      }
      // The panel's views are bound here, before progress_bar and the later IDs are looked up.
      ProfilePanelBinding binding_profilePanel = ProfilePanelBinding.bind(profilePanel);

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.root_items;
      LinearLayout rootItems = ViewBindings.findChildViewById(rootView, id);
      if (rootItems == null) {
        break missingId;
      }

      id = R.id.root_side_buy_tickets;
      LinearLayout rootSideBuyTickets = ViewBindings.findChildViewById(rootView, id);
      if (rootSideBuyTickets == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a NestedScrollView; any other root throws
      // ClassCastException.
      return new EshopActivityBinding((NestedScrollView) rootView, btnBuyCdCredit,
          btnOneTimeTicket, btnSmsTickets, binding_profilePanel, progressBar, rootItems,
          rootSideBuyTickets);
    }
    // id still holds the last ID set before the break, which is the first view that was not found;
    // getResourceName turns it into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
