/*
 * Journal screen built on the search list activity. It adds an add-journal command, a long-press
 * delete with confirmation, and a reload check keyed on the JOURNAL_REFRESH count. A confirmed
 * delete sends the row's ID to the server through a CtUrlDataLoader and reloads the first page
 * when the result code is "0".
 */
package com.lorrazo.wsoa_job;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;

import java.util.List;
import java.util.Map;

public class WsoaJournalActivity extends WsoaCommonSearchActivity {

    private static final String ADD_JOURNAL = "/ct/viewCtcontent.nx?ctAction=New&cvId=10000462&itemId=-1";

    public int getLayoutId() {
        return R.layout.act_wsoa_journal;
    }

    public void initTitle() {
        CtActEnvHelper.setViewValue(this, "middle_title", "日志");
    }

    @Override
    public boolean doExecUrlEx(View theButton, String theUrl) {
        // Other URLs fall through to the base version, which returns false.
        if (theUrl.contains("cmd://add_journal/")) {
            gotoWeb(ADD_JOURNAL);
            return true;
        }
        return super.doExecUrlEx(theButton, theUrl);
    }

    @Override
    public void initListener() {
        super.initListener();
        // Keeps the base click listener and adds long-press handling on top of it.
        frgWxList.xListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int idx = (int) id;
                List<Map<String, Object>> dataList = frgWxList.theDataLoader.getWxDataList();
                if (dataList != null) {
                    if (idx >= 0 && idx < dataList.size()) {
                        // Declared final so the dialog's click handler can still read this row
                        // when the user confirms later.
                        final Map<String, Object> dMap = dataList.get(idx);
                        UserApp.showDialog(UserApp.createAlertDlgBuilder(WsoaJournalActivity.this)
                                .setTitle("删除")
                                .setMessage("确定要删除？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Concatenating with an empty string turns the ID value
                                        // into text, whatever its type.
                                        deleteJournal(""+dMap.get("ID"));
                                    }
                                }).setNegativeButton("取消", null).create());
                    }

                }
                // Returning true consumes the long press, even when the index is out of range and
                // no dialog appears.
                return true;
            }
        });
    }

    /**
     * 删除日志
     */
    public void deleteJournal(String id) {
        CtUrlDataLoader itemLoader = new CtUrlDataLoader();
        itemLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataLoaded(CtDataLoader theLoader) {
                // Any result code other than "0" shows nothing and leaves the list as it is.
                if(theLoader.resultCode.equals("0")){
                    UserApp.showToast("删除成功");
                    frgWxList.loadFirstPage(true);
                }
            }

            @Override
            public void onDataError(String errString) {
                UserApp.showMessage(WsoaJournalActivity.this, "错误", errString);
            }

            @Override
            public void afterFetchData() {
            }

            @Override
            public void onDataCanceled() {
                UserApp.showToast("取消");
            }
        });
        itemLoader.showProgress = true;
        itemLoader.custDataUrl=UserApp.getBaServerUrl() + "ct/utf8cv.nx?isWM=1&cvId=10000641&itemId=1&addparam_ID=" +id;
        itemLoader.init(this,1);
        itemLoader.loadData();
    }

    @Override
    public void checkIfCityChanged() {
        // Same key check as the base, but it counts JOURNAL_REFRESH updates, so a bumped journal
        // count or a new user clears SKEY and reloads.
        String uidCode = "UID=" + UserApp.curApp().getUserUniIdStr() + "&COUNT=" + UserApp.curApp().getDataUpdateCount("JOURNAL_REFRESH");
        if (lastUidCode.equals(uidCode)) return;
        lastUidCode = uidCode;
        getIntent().putExtra("SKEY", "");
        frgWxList.loadFirstPage(true);
    }
}
