/*
 * Binds a dialog-style layout under a LinearLayout root: yes, no and cancel buttons, a button
 * panel, a LoadingView, a prompt container, and title and message texts. The three-argument
 * inflate builds R.layout.ct_setup_dialog_activity and passes its root to bind. bind fetches each
 * of the eight views in turn and throws with the first absent id's resource name, so a binding
 * exists only when all eight are present. Which of the prompt, panel or loading view is visible is
 * not decided here; the caller drives that through these fields.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.bellenor.liban.view.LoadingView;

import cz.cd.mujvlak.an.R;

/**
 * Every view reference is final. To point at a new tree, call bind again and keep the new
 * instance.
 */
public final class CtSetupDialogActivityBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnNo;

  @NonNull
  public final Button btnYes;

  @NonNull
  public final LinearLayout dialogButtonPanel;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final LinearLayout rootPrompt;

  @NonNull
  public final TextView sdlMessage;

  @NonNull
  public final TextView sdlTitle;

  private CtSetupDialogActivityBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnNo, @NonNull Button btnYes, @NonNull LinearLayout dialogButtonPanel,
      @NonNull LoadingView loadingView, @NonNull LinearLayout rootPrompt,
      @NonNull TextView sdlMessage, @NonNull TextView sdlTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnNo = btnNo;
    this.btnYes = btnYes;
    this.dialogButtonPanel = dialogButtonPanel;
    this.loadingView = loadingView;
    this.rootPrompt = rootPrompt;
    this.sdlMessage = sdlMessage;
    this.sdlTitle = sdlTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * This is the only inflate form offered, so callers always give parent and attachToParent.
   * Inflation uses parent for layout params with attachToRoot false, so the dialog's root, not
   * parent, is returned.
   */
  @NonNull
  public static CtSetupDialogActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ct_setup_dialog_activity, parent, false);
    // When attaching, parent must be non-null. addView runs after inflation so that bind still
    // receives the dialog's own root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CtSetupDialogActivityBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      // The order of these lookups decides which id is reported. With btn_no and sdl__title both
      // absent, btn_no is tried first and is the one named.
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_no;
      Button btnNo = ViewBindings.findChildViewById(rootView, id);
      if (btnNo == null) {
        break missingId;
      }

      id = R.id.btn_yes;
      Button btnYes = ViewBindings.findChildViewById(rootView, id);
      if (btnYes == null) {
        break missingId;
      }

      id = R.id.dialog_button_panel;
      LinearLayout dialogButtonPanel = ViewBindings.findChildViewById(rootView, id);
      if (dialogButtonPanel == null) {
        break missingId;
      }

      // loadingView must be a LoadingView from com.bellenor.liban or a subclass. Any other type
      // throws ClassCastException on assignment.
      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.root_prompt;
      LinearLayout rootPrompt = ViewBindings.findChildViewById(rootView, id);
      if (rootPrompt == null) {
        break missingId;
      }

      id = R.id.sdl__message;
      TextView sdlMessage = ViewBindings.findChildViewById(rootView, id);
      if (sdlMessage == null) {
        break missingId;
      }

      id = R.id.sdl__title;
      TextView sdlTitle = ViewBindings.findChildViewById(rootView, id);
      if (sdlTitle == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout and runs only after all eight lookups pass, so a
      // wrong root type surfaces as ClassCastException rather than as the missing-view message.
      return new CtSetupDialogActivityBinding((LinearLayout) rootView, btnCancel, btnNo, btnYes,
          dialogButtonPanel, loadingView, rootPrompt, sdlMessage, sdlTitle);
    }
    // getResourceName gives the full package:type/entry name for id, and that name is what the
    // exception message reports.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
