/*
 * Binds the cust_satis_question_wt_answers layout, a LinearLayout root with a RadioGroup and a
 * TextView. inflate creates it, optionally attaches it, and calls bind. bind looks up root_answers
 * first and text second. The first null lookup ends bind with a NullPointerException naming that
 * resource; otherwise both views and the root go into final fields.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import cz.cd.mujvlak.an.R;

public final class CustSatisQuestionWtAnswersBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioGroup rootAnswers;

  @NonNull
  public final TextView text;

  private CustSatisQuestionWtAnswersBinding(@NonNull LinearLayout rootView,
      @NonNull RadioGroup rootAnswers, @NonNull TextView text) {
    this.rootView = rootView;
    this.rootAnswers = rootAnswers;
    this.text = text;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustSatisQuestionWtAnswersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params; attaching happens through addView below, and only
    // when attachToParent is true, in which case parent must not be null.
    View root = inflater.inflate(R.layout.cust_satis_question_wt_answers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustSatisQuestionWtAnswersBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.root_answers;
      RadioGroup rootAnswers = ViewBindings.findChildViewById(rootView, id);
      if (rootAnswers == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; the root's LinearLayout cast can still throw
      // ClassCastException.
      return new CustSatisQuestionWtAnswersBinding((LinearLayout) rootView, rootAnswers, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
