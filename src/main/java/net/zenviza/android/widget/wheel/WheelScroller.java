package net.zenviza.android.widget.wheel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller class handles scrolling events and updates the wheel.
 */
public class WheelScroller {
	/**
	 * Scrolling listener interface
	 */
	public interface ScrollingListener {
		/**
		 * Scrolling callback called when scrolling is performed.
		 * 
		 * @param distance
		 *            distance of scroll.
		 */
		void onScroll(int distance);

		/**
		 * Starting callback called when scrolling is started
		 */
		void onScrollStarted();

		/**
		 * Finishing callback called after justifying
		 */
		void onScrollFinished();

		/**
		 * Adjust the scroller.
		 */
		void onJustify();
	}

	/**
	 * Scrolling context
	 */
	private Context context;

	/** Scrolling listener */
	private ScrollingListener listener;

	/** Gesture detector */
	private GestureDetector gestureDetector;

	/** Scrolling bean */
	private Scroller scroller;

	/** Last scrolling Y coordinate */
	private int lastScrollY;

	/** Is scrolling performed */
	private boolean scrolling;

	/** Touch Y point */
	private float lastTouchY;

	/** Animation handler */
	private Handler handler = new Handler() {
		// Each message advances the scroller one step and reports the movement since the last
		// step. It then reposts itself with the same code until the scroller finishes. A finished
		// scroll phase starts justifying; a finished justify phase ends scrolling.
		@Override
		public void handleMessage(Message msg) {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				listener.onScroll(delta);
			}

			// scrolling is not finished when it comes to final Y
			// so, finish it manually
			if (Math.abs(currY - scroller.getFinalY()) < 1) {
				currY = scroller.getFinalY();
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished()) {
				handler.sendEmptyMessage(msg.what);
			} else if (msg.what == scrollMessage) {
				justify();
			} else {
				notifyFinished();
			}
		}
	};

	/**
	 * Two codes keep the scroll or fling loop apart from the justify loop, so each knows what to
	 * do when it ends.
	 */
	private final int scrollMessage = 0;

	private final int justifyMessage = 1;

	/** Handle message from gesture detector */
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Returns true without moving anything; drag movement is reported from ACTION_MOVE in
			// onTouchEvent instead.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			// The fling runs from 0 with the velocity negated and practically unbounded limits.
			// The handler reports lastScrollY - currY, which restores the finger's direction. For
			// example, a downward fling yields positive deltas, like a downward drag.
			scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
			scheduleMessage(scrollMessage);
			return true;
		}
	};

	/**
	 * Constructor
	 */
	public WheelScroller(Context context, ScrollingListener listener) {
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);

		scroller = new Scroller(context);

		this.listener = listener;
		this.context = context;
	}

	/**
	 * Set the the specified scrolling interpolator
	 */
	public void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		scroller = new Scroller(context, interpolator);
	}

	/**
	 * Scroll the wheel
	 * 
	 * @param distance
	 *            scrolling distance
	 * @param time
	 *            scrolling duration
	 */
	public void startScroll(int distance, int time) {
		scroller.forceFinished(true);
		lastScrollY = 0;
		// A time of 0 means the default of 400 ms.
		scroller.startScroll(0, 0, 0, distance, time != 0 ? time : 400);
		scheduleMessage(scrollMessage);
		notifyStarted();
	}

	/**
	 * Stops scrolling
	 */
	public void stopScroll() {
		scroller.forceFinished(true);
	}

	/**
	 * Handles Touch event
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down. lastTouchY moves only after a whole pixel, so
			// sub-pixel motion builds up instead of being lost to the int cast.
			int distance = (int) (event.getY() - lastTouchY);
			if (distance != 0) {
				notifyStarted();
				listener.onScroll(distance);
				lastTouchY = event.getY();
			}
			break;
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			// A new touch halts any running fling or justify and drops its pending steps.
			scroller.forceFinished(true);
			clearMessages();
			break;
		}

		// Justify on release only if the detector did not take the event. After a fling, the
		// fling's own loop justifies once it ends.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}

		return true;
	}

	/**
	 * Set next message to queue. Clears queue before.
	 */
	private void scheduleMessage(int message) {
		// Clearing first keeps at most one animation loop running.
		clearMessages();
		handler.sendEmptyMessage(message);
	}

	/**
	 * Clears messages from queue
	 */
	private void clearMessages() {
		handler.removeMessages(scrollMessage);
		handler.removeMessages(justifyMessage);
	}

	/**
	 * Justifies wheel
	 */
	private void justify() {
		listener.onJustify();
		scheduleMessage(justifyMessage);
	}

	/**
	 * Notifies listener about starting scrolling
	 */
	private void notifyStarted() {
		// The flag pairs every start notification with exactly one finish notification.
		if (!scrolling) {
			scrolling = true;
			listener.onScrollStarted();
		}
	}

	/**
	 * Notifies listener about ending scrolling
	 */
	void notifyFinished() {
		if (scrolling) {
			listener.onScrollFinished();
			scrolling = false;
		}
	}
}
