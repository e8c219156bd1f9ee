/*
 * Binds a LinearLayout-rooted view tree to its three required children: a remove button, an icon
 * and an inner LinearLayout. Only bind is offered and there is no getRoot, so the caller inflates
 * the layout itself, passes its root in and keeps its own reference to it.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import cz.cd.mujvlak.an.R;

public final class BpBasketServiceBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnServiceRemove;

  @NonNull
  public final ImageView imgServiceIcon;

  @NonNull
  public final LinearLayout rootServiceInner;

  private BpBasketServiceBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnServiceRemove, @NonNull ImageView imgServiceIcon,
      @NonNull LinearLayout rootServiceInner) {
    this.rootView = rootView;
    this.btnServiceRemove = btnServiceRemove;
    this.imgServiceIcon = imgServiceIcon;
    this.rootServiceInner = rootServiceInner;
  }

  /**
   * Looks up the three IDs in order and stops at the first absent one; the root must be a
   * LinearLayout or the cast in the return throws ClassCastException.
   */
  @NonNull
  public static BpBasketServiceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_service_remove;
      ImageButton btnServiceRemove = ViewBindings.findChildViewById(rootView, id);
      if (btnServiceRemove == null) {
        break missingId;
      }

      id = R.id.img_service_icon;
      ImageView imgServiceIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgServiceIcon == null) {
        break missingId;
      }

      id = R.id.root_service_inner;
      LinearLayout rootServiceInner = ViewBindings.findChildViewById(rootView, id);
      if (rootServiceInner == null) {
        break missingId;
      }

      return new BpBasketServiceBinding((LinearLayout) rootView, btnServiceRemove, imgServiceIcon,
          rootServiceInner);
    }
    // Reached only through a break, when id still holds the missing view's ID; that ID is turned
    // into its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
