/*
 * Binds cd_bike_param_activity, whose root is a NestedScrollView, to typed fields for seven
 * buttons, a progress bar and the PaddedLinearLayout holding the content. inflate inflates the
 * layout unattached, optionally adds it to the parent, and hands the root to bind. bind finds each
 * child by id in a fixed order. The first one not found stops the search and its resource name
 * goes into a NullPointerException, so a returned binding always has every field set.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.bellenor.liban.view.PaddedLinearLayout;

import cz.cd.mujvlak.an.R;

public final class CdBikeParamActivityBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button btnContinue;

  /**
   * Pick-up and drop-off each have their own date, time and station buttons. This class only holds
   * them and attaches no listeners.
   */
  @NonNull
  public final Button btnDropOffDate;

  @NonNull
  public final Button btnDropOffStation;

  @NonNull
  public final Button btnDropOffTime;

  @NonNull
  public final Button btnPickUpDate;

  @NonNull
  public final Button btnPickUpStation;

  @NonNull
  public final Button btnPickUpTime;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Found by id beneath the scroll view. This differs from CdBikeItemsActivityBinding, where the
   * field of the same name is the root itself.
   */
  @NonNull
  public final PaddedLinearLayout rootContent;

  /**
   * Private; bind is the only caller, and it has already checked each view for null.
   */
  private CdBikeParamActivityBinding(@NonNull NestedScrollView rootView,
      @NonNull Button btnContinue, @NonNull Button btnDropOffDate, @NonNull Button btnDropOffStation,
      @NonNull Button btnDropOffTime, @NonNull Button btnPickUpDate,
      @NonNull Button btnPickUpStation, @NonNull Button btnPickUpTime,
      @NonNull ProgressBar progressBar, @NonNull PaddedLinearLayout rootContent) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.btnDropOffDate = btnDropOffDate;
    this.btnDropOffStation = btnDropOffStation;
    this.btnDropOffTime = btnDropOffTime;
    this.btnPickUpDate = btnPickUpDate;
    this.btnPickUpStation = btnPickUpStation;
    this.btnPickUpTime = btnPickUpTime;
    this.progressBar = progressBar;
    this.rootContent = rootContent;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CdBikeParamActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root is built without parent layout params and
    // left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CdBikeParamActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false, so inflate returns the layout's own root. Attaching, if
    // requested, happens below with addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.cd_bike_param_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CdBikeParamActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Order matters only for what gets reported. If both btn_continue and btn_pick_up_time are
      // missing, the break happens at btn_continue and only that id is named.
      id = R.id.btn_continue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btn_drop_off_date;
      Button btnDropOffDate = ViewBindings.findChildViewById(rootView, id);
      if (btnDropOffDate == null) {
        break missingId;
      }

      id = R.id.btn_drop_off_station;
      Button btnDropOffStation = ViewBindings.findChildViewById(rootView, id);
      if (btnDropOffStation == null) {
        break missingId;
      }

      id = R.id.btn_drop_off_time;
      Button btnDropOffTime = ViewBindings.findChildViewById(rootView, id);
      if (btnDropOffTime == null) {
        break missingId;
      }

      id = R.id.btn_pick_up_date;
      Button btnPickUpDate = ViewBindings.findChildViewById(rootView, id);
      if (btnPickUpDate == null) {
        break missingId;
      }

      id = R.id.btn_pick_up_station;
      Button btnPickUpStation = ViewBindings.findChildViewById(rootView, id);
      if (btnPickUpStation == null) {
        break missingId;
      }

      id = R.id.btn_pick_up_time;
      Button btnPickUpTime = ViewBindings.findChildViewById(rootView, id);
      if (btnPickUpTime == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.root_content;
      PaddedLinearLayout rootContent = ViewBindings.findChildViewById(rootView, id);
      if (rootContent == null) {
        break missingId;
      }

      // Unchecked cast of the root: a root of another type throws ClassCastException, even after
      // all lookups succeeded.
      return new CdBikeParamActivityBinding((NestedScrollView) rootView, btnContinue,
          btnDropOffDate, btnDropOffStation, btnDropOffTime, btnPickUpDate, btnPickUpStation,
          btnPickUpTime, progressBar, rootContent);
    }
    // id still holds the failing lookup's id here, because every lookup writes id before it can
    // break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
