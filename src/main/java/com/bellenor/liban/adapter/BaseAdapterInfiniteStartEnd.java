package com.bellenor.liban.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellenor.liban.view.CustomListView;
import com.bellenor.liban.view.LoadingView;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for a list that grows at both ends. Around the items it shows one extra row at the
 * start and one at the end (LoadingView rows, view type 1):
 * - while more items can be loaded there: a "load" button, or a "loading" row with a progress bar
 *   once loading runs; the end row (or a start row not loaded on click) starts loading by itself
 *   when it is shown;
 * - once no more items exist there: a "no more" text row, or no row when that text is null.
 * Loading is asked of onLoadMoreItemsStart/End (or of the OnLoadMoreItemsListener); its result
 * comes back through addItemsStart/End or setNoMoreItemsStart/End.
 * Positions are list adapter positions; indexes are indexes into the items.
 */
public abstract class BaseAdapterInfiniteStartEnd<T> extends BaseAdapter {

    public interface OnLoadMoreItemsListener {
        /**
         * @return true if loading started (the row then shows the loading state), false if
         * nothing more can be loaded there
         */
        boolean onLoadMoreItemsStart();
        boolean onLoadMoreItemsEnd();
    }

    protected static final int VIEW_TYPE_ITEM = 0;
    protected static final int VIEW_TYPE_LOADING = 1;

    private final CustomListView listView;
    private final LayoutInflater inflater;
    private final boolean loadStartOnClick;
    private final boolean loadEndOnClick;
    private final String loadStartText, loadingStartText, loadingEndText, noMoreStartText, noMoreEndText;

    private final ArrayList<T> items = new ArrayList<>();
    private boolean noMoreItemsStart = false;
    private boolean noMoreItemsEnd = false;
    private boolean loadingStart = false;
    private boolean loadingEnd = false;
    private OnLoadMoreItemsListener onLoadMoreItemsListener;

    /**
     * The start row is a button (loads on click), the end row loads when shown.
     */
    public BaseAdapterInfiniteStartEnd(CustomListView listView, String loadStartText, String loadingStartText, String loadingEndText,
                                       String noMoreStartText, String noMoreEndText) {
        this(listView, true, false, loadStartText, loadingStartText, loadingEndText, noMoreStartText, noMoreEndText);
    }

    /**
     * @param loadStartOnClick the start row is a button showing loadStartText, loading only on
     *                         click (loadMoreItemsStart); else it loads as soon as it is shown
     * @param loadEndOnClick the same for the end row (its button shows loadingEndText)
     * @param noMoreStartText shown when there is nothing more at the start; null shows no row
     * @param noMoreEndText the same for the end
     */
    public BaseAdapterInfiniteStartEnd(CustomListView listView, boolean loadStartOnClick, boolean loadEndOnClick, String loadStartText,
                                       String loadingStartText, String loadingEndText, String noMoreStartText, String noMoreEndText) {
        this.listView = listView;
        this.inflater = LayoutInflater.from(listView.getContext());
        this.loadStartOnClick = loadStartOnClick;
        this.loadEndOnClick = loadEndOnClick;
        this.loadStartText = loadStartText;
        this.loadingStartText = loadingStartText;
        this.loadingEndText = loadingEndText;
        this.noMoreStartText = noMoreStartText;
        this.noMoreEndText = noMoreEndText;
    }

    // ---- to implement / override

    /**
     * The view of the item row at position (getItemIndByPosition gives its index).
     */
    protected abstract View getViewItem(int position, View convertView, ViewGroup parent);

    protected long getItemIdAtIndex(int index) {
        return index;
    }

    /**
     * Hook to style a start or end row.
     */
    protected void setupLoadingView(LoadingView loadingView, boolean isStartView) {
    }

    protected boolean onLoadMoreItemsStart() {
        return onLoadMoreItemsListener != null && onLoadMoreItemsListener.onLoadMoreItemsStart();
    }

    protected boolean onLoadMoreItemsEnd() {
        return onLoadMoreItemsListener != null && onLoadMoreItemsListener.onLoadMoreItemsEnd();
    }

    public void setOnLoadMoreItemsListener(OnLoadMoreItemsListener onLoadMoreItemsListener) {
        this.onLoadMoreItemsListener = onLoadMoreItemsListener;
    }

    // ---- items

    public int getItemsCount() {
        return items.size();
    }

    public T getItemAt(int index) {
        return items.get(index);
    }

    public ImmutableList<T> generateItems() {
        return ImmutableList.copyOf(items);
    }

    /**
     * Replaces the items; both ends may load more again.
     *
     * @param selectMode 0 keeps the scroll position, 1 shows the first item at the top, 2 scrolls
     *                   to the last item
     */
    public void setItems(List<? extends T> newItems, int selectMode) {
        setItems(newItems, selectMode, true, true);
    }

    /**
     * @param canLoadMoreStart false means there is nothing more at the start (setNoMoreItemsStart)
     * @param canLoadMoreEnd false means there is nothing more at the end
     */
    public void setItems(List<? extends T> newItems, int selectMode, boolean canLoadMoreStart, boolean canLoadMoreEnd) {
        items.clear();
        items.addAll(newItems);
        noMoreItemsStart = !canLoadMoreStart;
        noMoreItemsEnd = !canLoadMoreEnd;
        loadingStart = false;
        loadingEnd = false;
        notifyDataSetChanged();

        switch (selectMode) {
            case 1:
                listView.setSelectionFromTop(listView.getHeaderViewsCount() + getItemPositionByInd(0), 0);
                break;
            case 2:
                if (!items.isEmpty()) {
                    listView.setSelection(listView.getHeaderViewsCount() + getItemPositionByInd(items.size() - 1));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Prepends items and ends the start loading; the rows on screen stay where they are.
     */
    public void addItemsStart(List<? extends T> newItems) {
        int oldStartRows = getStartMoreBtnsCount();
        int firstVisible = listView.getFirstVisiblePosition();
        int firstVisibleOffset = listView.getVisiblePositionOffset(0);

        items.addAll(0, newItems);
        loadingStart = false;
        notifyDataSetChanged();

        // The row that was first visible moved down by the added items (and by a start row that
        // came or went).
        int shift = newItems.size() + getStartMoreBtnsCount() - oldStartRows;
        if (shift != 0 && listView.getChildCount() > 0) {
            listView.setSelectionFromTop(Math.max(0, firstVisible + shift), firstVisibleOffset);
        }
    }

    public void addItemsEnd(List<? extends T> newItems) {
        items.addAll(newItems);
        loadingEnd = false;
        notifyDataSetChanged();
    }

    public void setNoMoreItemsStart(boolean noMoreItemsStart) {
        this.noMoreItemsStart = noMoreItemsStart;
        loadingStart = false;
        notifyDataSetChanged();
    }

    public void setNoMoreItemsEnd(boolean noMoreItemsEnd) {
        this.noMoreItemsEnd = noMoreItemsEnd;
        loadingEnd = false;
        notifyDataSetChanged();
    }

    /**
     * Starts loading at the start unless it runs already or nothing more exists there. If
     * onLoadMoreItemsStart declines (returns false), there is nothing more at the start.
     */
    public void loadMoreItemsStart() {
        if (!noMoreItemsStart && !loadingStart) {
            if (onLoadMoreItemsStart()) {
                loadingStart = true;
            } else {
                noMoreItemsStart = true;
            }
            notifyDataSetChanged();
        }
    }

    public void loadMoreItemsEnd() {
        if (!noMoreItemsEnd && !loadingEnd) {
            if (onLoadMoreItemsEnd()) {
                loadingEnd = true;
            } else {
                noMoreItemsEnd = true;
            }
            notifyDataSetChanged();
        }
    }

    // ---- positions

    public int getStartMoreBtnsCount() {
        return hasStartRow() ? 1 : 0;
    }

    private boolean hasStartRow() {
        return !noMoreItemsStart || noMoreStartText != null;
    }

    private boolean hasEndRow() {
        return !noMoreItemsEnd || noMoreEndText != null;
    }

    public boolean isStartItem(int position) {
        return position >= 0 && position < getStartMoreBtnsCount();
    }

    public boolean isEndItem(int position) {
        return hasEndRow() && position == getCount() - 1;
    }

    /**
     * The item index at position; out of 0..getItemsCount()-1 for the start and end rows.
     */
    public int getItemIndByPosition(int position) {
        return position - getStartMoreBtnsCount();
    }

    public int getItemPositionByInd(int index) {
        return index + getStartMoreBtnsCount();
    }

    // ---- BaseAdapter

    @Override
    public int getCount() {
        return getStartMoreBtnsCount() + items.size() + (hasEndRow() ? 1 : 0);
    }

    /**
     * The item at position, null for the start and end rows.
     */
    @Override
    public Object getItem(int position) {
        int ind = getItemIndByPosition(position);
        return ind >= 0 && ind < items.size() ? items.get(ind) : null;
    }

    @Override
    public long getItemId(int position) {
        if (isStartItem(position)) return Long.MIN_VALUE;
        if (isEndItem(position)) return Long.MIN_VALUE + 1;
        return getItemIdAtIndex(getItemIndByPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isStartItem(position) || isEndItem(position) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Item rows, and the start row while it is a button to click.
     */
    @Override
    public boolean isEnabled(int position) {
        if (isStartItem(position)) return !noMoreItemsStart && !loadingStart && loadStartOnClick;
        if (isEndItem(position)) return !noMoreItemsEnd && !loadingEnd && loadEndOnClick;
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean isStart = isStartItem(position);
        if (!isStart && !isEndItem(position)) {
            return getViewItem(position, convertView, parent);
        }

        LoadingView lv = convertView instanceof LoadingView ? (LoadingView)convertView : new LoadingView(parent.getContext());
        boolean noMore = isStart ? noMoreItemsStart : noMoreItemsEnd;
        boolean loading = isStart ? loadingStart : loadingEnd;
        boolean onClick = isStart ? loadStartOnClick : loadEndOnClick;

        if (noMore) {
            lv.setProgresBarVisible(false);
            lv.setText(isStart ? noMoreStartText : noMoreEndText);
        } else if (loading || !onClick) {
            lv.setProgresBarVisible(true);
            lv.setText(isStart ? loadingStartText : loadingEndText);
            if (!loading) {
                // Shown, so it loads; posted because the adapter must not change during layout.
                listView.post(isStart ? this::loadMoreItemsStart : this::loadMoreItemsEnd);
            }
        } else {
            lv.setProgresBarVisible(false);
            lv.setText(isStart ? loadStartText : loadingEndText);
        }
        setupLoadingView(lv, isStart);
        return lv;
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }

    protected CustomListView getListView() {
        return listView;
    }
}
