/*
 * Binds the views of the bp_railway_ticket_picker_activity layout, whose root is a
 * PaddedLinearLayout: a button, a CustomListView and a text view. inflate creates the tree,
 * optionally adds it to a parent, and passes the root to bind. bind finds the three children by ID
 * and throws on the first one missing.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.bellenor.liban.view.CustomListView;
import com.bellenor.liban.view.PaddedLinearLayout;

import cz.cd.mujvlak.an.R;

public final class BpRailwayTicketPickerActivityBinding {
  @NonNull
  private final PaddedLinearLayout rootView;

  @NonNull
  public final Button btnEnterRailwayTicketTransCode;

  @NonNull
  public final CustomListView listView;

  @NonNull
  public final TextView txtEmpty;

  private BpRailwayTicketPickerActivityBinding(@NonNull PaddedLinearLayout rootView,
      @NonNull Button btnEnterRailwayTicketTransCode, @NonNull CustomListView listView,
      @NonNull TextView txtEmpty) {
    this.rootView = rootView;
    this.btnEnterRailwayTicketTransCode = btnEnterRailwayTicketTransCode;
    this.listView = listView;
    this.txtEmpty = txtEmpty;
  }

  @NonNull
  public PaddedLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BpRailwayTicketPickerActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attach, so the root gets no layout params
    // derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BpRailwayTicketPickerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so that the inflater returns the layout root; adding it to parent
    // is done explicitly afterwards when requested.
    View root = inflater.inflate(R.layout.bp_railway_ticket_picker_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BpRailwayTicketPickerActivityBinding bind(@NonNull View rootView) {
    int id;
    // Checks run button, list, then empty text; if both the list and the text are absent, only
    // list_view is reported.
    missingId: {
      id = R.id.btn_enter_railway_ticket_trans_code;
      Button btnEnterRailwayTicketTransCode = ViewBindings.findChildViewById(rootView, id);
      if (btnEnterRailwayTicketTransCode == null) {
        break missingId;
      }

      id = R.id.list_view;
      CustomListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.txt_empty;
      TextView txtEmpty = ViewBindings.findChildViewById(rootView, id);
      if (txtEmpty == null) {
        break missingId;
      }

      return new BpRailwayTicketPickerActivityBinding((PaddedLinearLayout) rootView,
          btnEnterRailwayTicketTransCode, listView, txtEmpty);
    }
    // Uses the ID left by the failed lookup to put the readable resource name into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
