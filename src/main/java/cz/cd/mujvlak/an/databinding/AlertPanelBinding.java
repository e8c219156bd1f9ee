/*
 * Wraps the alert_panel layout, whose LinearLayout root contains a cancel image button and an OK
 * button. inflate creates the view tree and hands it to bind. bind verifies both buttons and
 * returns a holder exposing them alongside the root.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import cz.cd.mujvlak.an.R;

public final class AlertPanelBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnAlertCancel;

  @NonNull
  public final Button btnAlertOk;

  @NonNull
  public final LinearLayout rootAlertPanel;

  private AlertPanelBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnAlertCancel,
      @NonNull Button btnAlertOk, @NonNull LinearLayout rootAlertPanel) {
    this.rootView = rootView;
    this.btnAlertCancel = btnAlertCancel;
    this.btnAlertOk = btnAlertOk;
    this.rootAlertPanel = rootAlertPanel;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets the parent supply only layout parameters, and
    // attaching happens explicitly below. Parent must be non-null whenever attachToParent is true,
    // or addView is called on null.
    View root = inflater.inflate(R.layout.alert_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertPanelBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id currently being searched, so a break reports the first child that is
    // missing.
    missingId: {
      id = R.id.btn_alert_cancel;
      ImageButton btnAlertCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnAlertCancel == null) {
        break missingId;
      }

      id = R.id.btn_alert_ok;
      Button btnAlertOk = ViewBindings.findChildViewById(rootView, id);
      if (btnAlertOk == null) {
        break missingId;
      }

      // rootAlertPanel is the same object as the root, not the result of a separate child lookup.
      LinearLayout rootAlertPanel = (LinearLayout) rootView;

      return new AlertPanelBinding((LinearLayout) rootView, btnAlertCancel, btnAlertOk,
          rootAlertPanel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
