/*
 * Binds the bp_age_caption layout, a LinearLayout root with title and subtitle text views, and
 * exposes both as public final fields. inflate creates the tree and always passes it through bind,
 * which validates both children before construction.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import cz.cd.mujvlak.an.R;

public final class BpAgeCaptionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtSubtitle;

  @NonNull
  public final TextView txtTitle;

  private BpAgeCaptionBinding(@NonNull LinearLayout rootView, @NonNull TextView txtSubtitle,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.txtSubtitle = txtSubtitle;
    this.txtTitle = txtTitle;
  }

  @NonNull
  public static BpAgeCaptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView afterwards means bind receives the inflated root
    // itself, whether or not it was attached.
    View root = inflater.inflate(R.layout.bp_age_caption, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BpAgeCaptionBinding bind(@NonNull View rootView) {
    int id;
    // Subtitle is searched before title, so when both are missing the exception names
    // txt_subtitle.
    missingId: {
      id = R.id.txt_subtitle;
      TextView txtSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (txtSubtitle == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException rather than the
      // missing-view NullPointerException.
      return new BpAgeCaptionBinding((LinearLayout) rootView, txtSubtitle, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
