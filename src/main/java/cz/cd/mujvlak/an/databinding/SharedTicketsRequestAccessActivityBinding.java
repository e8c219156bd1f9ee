/*
 * Inflates or binds the shared_tickets_request_access_activity layout under a NestedScrollView
 * root. It exposes a request button, a trans-code EditText, a title, and a nested
 * BpAgreementsViewBinding for the agreements subview. bind finds each id in order and passes the
 * agreements subview to BpAgreementsViewBinding.bind to build the nested binding. It throws,
 * naming the first id it cannot find.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import cz.cd.mujvlak.an.R;

public final class SharedTicketsRequestAccessActivityBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * A binding object, not a view: it wraps the agreements_view subtree, whose own children are
   * resolved by BpAgreementsViewBinding.bind.
   */
  @NonNull
  public final BpAgreementsViewBinding agreementsView;

  @NonNull
  public final Button btnRequestAccess;

  @NonNull
  public final EditText editTransCode;

  @NonNull
  public final TextView title;

  private SharedTicketsRequestAccessActivityBinding(@NonNull NestedScrollView rootView,
      @NonNull BpAgreementsViewBinding agreementsView, @NonNull Button btnRequestAccess,
      @NonNull EditText editTransCode, @NonNull TextView title) {
    this.rootView = rootView;
    this.agreementsView = agreementsView;
    this.btnRequestAccess = btnRequestAccess;
    this.editTransCode = editTransCode;
    this.title = title;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SharedTicketsRequestAccessActivityBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SharedTicketsRequestAccessActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.shared_tickets_request_access_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SharedTicketsRequestAccessActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.agreements_view;
      // Kept as a plain View and wrapped in the next step. If it is null, agreements_view is
      // reported as missing before the nested bind is ever called.
      View agreementsView = ViewBindings.findChildViewById(rootView, id);
      if (agreementsView == null) {
        break missingId;
      }
      BpAgreementsViewBinding binding_agreementsView = BpAgreementsViewBinding.bind(agreementsView);

      id = R.id.btn_request_access;
      Button btnRequestAccess = ViewBindings.findChildViewById(rootView, id);
      if (btnRequestAccess == null) {
        break missingId;
      }

      id = R.id.edit_trans_code;
      EditText editTransCode = ViewBindings.findChildViewById(rootView, id);
      if (editTransCode == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Stores the nested binding rather than the raw agreements view; the NestedScrollView cast
      // runs only after all four lookups have succeeded.
      return new SharedTicketsRequestAccessActivityBinding((NestedScrollView) rootView,
          binding_agreementsView, btnRequestAccess, editTransCode, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
