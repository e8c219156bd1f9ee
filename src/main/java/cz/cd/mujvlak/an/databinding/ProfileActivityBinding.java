/*
 * Binds the views of the profile_activity layout into one object of typed, non-null fields, so
 * callers reach each view without repeated lookups. The inflate methods create the view tree and
 * pass its root to bind. bind looks up seventeen descendants by id in a fixed order and also takes
 * the root itself as scrollView. It then either builds the binding through the private constructor
 * or throws, naming the first id it could not find. The root is a ScrollView and is returned by
 * getRoot.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.bellenor.liban.view.PaddedLinearLayout;

import cz.cd.mujvlak.an.R;

public final class ProfileActivityBinding {
  /**
   * Root of the inflated or bound tree, kept private and returned by getRoot; bind makes it the
   * same object as scrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnBuyCredits;

  @NonNull
  public final Button btnIkBindExisting;

  @NonNull
  public final Button btnIkBuyVik;

  @NonNull
  public final ImageButton btnIkSyncRepeat;

  @NonNull
  public final Button btnLogout;

  @NonNull
  public final ImageView imgAvatar;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final PaddedLinearLayout rootAccountProducts;

  @NonNull
  public final LinearLayout rootIk;

  @NonNull
  public final LinearLayout rootIkSyncFailed;

  @NonNull
  public final LinearLayout rootIkSyncing;

  /**
   * Not a separate child: bind fills it by casting the root, so it refers to the same ScrollView
   * that getRoot returns.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView txtBenefits;

  @NonNull
  public final TextView txtCdCredits;

  @NonNull
  public final TextView txtIkDesc;

  @NonNull
  public final TextView txtIkNumber;

  @NonNull
  public final TextView txtUserEmail;

  @NonNull
  public final TextView txtUserName;

  /**
   * Only bind calls this, and only after every lookup has returned non-null, so each field is
   * non-null from construction on.
   */
  private ProfileActivityBinding(@NonNull ScrollView rootView, @NonNull Button btnBuyCredits,
      @NonNull Button btnIkBindExisting, @NonNull Button btnIkBuyVik,
      @NonNull ImageButton btnIkSyncRepeat, @NonNull Button btnLogout, @NonNull ImageView imgAvatar,
      @NonNull ProgressBar progressBar, @NonNull PaddedLinearLayout rootAccountProducts,
      @NonNull LinearLayout rootIk, @NonNull LinearLayout rootIkSyncFailed,
      @NonNull LinearLayout rootIkSyncing, @NonNull ScrollView scrollView,
      @NonNull TextView txtBenefits, @NonNull TextView txtCdCredits, @NonNull TextView txtIkDesc,
      @NonNull TextView txtIkNumber, @NonNull TextView txtUserEmail, @NonNull TextView txtUserName) {
    this.rootView = rootView;
    this.btnBuyCredits = btnBuyCredits;
    this.btnIkBindExisting = btnIkBindExisting;
    this.btnIkBuyVik = btnIkBuyVik;
    this.btnIkSyncRepeat = btnIkSyncRepeat;
    this.btnLogout = btnLogout;
    this.imgAvatar = imgAvatar;
    this.progressBar = progressBar;
    this.rootAccountProducts = rootAccountProducts;
    this.rootIk = rootIk;
    this.rootIkSyncFailed = rootIkSyncFailed;
    this.rootIkSyncing = rootIkSyncing;
    this.scrollView = scrollView;
    this.txtBenefits = txtBenefits;
    this.txtCdCredits = txtCdCredits;
    this.txtIkDesc = txtIkDesc;
    this.txtIkNumber = txtIkNumber;
    this.txtUserEmail = txtUserEmail;
    this.txtUserName = txtUserName;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent to the inflater lets the root take layout params suited to that container, but
   * attaching is done separately with addView. attachToParent true with a null parent fails with a
   * NullPointerException at addView.
   */
  @NonNull
  public static ProfileActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout's own root rather than parent,
    // which is the view bind must receive.
    View root = inflater.inflate(R.layout.profile_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup assigns id before searching, and a null result breaks out of the labeled block
   * with id still holding that view's id. rootView must be a ScrollView, or the cast at the
   * scrollView step throws ClassCastException.
   */
  @NonNull
  public static ProfileActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_buy_credits;
      Button btnBuyCredits = ViewBindings.findChildViewById(rootView, id);
      if (btnBuyCredits == null) {
        break missingId;
      }

      id = R.id.btn_ik_bind_existing;
      Button btnIkBindExisting = ViewBindings.findChildViewById(rootView, id);
      if (btnIkBindExisting == null) {
        break missingId;
      }

      id = R.id.btn_ik_buy_vik;
      Button btnIkBuyVik = ViewBindings.findChildViewById(rootView, id);
      if (btnIkBuyVik == null) {
        break missingId;
      }

      id = R.id.btn_ik_sync_repeat;
      ImageButton btnIkSyncRepeat = ViewBindings.findChildViewById(rootView, id);
      if (btnIkSyncRepeat == null) {
        break missingId;
      }

      id = R.id.btn_logout;
      Button btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.img_avatar;
      ImageView imgAvatar = ViewBindings.findChildViewById(rootView, id);
      if (imgAvatar == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.root_account_products;
      PaddedLinearLayout rootAccountProducts = ViewBindings.findChildViewById(rootView, id);
      if (rootAccountProducts == null) {
        break missingId;
      }

      id = R.id.root_ik;
      LinearLayout rootIk = ViewBindings.findChildViewById(rootView, id);
      if (rootIk == null) {
        break missingId;
      }

      id = R.id.root_ik_sync_failed;
      LinearLayout rootIkSyncFailed = ViewBindings.findChildViewById(rootView, id);
      if (rootIkSyncFailed == null) {
        break missingId;
      }

      id = R.id.root_ik_syncing;
      LinearLayout rootIkSyncing = ViewBindings.findChildViewById(rootView, id);
      if (rootIkSyncing == null) {
        break missingId;
      }

      // The scroll view is the root itself, and findChildViewById searches only the root's
      // descendants, so the root is cast here instead of being looked up.
      ScrollView scrollView = (ScrollView) rootView;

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

      id = R.id.txt_ik_desc;
      TextView txtIkDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtIkDesc == null) {
        break missingId;
      }

      id = R.id.txt_ik_number;
      TextView txtIkNumber = ViewBindings.findChildViewById(rootView, id);
      if (txtIkNumber == null) {
        break missingId;
      }

      id = R.id.txt_user_email;
      TextView txtUserEmail = ViewBindings.findChildViewById(rootView, id);
      if (txtUserEmail == null) {
        break missingId;
      }

      id = R.id.txt_user_name;
      TextView txtUserName = ViewBindings.findChildViewById(rootView, id);
      if (txtUserName == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter order; for example, swapping two
      // TextView arguments would compile but bind the wrong views.
      return new ProfileActivityBinding((ScrollView) rootView, btnBuyCredits, btnIkBindExisting,
          btnIkBuyVik, btnIkSyncRepeat, btnLogout, imgAvatar, progressBar, rootAccountProducts,
          rootIk, rootIkSyncFailed, rootIkSyncing, scrollView, txtBenefits, txtCdCredits,
          txtIkDesc, txtIkNumber, txtUserEmail, txtUserName);
    }
    // Reached only through a break. getResourceName turns the failing id into a package:type/entry
    // name for the message, for example one ending in id/btn_logout when every earlier view was
    // found but the logout button was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
