package com.lorrazo.app_common.ui.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.fragment.CtFragmentActivity;
import com.lorrazo.fragment.pglist.CtPgDataListLoader;
import com.zalbefen.hkhd.backend.BackendRule;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewFragmentTest {
    @Rule
    public BackendRule backend = new BackendRule();
    static final String AIRPORTS = "ct/utf8cv.nx?isWM=1&cvId=13843&itemId=1&dataType=json";
    private CtFragmentActivity host;
    private RecyclerViewFragment frg;
    private final List<String> pageUrls = new ArrayList<>();

    @Before
    public void asyncInline() {
        // Async tasks run inline, so each page has loaded when settle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The fragment in a fragment activity, set up by its tag, each row bound by the host's event
     * as the list adapters bind theirs. */
    private void show(String urlHeader) {
        host = Robolectric.buildActivity(CtFragmentActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        frame.setId(View.generateViewId());
        host.setContentView(frame);
        frg = new RecyclerViewFragment();
        frg.theFrgEvt = new RvFragmentEvent() {
            public String doObtainPgListDataUrl(CtPgDataListLoader loader, String url) {
                // Keeps only the paging part. Every URL must contain "&page=", since indexOf's -1
                // would make substring throw.
                pageUrls.add(url.substring(url.indexOf("&page=")));
                // The URL goes on unchanged.
                return url;
            }

            public void onAdapterBindView(BaseMapRecyclerAdapter adapter, BaseMapViewHolder holder, int position) {
                // a reused row gets its ${...} texts back first, as the list adapters do
                CtActEnvHelper.restoreViewValueTemplate(host, holder.itemView);
                // Saves the restored texts as the template for the next binding.
                CtActEnvHelper.saveViewValueTemplate(host, holder.itemView);
                CtActEnvHelper.checkViewTextTags(host, holder.itemView, frg.theCtUIEvt, null, adapter.getItem(position));
            }
        };
        // Fragment arguments are newline-separated key=value pairs. pageSize 3 shows up as
        // pgsize=3 in the URLs.
        host.replaceCtFragment(frame.getId(), frg, "urlHeader=" + urlHeader + "\nitem_layout=act_hkhd_code_item\npageSize=3");
        // The fragment's views must exist before the first page is loaded.
        settle();
        frg.loadFirstPage(true);
        settle();
    }

    private static void settle() {
        // Five rounds of 50 ms, so work posted by one round runs in the next, such as a further
        // page once the footer is in view.
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The first shown text view of the tree with this text, or null. */
    private static TextView shownText(View v, String text) {
        // isShown skips views inside hidden parents, such as the list behind the error view.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown())
            return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = shownText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    private static RecyclerView recycler(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = recycler(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        return null;
    }

    private void pullDown() throws Exception {
        // The swipe layout is the first child of easyRecyclerView.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) frg.easyRecyclerView.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        // From y 20 to 600 in steps of 40, far past the distance that starts a refresh.
        for (int y = 40; y <= 600; y += 40)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(swipe.isRefreshing());
        // the spinner's animation, which calls the refresh listener at its end, runs only as the
        // screen is drawn: the listener is called here
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        settle();
    }

    /** Pages of three come from the server as the list's end comes into view, up to the no-more footer; a pull reloads the first page. */
    @Test
    public void pagedListLoadsMoreAndRefreshes() throws Exception {
        show(AIRPORTS);
        RecyclerView list = recycler(frg.easyRecyclerView);
        assertEquals(8, frg.theRecyclerAdapter.getCount());   // 3 + 3 + 2: the "more" footer stayed in view
        // The adapter count includes the footer as one more item.
        assertEquals(9, list.getAdapter().getItemCount());    // and the no-more footer
        assertTrue(shownText(list, "SZX") != null);
        // Position 8 is the footer, after the 8 rows.
        list.scrollToPosition(8);
        settle();
        assertTrue(shownText(list, "悉尼机场") != null);
        assertTrue(shownText(list, "没有更多内容") != null);

        list.scrollToPosition(0);
        settle();
        // Scrolling back to the top loads nothing more.
        assertEquals(List.of("&page=1&pgsize=3", "&page=2&pgsize=3", "&page=3&pgsize=3"), pageUrls);

        pullDown();
        // the first page again, and the pages after it as the list's end is in view again
        assertEquals(pageUrls.subList(0, 3), pageUrls.subList(3, 6));
        assertEquals(8, frg.theRecyclerAdapter.getCount());
        // The spinner stops once the reload is done.
        assertFalse(((SwipeRefreshLayout) frg.easyRecyclerView.getChildAt(0)).isRefreshing());
    }

    /** A search with no rows shows the empty view; a list the server can't give shows the error view and its message. */
    @Test
    public void emptyAndErrorStates() {
        // A search key no row matches.
        show(AIRPORTS + "&AddParam=p_key:NOSUCHPORT");
        assertEquals(0, frg.theRecyclerAdapter.getCount());
        assertTrue(shownText(frg.easyRecyclerView, "没有相关内容") != null);

        // A cvId with no data definition, as the toast below states.
        show("ct/utf8cv.nx?isWM=1&cvId=99999&itemId=1&dataType=json");
        assertTrue(shownText(frg.easyRecyclerView, "数据加载错误") != null);
        // The list is hidden while the error view shows.
        assertFalse(recycler(frg.easyRecyclerView).isShown());
        assertEquals("未找到数据定义: cv 99999", ShadowToast.getTextOfLatestToast());
    }
}
