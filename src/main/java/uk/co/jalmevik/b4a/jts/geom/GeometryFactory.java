/*
 * Wraps a JTS GeometryFactory for B4A. The factory either comes from an existing geometry or is
 * built by Initialize. CreatePoint then makes point geometries tied to that factory.
 */
package uk.co.jalmevik.b4a.jts.geom;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import com.vividsolutions.jts.geom.PrecisionModel;

/*
GeometryFactory
CreatePoint
*/

@BA.ShortName("JTS_GeometryFactory")
public class GeometryFactory extends AbsObjectWrapper<com.vividsolutions.jts.geom.GeometryFactory> {
	public GeometryFactory() {
		super();
	}
	
	public GeometryFactory(com.vividsolutions.jts.geom.GeometryFactory pGeometryFactory) {
		super();
		setObject(pGeometryFactory);
	}
	
	/**
	 * The new point takes its precision model and SRID from this factory.
	 */
	public Point CreatePoint(com.vividsolutions.jts.geom.Coordinate Coordinate1) {
		Point lPoint = new Point(getObject().createPoint(Coordinate1));
		return lPoint;
	}
	
	public void Initialize(int SRID){
		// A PrecisionModel built with no arguments uses full floating-point precision, so
		// coordinates are kept as given. SRID tags every geometry this factory creates.
		com.vividsolutions.jts.geom.GeometryFactory lGEOMFact = new com.vividsolutions.jts.geom.GeometryFactory(new PrecisionModel(), SRID);
		setObject(lGEOMFact);
	}
}
