package com.bellenor.liban.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter of plain views, written like a list adapter: getView gets back a view of a page
 * that left the pager (of the same view type) to fill again, or null.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final SparseArray<ArrayList<View>> scrapViews = new SparseArray<>();

    public RecyclingPagerAdapter() {
    }

    public abstract View getView(int position, View convertView, ViewGroup container);

    public int getViewTypeCount() {
        return 1;
    }

    /**
     * 0 .. getViewTypeCount()-1; a negative type is never recycled.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int viewType = getItemViewType(position);
        View convertView = null;
        ArrayList<View> scrap = viewType >= 0 ? scrapViews.get(viewType) : null;
        if (scrap != null && !scrap.isEmpty()) {
            convertView = scrap.remove(scrap.size() - 1);
        }
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View)object;
        container.removeView(view);
        int viewType = getItemViewType(position);
        if (viewType >= 0) {
            ArrayList<View> scrap = scrapViews.get(viewType);
            if (scrap == null) {
                scrap = new ArrayList<>();
                scrapViews.put(viewType, scrap);
            }
            scrap.add(view);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Views kept for reuse may be of types that no longer exist, so they are dropped.
     */
    @Override
    public void notifyDataSetChanged() {
        scrapViews.clear();
        super.notifyDataSetChanged();
    }
}
