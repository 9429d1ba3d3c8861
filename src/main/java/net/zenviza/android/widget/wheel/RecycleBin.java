package net.zenviza.android.widget.wheel;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

import net.zenviza.android.widget.wheel.adapter.WheelViewAdapter;

/**
 * Recylce the wheel view item.
 */
public class RecycleBin {
	private List<View> items;
	private List<View> emptyItems;
	private WheelView wheel;

	public RecycleBin(WheelView wheel) {
		this.wheel = wheel;
	}

	/**
	 * Recycles the views of the layout whose index is out of the range.
	 */
	public int removeInvalidViews(LinearLayout layout, int first, ItemsRange range) {
		// Children of the layout hold consecutive item indices starting at first; index tracks the
		// item of child i. i advances only when a child is kept, because removing a child shifts
		// the later ones down.
		int index = first;
		for (int i = 0; i < layout.getChildCount();) {
			if (!range.contains(index)) {
				// view is out of range, let's add to the cache
				recycleView(layout.getChildAt(i), index);
				layout.removeViewAt(i);

				// correct first visible index, if we have removed the top view
				if (i == 0) {
					// Only removals before any kept child move the first visible index. For
					// example, first=3 with range 4..6 and children for 3..7 returns 4.
					first++;
				}
			} else {
				i++;
			}
			index++;
		}

		return first;
	}

	public View getItem() {
		return pollFirst(items);
	}

	public View getEmptyItem() {
		return pollFirst(emptyItems);
	}

	/**
	 * Clears memory
	 */
	public void clearAll() {
		if (items != null) {
			items.clear();
		}
		if (emptyItems != null) {
			emptyItems.clear();
		}
	}

	/**
	 * Adds view to the list
	 */
	private List<View> addToList(View view, List<View> list) {
		if (list == null) {
			list = new LinkedList<View>();
		}
		list.add(view);

		return list;
	}

	private void recycleView(View view, int index) {
		WheelViewAdapter adapter = wheel.getViewAdapter();
		int count = adapter.getCount();
		// On a non-cyclic wheel, indices outside 0..count-1 go to the empty-view cache; a cyclic
		// wheel wraps them instead.
		if ((index < 0 || index >= count) && !wheel.isCyclic()) {
			// empty view, add it to cache
			emptyItems = addToList(view, emptyItems);
		} else {
			while (index < 0) {
				index = count + index;
			}

			index %= count;
			items = addToList(view, items);
		}
	}

	/**
	 * Gets first item from list
	 */
	private View pollFirst(List<View> list) {
		View view = null;
		// Returns null when nothing has been cached yet, so callers must be ready to build a fresh
		// view.
		if (list != null && list.size() > 0) {
			view = list.get(0);
			list.remove(0);
		}
		return view;
	}
}
