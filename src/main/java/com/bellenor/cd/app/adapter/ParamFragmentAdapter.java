/*
 * RecyclerView adapter framework in which each item object gives its view type, creates its view
 * holder and binds it, while the adapter only delegates to the item at a position. The adapter
 * adds drag-to-reorder and swipe-to-remove, limited to favourite items, and after each change asks
 * the subclass to schedule saving. Removing the last favourite also drops the favourites section
 * item. The holder classes inflate single-line, two-line or section-header rows, the row ones with
 * or without a drag handle.
 */
package com.bellenor.cd.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import cz.cd.mujvlak.an.R;

public class ParamFragmentAdapter {

    /**
     * Binds itself to the given RecyclerView and attaches the touch helper; subclasses fill the
     * protected items list and send their own notifications.
     */
    public static abstract class Adapter extends RecyclerView.Adapter {
        protected final ArrayList<ItemBase> items = new ArrayList<ItemBase>();
        private final ItemTouchHelper itemTouchHelper;

        public Adapter(RecyclerView recyclerView) {
            recyclerView.setAdapter(this);

            // No default directions; getDragDirs and getSwipeDirs decide them for each holder.
            itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, 0) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    // False when either end is not a favourite, so the helper treats the move as
                    // rejected.
                    if (moveFavItem(viewHolder.getAdapterPosition(), target.getAdapterPosition())) {
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    removeFavItemAt(viewHolder.getAdapterPosition());
                }

                @Override
                public int getDragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    int position = viewHolder.getAdapterPosition();
                    // Only favourite items drag, vertically; an invalid position such as -1 during
                    // a layout change gets no directions.
                    return position < 0 || position >= getItemCount() || !getItemAt(position).isFavItem() ? 0 : (ItemTouchHelper.UP | ItemTouchHelper.DOWN);
                }

                @Override
                public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    int position = viewHolder.getAdapterPosition();
                    // Favourite items can be swiped either way, and both directions remove the
                    // item.
                    return position < 0 || position >= getItemCount() || !getItemAt(position).isFavItem() ? 0 : (ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
                }
            });
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }

        public ItemBase getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getItemViewType();
        }

        /**
         * The holder comes from the first item with a matching type, so each view type must still
         * be present in items when requested, else IllegalStateException.
         */
        @Override
        public ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
            for (ItemBase item : items) {
                if (item.getItemViewType() == viewType) {
                    return item.onCreateViewHolder(parent);
                }
            }
            throw new IllegalStateException("Item with view type: " + viewType + " wasn't found");
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder this adapter creates is a ViewHolderBase, so the cast holds.
            onBindViewHolder((ViewHolderBase)holder, position);
        }

        public void onBindViewHolder(ViewHolderBase holder, int position) {
            items.get(position).onBindViewHolder(holder, position);
        }

        //  P U B L I C    M E T H O D S
        public void startDrag(ViewHolderBase holder) {
            itemTouchHelper.startDrag(holder);
        }

        //  P R O T E C T E D    A B S T R A C T    M E T H O D S
        protected abstract void onScheduleFavItemsSave();

        //  P R I V A T E    M E T H O D S
        private boolean moveFavItem(int fromPosition, int toPosition) {
            // Remove then insert at the target: items [S, A, B, C] moved from 1 to 3 become [S, B,
            // C, A].
            if (fromPosition >= 0 && fromPosition < items.size() && items.get(fromPosition).isFavItem() &&
                    toPosition >= 0 && toPosition < items.size() && items.get(toPosition).isFavItem()) {
                ItemBase item = items.get(fromPosition);
                items.remove(fromPosition);
                items.add(toPosition, item);
                notifyItemMoved(fromPosition, toPosition);
                onScheduleFavItemsSave();
                return true;
            }
            return false;
        }

        private void removeFavItemAt(int position) {
            if (position < 0 || position >= items.size() || !items.get(position).isFavItem()) {
                return;
            }

            items.remove(position);
            notifyItemRemoved(position);
            // drop the favorites section item once no fav item is left
            int favSecisonItemIdx = -1;
            // Records a section item's index but resets and stops at the first favourite item
            // found, so the section is removed only when no favourite remains; e.g. [Section,
            // History] gives index 0.
            for (int i = 0; i < items.size(); i++) {
                ItemBase item = items.get(i);
                if (item.isFavoritesSectionItem()) {
                    favSecisonItemIdx = i;
                } else if (item.isFavItem()) {
                    favSecisonItemIdx = -1;
                    break;
                }
            }
            if (favSecisonItemIdx >= 0) {
                items.remove(favSecisonItemIdx);
                notifyItemRemoved(favSecisonItemIdx);
            }
            // Saving is scheduled on every removal, whether or not the section item was also
            // dropped.
            onScheduleFavItemsSave();
        }
    }

    public static abstract class ItemBase {

        public abstract int getItemViewType();

        public abstract ViewHolderBase onCreateViewHolder(ViewGroup parent);

        public abstract void onBindViewHolder(ViewHolderBase holder, int position);

        public abstract boolean isFavoritesSectionItem();

        public abstract boolean isFavItem();
    }

    public static abstract class ViewHolderBase extends RecyclerView.ViewHolder {
        public ViewHolderBase(View itemView) {
            super(itemView);
        }
    }

    public static class ViewHolderForm extends ViewHolderBase {
        public ViewHolderForm(ViewGroup frame) {
            super(frame);
            // Not recyclable, so the holder's frame is never rebound to another position.
            setIsRecyclable(false);
        }
    }

    public static class ViewHolderItemSingleLine extends ViewHolderBase {

        public final View handle;
        public final TextView text;

        public ViewHolderItemSingleLine(ViewGroup parent, LayoutInflater layoutInflater, boolean hasHandle) {
            // hasHandle selects the layout variant with a drag handle.
            super(layoutInflater.inflate(hasHandle ? R.layout.fav_hist_item_single_line_wt_handle_padded : R.layout.fav_hist_item_single_line_padded, parent, false));

            handle = itemView.findViewById(R.id.handle);
            text = itemView.findViewById(R.id.text);
        }
    }

    public static class ViewHolderItemTwoLines extends ViewHolderBase {

        public final View handle;
        public final TextView text1;
        public final TextView text2;

        public ViewHolderItemTwoLines(ViewGroup parent, LayoutInflater layoutInflater, boolean hasHandle) {
            super(layoutInflater.inflate(hasHandle ? R.layout.fav_hist_item_two_lines_wt_handle_padded : R.layout.fav_hist_item_two_lines_padded, parent, false));

            handle = itemView.findViewById(R.id.handle);
            text1 = itemView.findViewById(R.id.text1);
            text2 = itemView.findViewById(R.id.text2);
        }
    }

    public static class ViewHolderSectionHeader extends ViewHolderBase {

        public final TextView txtHeader;

        public ViewHolderSectionHeader(ViewGroup parent, LayoutInflater layoutInflater) {
            super(layoutInflater.inflate(R.layout.param_section_header, parent, false));

            txtHeader = itemView.findViewById(R.id.txt_header);
        }
    }
}
