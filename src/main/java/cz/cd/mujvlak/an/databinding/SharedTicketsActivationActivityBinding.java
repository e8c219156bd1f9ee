/*
 * Inflates or binds the shared_tickets_activation_activity layout. It has a FrameLayout root whose
 * nine required descendants become non-null fields: three buttons, a calendar image, a
 * PopupMenuButton, a progress bar, a NestedScrollView and two captions. The one-argument inflate
 * delegates to the three-argument one, which inflates without attaching, optionally adds the root
 * to parent, and calls bind. bind resolves the ids in a fixed order and either constructs the
 * binding or throws, naming the first id not found.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.bellenor.cd.app.view.PopupMenuButton;

import cz.cd.mujvlak.an.R;

public final class SharedTicketsActivationActivityBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnActivate;

  @NonNull
  public final Button btnDate;

  @NonNull
  public final Button btnDeactivate;

  @NonNull
  public final ImageView imgCalendar;

  @NonNull
  public final PopupMenuButton pmbDoc;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * This scroll view is a descendant found by its own id, not the root; the root is the
   * FrameLayout kept in rootView.
   */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView txtDateCaption;

  @NonNull
  public final TextView txtDocCaption;

  private SharedTicketsActivationActivityBinding(@NonNull FrameLayout rootView,
      @NonNull Button btnActivate, @NonNull Button btnDate, @NonNull Button btnDeactivate,
      @NonNull ImageView imgCalendar, @NonNull PopupMenuButton pmbDoc,
      @NonNull ProgressBar progressBar, @NonNull NestedScrollView scrollView,
      @NonNull TextView txtDateCaption, @NonNull TextView txtDocCaption) {
    this.rootView = rootView;
    this.btnActivate = btnActivate;
    this.btnDate = btnDate;
    this.btnDeactivate = btnDeactivate;
    this.imgCalendar = imgCalendar;
    this.pmbDoc = pmbDoc;
    this.progressBar = progressBar;
    this.scrollView = scrollView;
    this.txtDateCaption = txtDateCaption;
    this.txtDocCaption = txtDocCaption;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SharedTicketsActivationActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SharedTicketsActivationActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout's own root; with true it would
    // return parent, and bind would be handed the wrong view.
    View root = inflater.inflate(R.layout.shared_tickets_activation_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SharedTicketsActivationActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_activate;
      Button btnActivate = ViewBindings.findChildViewById(rootView, id);
      if (btnActivate == null) {
        break missingId;
      }

      id = R.id.btn_date;
      Button btnDate = ViewBindings.findChildViewById(rootView, id);
      if (btnDate == null) {
        break missingId;
      }

      id = R.id.btn_deactivate;
      Button btnDeactivate = ViewBindings.findChildViewById(rootView, id);
      if (btnDeactivate == null) {
        break missingId;
      }

      id = R.id.img_calendar;
      ImageView imgCalendar = ViewBindings.findChildViewById(rootView, id);
      if (imgCalendar == null) {
        break missingId;
      }

      id = R.id.pmb_doc;
      PopupMenuButton pmbDoc = ViewBindings.findChildViewById(rootView, id);
      if (pmbDoc == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.txt_date_caption;
      TextView txtDateCaption = ViewBindings.findChildViewById(rootView, id);
      if (txtDateCaption == null) {
        break missingId;
      }

      id = R.id.txt_doc_caption;
      TextView txtDocCaption = ViewBindings.findChildViewById(rootView, id);
      if (txtDocCaption == null) {
        break missingId;
      }

      // The FrameLayout cast happens only here, after all nine lookups; a root of another type
      // throws ClassCastException instead of the missing-view exception.
      return new SharedTicketsActivationActivityBinding((FrameLayout) rootView, btnActivate,
          btnDate, btnDeactivate, imgCalendar, pmbDoc, progressBar, scrollView, txtDateCaption,
          txtDocCaption);
    }
    // getResourceName gives the package:type/entry form of the id that failed, which becomes the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
