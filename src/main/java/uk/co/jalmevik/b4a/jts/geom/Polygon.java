/*
 * Wraps a JTS Polygon for B4A. It has no operations of its own beyond holding the wrapped object.
 */
package uk.co.jalmevik.b4a.jts.geom;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

/*
Polygon

*/

@BA.ShortName("JTS_Polygon")
public class Polygon extends AbsObjectWrapper<com.vividsolutions.jts.geom.Polygon> {
	public Polygon() {
		super();
	}
	
	public Polygon(com.vividsolutions.jts.geom.Polygon pPolygon) {
		super();
		setObject(pPolygon);
	}
	
}
