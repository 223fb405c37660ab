/*
 * Turns well-known-binary geometry data into Geometry wrappers. HexToBytes converts a hex string
 * into the bytes that Read accepts. Initialize must run before Read, because Read uses the reader
 * that Initialize stores.
 */
package uk.co.jalmevik.b4a.jts.io;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import uk.co.jalmevik.b4a.jts.geom.Geometry;

@BA.ShortName("JTS_WKBReader")
public class WKBReader extends AbsObjectWrapper<com.vividsolutions.jts.io.WKBReader> {
	
	public static byte[] HexToBytes(final String Hex) {
		return com.vividsolutions.jts.io.WKBReader.hexToBytes(Hex);
	}
	
	public void Initialize() {
		setObject(new com.vividsolutions.jts.io.WKBReader());
	}
	
	/**
	 * @throws com.vividsolutions.jts.io.ParseException
	 */
	public Geometry Read(final byte[] Bytes) throws com.vividsolutions.jts.io.ParseException {
		return new Geometry(getObject().read(Bytes));
	}
}
