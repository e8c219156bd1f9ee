/*
 * Collects the views of the bp_basket_activity layout into one object with a final field per
 * required view, so screen code reaches each widget directly instead of calling findViewById each
 * time. The inflate overloads build the view tree from the layout and pass its root to bind. bind
 * looks up every required child by ID, then either hands them all to the private constructor or
 * throws naming the first ID it could not find. A successful instance therefore never holds a null
 * view, and all its references point into the one inflated tree.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.bellenor.cd.app.view.FlowLayout;

import cz.cd.mujvlak.an.R;

public final class BpBasketActivityBinding {
  /**
   * The inflated layout's outermost view, exposed through getRoot; bind casts the passed view to
   * FrameLayout before it is stored here.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnAddRemoveWayBack;

  @NonNull
  public final Button btnConditions;

  @NonNull
  public final Button btnPay;

  @NonNull
  public final Button btnResAction;

  @NonNull
  public final Button btnTicketAction;

  @NonNull
  public final Button btnVlakPlus;

  @NonNull
  public final FrameLayout frameLoading;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RadioButton rbClass1;

  @NonNull
  public final RadioButton rbClass2;

  @NonNull
  public final RadioButton rbClassBusiness;

  @NonNull
  public final RadioGroup rgClass;

  /**
   * Declared with the project's FlowLayout type, so the view behind root_add_services must be of
   * that class; any other class fails with ClassCastException inside bind rather than with the
   * missing-view error.
   */
  @NonNull
  public final FlowLayout rootAddServices;

  @NonNull
  public final LinearLayout rootJourneys;

  @NonNull
  public final LinearLayout rootPassengers;

  @NonNull
  public final LinearLayout rootReservations;

  @NonNull
  public final LinearLayout rootReservationsInner;

  @NonNull
  public final LinearLayout rootServices;

  @NonNull
  public final LinearLayout rootTickets;

  @NonNull
  public final LinearLayout rootTicketsInner;

  @NonNull
  public final LinearLayout rootTicketsTitle;

  @NonNull
  public final TextView txtAddedServicesTitle;

  @NonNull
  public final TextView txtBenefitsDoublePoints;

  @NonNull
  public final TextView txtPassengers;

  @NonNull
  public final TextView txtPassengersTitle;

  @NonNull
  public final TextView txtResSubtitle;

  @NonNull
  public final TextView txtTickerWarning;

  @NonNull
  public final TextView txtTicketSubtitle;

  /**
   * Private, so instances come only from bind, which has already checked every argument against
   * null; the constructor itself only stores the references and validates nothing.
   */
  private BpBasketActivityBinding(@NonNull FrameLayout rootView,
      @NonNull Button btnAddRemoveWayBack, @NonNull Button btnConditions, @NonNull Button btnPay,
      @NonNull Button btnResAction, @NonNull Button btnTicketAction, @NonNull Button btnVlakPlus,
      @NonNull FrameLayout frameLoading, @NonNull NestedScrollView nestedScrollView,
      @NonNull ProgressBar progressBar, @NonNull RadioButton rbClass1,
      @NonNull RadioButton rbClass2, @NonNull RadioButton rbClassBusiness,
      @NonNull RadioGroup rgClass, @NonNull FlowLayout rootAddServices,
      @NonNull LinearLayout rootJourneys, @NonNull LinearLayout rootPassengers,
      @NonNull LinearLayout rootReservations, @NonNull LinearLayout rootReservationsInner,
      @NonNull LinearLayout rootServices, @NonNull LinearLayout rootTickets,
      @NonNull LinearLayout rootTicketsInner, @NonNull LinearLayout rootTicketsTitle,
      @NonNull TextView txtAddedServicesTitle, @NonNull TextView txtBenefitsDoublePoints,
      @NonNull TextView txtPassengers, @NonNull TextView txtPassengersTitle,
      @NonNull TextView txtResSubtitle, @NonNull TextView txtTickerWarning,
      @NonNull TextView txtTicketSubtitle) {
    this.rootView = rootView;
    this.btnAddRemoveWayBack = btnAddRemoveWayBack;
    this.btnConditions = btnConditions;
    this.btnPay = btnPay;
    this.btnResAction = btnResAction;
    this.btnTicketAction = btnTicketAction;
    this.btnVlakPlus = btnVlakPlus;
    this.frameLoading = frameLoading;
    this.nestedScrollView = nestedScrollView;
    this.progressBar = progressBar;
    this.rbClass1 = rbClass1;
    this.rbClass2 = rbClass2;
    this.rbClassBusiness = rbClassBusiness;
    this.rgClass = rgClass;
    this.rootAddServices = rootAddServices;
    this.rootJourneys = rootJourneys;
    this.rootPassengers = rootPassengers;
    this.rootReservations = rootReservations;
    this.rootReservationsInner = rootReservationsInner;
    this.rootServices = rootServices;
    this.rootTickets = rootTickets;
    this.rootTicketsInner = rootTicketsInner;
    this.rootTicketsTitle = rootTicketsTitle;
    this.txtAddedServicesTitle = txtAddedServicesTitle;
    this.txtBenefitsDoublePoints = txtBenefitsDoublePoints;
    this.txtPassengers = txtPassengers;
    this.txtPassengersTitle = txtPassengersTitle;
    this.txtResSubtitle = txtResSubtitle;
    this.txtTickerWarning = txtTickerWarning;
    this.txtTicketSubtitle = txtTicketSubtitle;
  }

  /**
   * Returns the outer FrameLayout, the view to hand to setContentView or add to a container; every
   * other field points to a view inside it.
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout attributes have no container to resolve against
   * and nothing is attached; the caller must place getRoot() itself.
   */
  @NonNull
  public static BpBasketActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Gives parent to the inflater only so the root gets layout params suited to that container, and
   * always passes attachToRoot false so the inflater returns the layout's own root rather than the
   * parent; the root is then added by hand when attachToParent is true. With attachToParent true,
   * a null parent fails at addView with NullPointerException.
   */
  @NonNull
  public static BpBasketActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bp_basket_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Builds a binding around an already inflated view tree, whether it came from inflate or
   * elsewhere; the tree must contain every required ID below rootView, and rootView itself must be
   * a FrameLayout.
   */
  @NonNull
  public static BpBasketActivityBinding bind(@NonNull View rootView) {
    // Set before each lookup, so when a break leaves the block it still holds the ID that was not
    // found, and the code after the block can report it.
    int id;
    // Labeled block used as a single error exit: any break skips the return and falls through to
    // the throw after the block.
    missingId: {
      id = R.id.btn_add_remove_way_back;
      // findChildViewById searches the children of rootView and their descendants, not rootView
      // itself, and the result is cast to the declared type at this assignment.
      Button btnAddRemoveWayBack = ViewBindings.findChildViewById(rootView, id);
      // Lookups stop at the first miss, so with both btn_add_remove_way_back and btn_pay absent
      // only btn_add_remove_way_back is reported; the order below fixes which ID a broken layout
      // names.
      if (btnAddRemoveWayBack == null) {
        break missingId;
      }

      id = R.id.btn_conditions;
      Button btnConditions = ViewBindings.findChildViewById(rootView, id);
      if (btnConditions == null) {
        break missingId;
      }

      id = R.id.btn_pay;
      Button btnPay = ViewBindings.findChildViewById(rootView, id);
      if (btnPay == null) {
        break missingId;
      }

      id = R.id.btn_res_action;
      Button btnResAction = ViewBindings.findChildViewById(rootView, id);
      if (btnResAction == null) {
        break missingId;
      }

      id = R.id.btn_ticket_action;
      Button btnTicketAction = ViewBindings.findChildViewById(rootView, id);
      if (btnTicketAction == null) {
        break missingId;
      }

      id = R.id.btn_vlak_plus;
      Button btnVlakPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnVlakPlus == null) {
        break missingId;
      }

      id = R.id.frame_loading;
      FrameLayout frameLoading = ViewBindings.findChildViewById(rootView, id);
      if (frameLoading == null) {
        break missingId;
      }

      id = R.id.nested_scroll_view;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rb_class1;
      RadioButton rbClass1 = ViewBindings.findChildViewById(rootView, id);
      if (rbClass1 == null) {
        break missingId;
      }

      id = R.id.rb_class2;
      RadioButton rbClass2 = ViewBindings.findChildViewById(rootView, id);
      if (rbClass2 == null) {
        break missingId;
      }

      id = R.id.rb_class_business;
      RadioButton rbClassBusiness = ViewBindings.findChildViewById(rootView, id);
      if (rbClassBusiness == null) {
        break missingId;
      }

      id = R.id.rg_class;
      RadioGroup rgClass = ViewBindings.findChildViewById(rootView, id);
      if (rgClass == null) {
        break missingId;
      }

      id = R.id.root_add_services;
      FlowLayout rootAddServices = ViewBindings.findChildViewById(rootView, id);
      if (rootAddServices == null) {
        break missingId;
      }

      id = R.id.root_journeys;
      LinearLayout rootJourneys = ViewBindings.findChildViewById(rootView, id);
      if (rootJourneys == null) {
        break missingId;
      }

      id = R.id.root_passengers;
      LinearLayout rootPassengers = ViewBindings.findChildViewById(rootView, id);
      if (rootPassengers == null) {
        break missingId;
      }

      id = R.id.root_reservations;
      LinearLayout rootReservations = ViewBindings.findChildViewById(rootView, id);
      if (rootReservations == null) {
        break missingId;
      }

      id = R.id.root_reservations_inner;
      LinearLayout rootReservationsInner = ViewBindings.findChildViewById(rootView, id);
      if (rootReservationsInner == null) {
        break missingId;
      }

      id = R.id.root_services;
      LinearLayout rootServices = ViewBindings.findChildViewById(rootView, id);
      if (rootServices == null) {
        break missingId;
      }

      id = R.id.root_tickets;
      LinearLayout rootTickets = ViewBindings.findChildViewById(rootView, id);
      if (rootTickets == null) {
        break missingId;
      }

      id = R.id.root_tickets_inner;
      LinearLayout rootTicketsInner = ViewBindings.findChildViewById(rootView, id);
      if (rootTicketsInner == null) {
        break missingId;
      }

      id = R.id.root_tickets_title;
      LinearLayout rootTicketsTitle = ViewBindings.findChildViewById(rootView, id);
      if (rootTicketsTitle == null) {
        break missingId;
      }

      id = R.id.txt_added_services_title;
      TextView txtAddedServicesTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtAddedServicesTitle == null) {
        break missingId;
      }

      id = R.id.txt_benefits_double_points;
      TextView txtBenefitsDoublePoints = ViewBindings.findChildViewById(rootView, id);
      if (txtBenefitsDoublePoints == null) {
        break missingId;
      }

      id = R.id.txt_passengers;
      TextView txtPassengers = ViewBindings.findChildViewById(rootView, id);
      if (txtPassengers == null) {
        break missingId;
      }

      id = R.id.txt_passengers_title;
      TextView txtPassengersTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtPassengersTitle == null) {
        break missingId;
      }

      id = R.id.txt_res_subtitle;
      TextView txtResSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (txtResSubtitle == null) {
        break missingId;
      }

      id = R.id.txt_ticker_warning;
      TextView txtTickerWarning = ViewBindings.findChildViewById(rootView, id);
      if (txtTickerWarning == null) {
        break missingId;
      }

      id = R.id.txt_ticket_subtitle;
      TextView txtTicketSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTicketSubtitle == null) {
        break missingId;
      }

      // Reached only after all lookups succeeded; the cast throws ClassCastException if the root
      // of the layout is not a FrameLayout.
      return new BpBasketActivityBinding((FrameLayout) rootView, btnAddRemoveWayBack, btnConditions,
          btnPay, btnResAction, btnTicketAction, btnVlakPlus, frameLoading, nestedScrollView,
          progressBar, rbClass1, rbClass2, rbClassBusiness, rgClass, rootAddServices, rootJourneys,
          rootPassengers, rootReservations, rootReservationsInner, rootServices, rootTickets,
          rootTicketsInner, rootTicketsTitle, txtAddedServicesTitle, txtBenefitsDoublePoints,
          txtPassengers, txtPassengersTitle, txtResSubtitle, txtTickerWarning, txtTicketSubtitle);
    }
    // Only reached via a break; turns the numeric id into its package:id/name resource name so the
    // message is readable, e.g. one ending in id/btn_pay when that button is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing-view failure surfaces as NullPointerException, so a layout that lost or renamed
    // a required ID crashes here at bind time rather than later at first use of the field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
