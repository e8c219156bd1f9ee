/*
 * Gives typed access to the train_restriction_activity layout, a FrameLayout root holding a
 * horizontal ProgressBar and a WebView. inflate builds the view tree and passes its root to bind.
 * bind looks both children up by id and builds the holder only if each is found, so an instance
 * never holds a null view.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import cz.cd.mujvlak.an.R;

public final class TrainRestrictionActivityBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ProgressBar progressBarHorizontal;

    @NonNull
    public final WebView webView;

    /**
     * Private, so the only way to get an instance is through bind after its null checks.
     */
    private TrainRestrictionActivityBinding(@NonNull FrameLayout rootView,
            @NonNull ProgressBar progressBarHorizontal,
            @NonNull WebView webView) {
        this.rootView = rootView;
        this.progressBarHorizontal = progressBarHorizontal;
        this.webView = webView;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TrainRestrictionActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TrainRestrictionActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached even when attachToParent is true and adds the view afterwards. In
        // that case parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.train_restriction_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TrainRestrictionActivityBinding bind(@NonNull View rootView) {
        // On the first missing view, break out with its id for the error message.
        int id;
        missingId: {
            id = R.id.progress_bar_horizontal;
            ProgressBar progressBarHorizontal = ViewBindings.findChildViewById(rootView, id);
            if (progressBarHorizontal == null) {
                break missingId;
            }

            id = R.id.web_view;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // Requires the layout root to be a FrameLayout, otherwise the cast throws
            // ClassCastException.
            return new TrainRestrictionActivityBinding((FrameLayout) rootView, progressBarHorizontal,
                    webView);
        }
        // Reached only by a break, so id still names the first missing view. With the bar found
        // but web_view absent, the message cites web_view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
