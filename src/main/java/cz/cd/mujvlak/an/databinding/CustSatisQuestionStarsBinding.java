/*
 * Binds the cust_satis_question_stars layout, a LinearLayout root that holds a RatingBar and a
 * TextView. inflate creates the layout and calls bind. bind finds rating_bar and then text under
 * the root and stores both together with the root. If either lookup returns null, bind throws a
 * NullPointerException carrying that id's resource name, and a missing rating_bar is reported
 * before text is checked.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import cz.cd.mujvlak.an.R;

public final class CustSatisQuestionStarsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final TextView text;

  private CustSatisQuestionStarsBinding(@NonNull LinearLayout rootView,
      @NonNull RatingBar ratingBar, @NonNull TextView text) {
    this.rootView = rootView;
    this.ratingBar = ratingBar;
    this.text = text;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustSatisQuestionStarsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cust_satis_question_stars, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustSatisQuestionStarsBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.rating_bar;
      RatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      // R.id.text is also used by the question-with-answers layout; the lookup searches only under
      // this rootView, so the shared id does not mix the two.
      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after both children are found, so a root of another type
      // throws ClassCastException rather than the missing-view error.
      return new CustSatisQuestionStarsBinding((LinearLayout) rootView, ratingBar, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
