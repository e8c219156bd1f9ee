/*
 * Holds typed references to the views of the bp_bike_activity layout so callers need no repeated
 * findViewById calls. An instance comes from inflate, which builds the view tree from the layout
 * resource and hands its root to bind, or from bind on a tree inflated elsewhere. bind looks up
 * each required child by ID in a fixed order. It either returns a fully populated object or throws
 * naming the first ID it could not find. All fields are final, so one instance always describes
 * the single view tree it was bound to.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.bellenor.cd.app.view.CustomNumberPicker;
import com.bellenor.liban.view.LoadingView;
import com.bellenor.liban.view.PaddedLinearLayout;

import cz.cd.mujvlak.an.R;

/**
 * The constructor is private and only bind calls it, after every lookup has succeeded, so each
 * public view field of an existing instance is non-null.
 */
public final class BpBikeActivityBinding {
  /**
   * Top-level view of the layout, cast to LinearLayout in bind; kept private and handed out
   * through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAdd;

  @NonNull
  public final PaddedLinearLayout contentRoot;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final LoadingView loadingViewTotal;

  @NonNull
  public final CustomNumberPicker numberPicker;

  @NonNull
  public final RelativeLayout rootHeader;

  @NonNull
  public final LinearLayout rootTrains;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView txtCount;

  private BpBikeActivityBinding(@NonNull LinearLayout rootView, @NonNull Button btnAdd,
      @NonNull PaddedLinearLayout contentRoot, @NonNull ImageView icon,
      @NonNull LoadingView loadingView, @NonNull LoadingView loadingViewTotal,
      @NonNull CustomNumberPicker numberPicker, @NonNull RelativeLayout rootHeader,
      @NonNull LinearLayout rootTrains, @NonNull ScrollView scrollView,
      @NonNull TextView txtCount) {
    // Each reference is assigned once here; nothing later replaces it.
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.contentRoot = contentRoot;
    this.icon = icon;
    this.loadingView = loadingView;
    this.loadingViewTotal = loadingViewTotal;
    this.numberPicker = numberPicker;
    this.rootHeader = rootHeader;
    this.rootTrains = rootTrains;
    this.scrollView = scrollView;
    this.txtCount = txtCount;
  }

  /**
   * Returns exactly the view that was passed to bind, which for inflate is the freshly inflated
   * layout root.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so layout attributes on the root that depend on a container are not
   * applied and the view is not attached anywhere.
   */
  @NonNull
  public static BpBikeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BpBikeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout parameters suited to that container;
    // attachToRoot stays false so inflate returns the layout root itself rather than the parent,
    // which is the view bind expects.
    View root = inflater.inflate(R.layout.bp_bike_activity, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout; another type passes every lookup but fails the cast on return
   * with a ClassCastException.
   */
  @NonNull
  public static BpBikeActivityBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be named in the exception.
    int id;
    // A failed lookup breaks out of this block with id still set to the missing view's ID, and
    // reaching the return means all ten views were found. Because the checks run in order, if both
    // icon and txt_count were absent, id holds R.id.icon at the break and only that name is
    // reported.
    missingId: {
      id = R.id.btn_add;
      Button btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.content_root;
      PaddedLinearLayout contentRoot = ViewBindings.findChildViewById(rootView, id);
      if (contentRoot == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.loading_view_total;
      LoadingView loadingViewTotal = ViewBindings.findChildViewById(rootView, id);
      if (loadingViewTotal == null) {
        break missingId;
      }

      id = R.id.number_picker;
      CustomNumberPicker numberPicker = ViewBindings.findChildViewById(rootView, id);
      if (numberPicker == null) {
        break missingId;
      }

      id = R.id.root_header;
      RelativeLayout rootHeader = ViewBindings.findChildViewById(rootView, id);
      if (rootHeader == null) {
        break missingId;
      }

      id = R.id.root_trains;
      LinearLayout rootTrains = ViewBindings.findChildViewById(rootView, id);
      if (rootTrains == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.txt_count;
      TextView txtCount = ViewBindings.findChildViewById(rootView, id);
      if (txtCount == null) {
        break missingId;
      }

      return new BpBikeActivityBinding((LinearLayout) rootView, btnAdd, contentRoot, icon,
          loadingView, loadingViewTotal, numberPicker, rootHeader, rootTrains, scrollView,
          txtCount);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name so the message is
    // readable; it throws Resources.NotFoundException if the ID is unknown to the resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
