/*
 * Binds the login_activity layout, a ScrollView root containing three buttons, an email EditText,
 * a password TextInputEditText and two caption TextViews. inflate creates the layout and calls
 * bind. bind checks each child id in a fixed order and reuses the root itself as scrollView. The
 * first missing child ends bind with a NullPointerException naming its resource; when all are
 * found, they are kept in final fields.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import cz.cd.mujvlak.an.R;

public final class LoginActivityBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnCreateAccount;

  @NonNull
  public final Button btnForgottenPassword;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final EditText editEmail;

  @NonNull
  public final TextInputEditText editPassword;

  /**
   * Refers to the same ScrollView as the private root.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView txtEmailCaption;

  @NonNull
  public final TextView txtPasswordCaption;

  private LoginActivityBinding(@NonNull ScrollView rootView, @NonNull Button btnCreateAccount,
      @NonNull Button btnForgottenPassword, @NonNull Button btnLogin, @NonNull EditText editEmail,
      @NonNull TextInputEditText editPassword, @NonNull ScrollView scrollView,
      @NonNull TextView txtEmailCaption, @NonNull TextView txtPasswordCaption) {
    this.rootView = rootView;
    this.btnCreateAccount = btnCreateAccount;
    this.btnForgottenPassword = btnForgottenPassword;
    this.btnLogin = btnLogin;
    this.editEmail = editEmail;
    this.editPassword = editPassword;
    this.scrollView = scrollView;
    this.txtEmailCaption = txtEmailCaption;
    this.txtPasswordCaption = txtPasswordCaption;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root is returned detached and without
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the inflated root as the return value; parent, when given, only
    // supplies layout params until the addView below.
    View root = inflater.inflate(R.layout.login_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // Ids are tried in this order, so with both edit_email and txt_email_caption absent, the loop
    // breaks with id set to R.id.edit_email and the caption is never looked up.
    missingId: {
      id = R.id.btn_create_account;
      Button btnCreateAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateAccount == null) {
        break missingId;
      }

      id = R.id.btn_forgotten_password;
      Button btnForgottenPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnForgottenPassword == null) {
        break missingId;
      }

      id = R.id.btn_login;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.edit_email;
      EditText editEmail = ViewBindings.findChildViewById(rootView, id);
      if (editEmail == null) {
        break missingId;
      }

      id = R.id.edit_password;
      // The lookup's result type follows the variable, so a view with this id of another class
      // fails here with ClassCastException rather than giving null.
      TextInputEditText editPassword = ViewBindings.findChildViewById(rootView, id);
      if (editPassword == null) {
        break missingId;
      }

      // Taken from rootView by a cast rather than a lookup, so there is no null check and id keeps
      // the edit_password value.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.txt_email_caption;
      TextView txtEmailCaption = ViewBindings.findChildViewById(rootView, id);
      if (txtEmailCaption == null) {
        break missingId;
      }

      id = R.id.txt_password_caption;
      TextView txtPasswordCaption = ViewBindings.findChildViewById(rootView, id);
      if (txtPasswordCaption == null) {
        break missingId;
      }

      // rootView appears twice in the arguments, as the root and as scrollView.
      return new LoginActivityBinding((ScrollView) rootView, btnCreateAccount, btnForgottenPassword,
          btnLogin, editEmail, editPassword, scrollView, txtEmailCaption, txtPasswordCaption);
    }
    // Only a break reaches this line, so id is the child id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
