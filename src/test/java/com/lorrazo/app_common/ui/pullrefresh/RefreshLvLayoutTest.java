/*
 * Wraps a ListView of 30 rows in a RefreshLvLayout inside a bare activity. Synthetic drags then
 * check that the load listener and the footer text follow the layout's loading, has-more and
 * has-data flags. After each step, settle runs the main looper's work due within 100 ms. The flags
 * and the listener are set before any drag, and the list's end is selected before each pull.
 */
package com.lorrazo.app_common.ui.pullrefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.app_common.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RefreshLvLayoutTest {
    /**
     * Counts load listener calls. It starts at 0 because each test gets a new instance.
     */
    private int loads;

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A finger drag on the layout, from one height to another. */
    private static void drag(RefreshLvLayout layout, int fromY, int toY) {
        // Down, one move and up at x=100, 50 ms apart, so the drag distance is simply fromY minus
        // toY.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
        settle();
    }

    private static String footerText(ListView lv) {
        return ((TextView) lv.findViewById(R.id.pull_to_loading_text)).getText().toString();
    }

    /** An upward drag at the list's end loads more, once while loading and not when there is no more; the footer tells the state. */
    @Test
    public void pullUpAtTheEndLoadsMore() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        RefreshLvLayout layout = new RefreshLvLayout(act);
        ListView lv = new ListView(act);
        layout.addView(lv);
        act.setContentView(layout);
        settle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 30; i++) rows.add("row " + i);
        layout.setAdapter(new ArrayAdapter<>(act, android.R.layout.simple_list_item_1, rows));
        layout.setEnablePullLoad(true);
        layout.setHasMoreData(true);
        layout.setOnLoadListener(() -> loads++);
        settle();

        // Selecting the last row brings the list's end into view, which an upward pull needs.
        lv.setSelection(29);
        settle();
        drag(layout, 400, 396);                    // less than the touch slop
        assertEquals(0, loads);
        // A 300 px upward drag at the end calls the listener once and adds the footer.
        drag(layout, 400, 100);
        assertEquals(1, loads);
        assertEquals(1, lv.getFooterViewsCount());
        assertEquals("加载更多", footerText(lv));
        // Position 30 is the footer, just after rows 0 to 29.
        lv.setSelection(30);
        settle();
        drag(layout, 400, 100);                    // still loading
        assertEquals(1, loads);

        // Ending the load removes the footer.
        layout.setLoading(false);
        assertEquals(0, lv.getFooterViewsCount());
        // With the hint shown and no more data, the footer tells so, and a further pull loads
        // nothing.
        layout.setShowNoMoreDataHint(true);
        layout.setHasMoreData(false);
        assertEquals("没有更多数据", footerText(lv));
        lv.setSelection(30);
        settle();
        drag(layout, 400, 100);
        assertEquals(1, loads);

        // With no data at all, the footer switches to the not-found text.
        layout.setHasData(false);
        assertEquals("没有找到任何数据", footerText(lv));
    }
}
