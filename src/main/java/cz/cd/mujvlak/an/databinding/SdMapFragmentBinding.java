/*
 * Inflates the sd_map_fragment layout and binds its horizontal progress bar, header caption and
 * WebView under a LinearLayout root. Only the three-argument inflate exists, so callers always
 * pass the parent container and an attach flag. The root then goes through bind, which resolves
 * the three ids in order and throws on the first one that is absent.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import cz.cd.mujvlak.an.R;

public final class SdMapFragmentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressBarHorizontal;

  @NonNull
  public final TextView txtHeaderCaption;

  @NonNull
  public final WebView webView;

  private SdMapFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar progressBarHorizontal, @NonNull TextView txtHeaderCaption,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.progressBarHorizontal = progressBarHorizontal;
    this.txtHeaderCaption = txtHeaderCaption;
    this.webView = webView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SdMapFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sd_map_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SdMapFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.progress_bar_horizontal;
      ProgressBar progressBarHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (progressBarHorizontal == null) {
        break missingId;
      }

      id = R.id.txt_header_caption;
      TextView txtHeaderCaption = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderCaption == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new SdMapFragmentBinding((LinearLayout) rootView, progressBarHorizontal,
          txtHeaderCaption, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
