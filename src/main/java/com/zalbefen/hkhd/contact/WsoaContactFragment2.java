package com.zalbefen.hkhd.contact;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.common.ui.XListView;
import com.lorrazo.fragment.pglist.CtPgDataListLoader;
import com.lorrazo.hkhd_common.treelist.OnTreeNodeClickListener;
import com.lorrazo.hkhd_common.treelist.TreeNode;
import com.zalbefen.hkhd.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WsoaContactFragment2 extends Fragment {
    public static WsoaContactFragment2 newInstance(String tag_s) {
        WsoaContactFragment2 fragment = new WsoaContactFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("titleTag", tag_s);
        fragment.setArguments(bundle);
        return fragment;
    }

    XListView xListView;
    ContactDepartmentAdapter theAdapter;
    CtPgDataListLoader theDataLoader;
    List<ContactNode> theList = new ArrayList<>();
    String urlHeader = "/ct/cvt.nx?isWM=1&cvtid=10000261";
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View contentView = layoutInflater.inflate(R.layout.wsoa_contact_frg2, null);
        initView(contentView);
        loadFirstPage();
        return contentView;
    }

    private void initView(View contentView) {
        xListView = (XListView) contentView.findViewById(R.id.xlistview);
        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                //刷新
                loadFirstPage();
            }

            @Override
            public void onLoadMore() {
                //加载更多
                loadNextPage();
            }
        });
        xListView.setPullLoadEnable(true);
        xListView.setPullRefreshEnable(true);
        xListView.setNoMoreData(true);
        xListView.setNoMoreDataHint("暂无数据");

        theAdapter = new ContactDepartmentAdapter(xListView, getActivity(), theList);
        theDataLoader = new CtPgDataListLoader(){
            @Override
            public void genPgListDataUrl() {
                String tmpUrl = UserApp.getBaServerUrl_ne() + urlHeader + "&page=" + pageNo;
                if(pageSize > 1)
                    tmpUrl += "&pgsize=" + pageSize;
                tmpUrl = CtActEnvHelper.checkSpecValueEx(theCtx, tmpUrl, this, dataMap, true);
                custDataUrl = theUrlObtainEvt!=null?theUrlObtainEvt.doObtainPgListDataUrl(this, tmpUrl):tmpUrl;
            }

            @Override
            protected void afterParseJsonData() {
                super.afterParseJsonData();
                int pageCount = TypeUtil.ObjectToInt(dataMap.get("pageCount"));
                int pageIndex = TypeUtil.ObjectToInt(dataMap.get("pageIndex"));
                if(pageIndex < pageCount){
                    hasMore = true;
                }else{
                    hasMore = false;
                }
            }
        };
        theDataLoader.init(getActivity());
        theDataLoader.urlHeader = urlHeader+"&pid=0";
        theDataLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void afterFetchData() {

            }

            @Override
            public void onDataLoaded(CtDataLoader loader) {
                doDataLoaded();
            }

            @Override
            public void onDataCanceled() {
                UserApp.showToast("操作取消");
                xListView.onRefreshComplete(false);
            }

            @Override
            public void onDataError(String errInfo) {
                UserApp.showToast(errInfo);
                xListView.onRefreshComplete(false);
            }
        });
        xListView.setAdapter(theAdapter);
        theAdapter.setOnTreeNodeClickListener(new OnTreeNodeClickListener() {
            @Override
            public void onClick(TreeNode node, int position) {
                ContactNode theNode = (ContactNode) node;
                if (theNode.getContactType().equals("部门")) {
                    // 在这里判断是否已经请求过数据
                    if (theNode.getChildrenCount() > 0 && theNode.isExpand()) {
                        if (theNode.getChildren() != null &&
                                theNode.getChildren().size() == 0) {
                            loadChildNode(theNode);
                        }
                    }
                } else if (theNode.getContactType().equals("人员")) {
                    String theUrl = theNode.getUrl();
                    if (theUrl.startsWith("app://ba_web/?_URL=")) {
                        theUrl = theUrl.replace("app://ba_web/?_URL=", "");
                        UserApp.gotoURL(getActivity(), "app://ba_web/?_URL=" + NetUtil.urlEncode(theUrl));
                    }
                }
            }
        });
    }

    private void doDataLoaded(){
        if(theDataLoader.pageNo == 1 && theDataLoader.isRefreshMode())
            UserApp.curApp().disableCache(2000);
        xListView.setNoMoreData(!theDataLoader.isHasMore());
        xListView.setPullLoadEnable(true);
        if(theDataLoader.pageNo == 1) { //首页数据
            //note: 加载第一页数据完成后，需要清空原来的数据（否则，可能会重复加载显示同样的数据）
            theList.clear();
            if(theDataLoader.getCurPageList().size()==0){
                xListView.setNoMoreDataHint("暂无数据");
            }else{
                if(theDataLoader.isHasMore() == false) {
                    xListView.setPullLoadEnable(false);
                    xListView.setNoMoreDataHint("没有更多内容了");
                }else{
                    xListView.setNoMoreDataHint("没有更多内容了");
                }
            }
        }
        theList.addAll(convertResNodeList(theDataLoader.getCurPageList()));
        theAdapter.setNodeList(theList);
        xListView.setPullRefreshEnable(theDataLoader.isMayRefresh());
        xListView.onRefreshComplete(true);
        if(theDataLoader.pageNo == 1 && theList.size()>0) {
            theAdapter.expandOrCollapse(0);
            loadChildNode(theList.get(0));
        }
    }
    private List<ContactNode> convertResNodeList(List<Map<String, Object>> theResList) {
        List<ContactNode> theNodeList = new ArrayList<>();
        for (Map<String, Object> resNode : theResList) {
            ContactNode theNode = new ContactNode(resNode);
            theNodeList.add(theNode);
        }
        return theNodeList;
    }

    private void loadFirstPage() {
        theDataLoader.loadFirstPage(true);
    }
    private void loadNextPage() {
        theDataLoader.loadNextPage();
    }

    private void loadChildNode(ContactNode theNode){
        CtUrlDataLoader dataLoader = null;
        dataLoader = new CtUrlDataLoader();
        dataLoader.init(getActivity());
        dataLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void afterFetchData() {

            }

            @Override
            public void onDataLoaded(CtDataLoader loader) {
                if("0".equals(loader.resultCode)){
                    List<Map<String,Object>> childNodes = TypeUtil.convertMapWmListToList_SO(loader.dataMap, "", "itemList", "colNameList");
                    theList.addAll(convertResNodeList(childNodes));
                    theAdapter.setNodeList(theList);
                }
            }

            @Override
            public void onDataCanceled() {

            }

            @Override
            public void onDataError(String errInfo) {

            }
        });
        String url = UserApp.getBaServerUrl_ne() + urlHeader+"&pid="+theNode.getTheCtId();
        dataLoader.custDataUrl = url;
        dataLoader.loadData();
    }
}
