// Stand-in for the Baidu map SDK 2.x (not served): a route: its line, length in metres and steps.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MKRoute {
	private final List<GeoPoint> line;
	private final int distance;
	private final List<MKStep> steps;

	MKRoute(List<GeoPoint> line, int distance, List<MKStep> steps) {
		this.line = new ArrayList<GeoPoint>(line);
		this.distance = distance;
		this.steps = new ArrayList<MKStep>(steps);
	}

	public int getDistance() {
		return distance;
	}

	public int getNumSteps() {
		return steps.size();
	}

	public MKStep getStep(int index) {
		return steps.get(index);
	}

	public GeoPoint getStart() {
		return line.get(0);
	}

	public GeoPoint getEnd() {
		return line.get(line.size() - 1);
	}

	/** The points of the route's line, start to end. */
	public List<GeoPoint> getLinePoints() {
		return line;
	}
}
