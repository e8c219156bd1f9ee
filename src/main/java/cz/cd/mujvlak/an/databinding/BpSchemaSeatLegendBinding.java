/*
 * Binds the two text views of the bp_schema_seat_legend layout. inflate creates the layout and
 * passes its root to bind, which finds each view by id and throws a NullPointerException naming
 * the first one missing.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import cz.cd.mujvlak.an.R;

public final class BpSchemaSeatLegendBinding {
  /**
   * No getter returns this root here, so a caller that needs it must keep the View it passed to
   * bind or look in the parent it inflated into.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtLegend;

  @NonNull
  public final TextView txtLegendDesc;

  private BpSchemaSeatLegendBinding(@NonNull LinearLayout rootView, @NonNull TextView txtLegend,
      @NonNull TextView txtLegendDesc) {
    this.rootView = rootView;
    this.txtLegend = txtLegend;
    this.txtLegendDesc = txtLegendDesc;
  }

  /**
   * The only inflate overload in this class. The parent may be null unless attachToParent is true,
   * because addView is then called on it directly.
   */
  @NonNull
  public static BpSchemaSeatLegendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bp_schema_seat_legend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BpSchemaSeatLegendBinding bind(@NonNull View rootView) {
    int id;
    // On a break, id is the lookup that failed. For example, it is txt_legend_desc when only
    // txt_legend exists, and the throw reports that name.
    missingId: {
      id = R.id.txt_legend;
      TextView txtLegend = ViewBindings.findChildViewById(rootView, id);
      if (txtLegend == null) {
        break missingId;
      }

      id = R.id.txt_legend_desc;
      TextView txtLegendDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtLegendDesc == null) {
        break missingId;
      }

      return new BpSchemaSeatLegendBinding((LinearLayout) rootView, txtLegend, txtLegendDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
