/*
 * Puts a CtPgListFragment into a CtFragmentActivity with a tag of newline-separated key=value
 * settings (urlHeader, pageSize, noDataHint) and checks its paging against the BackendRule server.
 * loadFirstPage starts an asynchronous load, so each check waits with waitFor until the adapter
 * count or the footer hint changes. Tapping the footer loads the next page, and pulling the list
 * down reloads page one. A page that fails leaves pageNo unchanged. With indexableNameField set,
 * rows are grouped into initial-letter sections.
 */
package com.lorrazo.fragment.pglist;

import static com.zalbefen.hkhd.backend.BackendRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorrazo.common.R;
import com.lorrazo.fragment.CtFragmentActivity;
import com.zalbefen.hkhd.backend.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The paged list as a screen holds it: a CtPgListFragment whose tag names the list, in a
 * CtFragmentActivity, against the backend stand-in (the port list, 8 airports).
 */
@RunWith(RobolectricTestRunner.class)
public class CtPgListFragmentTest {
    /**
     * The port list used in these tests: 8 rows in all.
     */
    static final String PORTS = "ct/utf8cv.nx?isWM=1&cvId=13843&itemId=1";

    @Rule
    public BackendRule backend = new BackendRule();

    /** The fragment in an activity, its tag as a layout gives it; rows are plain text rows. */
    static CtPgListFragment listOf(String tag) {
        return listOf(tag, new CtPgListFragment());
    }

    /**
     * commitNow adds the fragment at once, so theListAdapter exists when the item layout is set;
     * simple_list_item_1 rows show plain text.
     */
    static CtPgListFragment listOf(String tag, CtPgListFragment frg) {
        CtFragmentActivity act = Robolectric.buildActivity(CtFragmentActivity.class).setup().get();
        act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, frg, tag).commitNow();
        frg.theListAdapter.setItemLayoutId(android.R.layout.simple_list_item_1);
        return frg;
    }

    static void loaded(final CtPgListFragment frg, final int rows) throws Exception {
        // Waits until the adapter holds exactly rows rows.
        waitFor(() -> frg.theListAdapter.getCount() == rows);
    }

    static String footerHint(CtPgListFragment frg) {
        return ((TextView) frg.xListView.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString();
    }

    /**
     * Clicks the parent of the footer content, which is the view that takes the load-more tap.
     */
    static void tapFooter(CtPgListFragment frg) {
        ((View) frg.xListView.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
    }

    /**
     * Touches down near the top and drags 390 px down before lifting, which the list treats as a
     * pull to refresh.
     */
    static void pullDown(CtPgListFragment frg) {
        long t = SystemClock.uptimeMillis();
        frg.xListView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        frg.xListView.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        frg.xListView.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        frg.xListView.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void pagesLoadToTheEndAndPullingDownReloadsTheFirst() throws Exception {
        // With pageSize 3 and 8 ports, the pages hold 3, 3 and 2 rows.
        CtPgListFragment frg = listOf("urlHeader=" + PORTS + "\npageSize=3");
        frg.loadFirstPage(true);
        loaded(frg, 3);
        assertEquals("深圳宝安国际机场", frg.theListAdapter.getItemMap(0).get("机场名称"));
        assertTrue(frg.theDataLoader.isHasMore());
        assertEquals("查看更多", footerHint(frg));

        tapFooter(frg);
        loaded(frg, 6);
        // pageNo counts the pages loaded so far.
        assertEquals(2, frg.theDataLoader.pageNo);
        assertEquals("洛杉矶国际机场", frg.theListAdapter.getItemMap(4).get("机场名称"));
        tapFooter(frg);
        loaded(frg, 8);
        // After the third page (8 rows), isHasMore is false and the footer shows noMoreDataHint.
        assertFalse(frg.theDataLoader.isHasMore());
        assertEquals(frg.noMoreDataHint, footerHint(frg));
        // the last page reached, the footer asks for nothing more
        tapFooter(frg);
        // Idling would run any load a tap had started; pageNo staying at 3 shows none was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, frg.theDataLoader.pageNo);
        assertEquals(frg.noMoreDataHint, footerHint(frg));

        pullDown(frg);
        // A refresh replaces the rows, so the count drops back to 3 and pageNo to 1.
        loaded(frg, 3);
        assertEquals(1, frg.theDataLoader.pageNo);
        assertTrue(frg.theDataLoader.isHasMore());
        assertEquals("深圳宝安国际机场", frg.theListAdapter.getItemMap(0).get("机场名称"));
    }

    @Test
    public void emptyListAndServerErrorAreShown() throws Exception {
        // routes of an airline that has none
        CtPgListFragment frg = listOf("urlHeader=ct/utf8cv.nx?isWM=1&cvId=13883&itemId=1&A=999\nnoDataHint=没有航线");
        frg.loadFirstPage(true);
        // An empty result shows noDataHint in the footer.
        waitFor(() -> "没有航线".equals(footerHint(frg)));
        assertEquals(0, frg.theListAdapter.getCount());

        // An unknown cvId makes the server answer with an error, which appears as a toast and adds
        // no rows.
        CtPgListFragment bad = listOf("urlHeader=ct/utf8cv.nx?isWM=1&cvId=99999999&itemId=1");
        bad.loadFirstPage(true);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("未找到数据定义"));
        assertEquals(0, bad.theListAdapter.getCount());
    }

    /** A later page that fails is asked for again, not skipped, by the next load-more. */
    @Test
    public void failedNextPageIsLoadedAgain() throws Exception {
        CtPgListFragment frg = listOf("urlHeader=" + PORTS + "\npageSize=3");
        frg.loadFirstPage(true);
        loaded(frg, 3);
        // Pointing the URL at the unknown cvId makes the next page request fail.
        frg.setDataUrlHeader("ct/utf8cv.nx?isWM=1&cvId=99999999&itemId=1");
        tapFooter(frg);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // After the failure, pageNo stays at 1 and the footer still offers more.
        assertEquals(1, frg.theDataLoader.pageNo);
        assertEquals("查看更多", footerHint(frg));

        frg.setDataUrlHeader(PORTS);
        tapFooter(frg);
        loaded(frg, 6);
        // Row 3 is the first row of page 2, so the retry asked for page 2 again rather than page
        // 3.
        assertEquals("香港国际机场", frg.theListAdapter.getItemMap(3).get("机场名称"));
    }

    /** With indexableNameField (the colleague list) rows go by the initial of that field, with sections. */
    @Test
    public void indexedListIsGroupedByInitials() throws Exception {
        CtPgListFragment frg = new CtPgListFragment();
        // Set on the fragment before listOf adds it.
        frg.indexableNameField = "城市";
        listOf("urlHeader=" + PORTS, frg);
        frg.loadFirstPage(true);
        loaded(frg, 8);
        assertEquals("东京", frg.theListAdapter.getItemMap(0).get("城市"));
        assertEquals("香港", frg.theListAdapter.getItemMap(7).get("城市"));
        // The 8 rows fall into 6 letters; position 6 is in the sixth section, X, and section 2, G,
        // starts at row 2.
        assertEquals("[D, F, G, L, S, X]", java.util.Arrays.toString(frg.theListAdapter.getSections()));
        assertEquals(5, frg.theListAdapter.getSectionForPosition(6));
        assertEquals(2, frg.theListAdapter.getPositionForSection(2));
    }
}
