/*
 * Binds a layout whose root is itself a TextView, so txtError and the root are the same object and
 * there are no children to look up.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class BpErrorMessageBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView txtError;

  private BpErrorMessageBinding(@NonNull TextView rootView, @NonNull TextView txtError) {
    this.rootView = rootView;
    this.txtError = txtError;
  }

  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static BpErrorMessageBinding bind(@NonNull View rootView) {
    // Explicit check: with no child lookups to fail, this is the only way bind reports a missing
    // view.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is cast directly, so a root that is not a TextView throws ClassCastException.
    TextView txtError = (TextView) rootView;

    return new BpErrorMessageBinding((TextView) rootView, txtError);
  }
}
