/*
 * Holds typed references to an avatar image and a badge image that sit beneath a ConstraintLayout
 * root. The only way to build it is bind, which checks that both children exist before it
 * constructs the holder.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import cz.cd.mujvlak.an.R;

public final class ActionbarAvatarBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgAvatar;

  @NonNull
  public final ImageView imgBadge;

  private ActionbarAvatarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgAvatar, @NonNull ImageView imgBadge) {
    this.rootView = rootView;
    this.imgAvatar = imgAvatar;
    this.imgBadge = imgBadge;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarAvatarBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before searching, so the first miss breaks out with id still
    // naming that view. For example, if img_avatar is found and img_badge is absent, the exception
    // message names img_badge.
    missingId: {
      id = R.id.img_avatar;
      ImageView imgAvatar = ViewBindings.findChildViewById(rootView, id);
      if (imgAvatar == null) {
        break missingId;
      }

      id = R.id.img_badge;
      ImageView imgBadge = ViewBindings.findChildViewById(rootView, id);
      if (imgBadge == null) {
        break missingId;
      }

      // The passed view must itself be a ConstraintLayout, otherwise this cast throws
      // ClassCastException instead of the missing-view error.
      return new ActionbarAvatarBinding((ConstraintLayout) rootView, imgAvatar, imgBadge);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
