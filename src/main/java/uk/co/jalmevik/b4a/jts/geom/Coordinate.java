/*
 * Wraps a JTS Coordinate for B4A. One of the Initialize methods, or the wrapping constructor, must
 * set the object before the getters, Distance or SetCoordinate are used.
 */
package uk.co.jalmevik.b4a.jts.geom;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

/*
Coordinate
Distance
SetCoordinate
X
Y
Z
*/

@BA.ShortName("JTS_Coordinate")
public class Coordinate extends AbsObjectWrapper<com.vividsolutions.jts.geom.Coordinate> {
	public Coordinate() {
		super();
	}
	
	public Coordinate(com.vividsolutions.jts.geom.Coordinate pCoordinate) {
		super();
		setObject(pCoordinate);
	}
	
	/**
	 * Returns the planar distance in the x and y plane only. For example, from (0,0) to (3,4) it
	 * gives 5.
	 */
	public double Distance(com.vividsolutions.jts.geom.Coordinate Coordinate1) {
		return getObject().distance(Coordinate1);
	}
	
	/** X */
	 public double getX() {
		 return getObject().x;
	 }
	 
	 /** Y */
	 public double getY() {
		 return getObject().y;
	 }
	 
	 /** Z */
	 public double getZ() {
		 return getObject().z;
	 }
	 
	 /**
	  * JTS leaves Z as NaN for a coordinate built from X and Y alone, so getZ returns NaN
	  * afterwards.
	  */
	 public void Initialize(double X, double Y){
	        com.vividsolutions.jts.geom.Coordinate mcoord = new com.vividsolutions.jts.geom.Coordinate(X,Y);
	        setObject(mcoord);
	 }
	 
	 public void Initialize2(double X, double Y, double Z){
	        com.vividsolutions.jts.geom.Coordinate mcoord = new com.vividsolutions.jts.geom.Coordinate(X,Y,Z);
	        setObject(mcoord);
	 }

	 /**
	  * Builds a copy of the argument, so later changes to the argument do not affect this wrapper.
	  */
	 public void Initialize3(com.vividsolutions.jts.geom.Coordinate Coordinate){
	        com.vividsolutions.jts.geom.Coordinate mcoord = new com.vividsolutions.jts.geom.Coordinate(Coordinate);
	        setObject(mcoord);
	 }
	 
	 /**
	  * Copies x, y and z into the object already wrapped rather than replacing it, so every holder
	  * of that object sees the change.
	  */
	 public void SetCoordinate(com.vividsolutions.jts.geom.Coordinate Coordinate) {
		getObject().setCoordinate(Coordinate);
	 }

}
