/*
 * Binds the web_view_activity layout to typed fields: its FrameLayout root, a horizontal
 * ProgressBar and a WebView. Callers go through inflate, which creates the tree and hands it to
 * bind, or call bind on a tree they already have. bind checks both children before constructing,
 * so every field of a returned object is set.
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

public final class WebViewActivityBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ProgressBar progressBarHorizontal;

    @NonNull
    public final WebView webView;

    /**
     * Only bind calls this, after both lookups succeeded.
     */
    private WebViewActivityBinding(@NonNull FrameLayout rootView,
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
    public static WebViewActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WebViewActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root gets matching layout params. Attaching is done by
        // the addView below, which needs a non-null parent.
        View root = inflater.inflate(R.layout.web_view_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WebViewActivityBinding bind(@NonNull View rootView) {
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

            // Throws ClassCastException if the inflated root is not a FrameLayout.
            return new WebViewActivityBinding((FrameLayout) rootView, progressBarHorizontal, webView);
        }
        // id holds the lookup that failed. A tree lacking both children reports
        // progress_bar_horizontal, since it is checked first.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
