package com.lorrazo.ba.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.ba.login.CtLoginHelper;
import com.lorrazo.ba.util.helpers.QueryHistoryHelper;
import com.lorrazo.ba.util.helpers.QueryHistoryInfo;
import com.zalbefen.hkhd.backend.BackendRule;

/** The local SQLite cache: entries with expiry, sqldb:// tables, query history, cache updates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UserApp.class)
public class LocalCacheTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void entriesExpireAndCanBeHidden() throws Exception {
        UserApp app = UserApp.curApp();
        app.putCommonCache("k", "v");            // expiry 0: kept
        // This entry has an expiry of 300 and is gone after the 350 ms sleep below, while the
        // entry with expiry 0 stays.
        app.putToCache("t1", "g", "short", new byte[] { 1, 2 }, 300);
        app.putToCache("t1", "g", "other", "x", 0);
        assertEquals("v", app.getCommonCache("k"));
        assertEquals(2, ((byte[]) app.getFromCache("t1", "short")).length);
        // While disabled, even the kept entry reads as null. enableCache makes it readable again.
        app.disableCache(100000);
        assertNull(app.getCommonCache("k"));
        app.enableCache();
        Thread.sleep(350);
        assertNull(app.getFromCache("t1", "short"));
        assertFalse(app.isCacheExists("t1", "short"));
        assertEquals("v", app.getCommonCache("k"));
        app.removeFromCache("t1", "g", null);   // the whole tag
        // The other entry shared tag g, so removing the tag took it too.
        assertNull(app.getFromCache("t1", "other"));
    }

    @Test
    public void queryHistoryPerTypeAndCity() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // The city is set first, because histories are read back for the current city.
        UserApp.curApp().setCurCityCode("440300");
        QueryHistoryHelper h = new QueryHistoryHelper();
        // The type is PORT, with at most 2 entries kept.
        h.init(act, "PORT", 2, null);
        for (int i = 1; i <= 3; i++) {
            QueryHistoryInfo qi = new QueryHistoryInfo();
            qi.setId("q" + i);
            qi.setName("查询" + i);
            qi.setCity("440300");
            // Query times rise with i, so q3 is the newest.
            qi.setQueryTime("2024-01-0" + i + " 10:00:00");
            h.addNewBusQueryHist(qi);
        }
        QueryHistoryInfo other = new QueryHistoryInfo();
        other.setId("o1");
        other.setName("其它");
        other.setCity("440300");
        // This entry is saved under type LINE, so the PORT helper never lists it.
        other.param9 = "LINE";
        other.saveToCache();

        QueryHistoryHelper h2 = new QueryHistoryHelper();
        h2.init(act, "PORT", 2, null);
        h2.getHistoryQueries();
        assertEquals(2, h2.histQueries.size());                   // maxCount, newest first
        assertEquals("查询3", h2.histQueries.get(0).getName());
        assertEquals("PORT", h2.histQueries.get(0).getParam9());
        // Removing the newest entry leaves q2 first.
        h2.histQueries.get(0).removeFromCache();
        h2.getHistoryQueries();
        assertEquals("查询2", h2.histQueries.get(0).getName());

        UserApp.curApp().setCurCityCode("310000");               // another city
        h2.getHistoryQueries();
        assertEquals(0, h2.histQueries.size());
    }

    @Test
    public void cacheUpdateRecordsOfTheLoginReply() {
        CvDataLoader cv = new CvDataLoader();
        cv.init(UserApp.curApp(), 13923);
        // The CV loads on the calling thread, so its data is cached by the time loadData returns.
        cv.dontUseAsyncTask = true;
        cv.showProgress = false;
        cv.loadData();
        assertTrue(cv.tryLoadFromCache());

        UserApp app = UserApp.curApp();
        // The table is created with the columns id and val, and one row is stored and read back by
        // id.
        app.executeCacheUrl("sqldb://my_table/init?id=s&val=s");
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("id", "a");
        row.put("val", "1");
        app.executeCacheUrl("sqldb://my_table/put", row);
        assertEquals("1", ((Map<?, ?>) app.executeCacheUrl("sqldb://my_table/getobj?id=a")).get("val"));

        List<Map<String, Object>> recs = new ArrayList<Map<String, Object>>();
        // One record for CV 13923 and one for my_table, with IDs 7 and 5.
        recs.add(rec(7, "CV", "13923", null, null));
        recs.add(rec(5, "TABLE", null, "my_table", null));
        CtLoginHelper.checkCacheUpdate(recs);
        // The cached CV is gone, and the table is set up again, empty.
        assertFalse(cv.tryLoadFromCache());
        assertTrue(app.isCacheTableInited("my_table"));
        assertNull(app.executeCacheUrl("sqldb://my_table/getobj?id=a"));
        // The largest record ID seen, 7, is stored.
        assertEquals("7", app.getSharePrefParamValue("lastCacheUpId", "0"));

        recs.clear();
        // A droptable record removes the table; its ID of 3 does not lower the stored 7.
        recs.add(rec(3, "TABLE", null, "my_table", "droptable=YES"));
        CtLoginHelper.checkCacheUpdate(recs);
        assertFalse(app.isCacheTableInited("my_table"));
        assertEquals("7", app.getSharePrefParamValue("lastCacheUpId", "0"));   // only grows
    }

    /**
     * Builds one update record under the keys that checkCacheUpdate reads, with the id as a
     * string.
     */
    private static Map<String, Object> rec(int id, String type, String item, String table, String p2) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("ID", String.valueOf(id));
        m.put("UPTYPE", type);
        m.put("UPITEMID", item);
        m.put("UPTABLE", table);
        m.put("PARAM2", p2);
        return m;
    }
}
