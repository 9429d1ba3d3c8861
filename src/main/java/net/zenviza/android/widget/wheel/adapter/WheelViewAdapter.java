package net.zenviza.android.widget.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views to the wheel. Views passed back as selectedView come from a shared cache, so
 * they may have shown a different index. getEmptyView fills positions outside 0..getCount()-1 on a
 * non-cyclic wheel.
 */
public interface WheelViewAdapter {
	/**
	 * Gets count of items
	 * 
	 * @return the count of wheel items
	 */
	int getCount();

	/**
	 * Get a View that displays the data at the specified position in the data
	 * set.
	 * 
	 * @param index
	 *            the item index
	 * @param selectedView
	 *            the old view to reuse if possible. Note: You should check that
	 *            this view is non-null and of an appropriate type before using.
	 *            If it is not possible to convert this view to display the
	 *            correct data, this method can create a new view.
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the wheel item view
	 */
	View getView(int index, View selectedView, ViewGroup parent);

	/**
	 * Gets an empty item view object
	 * 
	 * @param selectedView
	 *            the old view to reuse if possible
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the empty item view
	 */
	View getEmptyView(View selectedView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used
	 * by this adapter (for example, if the adapter gets new items added).
	 * 
	 * @param observer
	 *            the object that gets notified when the data set changes.
	 */
	void registerObserver(DataSetObserver observer);

	/**
	 * Unregister an observer.
	 * 
	 * @param observer
	 *            the object to unregister.
	 */
	void unregisterObserver(DataSetObserver observer);
}
