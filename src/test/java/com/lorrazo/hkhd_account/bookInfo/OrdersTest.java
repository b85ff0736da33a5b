package com.lorrazo.hkhd_account.bookInfo;

import static com.lorrazo.hkhd_account.MineTestSupport.login;
import static com.lorrazo.hkhd_account.MineTestSupport.open;
import static com.lorrazo.hkhd_account.MineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;

import com.zalbefen.hkhd.backend.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void loggedIn() {
        login("test", "test123");
    }

    private static List<Map<String, Object>> rows(XListFragment f) {
        return f.theDataLoader.getWxDataList();
    }

    @Test
    public void ordersByStateInTheirTabs() throws Exception {
        final OrderActivity act = open("act://" + OrderActivity.class.getName() + "/?Type=Operate", OrderActivity.class);
        TabLayout tabs = act.findViewById(com.lorrazo.hkhd_account.R.id.tabs);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("操作中", tabs.getTabAt(1).getText().toString());
        waitFor(() -> rows(act.operateFrag).size() == 2);
        waitFor(() -> rows(act.allFrag).size() == 4);
        waitFor(() -> rows(act.cancelFrag).size() == 1);
        assertEquals("已取消", rows(act.cancelFrag).get(0).get("状态名称"));
    }
}
