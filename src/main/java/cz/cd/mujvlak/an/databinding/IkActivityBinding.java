/*
 * Binds the ik_activity layout, a NestedScrollView root that holds buttons, an image, text views,
 * several LinearLayout containers, a VerticalButtonsPanel and a nested SharedTicketsViewBinding.
 * inflate creates the layout, attaches it on request and calls bind. bind looks up the child ids
 * in a fixed order, wraps shared_tickets_view in its own binding, and reuses the root itself as
 * scrollView. The first null lookup stops bind with a NullPointerException naming that resource;
 * otherwise every reference goes into a final field.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.bellenor.cd.app.view.VerticalButtonsPanel;
import com.bellenor.liban.view.PaddedLinearLayout;

import cz.cd.mujvlak.an.R;

public final class IkActivityBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageButton btnIkSyncRepeat;

  @NonNull
  public final ImageView imgIkPhoto;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final PaddedLinearLayout rootAccountProducts;

  @NonNull
  public final LinearLayout rootIk;

  @NonNull
  public final VerticalButtonsPanel rootIkButtons;

  @NonNull
  public final LinearLayout rootIkSyncFailed;

  @NonNull
  public final LinearLayout rootIkSyncing;

  /**
   * Same object as the private root returned by getRoot(), since bind fills it from rootView
   * instead of a lookup.
   */
  @NonNull
  public final NestedScrollView scrollView;

  /**
   * Nested binding for the shared tickets view, not the view itself.
   */
  @NonNull
  public final SharedTicketsViewBinding sharedTicketsView;

  @NonNull
  public final TextView txtIkDesc;

  @NonNull
  public final TextView txtIkNumber;

  @NonNull
  public final TextView txtMoreAboutIk;

  private IkActivityBinding(@NonNull NestedScrollView rootView,
      @NonNull ImageButton btnIkSyncRepeat, @NonNull ImageView imgIkPhoto,
      @NonNull ProgressBar progressBar, @NonNull PaddedLinearLayout rootAccountProducts,
      @NonNull LinearLayout rootIk, @NonNull VerticalButtonsPanel rootIkButtons,
      @NonNull LinearLayout rootIkSyncFailed, @NonNull LinearLayout rootIkSyncing,
      @NonNull NestedScrollView scrollView, @NonNull SharedTicketsViewBinding sharedTicketsView,
      @NonNull TextView txtIkDesc, @NonNull TextView txtIkNumber,
      @NonNull TextView txtMoreAboutIk) {
    this.rootView = rootView;
    this.btnIkSyncRepeat = btnIkSyncRepeat;
    this.imgIkPhoto = imgIkPhoto;
    this.progressBar = progressBar;
    this.rootAccountProducts = rootAccountProducts;
    this.rootIk = rootIk;
    this.rootIkButtons = rootIkButtons;
    this.rootIkSyncFailed = rootIkSyncFailed;
    this.rootIkSyncing = rootIkSyncing;
    this.scrollView = scrollView;
    this.sharedTicketsView = sharedTicketsView;
    this.txtIkDesc = txtIkDesc;
    this.txtIkNumber = txtIkNumber;
    this.txtMoreAboutIk = txtMoreAboutIk;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static IkActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so no container supplies layout params and
    // nothing is added to a view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IkActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated root, not parent, is returned and bound; with
    // attachToParent true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.ik_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IkActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // Lookups run in the order listed, so only the first absent view is reported; e.g. with
    // img_ik_photo and txt_ik_desc both absent, id holds R.id.img_ik_photo at the first break and
    // txt_ik_desc is never checked.
    missingId: {
      id = R.id.btn_ik_sync_repeat;
      ImageButton btnIkSyncRepeat = ViewBindings.findChildViewById(rootView, id);
      if (btnIkSyncRepeat == null) {
        break missingId;
      }

      id = R.id.img_ik_photo;
      ImageView imgIkPhoto = ViewBindings.findChildViewById(rootView, id);
      if (imgIkPhoto == null) {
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

      id = R.id.root_ik_buttons;
      VerticalButtonsPanel rootIkButtons = ViewBindings.findChildViewById(rootView, id);
      if (rootIkButtons == null) {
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

      // scrollView is the root itself, so this step needs no lookup or null check and leaves id
      // unchanged; a root that is not a NestedScrollView throws ClassCastException here, before
      // the later lookups run.
      NestedScrollView scrollView = (NestedScrollView) rootView;

      id = R.id.shared_tickets_view;
      // Looked up as a plain View and passed to SharedTicketsViewBinding.bind; an exception from
      // that nested bind leaves this method before txt_ik_desc is checked.
      View sharedTicketsView = ViewBindings.findChildViewById(rootView, id);
      if (sharedTicketsView == null) {
        break missingId;
      }
      SharedTicketsViewBinding binding_sharedTicketsView = SharedTicketsViewBinding.bind(sharedTicketsView);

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

      id = R.id.txt_more_about_ik;
      TextView txtMoreAboutIk = ViewBindings.findChildViewById(rootView, id);
      if (txtMoreAboutIk == null) {
        break missingId;
      }

      // The same root object is passed twice, once as rootView and once as scrollView.
      return new IkActivityBinding((NestedScrollView) rootView, btnIkSyncRepeat, imgIkPhoto,
          progressBar, rootAccountProducts, rootIk, rootIkButtons, rootIkSyncFailed, rootIkSyncing,
          scrollView, binding_sharedTicketsView, txtIkDesc, txtIkNumber, txtMoreAboutIk);
    }
    // Reached only through a break, and every break follows a lookup, so id holds the id whose
    // lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
