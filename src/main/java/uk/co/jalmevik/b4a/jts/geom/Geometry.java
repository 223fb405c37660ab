package uk.co.jalmevik.b4a.jts.geom;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

/*
Geometry
Contains
ConvexHull
CoveredBy
Covers
Crosses
Difference
Disjoint
Distance
GetArea
GetBoundary
GetBoundaryDimension
GetCentroid
GetCoordinate
GetCoordinates
GetDimension
GetEnvelope
GetEnvelopeInternal
GetFactory
GetGeometryN
GetGeometryType
GetLength
GetNumGeometries
GetNumPoints
GetSRID
GetUserData
Intersection
Intersects
IsEmpty
IsRectangle
IsSimple
IsValid
IsWithinDistance
Normalize
Overlaps
SetSRID
SetUserData
SymDifference
ToText
Touches
Union
Within
*/

@BA.ShortName("JTS_Geometry")
public class Geometry extends AbsObjectWrapper<com.vividsolutions.jts.geom.Geometry> {
	/**
	 * No object is set here, so every method below fails until one is supplied.
	 */
	public Geometry() {
		super();
	}
	
	/**
	 * Used by the methods below to wrap each result; the geometry is shared, not copied.
	 */
	public Geometry(com.vividsolutions.jts.geom.Geometry pGeometry) {
		super();
		setObject(pGeometry);
	}
	
	/**Contains (Geometry g)		Tests whether this Geometry contains the given Geometry.*****/
	public boolean Contains(com.vividsolutions.jts.geom.Geometry Geometry1) {
		return getObject().contains(Geometry1);
	}
	
	/**ConvexHull ()		Returns the smallest convex polygon that contains all the points of this Geometry.*****/
	public Geometry ConvexHull() {
		// Each result is a fresh wrapper around the geometry JTS returns, so this geometry is left
		// unchanged.
		Geometry lGeometry = new Geometry(getObject().convexHull());
		return lGeometry;
	}
	
	/**CoveredBy (Geometry g)			Tests whether this Geometry is covered by the given Geometry.*****/
	public boolean CoveredBy(com.vividsolutions.jts.geom.Geometry Geometry1) {
		return getObject().coveredBy(Geometry1);
	}
	
	/**Covers (Geometry g)			Tests whether this Geometry covers the given Geometry.*****/
	public boolean Covers(com.vividsolutions.jts.geom.Geometry Geometry1) {
		return getObject().covers(Geometry1);
	}
	
	/**Crosses (Geometry g)			Tests whether this Geometry crosses the given Geometry.*****/
	public boolean Crosses(com.vividsolutions.jts.geom.Geometry Geometry1) {
			return getObject().crosses(Geometry1);
		}
	
	/**Difference (Geometry g)			Returns a Geometry representing the points making up this Geometry that do not make up other.*****/
	public Geometry Difference(com.vividsolutions.jts.geom.Geometry Geometry1) {
		Geometry lGeometry = new Geometry(getObject().difference(Geometry1));
		return lGeometry;
	}
	
	/**Disjoint (g)				Returns true if this Geometry is disjoint from the given Geometry.*****/
	public boolean Disjoint(com.vividsolutions.jts.geom.Geometry Geometry1) {
		return getObject().disjoint(Geometry1);
	}
	
	/**Distance (g)				Returns the minimum distance between this Geometry and the geometry argument.*****/
	public double Distance(com.vividsolutions.jts.geom.Geometry Geometry1) {
		return getObject().distance(Geometry1);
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
	
	/**GetCentroid ()				Computes the Centroid point of this Geometry.*****/
	public Point GetCentroid() {
		Point lPoint = new Point(getObject().getCentroid());
		return lPoint;
	}
	
	/**GetCoordinate ()				Returns the first coordinate of this Geometry.*****/
	public Coordinate GetCoordinate() {
		Coordinate lCoordinate = new Coordinate(getObject().getCoordinate());
		return lCoordinate;
	}
	
	/**GetCoordinates ()				Returns an array of Coordinates which make up this Geometry.*****/
	public Coordinate[] GetCoordinates(){
		// Wraps each coordinate one by one, so the array has the same length and order as the JTS
		// array; an empty geometry gives an empty array.
		final com.vividsolutions.jts.geom.Coordinate[] lCoordinates = getObject().getCoordinates();
		final int tLen = lCoordinates.length;
		final Coordinate[] rCoordinates = new Coordinate[tLen];
		for(int i = 0; i < tLen; i++){
			// Wrappers share the JTS coordinates, so a change made through one of them can change
			// this geometry.
			rCoordinates[i] = new Coordinate(lCoordinates[i]);
		}
		return rCoordinates;
	}
	
	/**GetDimension ()				Returns the inherent dimension of this Geometry object. SpatialOperators ie Point=0, LineString=1, Polygon=2 *****/
	public int GetDimension() {
		return getObject().getDimension();
	}
	
	/**GetEnvelope ()				Returns a new Geometry which is the envelope of this Geometry.*****/
	public Geometry GetEnvelope() {
		Geometry lGeometry = new Geometry(getObject().getEnvelope());
		return lGeometry;
	}
	
	/**GetEnvelopeInternal ()			Returns the envelope of this Geometry as an Envelope.*****/
	public Envelope GetEnvelopeInternal() {
		Envelope lEnvelope = new Envelope(getObject().getEnvelopeInternal());
		return lEnvelope;
	}
	
	/**GetFactory ()				Returns the GeometryFactory used to create this Geometry.*****/
	public GeometryFactory GetFactory() {
		// Wraps the factory that created this geometry, so points it creates get that factory's
		// SRID and precision.
		GeometryFactory lGeometryFactory = new GeometryFactory(getObject().getFactory());
		return lGeometryFactory;
	}
	
	/**GetGeometryN (int N)			Returns the nth geometry in this Geometry. Geometries are in the range 0 to GetNumGeometries() - 1.*****/
	public Geometry GetGeometryN(int N) {
		// N counts from zero; values outside 0 to GetNumGeometries() - 1 are passed straight to
		// JTS.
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
	
	/**GetSRID() 			Gets the SRID associated with this object. *****/
	public int GetSRID() {
		return getObject().getSRID();
	}
	
	/**GetUserData() 			Gets the user data object for this Geometry, for use by application code. *****/
	public Object GetUserData() {
		// Returns whatever object SetUserData stored, or null if none was set.
		return getObject().getUserData();
	}
	
	/**Intersection (Geometry geom)		Computes a Geometry representing the point-set which is common to both this Geometry and the geom Geometry.*****/
	public Geometry Intersection(com.vividsolutions.jts.geom.Geometry Geometry1) {
		Geometry lGeometry = new Geometry(getObject().intersection(Geometry1));
		return lGeometry;
	}

	/**Intersects (Geometry g)		Tests whether this geometry intersects the input geometry.*****/
	public boolean Intersects(com.vividsolutions.jts.geom.Geometry Geometry1) {
		return getObject().intersects(Geometry1);
	}

	/**IsEmpty ()				Indicates whether the Geometry object is empty.*****/
	public boolean IsEmpty() {
		return getObject().isEmpty();
	}
	
	/**IsRectangle () 			Tests whether this Geometry is a rectangle. *****/
	public boolean IsRectangle() {
		return getObject().isRectangle();
	}
	
	/**IsSimple () 			Indicates whether or not this Geometry is simple. *****/
	public boolean IsSimple() {
		return getObject().isSimple();
	}
	
	/**IsValid () 			Tests the validity of this Geometry. *****/
	public boolean IsValid() {
		return getObject().isValid();
	}
	
	/**IsWithinDistance (Geometry geom, double distance)	Returns true if the geometry is within a given distance of this geometry.*****/
	public boolean IsWithinDistance(com.vividsolutions.jts.geom.Geometry Geometry1, double Distance) {
		// Distance uses the same units as the coordinates.
		return getObject().isWithinDistance(Geometry1, Distance);
	}
	
	/**Normalize ()					Converts this Geometry to normal form (or canonical form).*****/
	public void Normalize() {
		// Changes this geometry in place; all wrappers that share it see the new order.
		getObject().normalize();
	}
	
	/**Overlaps (Geometry g)			Tests whether this Geometry overlaps the given Geometry.*****/
	public boolean Overlaps(com.vividsolutions.jts.geom.Geometry Geometry1) {
		return getObject().overlaps(Geometry1);
	}
	
	/**SetSRID (int SRID) 			Sets the SRID for this object. *****/
	public void SetSRID(int SRID) {
		// Changes only this geometry's SRID, not the factory's.
		getObject().setSRID(SRID);
	}
	
	/**SetUserData (Object userData) 		Sets the user data object for this Geometry, for use by application code. *****/
	public void SetUserData(Object UserData) {
		getObject().setUserData(UserData);
	}
	
	/**SymDifference (Geometry)			Returns a set combining the points in this Geometry not in other, and the points in other not in this Geometry.*****/
	public Geometry SymDifference(com.vividsolutions.jts.geom.Geometry Geometry1) {
		Geometry lGeometry = new Geometry(getObject().symDifference(Geometry1));
		return lGeometry;
	}

	/**ToText () 			Returns a WKT string of this Geometry.*****/
	public String ToText() {
		return getObject().toText();
	}
	
	/**Touches (Geometry g)			Tests whether this Geometry touches the given Geometry.*****/
	public boolean Touches(com.vividsolutions.jts.geom.Geometry Geometry1) {
		return getObject().touches(Geometry1);
	}
	
	/**Union (Geometry g)			Computes a Geometry representing the point-set containing all points in this Geometry and the geom Geometry.*****/
	public Geometry Union(com.vividsolutions.jts.geom.Geometry Geometry1) {
		Geometry lGeometry = new Geometry(getObject().union(Geometry1));
		return lGeometry;
	}
	
	/**Within (Geometry g)			Tests whether this Geometry is within the input geometry.*****/
	public boolean Within(com.vividsolutions.jts.geom.Geometry Geometry1) {
		return getObject().within(Geometry1);
	}
	
}
