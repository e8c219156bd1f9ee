/*
 * Keeps a pool of at most maxCount view holders, each stored with the data it was last bound to
 * and a birth number from a rising counter. obtain returns a pooled holder whose data equals the
 * request without rebinding it. Failing that, it rebinds the oldest pooled holder, or else builds
 * one with createViewHolder. recycle puts a detached holder into an emptied slot, or a new slot
 * while under maxCount, or else over the oldest entry, which drops that holder.
 */
package com.bellenor.cd.app.view;

import android.view.ViewGroup;

import com.bellenor.liban.utils.EqualsUtils;

import java.util.ArrayList;

public abstract class ViewRecycler<TData, THolder extends ViewRecyclerHolder> {
	private final int maxCount;
	private final ArrayList<Item> items;
	private int birthCounter = 0;
	
	public ViewRecycler(int maxItemsCount) {
		this.items = new ArrayList<>(maxItemsCount);
		this.maxCount = maxItemsCount;
	}
	
	public THolder obtain(TData data, ViewGroup parent) {
		Item oldRecycled = null;
		for (Item i : items) {
			if (i.view == null) continue;
			if (EqualsUtils.equalsCheckNull(i.data, data)) {
				THolder ret = i.view;
				// Clearing the slot takes the holder out of the pool so it cannot be handed out
				// twice; recycle later refills the empty slot.
				i.reset();
				return ret;
			}
			
			if (oldRecycled == null || oldRecycled.birth > i.birth)
				oldRecycled = i;
		}
		
		if (oldRecycled != null) {
			THolder ret = oldRecycled.view;
			oldRecycled.reset();
			bindViewHolder(ret, data);
			ret.setBoundData(data);
			return ret;
		}
		else {
			THolder newView = createViewHolder(parent);
			bindViewHolder(newView, data);
			newView.setBoundData(data);
			return newView;
		}
	}
	
	public void recycle(TData data, THolder view) {
		if (view.getRootView().getParent() != null) throw new IllegalArgumentException("View must not have a parent when recycled!");
		Item oldRecycled = null;
		for (Item i : items) {
			if (i.view == null) {
				i.setup(data, view, birthCounter++);
				return;
			}
			
			if (oldRecycled == null || oldRecycled.birth > i.birth)
				oldRecycled = i;
		}
		
		if (items.size() < maxCount) {
			Item i = new Item();
			i.setup(data, view, birthCounter++);
			items.add(i);
		}
		else {
			if (oldRecycled != null) {
				oldRecycled.setup(data, view, birthCounter++);
			}
		}
	}

	public abstract THolder createViewHolder(ViewGroup parent);
	public abstract void bindViewHolder(THolder holder, TData data);
	
	private class Item {
		TData data;
		THolder view;
		int birth;
		
		void setup(TData data, THolder view, int birth) {
			this.data = data;
			this.view = view;
			this.birth = birth;
		}
		
		void reset() {
			this.data = null;
			this.view = null;
			this.birth = 0;
		}
	}
}
