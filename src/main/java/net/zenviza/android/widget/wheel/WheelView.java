package net.zenviza.android.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

import net.zenviza.android.widget.wheel.adapter.WheelViewAdapter;

/**
 * Picker wheel: shows the items around the current one in a vertical layout and scrolls them
 * with the finger.
 */
public class WheelView extends View implements WheelScroller.ScrollingListener {

	/** Items shown at once; the current one is in the middle. */
	private static final int VISIBLE_ITEMS = 5;

	private int currentItem = 0;
	private boolean cyclic = false;
	private WheelViewAdapter viewAdapter;

	/** Item views, holding consecutive indices from firstItem (beyond the ends on a non-cyclic wheel: empty views). */
	private final LinearLayout itemsLayout;
	private int firstItem;

	/** How far the items are moved down from the place of the current item, in pixels. */
	private int scrollingOffset;

	private final WheelScroller scroller;
	private final RecycleBin recycle = new RecycleBin(this);
	private final List<WheelScrollListener> scrollingListeners = new LinkedList<WheelScrollListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateItems();
		}

		@Override
		public void onInvalidated() {
			invalidateItems();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new WheelScroller(context, this);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerObserver(dataObserver);
		}
		invalidateItems();
	}

	public boolean isCyclic() {
		return cyclic;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidateItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemCount();
		if (count == 0) {
			return;
		}
		currentItem = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
		scrollingOffset = 0;
		layoutItems(getWidth());
	}

	public void addScrollingListener(WheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemCount() {
		return viewAdapter == null ? 0 : viewAdapter.getCount();
	}

	private int getItemHeight() {
		return itemsLayout.getChildCount() == 0 ? 0 : itemsLayout.getChildAt(0).getMeasuredHeight();
	}

	/** The adapter or the cyclic mode changed: every item view is built again. */
	private void invalidateItems() {
		recycle.clearAll();
		itemsLayout.removeAllViews();
		scrollingOffset = 0;
		if (currentItem >= getItemCount()) {
			currentItem = Math.max(0, getItemCount() - 1);
		}
		layoutItems(getWidth());
		requestLayout();
	}

	/** The indices to show: the visible items, and one more on the side the items are moved to. */
	private ItemsRange getItemsRange() {
		int first = currentItem - VISIBLE_ITEMS / 2;
		int count = VISIBLE_ITEMS;
		if (scrollingOffset > 0) {
			first--;
			count++;
		} else if (scrollingOffset < 0) {
			count++;
		}
		return new ItemsRange(first, count);
	}

	/** Recycles the views that left the range and adds the views that entered it. */
	private void rebuildItems() {
		ItemsRange range = getItemsRange();
		firstItem = recycle.removeInvalidViews(itemsLayout, firstItem, range);
		if (itemsLayout.getChildCount() == 0) {
			firstItem = range.getFirst();
		}
		for (int index = firstItem - 1; index >= range.getFirst(); index--) {
			itemsLayout.addView(getItemView(index), 0);
			firstItem = index;
		}
		for (int index = firstItem + itemsLayout.getChildCount(); index <= range.getLast(); index++) {
			itemsLayout.addView(getItemView(index));
		}
	}

	private View getItemView(int index) {
		int count = getItemCount();
		if (!cyclic && (index < 0 || index >= count)) {
			return viewAdapter.getEmptyView(recycle.getEmptyItem(), itemsLayout);
		}
		return viewAdapter.getView(((index % count) + count) % count, recycle.getItem(), itemsLayout);
	}

	private void layoutItems(int width) {
		if (getItemCount() == 0) {
			return;
		}
		rebuildItems();
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		layoutItems(width);
		setMeasuredDimension(width, resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (itemsLayout.getChildCount() == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		canvas.save();
		canvas.translate(0, (getHeight() - itemHeight) / 2 + scrollingOffset - (currentItem - firstItem) * itemHeight);
		itemsLayout.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return scroller.onTouchEvent(event);
	}

	/**
	 * Moves the items by distance (positive: down, towards the first item). The current item
	 * follows whole item heights; a non-cyclic wheel stops at its ends.
	 */
	@Override
	public void onScroll(int distance) {
		int itemHeight = getItemHeight();
		int count = getItemCount();
		if (itemHeight == 0) {
			return;
		}
		scrollingOffset += distance;
		int steps = Math.round(scrollingOffset / (float) itemHeight);
		int target = currentItem - steps;
		if (cyclic) {
			target = ((target % count) + count) % count;
		} else {
			target = Math.max(0, Math.min(target, count - 1));
			steps = currentItem - target;
		}
		scrollingOffset -= steps * itemHeight;
		if (!cyclic && (target == 0 && scrollingOffset > 0 || target == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
		}
		currentItem = target;
		layoutItems(getWidth());
	}

	@Override
	public void onScrollStarted() {
		for (WheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	@Override
	public void onScrollFinished() {
		for (WheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	/** Settles on the nearest item. */
	@Override
	public void onJustify() {
		if (scrollingOffset != 0) {
			scroller.startScroll(scrollingOffset, 0);
		}
	}
}
