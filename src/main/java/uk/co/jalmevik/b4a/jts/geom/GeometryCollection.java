package uk.co.jalmevik.b4a.jts.geom;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

/*
GeometryCollection
*/

@BA.ShortName("JTS_GeometryCollection")
public class GeometryCollection extends AbsObjectWrapper<com.vividsolutions.jts.geom.GeometryCollection> {
	/**
	 * Repeats a subset of the Geometry methods for collections; Geometry results come back wrapped
	 * as plain Geometry.
	 */
	public GeometryCollection() {
		super();
	}
	
	public GeometryCollection(com.vividsolutions.jts.geom.GeometryCollection pGeometryCollection) {
		super();
		setObject(pGeometryCollection);
	}
	
	/**GetArea ()				Returns the area of this Geometry.*****/
	public double GetArea() {
		return getObject().getArea();
	}
	
	/**GetBoundary ()				Returns the boundary of this Geometry.*****/
	public Geometry GetBoundary() {
		Geometry lGeometry = new Geometry(getObject().getBoundary());
		return lGeometry;
	}
	
	/**GetBoundaryDimension ()			Returns the dimension of this Geometry's inherent boundary*****/
	public int GetBoundaryDimension() {
		return getObject().getBoundaryDimension();
	}
	
	/**GetCoordinate ()				Returns the first coordinate of this Geometry.*****/
	public Coordinate GetCoordinate() {
		Coordinate lCoordinate = new Coordinate(getObject().getCoordinate());
		return lCoordinate;
	}
	
	/**GetCoordinates ()				Returns an array of Coordinates which make up this Geometry.*****/
	public Coordinate[] GetCoordinates(){
		// Same wrapping as in Geometry: shared coordinates, same order, empty collection gives an
		// empty array.
		final com.vividsolutions.jts.geom.Coordinate[] lCoordinates = getObject().getCoordinates();
		final int tLen = lCoordinates.length;
		final Coordinate[] rCoordinates = new Coordinate[tLen];
		for(int i = 0; i < tLen; i++){
			rCoordinates[i] = new Coordinate(lCoordinates[i]);
		}
		return rCoordinates;
	}
	
	/**GetDimension ()				Returns the inherent dimension of this Geometry object. SpatialOperators ie Point=0, LineString=1, Polygon=2 *****/
	public int GetDimension() {
		return getObject().getDimension();
	}
	
	/**GetGeometryN (int N)			Returns the nth geometry in this Geometry. Geometries are in the range 0 to GetNumGeometries() - 1.*****/
	public Geometry GetGeometryN(int N) {
		// N counts from zero and is not range-checked here.
		Geometry lGeometry = new Geometry(getObject().getGeometryN(N));
		return lGeometry;
	}
	
	/**GetGeometryType () 			Returns the name of this object's com.vividsolutions.jts.geom interface. *****/
	public String GetGeometryType() {
		return getObject().getGeometryType();
	}
	
	/**GetLength ()				Returns the length of this Geometry.*****/
	public double GetLength() {
		return getObject().getLength();
	}

	/**GetNumGeometries ()			Returns the number of geometries in this Geometry. *****/
	public int GetNumGeometries() {
		return getObject().getNumGeometries();
	}
	
	/**GetNumPoints ()			Returns the total number of points in a Geometry.*****/
	public int GetNumPoints() {
		return getObject().getNumPoints();
	}
	
	/**IsEmpty ()				Indicates whether the Geometry object is empty.*****/
	public boolean IsEmpty() {
		return getObject().isEmpty();
	}
	
	/**Normalize ()					Converts this Geometry to normal form (or canonical form).*****/
	public void Normalize() {
		getObject().normalize();
	}
}
