/*
 * Gives typed, non-null access to the five child views of the
 * login_forgotten_password_msg_sent_view layout and to its ScrollView root. Both inflate overloads
 * build the view tree and then pass it to bind, which looks up each child by id in a fixed order.
 * Only when every lookup succeeds does bind call the private constructor; a missing child instead
 * raises a NullPointerException naming its id.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.bellenor.liban.view.PaddedLinearLayout;

import cz.cd.mujvlak.an.R;

public final class LoginForgottenPasswordMsgSentViewBinding {
  /**
   * Kept private and returned through getRoot, typed as ScrollView because bind casts the root to
   * that type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageButton btnDismiss;

  @NonNull
  public final Button btnShowEmailClient;

  @NonNull
  public final PaddedLinearLayout contentRoot;

  @NonNull
  public final TextView txtDesc;

  @NonNull
  public final TextView txtTitle;

  private LoginForgottenPasswordMsgSentViewBinding(@NonNull ScrollView rootView,
      @NonNull ImageButton btnDismiss, @NonNull Button btnShowEmailClient,
      @NonNull PaddedLinearLayout contentRoot, @NonNull TextView txtDesc,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.btnDismiss = btnDismiss;
    this.btnShowEmailClient = btnShowEmailClient;
    this.contentRoot = contentRoot;
    this.txtDesc = txtDesc;
    this.txtTitle = txtTitle;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginForgottenPasswordMsgSentViewBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginForgottenPasswordMsgSentViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater, so a given parent only supplies layout
    // parameters; attaching happens on the next lines and needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.login_forgotten_password_msg_sent_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginForgottenPasswordMsgSentViewBinding bind(@NonNull View rootView) {
    // Any missing required child view breaks out to the error path below.
    int id;
    // id is set before each lookup so that after a break it still holds the id that failed; since
    // lookups run in this order, only the first missing view is reported.
    missingId: {
      id = R.id.btn_dismiss;
      ImageButton btnDismiss = ViewBindings.findChildViewById(rootView, id);
      if (btnDismiss == null) {
        break missingId;
      }

      id = R.id.btn_show_email_client;
      Button btnShowEmailClient = ViewBindings.findChildViewById(rootView, id);
      if (btnShowEmailClient == null) {
        break missingId;
      }

      id = R.id.content_root;
      PaddedLinearLayout contentRoot = ViewBindings.findChildViewById(rootView, id);
      if (contentRoot == null) {
        break missingId;
      }

      id = R.id.txt_desc;
      TextView txtDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtDesc == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The root is cast only after all five children were found, so a root that is not a
      // ScrollView fails here with a ClassCastException.
      return new LoginForgottenPasswordMsgSentViewBinding((ScrollView) rootView, btnDismiss,
          btnShowEmailClient, contentRoot, txtDesc, txtTitle);
    }
    // getResourceName turns the numeric id into a name of the form package:id/entry, e.g. ending
    // in id/txt_title when only the title is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
