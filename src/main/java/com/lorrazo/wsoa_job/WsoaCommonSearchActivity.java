/*
 * Base screen for a searchable, paged list. onCreate sets the layout from getLayoutId, binds
 * tagged views to urlEvt, then runs initIntent, initTitle and init, and subclasses override these
 * to change the layout, title, extras and URL handling. The search term reaches the list only
 * through the activity's intent extra SKEY, after which the fragment reloads its first page. On
 * each resume a key is rebuilt from the user id and a data update count, and the list reloads with
 * SKEY cleared whenever that key has changed.
 */
package com.lorrazo.wsoa_job;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.common.helpers.BaseActivityHelper;
import com.lorrazo.fragment.CtFragmentActivity;
import com.lorrazo.fragment.pglist.CtPgListFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WsoaCommonSearchActivity extends CtFragmentActivity {
    /**
     * Key from the last reload check. Built keys always begin with UID=, so the starting empty
     * value never matches and the first resume always loads.
     */
    public String lastUidCode = "";
    public CtPgListFragment frgWxList;
    public View headerView;
    public EditText et_search;
    public ImageView iv_search, iv_clear;

    /**
     * Forwards every tagged-view URL to doExecUrlEx, so a subclass intercepts commands by
     * overriding that one method.
     */
    CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        @Override
        public boolean doExecUrl(Activity theUI, View theButton, String theUrl) {
            return doExecUrlEx(theButton, theUrl);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        CtActEnvHelper.createCtTagUI(this, new HashMap<String, Object>(), urlEvt);
        // initIntent runs before init, so extras a subclass writes, such as CVID, are already on
        // the intent when the fragment's initPgList is called.
        initIntent();
        initTitle();
        init();
    }

    public void initTitle() {
        CtActEnvHelper.setViewValue(this, "middle_title", "远航通达");
    }

    public int getLayoutId() {
        return R.layout.act_wsoa_job;
    }

    /**
     * The fragment must be found first because the header and the listeners attach to its
     * xListView.
     */
    private void init() {
        initFragment();
        initHelper();
        addSearchHeader();
        initListener();
    }

    public void initListener() {
        frgWxList.xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int idx = (int) id;
                List<Map<String, Object>> dataList = frgWxList.theDataLoader.getWxDataList();
                if (dataList != null) {
                    if (idx >= 0 && idx < dataList.size()) {
                        Map<String, Object> dMap = dataList.get(idx);
                    }
                }
            }
        });
    }

    public void initFragment() {
        // The cast assumes the layout's frg_wxlist fragment is a WsoaJobListFragment; any other
        // fragment class there throws ClassCastException.
        frgWxList = (WsoaJobListFragment) findCtListFragmentById(R.id.frg_wxlist);
        frgWxList.theUrlEvt = urlEvt;
        frgWxList.initPgList("type=1");
    }

    public void addSearchHeader() {
        // This guard stops repeated calls from adding a second header to the list.
        if (headerView == null) {
            headerView = LayoutInflater.from(this).inflate(R.layout.layout_searchview, null);
            et_search = (EditText) headerView.findViewById(R.id.et_search);
            iv_search = (ImageView) headerView.findViewById(R.id.iv_search);
            iv_clear = (ImageView) headerView.findViewById(R.id.iv_clear);
            et_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String search_text = et_search.getText().toString().trim();
                    // The clear icon shows only while the trimmed text is non-empty, so typing
                    // only spaces keeps it hidden.
                    if (search_text == null || "".equals(search_text) || search_text.length() == 0) {
                        iv_clear.setVisibility(View.GONE);
                    } else {
                        iv_clear.setVisibility(View.VISIBLE);
                    }
                }
            });
            et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the search action starts a search, but true is returned for every
                    // action, so the editor treats all of them as handled.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        search();
                    }
                    return true;
                }
            });
            iv_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing also resets SKEY and reloads, so the unfiltered list comes back
                    // straight away.
                    et_search.setText("");
                    iv_clear.setVisibility(View.GONE);
                    getIntent().putExtra("SKEY", "");
                    frgWxList.loadFirstPage(true);
                }
            });
            iv_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search();
                }
            });
            frgWxList.xListView.addHeaderView(headerView);
        }
    }

    public void search() {
        String search_text = et_search.getText().toString().trim();
        Intent it = getIntent();
        // Blank or whitespace-only input stores an empty SKEY rather than removing the extra.
        if (search_text == null || "".equals(search_text) || search_text.length() == 0) {
            it.putExtra("SKEY", "");
        } else {
            it.putExtra("SKEY", search_text);
        }
        frgWxList.loadFirstPage(true);
    }

    public void initHelper() {
    }

    public void initIntent() {

    }

    public void gotoWeb(String url) {
        if (url.startsWith("app://ba_web/?_URL=")) {
            url = url.replace("app://ba_web/?_URL=", "");
        }
        UserApp.gotoURL(this, "app://ba_web/?_URL=" + NetUtil.urlEncode(url));
    }

    /**
     * This version handles nothing and returns false; subclasses override it and return true for
     * the commands they act on.
     */
    public boolean doExecUrlEx(View theButton, String theUrl) {
        return false;
    }

    @Override
    protected void onResume() {
        BaseActivityHelper.onResume(this);
        super.onResume();
        checkIfCityChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        BaseActivityHelper.onPause(this);
        super.onPause();
    }

    public void checkIfCityChanged() {
        // Builds a key such as UID=7&COUNT=3. A bumped refresh count or a different user changes
        // the key and triggers a reload; an unchanged key returns early.
        String uidCode = "UID=" + UserApp.curApp().getUserUniIdStr() + "&COUNT=" + UserApp.curApp().getDataUpdateCount("com.lorrazo.wsoa_common.refreshdata.ACTION_DATA_REFRESH");
        if (lastUidCode.equals(uidCode)) return;
        lastUidCode = uidCode;
        // SKEY is cleared before the reload, but the text in the search box is left as it was.
        getIntent().putExtra("SKEY", "");
        frgWxList.loadFirstPage(true);
    }
}
