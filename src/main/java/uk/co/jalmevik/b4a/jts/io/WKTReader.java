/*
 * Parses well-known-text strings into Geometry wrappers. Initialize stores a new JTS reader that
 * Read then uses, so Initialize must come first, and a parse failure propagates as ParseException.
 */
package uk.co.jalmevik.b4a.jts.io;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import uk.co.jalmevik.b4a.jts.geom.Geometry;

@BA.ShortName("JTS_WKTReader")
public class WKTReader extends AbsObjectWrapper<com.vividsolutions.jts.io.WKTReader> {
	
	public void Initialize() {
		setObject(new com.vividsolutions.jts.io.WKTReader());
	}
	
	/**
	 * @throws com.vividsolutions.jts.io.ParseException
	 */
	public Geometry Read(final String WKTString) throws com.vividsolutions.jts.io.ParseException {
		return new Geometry(getObject().read(WKTString));
	}
}
