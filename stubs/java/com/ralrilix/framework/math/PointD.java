// Stand-in for the maker's framework class PointD: a small working replacement written from the app's callers.
package com.ralrilix.framework.math;

/** A point with double coordinates (map pixels, or x = longitude and y = latitude). */
public class PointD {

	public double x;
	public double y;

	public PointD() {
	}

	public PointD(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/** True if the other point lies within the distance (Euclidean) of this one. */
	public boolean isNear(PointD other, double distance) {
		if (other == null) {
			return false;
		}
		double dx = other.x - x;
		double dy = other.y - y;
		return dx * dx + dy * dy <= distance * distance;
	}
}
