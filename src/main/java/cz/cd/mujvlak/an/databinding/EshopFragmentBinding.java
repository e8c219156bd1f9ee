/*
 * Binds the eshop_fragment layout, whose NestedScrollView root holds a profile panel, a
 * ProgressBar and a PaddedLinearLayout. inflate creates the layout and calls bind. bind finds
 * profile_panel and wraps it with ProfilePanelBinding.bind, then finds progress_bar and root_items
 * in that order. A null lookup ends bind with a NullPointerException naming the missing id.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.bellenor.liban.view.PaddedLinearLayout;

import cz.cd.mujvlak.an.R;

public final class EshopFragmentBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Holds the nested binding for the profile panel rather than its bare view.
   */
  @NonNull
  public final ProfilePanelBinding profilePanel;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final PaddedLinearLayout rootItems;

  private EshopFragmentBinding(@NonNull NestedScrollView rootView,
      @NonNull ProfilePanelBinding profilePanel, @NonNull ProgressBar progressBar,
      @NonNull PaddedLinearLayout rootItems) {
    this.rootView = rootView;
    this.profilePanel = profilePanel;
    this.progressBar = progressBar;
    this.rootItems = rootItems;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static EshopFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.eshop_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EshopFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.profile_panel;
      // Fetched as a plain View because it is handed to ProfilePanelBinding.bind instead of being
      // stored directly.
      View profilePanel = ViewBindings.findChildViewById(rootView, id);
      if (profilePanel == null) {
        break missingId;
      }
      // Runs before progress_bar is looked up, so any exception thrown by the nested bind leaves
      // this method ahead of any missing-view error for the later ids.
      ProfilePanelBinding binding_profilePanel = ProfilePanelBinding.bind(profilePanel);

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.root_items;
      PaddedLinearLayout rootItems = ViewBindings.findChildViewById(rootView, id);
      if (rootItems == null) {
        break missingId;
      }

      // The NestedScrollView cast of the root happens last, and the stored profilePanel is the
      // nested binding, not the view found above.
      return new EshopFragmentBinding((NestedScrollView) rootView, binding_profilePanel,
          progressBar, rootItems);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
