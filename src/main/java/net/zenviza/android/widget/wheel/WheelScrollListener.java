package net.zenviza.android.widget.wheel;

/**
 * Wheel scrolling listener
 */
public interface WheelScrollListener {
	/**
	 * Scrolling is started
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Scrolling is finished
	 */
	void onScrollingFinished(WheelView wheel);
}
