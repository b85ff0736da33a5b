/*
 * Runs a keyword POI search within a city through Baidu MKSearch and reports the hits as
 * NmapPoiItem lists to a caller-supplied listener. The constructor creates and initialises the
 * search with a listener that acts only on POI results; the other callbacks are empty. getPoi
 * starts a search, and the outcome arrives later through onGetPoiResult, which calls either
 * onError or onPoiResult.
 */
package com.lorrazo.maps.nmap;

import android.content.Context;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;

import java.util.ArrayList;
import java.util.List;

public class NmapPoiSearch {

    /**
     * 上下文
     */
    protected Context context;

    /**
     * POI服务监听
     */
    private OnGetPoiEvent poiListener;

    /**
     * POI服务
     */
    private MKSearch search;

    public interface OnGetPoiEvent {
        void onPoiResult(List<NmapPoiItem> poiList);

        void onError(String msg);
    }

    /**
     * NmapAppManager.getNmapAppObj must return a BMapManager at this point, or the cast throws
     * ClassCastException.
     */
    public NmapPoiSearch(Context context, OnGetPoiEvent poiListener) {
        this.context = context;
        this.poiListener = poiListener;

        /**
         * 实例化一个MKSearch对象
         */
        search = new MKSearch();

        /**
         * POI搜索结果监听
         */
        final NmapPoiSearch outer = this;
        // One listener per instance, so every search started through this object reports to the
        // same poiListener.
        search.init((BMapManager) NmapAppManager.getNmapAppObj(),
                new MKSearchListener() {
                    @Override
                    public void onGetPoiResult(MKPoiResult result, int type,
                                               int error) {

                        // 获取POI检索结果
                        if (error != 0) {// 检索结果错误返回
                            String poiError = String.format("错误号：%d", error);
                            outer.poiListener.onError(poiError);
                            return;
                        }

                        // A null result and a null POI list both produce an empty list, so the
                        // caller sees either an error or a success that may be empty.
                        if (result != null) {
                            if (result.getAllPoi() != null) {
                                List<MKPoiInfo> poiInfoList = result.getAllPoi();
                                List<NmapPoiItem> nmapPoiList = new ArrayList<NmapPoiItem>();
                                // Each MKPoiInfo becomes an item carrying uid, name, ePoiType as a
                                // string, and phone number. Subtitle and marker are left unset.
                                for (MKPoiInfo mKPoiInfo : poiInfoList) {
                                    NmapPoiItem nmapPoiItem = new NmapPoiItem();

                                    // 设置poi id
                                    nmapPoiItem.setPoiId(mKPoiInfo.uid);
                                    // 设置名称
                                    nmapPoiItem.setName(mKPoiInfo.name);
                                    // 设置类型编码
                                    nmapPoiItem.setTypeCode(String
                                            .valueOf(mKPoiInfo.ePoiType));
                                    // 设置电话
                                    nmapPoiItem.setTel(mKPoiInfo.phoneNum);

                                    // Longitude comes first, then latitude, both as E6 integers.
                                    NmapGeoPoint nmapGeoPoint = new NmapGeoPoint(
                                            mKPoiInfo.pt.getLongitudeE6(),
                                            mKPoiInfo.pt.getLatitudeE6());
                                    nmapPoiItem.setLocation(nmapGeoPoint);
                                    nmapPoiList.add(nmapPoiItem);
                                }
                                outer.poiListener.onPoiResult(nmapPoiList);

                            } else {
                                List<NmapPoiItem> nmapPoiList = new ArrayList<NmapPoiItem>();
                                outer.poiListener.onPoiResult(nmapPoiList);
                            }
                        } else {
                            List<NmapPoiItem> nmapPoiList = new ArrayList<NmapPoiItem>();
                            outer.poiListener.onPoiResult(nmapPoiList);
                        }
                    }

                    @Override
                    public void onGetTransitRouteResult(
                            MKTransitRouteResult result, int error) {

                    }

                    @Override
                    public void onGetSuggestionResult(MKSuggestionResult result,
                                                      int error) {

                    }

                    @Override
                    public void onGetShareUrlResult(MKShareUrlResult result,
                                                    int type, int error) {

                    }

                    @Override
                    public void onGetPoiDetailSearchResult(int type, int error) {

                    }

                    @Override
                    public void onGetDrivingRouteResult(
                            MKDrivingRouteResult result, int error) {

                    }

                    @Override
                    public void onGetWalkingRouteResult(
                            MKWalkingRouteResult result, int error) {

                    }

                    @Override
                    public void onGetBusDetailResult(MKBusLineResult result,
                                                     int error) {

                    }

                    @Override
                    public void onGetAddrResult(MKAddrInfo result, int error) {

                    }
                });
    }

    /**
     * countryName is passed to poiSearchInCity as the city together with keyword. The result comes
     * back through the listener set in the constructor.
     */
    public void getPoi(String countryName, String keyword, String pageNum) {
        // 按城市和关键字发起POI查询
        search.poiSearchInCity(countryName, keyword);
    }

}
