package com.lorrazo.ba.ctact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.zalbefen.hkhd.backend.BackendRule;

/** The data loaders by URL, cvId and cvtId against the backend stand-in: replies, cache, errors. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UserApp.class)
public class DataLoaderTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /** Runs a loader synchronously and returns its error (null on success). */
    static String load(CtDataLoader loader, boolean refresh) {
        // An array so the listener can set it; with dontUseAsyncTask the listener has run before
        // load returns.
        final String[] err = { null };
        loader.dontUseAsyncTask = true;
        loader.showProgress = false;
        loader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            public void onDataCanceled() { err[0] = "canceled"; }
            // String.valueOf turns a null error into the text "null", so a null return only ever
            // means success.
            public void onDataError(String error) { err[0] = String.valueOf(error); }
            public void onDataLoaded(CtDataLoader dataLoader) { }
            public void afterFetchData() { }
        });
        if (refresh) loader.refreshData(); else loader.loadData();
        return err[0];
    }

    @Test
    public void loadsByCvIdCvtIdAndUrl() {
        CvDataLoader cv = new CvDataLoader();
        cv.init(RuntimeEnvironment.getApplication(), 13923);
        assertNull(load(cv, false));
        assertEquals("0", cv.resultCode);
        List<Map<String, Object>> rows = TypeUtil.CastToList_SO(cv.dataMap.get("itemList"));
        assertTrue(rows.size() > 0);
        assertTrue(rows.get(0).containsKey("名称"));

        CvtDataLoader cvt = new CvtDataLoader();
        cvt.init(RuntimeEnvironment.getApplication(), 610061);
        assertNull(load(cvt, false));
        // The column names keep the order of the reply.
        assertEquals(java.util.Arrays.asList("CITY_CODE", "NAME"), cvt.cvtColNames);
        List<Map<String, Object>> cities = cvt.getCurrentDataListSO();
        assertEquals(7, cities.size());
        assertEquals("深圳", cities.get(0).get("NAME"));

        CtUrlDataLoader url = new CtUrlDataLoader();
        url.custDataUrl = "ct/utf8cv.nx?isWM=1&cvId=13863&itemId=1";
        url.extraParams = "addparam=p_date:2024-05-01";
        url.init(RuntimeEnvironment.getApplication(), 7);
        assertNull(load(url, false));
        assertEquals("0", url.resultCode);
        assertEquals(7, TypeUtil.CastToList_SO(url.dataMap.get("itemList")).size());
    }

    @Test
    public void cacheServesUntilExpiryAndRefreshGoesToTheServer() throws Exception {
        CvDataLoader cv = new CvDataLoader();
        cv.init(RuntimeEnvironment.getApplication(), 13843);
        // Expiry in milliseconds: 1500, which the sleep of 1600 below passes.
        cv.cacheExpireTm = 1500;
        assertNull(load(cv, false));
        // From here no server answers, so each later load shows where its data came from.
        backend.getServer().stop();

        // within the expiry: from the cache, no server needed
        CvDataLoader again = new CvDataLoader();
        again.init(RuntimeEnvironment.getApplication(), 13843);
        again.cacheExpireTm = 1500;
        // True only while a cached copy is within its expiry.
        assertTrue(again.tryLoadFromCache());
        assertNull(load(again, false));
        assertEquals(cv.dataMap.get("itemList"), again.dataMap.get("itemList"));
        // a refresh always asks the server
        String err = load(again, true);
        // refreshData skips the cache, so with the server down it fails.
        assertTrue(err, err.startsWith("连接失败"));

        Thread.sleep(1600);
        // expired: not served as a cache hit, but a failed fetch falls back to the stale copy
        assertFalse(again.tryLoadFromCache());
        // Cleared so the data below can only come from the stale copy.
        again.dataMap.clear();
        assertNull(load(again, false));
        assertEquals(cv.dataMap.get("itemList"), again.dataMap.get("itemList"));
    }

    @Test
    public void errors() {
        // resultCode -1 with errorMsg
        CvDataLoader cv = new CvDataLoader();
        cv.init(RuntimeEnvironment.getApplication(), 999999);
        // The server's errorMsg reaches onDataError unchanged.
        assertEquals("未找到数据定义: cv 999999", load(cv, false));

        // a body that isn't JSON (an HTML page)
        CtUrlDataLoader page = new CtUrlDataLoader();
        page.custDataUrl = "ct/viewCtcontent.nx?itemId=1&ctAction=View&cvId=14083";
        page.init(RuntimeEnvironment.getApplication(), 2);
        assertTrue(load(page, false).contains("网关返回数据格式无法识别"));

        // a server that doesn't answer: nothing listens on port 1 (a stopped server's ephemeral
        // port could be taken by the client's own socket, which then connects to itself)
        UserApp.setServerAddr("http://127.0.0.1:1/hkhd/");
        CvtDataLoader cvt = new CvtDataLoader();
        cvt.init(RuntimeEnvironment.getApplication(), 610061);
        String err = load(cvt, false);
        assertTrue(err, err.startsWith("连接失败"));
    }
}
