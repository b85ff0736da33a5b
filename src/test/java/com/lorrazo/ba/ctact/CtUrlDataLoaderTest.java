/*
 * Logs in, then saves a booking through CtUrlDataLoader using a cv 15763 URL whose AddParam fields
 * carry the goods, weight, volume and ports. Next it loads the cv 14884 order list for the same
 * user and checks that its first row is that booking, with its id, fields and status. Both loaders
 * run synchronously, so each result is there once loadData returns.
 */
package com.lorrazo.ba.ctact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorrazo.ba.ct.UserApp;
import com.zalbefen.hkhd.backend.BackendRule;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.lorrazo.ba.login.CtLoginHelperTest;

@RunWith(RobolectricTestRunner.class)
public class CtUrlDataLoaderTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /** A booking saved the way BookActivity sends it is in the order list read next. */
    @Test
    public void savedBookingIsReadBack() {
        assertEquals("OK", CtLoginHelperTest.login("test", "test123"));
        CtUrlDataLoader save = new CtUrlDataLoader();
        save.init(RuntimeEnvironment.getApplication(), 1);
        save.dontUseAsyncTask = true;
        save.cacheExpireTm = 0;
        save.custDataUrl = UserApp.getBaServerUrl() + "ct/utf8cv.nx?isWM=1/viewCtcontent.nx?ctAction=View&cvId=15763&itemId=1&"
                + "AddParam=p_isTray:0&AddParam=p_userid:20001&AddParam=p_weight:120&AddParam=p_volume:0.6"
                + "&AddParam=p_pName:配件&AddParam=p_startPort:SZX&AddParam=p_endPort:LAX&dataType=json";
        save.loadData();
        assertNull(save.errorMessage);
        assertEquals("0", save.resultCode);
        // The new booking's id comes back in the save reply's data map and is matched against the
        // list below.
        String id = (String) save.dataMap.get("询价单ID");

        CvtDataLoader list = new CvtDataLoader();
        list.init(RuntimeEnvironment.getApplication(), 14884);
        list.dontUseAsyncTask = true;
        // The extra params pass the same user id as the save.
        list.extraParams = "addparam=PAR_I:0&addparam=PAR_userid:20001";
        list.loadData();
        // The first row of the list must be the booking just saved.
        Map<String, Object> row = list.getCurrentDataListSO().get(0);
        assertEquals(id, row.get("ID"));
        assertEquals("配件", row.get("品名"));
        assertEquals("120", row.get("重量"));
        assertEquals("待报价", row.get("状态名称"));
    }
}
