package com.bellenor.liban.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;

/**
 * Pager adapter of fragments that, unlike FragmentStatePagerAdapter, adds each page's fragment
 * under a tag of its own (getFragmentTagAt), so pages can be found with findFragmentByTag and know
 * their page from their tag. Pages that leave the pager are removed and their state is kept by
 * tag, to be given back when the page is created again. After a configuration change the fragments
 * the fragment manager restored are found by their tags and reused.
 */
public abstract class FragmentStatePagerAdapterWtTags extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private final HashMap<String, Fragment> fragments = new HashMap<>();
    private final HashMap<String, Fragment.SavedState> savedStates = new HashMap<>();
    private FragmentTransaction curTransaction;
    private Fragment currentPrimaryFragment;

    public FragmentStatePagerAdapterWtTags(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * A new fragment for the page at position.
     */
    public abstract Fragment createFragmentAt(int position);

    /**
     * The page's fragment tag; unique among the pages.
     */
    public abstract String getFragmentTagAt(int position);

    /**
     * Called when another page becomes the primary (shown) one.
     */
    public void onPrimaryFragmentChanged(String tag, Fragment fragment) {
    }

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = getFragmentTagAt(position);
        Fragment f = fragments.get(tag);
        if (f != null) {
            return f;
        }

        f = fragmentManager.findFragmentByTag(tag);
        if (f == null || f.isRemoving()) {
            f = createFragmentAt(position);
            Fragment.SavedState ss = savedStates.get(tag);
            if (ss != null) {
                f.setInitialSavedState(ss);
            }
            f.setMenuVisibility(false);
            getTransaction().add(container.getId(), f, tag);
        } else if (f != currentPrimaryFragment) {
            f.setMenuVisibility(false);
        }
        fragments.put(tag, f);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment f = (Fragment)object;
        String tag = f.getTag();
        savedStates.put(tag, f.isAdded() ? fragmentManager.saveFragmentInstanceState(f) : null);
        fragments.remove(tag);
        if (f == currentPrimaryFragment) {
            currentPrimaryFragment = null;
        }
        getTransaction().remove(f);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment f = (Fragment)object;
        if (f != currentPrimaryFragment) {
            if (currentPrimaryFragment != null) {
                currentPrimaryFragment.setMenuVisibility(false);
            }
            if (f != null) {
                f.setMenuVisibility(true);
            }
            currentPrimaryFragment = f;
            if (f != null) {
                onPrimaryFragmentChanged(getFragmentTagAt(position), f);
            }
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment)object).getView() == view;
    }

    /**
     * Pages are matched by tag, so a page that moved or went away after notifyDataSetChanged is
     * placed or removed accordingly.
     */
    @Override
    public int getItemPosition(Object object) {
        String tag = ((Fragment)object).getTag();
        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (getFragmentTagAt(i).equals(tag)) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        for (String tag : savedStates.keySet()) {
            if (savedStates.get(tag) != null) {
                state.putParcelable(tag, savedStates.get(tag));
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state instanceof Bundle) {
            Bundle b = (Bundle)state;
            b.setClassLoader(loader);
            savedStates.clear();
            for (String tag : b.keySet()) {
                Parcelable p = b.getParcelable(tag);
                if (p instanceof Fragment.SavedState) {
                    savedStates.put(tag, (Fragment.SavedState)p);
                }
            }
        }
    }

    private FragmentTransaction getTransaction() {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        return curTransaction;
    }
}
