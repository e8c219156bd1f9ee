/*
 * Binds seven required descendants of an existing ProfilePanel into typed, non-null fields. There
 * is no inflate method, so the panel must already exist and be passed to bind. bind checks each id
 * in order and either builds the binding or throws, naming the first id that is missing.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.bellenor.cd.app.view.ProfilePanel;
import com.bellenor.liban.view.PaddedLinearLayout;

import cz.cd.mujvlak.an.R;

public final class ProfilePanelBinding {
  @NonNull
  private final ProfilePanel rootView;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final ImageView imgAvatar;

  /**
   * rootLoggedIn and rootNotLoggedIn are both required, so bind fails if either container is
   * absent, whichever one the panel currently shows.
   */
  @NonNull
  public final PaddedLinearLayout rootLoggedIn;

  @NonNull
  public final PaddedLinearLayout rootNotLoggedIn;

  @NonNull
  public final TextView txtBenefits;

  @NonNull
  public final TextView txtCdCredits;

  @NonNull
  public final TextView txtUserName;

  private ProfilePanelBinding(@NonNull ProfilePanel rootView, @NonNull Button btnLogin,
      @NonNull ImageView imgAvatar, @NonNull PaddedLinearLayout rootLoggedIn,
      @NonNull PaddedLinearLayout rootNotLoggedIn, @NonNull TextView txtBenefits,
      @NonNull TextView txtCdCredits, @NonNull TextView txtUserName) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.imgAvatar = imgAvatar;
    this.rootLoggedIn = rootLoggedIn;
    this.rootNotLoggedIn = rootNotLoggedIn;
    this.txtBenefits = txtBenefits;
    this.txtCdCredits = txtCdCredits;
    this.txtUserName = txtUserName;
  }

  @NonNull
  public ProfilePanel getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfilePanelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_login;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.img_avatar;
      ImageView imgAvatar = ViewBindings.findChildViewById(rootView, id);
      if (imgAvatar == null) {
        break missingId;
      }

      id = R.id.root_logged_in;
      PaddedLinearLayout rootLoggedIn = ViewBindings.findChildViewById(rootView, id);
      if (rootLoggedIn == null) {
        break missingId;
      }

      id = R.id.root_not_logged_in;
      PaddedLinearLayout rootNotLoggedIn = ViewBindings.findChildViewById(rootView, id);
      if (rootNotLoggedIn == null) {
        break missingId;
      }

      id = R.id.txt_benefits;
      TextView txtBenefits = ViewBindings.findChildViewById(rootView, id);
      if (txtBenefits == null) {
        break missingId;
      }

      id = R.id.txt_cd_credits;
      TextView txtCdCredits = ViewBindings.findChildViewById(rootView, id);
      if (txtCdCredits == null) {
        break missingId;
      }

      id = R.id.txt_user_name;
      TextView txtUserName = ViewBindings.findChildViewById(rootView, id);
      if (txtUserName == null) {
        break missingId;
      }

      return new ProfilePanelBinding((ProfilePanel) rootView, btnLogin, imgAvatar, rootLoggedIn,
          rootNotLoggedIn, txtBenefits, txtCdCredits, txtUserName);
    }
    // id holds the last value assigned before the break, which is the first view not found; for
    // example, img_avatar when btn_login was found but img_avatar was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
