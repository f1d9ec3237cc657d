// Stand-in for the maker's framework class PzMath: a small working replacement written from the app's callers.
package com.ralrilix.framework.math;

import java.util.List;

/** Geometry helpers. */
public class PzMath {

	/**
	 * Even-odd ray casting: true if the point lies inside the polygon. The polygon is closed
	 * implicitly, so its last vertex may or may not repeat the first.
	 */
	public static boolean isPointInsidePolygon(List<PointD> polygon, PointD point) {
		if (polygon == null || point == null || polygon.size() < 3) {
			return false;
		}
		boolean inside = false;
		int n = polygon.size();
		for (int i = 0, j = n - 1; i < n; j = i++) {
			PointD a = polygon.get(i);
			PointD b = polygon.get(j);
			if ((a.y > point.y) != (b.y > point.y)
					&& point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x) {
				inside = !inside;
			}
		}
		return inside;
	}
}
