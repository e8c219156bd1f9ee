/*
 * Binds the account creation form under a ScrollView root: two buttons, two checkboxes, three text
 * inputs for email and names, and the PaddedLinearLayout content container. Either inflate
 * overload builds R.layout.create_account_activity and hands the root to bind. bind fetches each
 * view by id and, before any binding exists, throws with the name of the first id it cannot find.
 * The binding holds references only, so the caller reads input text and checkbox state through
 * these fields.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.bellenor.liban.view.PaddedLinearLayout;

import cz.cd.mujvlak.an.R;

/**
 * Instances are immutable and come only from bind, so holding one means all eight views were
 * found.
 */
public final class CreateAccountActivityBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final Button btnWhyRegister;

  /**
   * Two independent CheckBox fields. The binding does not link their states, so any rule that both
   * must be checked has to be enforced by the caller.
   */
  @NonNull
  public final CheckBox checkboxEula1;

  @NonNull
  public final CheckBox checkboxEula2;

  @NonNull
  public final EditText editEmail;

  @NonNull
  public final EditText editFirstName;

  @NonNull
  public final EditText editLastName;

  @NonNull
  public final PaddedLinearLayout rootContent;

  private CreateAccountActivityBinding(@NonNull ScrollView rootView, @NonNull Button btnContinue,
      @NonNull Button btnWhyRegister, @NonNull CheckBox checkboxEula1,
      @NonNull CheckBox checkboxEula2, @NonNull EditText editEmail, @NonNull EditText editFirstName,
      @NonNull EditText editLastName, @NonNull PaddedLinearLayout rootContent) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.btnWhyRegister = btnWhyRegister;
    this.checkboxEula1 = checkboxEula1;
    this.checkboxEula2 = checkboxEula2;
    this.editEmail = editEmail;
    this.editFirstName = editFirstName;
    this.editLastName = editLastName;
    this.rootContent = rootContent;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateAccountActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's XML layout params are not applied and nothing is attached, so
    // the caller places getRoot() itself, for instance as a screen's content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreateAccountActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.create_account_activity, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it without
    // a check. Attaching happens after inflation so that bind still receives the form's own root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateAccountActivityBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.btn_continue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btn_why_register;
      Button btnWhyRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnWhyRegister == null) {
        break missingId;
      }

      id = R.id.checkbox_eula1;
      CheckBox checkboxEula1 = ViewBindings.findChildViewById(rootView, id);
      if (checkboxEula1 == null) {
        break missingId;
      }

      id = R.id.checkbox_eula2;
      CheckBox checkboxEula2 = ViewBindings.findChildViewById(rootView, id);
      if (checkboxEula2 == null) {
        break missingId;
      }

      id = R.id.edit_email;
      EditText editEmail = ViewBindings.findChildViewById(rootView, id);
      if (editEmail == null) {
        break missingId;
      }

      id = R.id.edit_first_name;
      EditText editFirstName = ViewBindings.findChildViewById(rootView, id);
      if (editFirstName == null) {
        break missingId;
      }

      id = R.id.edit_last_name;
      EditText editLastName = ViewBindings.findChildViewById(rootView, id);
      if (editLastName == null) {
        break missingId;
      }

      id = R.id.root_content;
      // rootContent is typed as PaddedLinearLayout from com.bellenor.liban, so a view of another
      // class with this id ends in ClassCastException instead of the missing-view message.
      PaddedLinearLayout rootContent = ViewBindings.findChildViewById(rootView, id);
      if (rootContent == null) {
        break missingId;
      }

      // The ScrollView cast fails unless bind is given this layout's own root. If edit_email and
      // edit_last_name were both absent, edit_email is tried first and would be the one named.
      return new CreateAccountActivityBinding((ScrollView) rootView, btnContinue, btnWhyRegister,
          checkboxEula1, checkboxEula2, editEmail, editFirstName, editLastName, rootContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
