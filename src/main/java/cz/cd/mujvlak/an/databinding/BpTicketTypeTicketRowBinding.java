/*
 * Binds the two text views of a bp_ticket_type_ticket_row layout, whose root is a TableRow.
 * inflate creates the row and passes it to bind, which requires both views and otherwise throws a
 * NullPointerException naming the missing id.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import cz.cd.mujvlak.an.R;

public final class BpTicketTypeTicketRowBinding {
  @NonNull
  private final TableRow rootView;

  @NonNull
  public final TextView txtCount;

  @NonNull
  public final TextView txtTicketType;

  private BpTicketTypeTicketRowBinding(@NonNull TableRow rootView, @NonNull TextView txtCount,
      @NonNull TextView txtTicketType) {
    this.rootView = rootView;
    this.txtCount = txtCount;
    this.txtTicketType = txtTicketType;
  }

  @NonNull
  public TableRow getRoot() {
    return rootView;
  }

  @NonNull
  public static BpTicketTypeTicketRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the row is added by addView only on request. attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.bp_ticket_type_ticket_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BpTicketTypeTicketRowBinding bind(@NonNull View rootView) {
    int id;
    // A failed check breaks out with id still set to the missing view. For example, it is
    // txt_count when the row lacks that view, and txt_ticket_type is then never looked up.
    missingId: {
      id = R.id.txt_count;
      TextView txtCount = ViewBindings.findChildViewById(rootView, id);
      if (txtCount == null) {
        break missingId;
      }

      id = R.id.txt_ticket_type;
      TextView txtTicketType = ViewBindings.findChildViewById(rootView, id);
      if (txtTicketType == null) {
        break missingId;
      }

      // The cast requires the row layout's root to be a TableRow; any other root type throws
      // ClassCastException.
      return new BpTicketTypeTicketRowBinding((TableRow) rootView, txtCount, txtTicketType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
