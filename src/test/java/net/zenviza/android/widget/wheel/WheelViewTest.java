/*
 * Robolectric tests of WheelView driven by raw touch events and a looper and clock advanced by
 * hand. Items is a counting adapter: it records every view it creates and how often the wheel
 * hands a view back for reuse, so the tests can see both which items are on screen and whether
 * views are recycled. wheel() builds a wheel, measures and lays it out at 300 pixels wide with
 * free height, and registers a listener that logs scrolling start and finish into heard, which
 * drag polls to know when the wheel has settled.
 */
package net.zenviza.android.widget.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.zenviza.android.widget.wheel.adapter.WheelViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

  private static final int ITEM_HEIGHT = 50;

  /** Items "0".."count-1", each ITEM_HEIGHT high; counts the views it is handed back to reuse. */
  private static class Items implements WheelViewAdapter {
    final int count;
    final List<View> made = new ArrayList<>();
    /**
     * Counts getView calls that were given an old view to reuse; emptyReused counts the same for
     * empty slots.
     */
    int reused;
    int emptyReused;
    final DataSetObservable observers = new DataSetObservable();

    Items(int count) {
      this.count = count;
    }

    /**
     * A view is recorded in made and given its fixed height only when old is null, so made.size
     * counts creations.
     */
    private View make(View old, String text) {
      TextView view = old instanceof TextView ? (TextView) old : new TextView(RuntimeEnvironment.getApplication());
      if (old == null) {
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ITEM_HEIGHT));
        made.add(view);
      }
      view.setText(text);
      return view;
    }

    @Override
    public int getCount() {
      return count;
    }

    @Override
    public View getView(int index, View selectedView, ViewGroup parent) {
      reused += selectedView == null ? 0 : 1;
      return make(selectedView, String.valueOf(index));
    }

    @Override
    public View getEmptyView(View selectedView, ViewGroup parent) {
      emptyReused += selectedView == null ? 0 : 1;
      return make(selectedView, "");
    }

    @Override
    public void registerObserver(DataSetObserver observer) {
      observers.registerObserver(observer);
    }

    @Override
    public void unregisterObserver(DataSetObserver observer) {
      observers.unregisterObserver(observer);
    }

    /** The texts of the item views the wheel holds now, top to bottom. */
    List<String> shown() {
      List<String> texts = new ArrayList<>();
      // Views no longer in the wheel have no parent and are left out; each entry is child index,
      // colon, text, e.g. "2:5" for item 5 in the third slot.
      for (View view : made) {
        if (view.getParent() != null) {
          ViewGroup layout = (ViewGroup) view.getParent();
          texts.add(layout.indexOfChild(view) + ":" + ((TextView) view).getText());
        }
      }
      // Sorting the strings puts them top to bottom, which holds while indexes are single digits.
      texts.sort(null);
      return texts;
    }
  }

  private final List<String> heard = new ArrayList<>();

  private WheelView wheel(Items items, boolean cyclic, int current) {
    WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
    wheel.setViewAdapter(items);
    wheel.setCyclic(cyclic);
    wheel.setCurrentItem(current);
    wheel.addScrollingListener(new WheelScrollListener() {
      @Override
      public void onScrollingStarted(WheelView wheel) {
        heard.add("started");
      }

      @Override
      public void onScrollingFinished(WheelView wheel) {
        heard.add("finished");
      }
    });
    // Width exactly 300 and height unspecified let the wheel pick its own height from its items;
    // the tests expect five item heights.
    wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
    return wheel;
  }

  /** Drags by dy pixels (negative: up), holds still, releases, and lets the wheel settle. */
  private void drag(WheelView wheel, int dy) {
    long down = SystemClock.uptimeMillis();
    // Touches at y 125, the middle of the 250-pixel wheel.
    wheel.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 150, 125, 0));
    wheel.onTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 150, 125 + dy, 0));
    // A second move at the same place 950 ms later leaves little or no fling speed, so the release
    // only snaps to the nearest item.
    wheel.onTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_MOVE, 150, 125 + dy, 0));
    wheel.onTouchEvent(MotionEvent.obtain(down, down + 1010, MotionEvent.ACTION_UP, 150, 125 + dy, 0));
    // the scroller reposts its animation steps at once: run them one by one while time passes
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    // Capped at 500 steps, about five simulated seconds, so a wheel that never finishes does not
    // hang the test.
    for (int i = 0; i < 500 && !heard.contains("finished"); i++) {
      ShadowSystemClock.advanceBy(Duration.ofMillis(10));
      looper.runOneTask();
    }
  }

  @Test
  public void dragAndReleaseSettlesOnAnotherItem() {
    Items items = new Items(10);
    WheelView wheel = wheel(items, false, 5);
    assertEquals(5 * ITEM_HEIGHT, wheel.getMeasuredHeight());
    // Five slots show two items either side of the current one: current 5 shows 3 to 7 in slots 0
    // to 4.
    assertEquals(List.of("0:3", "1:4", "2:5", "3:6", "4:7"), items.shown());

    // Dragging up 70 px, 1.4 items, snaps one item on: current goes from 5 to 6 and the visible
    // window shifts by one.
    drag(wheel, -(ITEM_HEIGHT + 20));

    assertEquals(6, wheel.getCurrentItem());
    assertEquals(List.of("started", "finished"), heard);
    assertEquals(List.of("0:4", "1:5", "2:6", "3:7", "4:8"), items.shown());
    assertTrue(items.reused > 0);
  }

  @Test
  public void cyclicWheelWrapsAndOtherWheelStopsAtItsEnds() {
    Items cyclicItems = new Items(5);
    WheelView cyclic = wheel(cyclicItems, true, 4);
    // One item up from the last index of a cyclic wheel wraps to 0, with 3 and 4 shown above it
    // and 1 and 2 below.
    drag(cyclic, -ITEM_HEIGHT);
    assertEquals(0, cyclic.getCurrentItem());
    assertEquals(List.of("0:3", "1:4", "2:0", "3:1", "4:2"), cyclicItems.shown());

    heard.clear();
    Items items = new Items(5);
    WheelView wheel = wheel(items, false, 4);
    // Without cycling, slots past the last item hold empty views from getEmptyView.
    assertEquals(List.of("0:2", "1:3", "2:4", "3:", "4:"), items.shown());
    // Dragging three items past the end cannot move beyond the last index, so current stays 4.
    drag(wheel, -3 * ITEM_HEIGHT);
    assertEquals(4, wheel.getCurrentItem());

    // Going to 2 and back to 4 must reuse the empty views: no new view is created and getEmptyView
    // gets an old view twice, once per empty slot.
    wheel.setCurrentItem(2);
    int made = items.made.size();
    int emptyReused = items.emptyReused;
    wheel.setCurrentItem(4);
    assertEquals(List.of("0:2", "1:3", "2:4", "3:", "4:"), items.shown());
    assertEquals(made, items.made.size());
    assertEquals(emptyReused + 2, items.emptyReused);
  }
}
