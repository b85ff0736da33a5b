// Stand-in for the Baidu map SDK 2.x (not served): a result type of MKSearchListener that the
// stand-in's MKSearch never produces (it has no transit, walking, bus, suggestion or share search).
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
