/*
 * Wraps a JTS Point so B4A can read its coordinate, dimension and X/Y values. The point must be
 * set through the constructor first.
 */
package uk.co.jalmevik.b4a.jts.geom;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

/*
Point
GetCoordinate
GetDimension
GetX
GetY
*/

@BA.ShortName("JTS_Point")
public class Point extends AbsObjectWrapper<com.vividsolutions.jts.geom.Point> {
	public Point() {
		super();
	}
	
	public Point (com.vividsolutions.jts.geom.Point pPoint) {
		super();
		setObject(pPoint);
	}
	
	/**
	 * Returns a new wrapper each call, around the coordinate the point itself holds.
	 */
	public Coordinate GetCoordinate() {
		Coordinate lCoordinate = new Coordinate(getObject().getCoordinate());
		return lCoordinate;
	}
	
	public int GetDimension() {
		return getObject().getDimension();
	}
	
	public double getX() {
		return getObject().getX();
	}
	
	public double getY() {
		return getObject().getY();
	}
}
