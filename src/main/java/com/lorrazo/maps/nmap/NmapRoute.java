/*
 * Wraps a Baidu MKRoute and offers a static driving-route query. queryRoutes builds start and end
 * plan nodes, creates an MKSearch whose listener handles only driving results, sets the policy and
 * starts the search. The listener receives one NmapRoute per route of the first plan. Instance
 * getters delegate to the wrapped MKRoute, so it must be non-null before they are called.
 */
package com.lorrazo.maps.nmap;

import android.content.Context;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKRoutePlan;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;

import java.util.ArrayList;
import java.util.List;

public class NmapRoute {

    /**
     * 百度API路线
     */
    private MKRoute mkRoute;

    /**
     * 路线监听
     */
    public interface OnNmapRouteEvent {
        /**
         * 路线捕获
         *
         * @param routeList
         */
        void onResultFound(List<NmapRoute> routeList);

        /**
         * 错误
         *
         * @param msg
         */
        void onError(String msg);
    }

    public NmapRoute(MKRoute route) {
        this.mkRoute = route;
    }

    /**
     * 取得路线距离
     */
    public int getLength() {
        return mkRoute.getDistance();
    }

    /**
     * 取得步骤数量
     */
    public int getStepCount() {
        return mkRoute.getNumSteps();
    }

    /**
     * 取得描述
     *
     * @param step
     */
    public Object getStepedDescription(int step) {
        // The step index goes straight to MKRoute.getStep with no range check.
        return mkRoute.getStep(step).getContent();
    }

    /**
     * 取得步骤
     *
     * @param step
     */
    public Object getStep(int step) {
        return mkRoute.getStep(step);// 获取指定index的车行路线的某一步路
    }

    /**
     * 取得路线
     */
    public MKRoute getRoute() {
        return mkRoute;
    }

    /**
     * 路线
     *
     * @param mkRoute
     */
    public void setRoute(MKRoute mkRoute) {
        this.mkRoute = mkRoute;
    }

    /**
     * Returns null for every step.
     */
    public Object getConsumeTime(int step) {
        return null;
    }

    /**
     * 查询路线
     *
     * @param context    上下文
     * @param pointStart 起点
     * @param pointEnd   终点
     * @param city       当前城市
     * @param listener   事件监听
     */
    public static void queryRoutes(Context context, NmapGeoPoint pointStart,
                                   NmapGeoPoint pointEnd, String city, final OnNmapRouteEvent listener) {

        // 开始节点
        MKPlanNode stNode = new MKPlanNode();
        stNode.pt = pointStart;

        // 结束节点
        MKPlanNode edNode = new MKPlanNode();
        edNode.pt = pointEnd;

        // 百度地图查询
        final MKSearch search = new MKSearch();

        // A fresh MKSearch is created for each query and initialised with the app's BMapManager.
        search.init((BMapManager) NmapAppManager.getNmapAppObj(), new MKSearchListener() {
            @Override
            public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
                // A non-zero error code goes to onError as a formatted message, and no route list
                // is sent.
                if (error != 0) {
                    String errStr = String.format("错误号：%d", error);

                    listener.onError(errStr);
                    return;
                }
                // Stays null when there are no plans, so onResultFound can receive null instead of
                // an empty list and callers must check for it.
                List<NmapRoute> routeList = null;
                if (result.getNumPlan() > 0) {
                    routeList = new ArrayList<NmapRoute>();
                    // Only the first plan is read, and its routes are wrapped in order.
                    MKRoutePlan routePlan = result.getPlan(0);
                    // 多个路线
                    int countRoutes = routePlan.getNumRoutes();
                    for (int i = 0; i < countRoutes; i++) {
                        MKRoute route = routePlan.getRoute(i);

                        NmapRoute nmapRouteItem = new NmapRoute(route);
                        routeList.add(nmapRouteItem);
                    }
                }
                listener.onResultFound(routeList);
            }

            @Override
            public void onGetAddrResult(MKAddrInfo result, int error) {
            }

            @Override
            public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {
            }

            @Override
            public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {
            }

            @Override
            public void onGetSuggestionResult(MKSuggestionResult result, int error) {
            }

            @Override
            public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {
            }

            @Override
            public void onGetPoiResult(MKPoiResult result, int type, int error) {
            }

            @Override
            public void onGetPoiDetailSearchResult(int type, int error) {
            }

            @Override
            public void onGetBusDetailResult(MKBusLineResult result, int iError) {
            }
        });

        // policy 驾车路线类型
        int policy = 0;
        // Sets driving policy 0 before the search starts; start and end cities are passed as null.
        search.setDrivingPolicy(policy);

        // 驾乘路线搜索，起点城市和终点城市不传
        search.drivingSearch(null, stNode, null, edNode);
    }
}
