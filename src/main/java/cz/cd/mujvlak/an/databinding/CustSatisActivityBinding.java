/*
 * Holds typed references to the views of the cust_satis_activity layout. inflate builds the layout
 * from a LayoutInflater and hands the result to bind. bind looks up the eight child ids in a fixed
 * order, then stores the root FrameLayout and the found views in final fields. A lookup that
 * returns null stops the search and ends in a NullPointerException that names that id's resource.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.bellenor.liban.view.LoadingView;
import com.bellenor.liban.view.PaddedLinearLayout;

import cz.cd.mujvlak.an.R;

public final class CustSatisActivityBinding {
  /**
   * Root of the inflated layout, kept private and reachable only through getRoot().
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnDetailToggle;

  @NonNull
  public final Button btnSend;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final PaddedLinearLayout rootContent;

  @NonNull
  public final LinearLayout rootQuestionsOptional;

  @NonNull
  public final LinearLayout rootQuestionsRequired;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final SwitchCompat switchRateNextTime;

  /**
   * Private, so instances come only from bind after every required view has been found; the
   * constructor itself stores the references without checks.
   */
  private CustSatisActivityBinding(@NonNull FrameLayout rootView, @NonNull Button btnDetailToggle,
      @NonNull Button btnSend, @NonNull LoadingView loadingView,
      @NonNull PaddedLinearLayout rootContent, @NonNull LinearLayout rootQuestionsOptional,
      @NonNull LinearLayout rootQuestionsRequired, @NonNull NestedScrollView scrollView,
      @NonNull SwitchCompat switchRateNextTime) {
    this.rootView = rootView;
    this.btnDetailToggle = btnDetailToggle;
    this.btnSend = btnSend;
    this.loadingView = loadingView;
    this.rootContent = rootContent;
    this.rootQuestionsOptional = rootQuestionsOptional;
    this.rootQuestionsRequired = rootQuestionsRequired;
    this.scrollView = scrollView;
    this.switchRateNextTime = switchRateNextTime;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustSatisActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the returned root gets no layout params from a
    // container and stays outside any view tree until a caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustSatisActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the call returns the new layout rather than parent;
    // parent is still used for layout params, and the addView below does the attaching.
    View root = inflater.inflate(R.layout.cust_satis_activity, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustSatisActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // Each step stores its id before the lookup, so after a break id names exactly the view that
    // was not found; e.g. if btn_send is absent, the btn_detail_toggle check passes, id becomes
    // R.id.btn_send, and the block exits with that value.
    missingId: {
      id = R.id.btn_detail_toggle;
      Button btnDetailToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnDetailToggle == null) {
        break missingId;
      }

      id = R.id.btn_send;
      Button btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.root_content;
      PaddedLinearLayout rootContent = ViewBindings.findChildViewById(rootView, id);
      if (rootContent == null) {
        break missingId;
      }

      id = R.id.root_questions_optional;
      LinearLayout rootQuestionsOptional = ViewBindings.findChildViewById(rootView, id);
      if (rootQuestionsOptional == null) {
        break missingId;
      }

      id = R.id.root_questions_required;
      LinearLayout rootQuestionsRequired = ViewBindings.findChildViewById(rootView, id);
      if (rootQuestionsRequired == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.switch_rate_next_time;
      SwitchCompat switchRateNextTime = ViewBindings.findChildViewById(rootView, id);
      if (switchRateNextTime == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after every lookup succeeds, so a layout whose root is
      // another type fails here with ClassCastException instead of the missing-view error.
      return new CustSatisActivityBinding((FrameLayout) rootView, btnDetailToggle, btnSend,
          loadingView, rootContent, rootQuestionsOptional, rootQuestionsRequired, scrollView,
          switchRateNextTime);
    }
    // getResourceName turns the integer id into its package:type/entry text, which makes the
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
