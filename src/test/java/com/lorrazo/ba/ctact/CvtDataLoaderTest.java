/*
 * Loads a filtered order list through CvtDataLoader one row per page, on the calling thread,
 * against the backend that BackendRule runs. It then steps to the next page and checks that each
 * page holds a different row and that both rows satisfy the filters passed in extraParams.
 */
package com.lorrazo.ba.ctact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorrazo.ba.ct.UserApp;
import com.zalbefen.hkhd.backend.BackendRule;

import java.util.Arrays;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CvtDataLoaderTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /** The order list of the "in progress" tab (XListFragment's cvtid and filters), one a page. */
    @Test
    public void filteredListComesPageByPage() {
        CvtDataLoader loader = new CvtDataLoader();
        loader.init(RuntimeEnvironment.getApplication(), 14884);
        // Without this, loadData would return before the data arrives, and the assertions below
        // would see an empty loader.
        loader.dontUseAsyncTask = true;
        loader.pageSize = 1;
        // Each addparam entry is a name:value filter; the assertions at the end expect every row
        // to have 用户ID 20001 and a 状态码 among 0, 1, 2 and 8.
        loader.extraParams = "addparam=PAR_I:0,1,2,8&addparam=PAR_userid:20001";
        loader.loadData();
        assertNull(loader.errorMessage);
        // With pageSize 1, a pageCount of 2 means the filter matches two rows, served one per
        // page.
        assertEquals(2, loader.pageCount);
        assertEquals(1, loader.getCurrentDataListSO().size());
        Map<String, Object> first = loader.getCurrentDataListSO().get(0);

        // The size of 1 after this step shows the current list holds only the new page's row, with
        // the first page's row replaced rather than kept.
        loader.loadNextPage();
        assertEquals(2, loader.pageIndex);
        assertEquals(1, loader.getCurrentDataListSO().size());
        Map<String, Object> second = loader.getCurrentDataListSO().get(0);
        assertNotEquals(first.get("ID"), second.get("ID"));
        for (Map<String, Object> row : Arrays.asList(first, second)) {
            assertEquals("20001", row.get("用户ID"));
            assertTrue(row.toString(), Arrays.asList("0", "1", "2", "8").contains(row.get("状态码")));
        }
    }
}
