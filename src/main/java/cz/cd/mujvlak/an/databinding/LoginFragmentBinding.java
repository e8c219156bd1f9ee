package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import cz.cd.mujvlak.an.R;

/**
 * Typed references to the views of login_fragment. The root is the scroll view itself, so rootView
 * and scrollView are the same object.
 */
public final class LoginFragmentBinding {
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
  public final EditText editPassword;

  @NonNull
  public final ScrollView scrollView;

  private LoginFragmentBinding(@NonNull ScrollView rootView, @NonNull Button btnCreateAccount,
      @NonNull Button btnForgottenPassword, @NonNull Button btnLogin, @NonNull EditText editEmail,
      @NonNull EditText editPassword, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.btnCreateAccount = btnCreateAccount;
    this.btnForgottenPassword = btnForgottenPassword;
    this.btnLogin = btnLogin;
    this.editEmail = editEmail;
    this.editPassword = editPassword;
    this.scrollView = scrollView;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes are ignored.
   */
  @NonNull
  public static LoginFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached by the inflater, so bind receives this layout's root and not the parent.
    View root = inflater.inflate(R.layout.login_fragment, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must not be null or this throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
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
      EditText editPassword = ViewBindings.findChildViewById(rootView, id);
      if (editPassword == null) {
        break missingId;
      }

      // The scroll view is the root itself and is not looked up. The cast fails with
      // ClassCastException unless the layout's root is a ScrollView.
      ScrollView scrollView = (ScrollView) rootView;

      return new LoginFragmentBinding((ScrollView) rootView, btnCreateAccount,
          btnForgottenPassword, btnLogin, editEmail, editPassword, scrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
