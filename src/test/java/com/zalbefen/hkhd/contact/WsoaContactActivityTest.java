package com.zalbefen.hkhd.contact;

import static com.lorrazo.wsoa_job.OfficeTestSupport.login;
import static com.lorrazo.wsoa_job.OfficeTestSupport.open;
import static com.lorrazo.wsoa_job.OfficeTestSupport.shows;
import static com.lorrazo.wsoa_job.OfficeTestSupport.webPage;
import static com.zalbefen.hkhd.backend.BackendRule.nextStarted;
import static com.zalbefen.hkhd.backend.BackendRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.backend.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Contacts: the department tree with its people, and the colleague list with its search. */
@RunWith(RobolectricTestRunner.class)
public class WsoaContactActivityTest {
    /**
     * The address that open(URL) takes for this screen, built from the activity's class name so it
     * follows a rename.
     */
    static final String URL = "act://" + WsoaContactActivity.class.getName() + "/";

    @Rule
    public BackendRule backend = new BackendRule();

    private static String name(ContactDepartmentAdapter a, int pos) {
        // The cast assumes the row is a ContactNode; any other item type throws ClassCastException
        // here.
        return ((ContactNode) a.getItem(pos)).getName();
    }

    @Test
    public void departmentsOpenToTheirPeople() throws Exception {
        login();
        WsoaContactActivity act = open(URL);
        assertEquals("部门", act.tabLayout.getTabAt(0).getText().toString());
        // The pager adapter's item 0 is the fragment behind the departments tab checked just
        // above.
        final WsoaContactFragment2 depts = (WsoaContactFragment2) act.adapter.getItem(0);
        // the root comes open with its departments
        waitFor(() -> depts.theAdapter.getCount() == 3);
        assertEquals("销售部", name(depts.theAdapter, 1));

        // List view positions include header views, so the header count is added to adapter index
        // 1 to click the second department.
        depts.xListView.performItemClick(null, depts.xListView.getHeaderViewsCount() + 1, 1);
        // Opening that department inserts its two people after it, taking the count from 3 to 5
        // and putting the first person at index 2.
        waitFor(() -> depts.theAdapter.getCount() == 5);
        assertEquals("测试用户", name(depts.theAdapter, 2));
        View person = depts.theAdapter.getView(2, null, depts.xListView);
        assertEquals("用户", ((TextView) person.findViewById(R.id.tv_Name)).getText().toString());
        // Person rows hide the department part of the row layout.
        assertEquals(View.GONE, person.findViewById(R.id.ll_depart).getVisibility());
        // the portrait comes in place of the loading picture
        final ImageView logo = (ImageView) person.findViewById(R.id.iv_userlogo);
        // The placeholder is captured before waiting, and the wait compares by identity until the
        // loaded portrait replaces it.
        final Drawable loading = logo.getDrawable();
        waitFor(() -> logo.getDrawable() != loading);

        // Adapter index 2 is the person row, so the click opens that user's info page with resId
        // 20001.
        depts.xListView.performItemClick(null, depts.xListView.getHeaderViewsCount() + 2, 2);
        assertEquals("/ctuser.nx?action=userInfo&resId=20001", webPage(nextStarted()));
    }

    @Test
    public void colleaguesAreSearchedByName() throws Exception {
        login();
        WsoaContactActivity act = open(URL);
        WsoaColleagueListFragment list = (WsoaColleagueListFragment) act.adapter.getItem(1);
        shows(list.theListAdapter, "职员姓名", "测试用户", "李四", "张三");

        View header = null;
        // Builds views from the wrapped adapter, headers included, from position 0 until one holds
        // the search box.
        for (int i = 0; header == null || header.findViewById(R.id.et_search) == null; i++)
            header = list.xListView.getAdapter().getView(i, null, list.xListView);
        ((EditText) header.findViewById(R.id.et_search)).setText("张");
        header.findViewById(R.id.iv_search).performClick();
        // Searching for one character narrows the list to the single matching colleague.
        shows(list.theListAdapter, "职员姓名", "张三");
        View row = list.theListAdapter.getView(0, null, list.xListView);
        // The click goes to the row's content area, which opens the user info page for resId
        // 20002.
        row.findViewById(R.id.ll_content).performClick();
        assertEquals("/ctuser.nx?action=userInfo&resId=20002", webPage(nextStarted()));
        // Clearing the search brings back the full list shown before it.
        header.findViewById(R.id.iv_clear).performClick();
        shows(list.theListAdapter, "职员姓名", "测试用户", "李四", "张三");
    }
}
