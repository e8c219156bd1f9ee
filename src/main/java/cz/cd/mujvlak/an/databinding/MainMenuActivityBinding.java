/*
 * Gives typed, non-null access to the main_menu_activity layout: thirty-five child views found by
 * id, a nested ProfilePanelBinding built from the profile_panel child, and the NestedScrollView
 * root. inflate builds the tree without attaching it through the inflater, adds it to the parent
 * by hand when asked, and passes it to bind. bind is the only caller of the private constructor
 * and finishes every lookup before building the instance. A missing child ends bind with a
 * NullPointerException naming the id, and a root of another type ends it with a
 * ClassCastException.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.bellenor.cd.app.view.BtnCaptionValue;
import com.bellenor.cd.app.view.BtnCheckBox;

import cz.cd.mujvlak.an.R;

public final class MainMenuActivityBinding {
  /**
   * Held privately and returned by getRoot; it is the same object as the public scrollView field,
   * because bind takes both from the one root view.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Each public field below is final and set once by the constructor, after bind found that view
   * under the root.
   */
  @NonNull
  public final Button btnAuthors;

  @NonNull
  public final Button btnAutoUpdates;

  @NonNull
  public final Button btnChannelsSettings;

  @NonNull
  public final Button btnClearAllFavParams;

  @NonNull
  public final Button btnClearAllHistParams;

  @NonNull
  public final Button btnContactUs;

  @NonNull
  public final Button btnFeedbackOpinion;

  @NonNull
  public final Button btnFeedbackProblem;

  @NonNull
  public final BtnCaptionValue btnLanguage;

  @NonNull
  public final Button btnNotifManager;

  @NonNull
  public final BtnCheckBox btnNotifsCustSatis;

  @NonNull
  public final BtnCaptionValue btnNotifsGetOff;

  @NonNull
  public final BtnCaptionValue btnNotifsInitialAdvance;

  @NonNull
  public final BtnCaptionValue btnNotifsInterchange;

  @NonNull
  public final BtnCheckBox btnNotifsLiftago;

  @NonNull
  public final BtnCaptionValue btnNotifsOnDelayChange;

  @NonNull
  public final BtnCheckBox btnNotifsOnExceptions;

  @NonNull
  public final BtnCheckBox btnNotifsOnNewTicket;

  @NonNull
  public final BtnCheckBox btnNotifsOnTicketUpdates;

  @NonNull
  public final BtnCheckBox btnNotifsOnTrainOrderChange;

  @NonNull
  public final BtnCheckBox btnNotifsSmsTicket;

  @NonNull
  public final BtnCheckBox btnPreferOffline;

  @NonNull
  public final BtnCaptionValue btnTicketsOrder;

  @NonNull
  public final ImageView imgBadgeAlerts;

  @NonNull
  public final ImageView imgBadgeNewAppVersion;

  @NonNull
  public final ImageView imgBadgeOfflineTts;

  /**
   * Unlike its neighbours this is a binding, not a view: bind builds it with
   * ProfilePanelBinding.bind from the profile_panel child.
   */
  @NonNull
  public final ProfilePanelBinding profilePanel;

  @NonNull
  public final LinearLayout rootAlerts;

  @NonNull
  public final LinearLayout rootNewAppVersion;

  @NonNull
  public final ConstraintLayout rootNotifsBase;

  @NonNull
  public final LinearLayout rootOfflineTts;

  /**
   * Not a child lookup but the root itself, so this field and getRoot reach the same
   * NestedScrollView.
   */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final SwitchCompat switchNotifs;

  @NonNull
  public final TextView txtAlerts;

  @NonNull
  public final TextView txtNewAppVersion;

  @NonNull
  public final TextView txtNotifsTitle;

  @NonNull
  public final TextView txtOfflineTts;

  /**
   * Called only from bind after every lookup has succeeded, so no argument is null; parameters are
   * positional and must stay in step with the call at the end of bind.
   */
  private MainMenuActivityBinding(@NonNull NestedScrollView rootView, @NonNull Button btnAuthors,
      @NonNull Button btnAutoUpdates, @NonNull Button btnChannelsSettings,
      @NonNull Button btnClearAllFavParams, @NonNull Button btnClearAllHistParams,
      @NonNull Button btnContactUs, @NonNull Button btnFeedbackOpinion,
      @NonNull Button btnFeedbackProblem, @NonNull BtnCaptionValue btnLanguage,
      @NonNull Button btnNotifManager, @NonNull BtnCheckBox btnNotifsCustSatis,
      @NonNull BtnCaptionValue btnNotifsGetOff, @NonNull BtnCaptionValue btnNotifsInitialAdvance,
      @NonNull BtnCaptionValue btnNotifsInterchange, @NonNull BtnCheckBox btnNotifsLiftago,
      @NonNull BtnCaptionValue btnNotifsOnDelayChange, @NonNull BtnCheckBox btnNotifsOnExceptions,
      @NonNull BtnCheckBox btnNotifsOnNewTicket, @NonNull BtnCheckBox btnNotifsOnTicketUpdates,
      @NonNull BtnCheckBox btnNotifsOnTrainOrderChange, @NonNull BtnCheckBox btnNotifsSmsTicket,
      @NonNull BtnCheckBox btnPreferOffline, @NonNull BtnCaptionValue btnTicketsOrder,
      @NonNull ImageView imgBadgeAlerts, @NonNull ImageView imgBadgeNewAppVersion,
      @NonNull ImageView imgBadgeOfflineTts, @NonNull ProfilePanelBinding profilePanel,
      @NonNull LinearLayout rootAlerts, @NonNull LinearLayout rootNewAppVersion,
      @NonNull ConstraintLayout rootNotifsBase, @NonNull LinearLayout rootOfflineTts,
      @NonNull NestedScrollView scrollView, @NonNull SwitchCompat switchNotifs,
      @NonNull TextView txtAlerts, @NonNull TextView txtNewAppVersion,
      @NonNull TextView txtNotifsTitle, @NonNull TextView txtOfflineTts) {
    this.rootView = rootView;
    this.btnAuthors = btnAuthors;
    this.btnAutoUpdates = btnAutoUpdates;
    this.btnChannelsSettings = btnChannelsSettings;
    this.btnClearAllFavParams = btnClearAllFavParams;
    this.btnClearAllHistParams = btnClearAllHistParams;
    this.btnContactUs = btnContactUs;
    this.btnFeedbackOpinion = btnFeedbackOpinion;
    this.btnFeedbackProblem = btnFeedbackProblem;
    this.btnLanguage = btnLanguage;
    this.btnNotifManager = btnNotifManager;
    this.btnNotifsCustSatis = btnNotifsCustSatis;
    this.btnNotifsGetOff = btnNotifsGetOff;
    this.btnNotifsInitialAdvance = btnNotifsInitialAdvance;
    this.btnNotifsInterchange = btnNotifsInterchange;
    this.btnNotifsLiftago = btnNotifsLiftago;
    this.btnNotifsOnDelayChange = btnNotifsOnDelayChange;
    this.btnNotifsOnExceptions = btnNotifsOnExceptions;
    this.btnNotifsOnNewTicket = btnNotifsOnNewTicket;
    this.btnNotifsOnTicketUpdates = btnNotifsOnTicketUpdates;
    this.btnNotifsOnTrainOrderChange = btnNotifsOnTrainOrderChange;
    this.btnNotifsSmsTicket = btnNotifsSmsTicket;
    this.btnPreferOffline = btnPreferOffline;
    this.btnTicketsOrder = btnTicketsOrder;
    this.imgBadgeAlerts = imgBadgeAlerts;
    this.imgBadgeNewAppVersion = imgBadgeNewAppVersion;
    this.imgBadgeOfflineTts = imgBadgeOfflineTts;
    this.profilePanel = profilePanel;
    this.rootAlerts = rootAlerts;
    this.rootNewAppVersion = rootNewAppVersion;
    this.rootNotifsBase = rootNotifsBase;
    this.rootOfflineTts = rootOfflineTts;
    this.scrollView = scrollView;
    this.switchNotifs = switchNotifs;
    this.txtAlerts = txtAlerts;
    this.txtNewAppVersion = txtNewAppVersion;
    this.txtNotifsTitle = txtNotifsTitle;
    this.txtOfflineTts = txtOfflineTts;
  }

  /**
   * Returns the root of the bound tree, typed as NestedScrollView because bind casts it to that
   * type.
   */
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static MainMenuActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout parameters from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainMenuActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater; a given parent only supplies layout
    // parameters, and the lines below do the attaching.
    View root = inflater.inflate(R.layout.main_menu_activity, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true; the view is added before bind
      // runs, so a failure in bind leaves it attached.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainMenuActivityBinding bind(@NonNull View rootView) {
    // Any missing required child view breaks out to the error path below.
    int id;
    // id is overwritten before every lookup, so after a break it holds exactly the id that failed;
    // because lookups run in the order below, only the first missing view is reported even when
    // several are absent.
    missingId: {
      // The first lookup: if btn_authors is absent, nothing after it is checked and the error
      // names btn_authors.
      id = R.id.btn_authors;
      Button btnAuthors = ViewBindings.findChildViewById(rootView, id);
      if (btnAuthors == null) {
        break missingId;
      }

      id = R.id.btn_auto_updates;
      Button btnAutoUpdates = ViewBindings.findChildViewById(rootView, id);
      if (btnAutoUpdates == null) {
        break missingId;
      }

      id = R.id.btn_channels_settings;
      Button btnChannelsSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnChannelsSettings == null) {
        break missingId;
      }

      id = R.id.btn_clear_all_fav_params;
      Button btnClearAllFavParams = ViewBindings.findChildViewById(rootView, id);
      if (btnClearAllFavParams == null) {
        break missingId;
      }

      id = R.id.btn_clear_all_hist_params;
      Button btnClearAllHistParams = ViewBindings.findChildViewById(rootView, id);
      if (btnClearAllHistParams == null) {
        break missingId;
      }

      id = R.id.btn_contact_us;
      Button btnContactUs = ViewBindings.findChildViewById(rootView, id);
      if (btnContactUs == null) {
        break missingId;
      }

      id = R.id.btn_feedback_opinion;
      Button btnFeedbackOpinion = ViewBindings.findChildViewById(rootView, id);
      if (btnFeedbackOpinion == null) {
        break missingId;
      }

      id = R.id.btn_feedback_problem;
      Button btnFeedbackProblem = ViewBindings.findChildViewById(rootView, id);
      if (btnFeedbackProblem == null) {
        break missingId;
      }

      id = R.id.btn_language;
      BtnCaptionValue btnLanguage = ViewBindings.findChildViewById(rootView, id);
      if (btnLanguage == null) {
        break missingId;
      }

      id = R.id.btn_notif_manager;
      Button btnNotifManager = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifManager == null) {
        break missingId;
      }

      id = R.id.btn_notifs_cust_satis;
      BtnCheckBox btnNotifsCustSatis = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifsCustSatis == null) {
        break missingId;
      }

      id = R.id.btn_notifs_get_off;
      BtnCaptionValue btnNotifsGetOff = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifsGetOff == null) {
        break missingId;
      }

      id = R.id.btn_notifs_initial_advance;
      BtnCaptionValue btnNotifsInitialAdvance = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifsInitialAdvance == null) {
        break missingId;
      }

      id = R.id.btn_notifs_interchange;
      BtnCaptionValue btnNotifsInterchange = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifsInterchange == null) {
        break missingId;
      }

      id = R.id.btn_notifs_liftago;
      BtnCheckBox btnNotifsLiftago = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifsLiftago == null) {
        break missingId;
      }

      id = R.id.btn_notifs_on_delay_change;
      BtnCaptionValue btnNotifsOnDelayChange = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifsOnDelayChange == null) {
        break missingId;
      }

      id = R.id.btn_notifs_on_exceptions;
      BtnCheckBox btnNotifsOnExceptions = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifsOnExceptions == null) {
        break missingId;
      }

      id = R.id.btn_notifs_on_new_ticket;
      BtnCheckBox btnNotifsOnNewTicket = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifsOnNewTicket == null) {
        break missingId;
      }

      id = R.id.btn_notifs_on_ticket_updates;
      BtnCheckBox btnNotifsOnTicketUpdates = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifsOnTicketUpdates == null) {
        break missingId;
      }

      id = R.id.btn_notifs_on_train_order_change;
      BtnCheckBox btnNotifsOnTrainOrderChange = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifsOnTrainOrderChange == null) {
        break missingId;
      }

      id = R.id.btn_notifs_sms_ticket;
      BtnCheckBox btnNotifsSmsTicket = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifsSmsTicket == null) {
        break missingId;
      }

      id = R.id.btn_prefer_offline;
      BtnCheckBox btnPreferOffline = ViewBindings.findChildViewById(rootView, id);
      if (btnPreferOffline == null) {
        break missingId;
      }

      id = R.id.btn_tickets_order;
      BtnCaptionValue btnTicketsOrder = ViewBindings.findChildViewById(rootView, id);
      if (btnTicketsOrder == null) {
        break missingId;
      }

      id = R.id.img_badge_alerts;
      ImageView imgBadgeAlerts = ViewBindings.findChildViewById(rootView, id);
      if (imgBadgeAlerts == null) {
        break missingId;
      }

      id = R.id.img_badge_new_app_version;
      ImageView imgBadgeNewAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (imgBadgeNewAppVersion == null) {
        break missingId;
      }

      id = R.id.img_badge_offline_tts;
      ImageView imgBadgeOfflineTts = ViewBindings.findChildViewById(rootView, id);
      if (imgBadgeOfflineTts == null) {
        break missingId;
      }

      // Fetched as a plain View because only its nested binding is stored; the null check runs
      // first so an absent panel is reported through the same missingId path as any other child.
      id = R.id.profile_panel;
      View profilePanel = ViewBindings.findChildViewById(rootView, id);
      if (profilePanel == null) {
        break missingId;
      }
      // If ProfilePanelBinding.bind throws, that exception propagates directly rather than through
      // the missingId path, and none of the lookups below run.
      ProfilePanelBinding binding_profilePanel = ProfilePanelBinding.bind(profilePanel);

      // The root_* containers are checked after the profile panel, so an absent or failing panel
      // hides whether any of these exist.
      id = R.id.root_alerts;
      LinearLayout rootAlerts = ViewBindings.findChildViewById(rootView, id);
      if (rootAlerts == null) {
        break missingId;
      }

      id = R.id.root_new_app_version;
      LinearLayout rootNewAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (rootNewAppVersion == null) {
        break missingId;
      }

      id = R.id.root_notifs_base;
      ConstraintLayout rootNotifsBase = ViewBindings.findChildViewById(rootView, id);
      if (rootNotifsBase == null) {
        break missingId;
      }

      id = R.id.root_offline_tts;
      LinearLayout rootOfflineTts = ViewBindings.findChildViewById(rootView, id);
      if (rootOfflineTts == null) {
        break missingId;
      }

      // The root is cast here, between lookups, so a root that is not a NestedScrollView throws
      // ClassCastException before switch_notifs and the text views are checked; the constructor
      // call repeats the same cast.
      NestedScrollView scrollView = (NestedScrollView) rootView;

      // Lookups resume after the root cast; from here on a missing view is reported only if the
      // root was a NestedScrollView.
      id = R.id.switch_notifs;
      SwitchCompat switchNotifs = ViewBindings.findChildViewById(rootView, id);
      if (switchNotifs == null) {
        break missingId;
      }

      id = R.id.txt_alerts;
      TextView txtAlerts = ViewBindings.findChildViewById(rootView, id);
      if (txtAlerts == null) {
        break missingId;
      }

      id = R.id.txt_new_app_version;
      TextView txtNewAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtNewAppVersion == null) {
        break missingId;
      }

      id = R.id.txt_notifs_title;
      TextView txtNotifsTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtNotifsTitle == null) {
        break missingId;
      }

      id = R.id.txt_offline_tts;
      TextView txtOfflineTts = ViewBindings.findChildViewById(rootView, id);
      if (txtOfflineTts == null) {
        break missingId;
      }

      // Reached only when all thirty-six lookups succeeded; arguments are positional and must
      // match the constructor's order exactly, since many neighbours share a type and a swap would
      // still compile.
      return new MainMenuActivityBinding((NestedScrollView) rootView, btnAuthors, btnAutoUpdates,
          btnChannelsSettings, btnClearAllFavParams, btnClearAllHistParams, btnContactUs,
          btnFeedbackOpinion, btnFeedbackProblem, btnLanguage, btnNotifManager, btnNotifsCustSatis,
          btnNotifsGetOff, btnNotifsInitialAdvance, btnNotifsInterchange, btnNotifsLiftago,
          btnNotifsOnDelayChange, btnNotifsOnExceptions, btnNotifsOnNewTicket,
          btnNotifsOnTicketUpdates, btnNotifsOnTrainOrderChange, btnNotifsSmsTicket,
          btnPreferOffline, btnTicketsOrder, imgBadgeAlerts, imgBadgeNewAppVersion,
          imgBadgeOfflineTts, binding_profilePanel, rootAlerts, rootNewAppVersion, rootNotifsBase,
          rootOfflineTts, scrollView, switchNotifs, txtAlerts, txtNewAppVersion, txtNotifsTitle,
          txtOfflineTts);
    }
    // getResourceName converts the failing id into a name of the form package:id/entry; e.g. if
    // txt_offline_tts is the only missing child, every earlier lookup passes and the message ends
    // in id/txt_offline_tts.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
