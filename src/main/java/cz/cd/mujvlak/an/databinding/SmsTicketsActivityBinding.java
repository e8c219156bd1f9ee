/*
 * Binds the sms_tickets_activity layout, rooted at a FrameLayout, to four typed children: a
 * NestedScrollView, a PopupMenuButton, a ProgressBar and a LinearLayout named rootItems. Either
 * inflate overload builds the tree and passes it to bind. bind resolves the four children by id in
 * that order and throws with the resource name of the first one that is absent.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.bellenor.cd.app.view.PopupMenuButton;

import cz.cd.mujvlak.an.R;

public final class SmsTicketsActivityBinding {
    private final FrameLayout rootView;

    public final NestedScrollView nestedScrollView;

    public final PopupMenuButton pmbCity;

    public final ProgressBar progressBar;

    public final LinearLayout rootItems;

    private SmsTicketsActivityBinding(
            FrameLayout rootView, NestedScrollView nestedScrollView, PopupMenuButton pmbCity,
            ProgressBar progressBar, LinearLayout rootItems) {
        this.rootView = rootView;
        this.nestedScrollView = nestedScrollView;
        this.pmbCity = pmbCity;
        this.progressBar = progressBar;
        this.rootItems = rootItems;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Shortcut with no parent, so the root is neither given parent layout params nor attached.
     */
    public static SmsTicketsActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is passed to the inflater only for layout params. Attaching happens through
     * addView when attachToParent is true, which needs a non-null parent.
     */
    public static SmsTicketsActivityBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.sms_tickets_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SmsTicketsActivityBinding bind(View rootView) {
        int id;
        // If pmb_city is absent, nested_scroll_view has already been found, id holds
        // R.id.pmb_city, and progress_bar and root_items are never looked up. The exception
        // message then names pmb_city.
        missingId: {
            id = R.id.nested_scroll_view;
            NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
            if (nestedScrollView == null) {
                break missingId;
            }

            id = R.id.pmb_city;
            PopupMenuButton pmbCity = ViewBindings.findChildViewById(rootView, id);
            if (pmbCity == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.root_items;
            LinearLayout rootItems = ViewBindings.findChildViewById(rootView, id);
            if (rootItems == null) {
                break missingId;
            }

            // The cast requires the root to be a FrameLayout; any other root throws
            // ClassCastException at this point.
            return new SmsTicketsActivityBinding((FrameLayout) rootView, nestedScrollView, pmbCity,
                    progressBar, rootItems);
        }
        // Turns the id left by the break into its resource name so the message identifies the
        // view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
