/*
 * Binds views inside a BpAgreementsView root: a docs button and a LinearLayout container. Only
 * bind is offered, so the caller must already hold the inflated root. bind fails fast with a
 * NullPointerException if either child is missing.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.bellenor.cd.app.view.BpAgreementsView;

import cz.cd.mujvlak.an.R;

public final class BpAgreementsViewBinding {
  @NonNull
  private final BpAgreementsView rootView;

  @NonNull
  public final Button btnDocs;

  @NonNull
  public final LinearLayout rootAgreements;

  private BpAgreementsViewBinding(@NonNull BpAgreementsView rootView, @NonNull Button btnDocs,
      @NonNull LinearLayout rootAgreements) {
    this.rootView = rootView;
    this.btnDocs = btnDocs;
    this.rootAgreements = rootAgreements;
  }

  @NonNull
  public BpAgreementsView getRoot() {
    return rootView;
  }

  @NonNull
  public static BpAgreementsViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If btn_docs is absent, the break skips the root_agreements search and the exception names
      // btn_docs.
      id = R.id.btn_docs;
      Button btnDocs = ViewBindings.findChildViewById(rootView, id);
      if (btnDocs == null) {
        break missingId;
      }

      id = R.id.root_agreements;
      LinearLayout rootAgreements = ViewBindings.findChildViewById(rootView, id);
      if (rootAgreements == null) {
        break missingId;
      }

      // The cast requires the passed view to be a BpAgreementsView; any other type throws
      // ClassCastException.
      return new BpAgreementsViewBinding((BpAgreementsView) rootView, btnDocs, rootAgreements);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
