/*
 * Shows a searchable list on the shared search screen base with its own layout. It rewires the
 * list so that pull-to-refresh reloads the first page and scrolling to the end fetches the next
 * page. The title and data-change hooks do nothing.
 */
package com.zalbefen.hkhd.message;

import android.content.Intent;

import com.lorrazo.common.ui.XListView;
import com.lorrazo.hkhd_common.refreshdata.DataUpdater;
import com.lorrazo.wsoa_job.WsoaCommonSearchActivity;
import com.zalbefen.hkhd.R;

public class WsoaMessageActivity extends WsoaCommonSearchActivity implements DataUpdater {


    @Override
    public int getLayoutId() {
        return R.layout.act_wsoa_message;
    }

    @Override
    public void initTitle() {

    }

    @Override
    public void initListener() {
        super.initListener();
        frgWxList.xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                frgWxList.loadFirstPage(true);
            }

            @Override
            public void onLoadMore() {
                frgWxList.loadNextPage();
            }
        });
    }

    @Override
    public void afterDataChanged(Intent intent) {

    }
}
