// Stand-in for the Baidu map SDK 2.x (not served): one plan of a route search, made of routes.
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class MKRoutePlan {
	private final List<MKRoute> routes;

	MKRoutePlan(List<MKRoute> routes) {
		this.routes = new ArrayList<MKRoute>(routes);
	}

	public int getNumRoutes() {
		return routes.size();
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}

	public int getDistance() {
		int d = 0;
		for (MKRoute r : routes)
			d += r.getDistance();
		return d;
	}
}
