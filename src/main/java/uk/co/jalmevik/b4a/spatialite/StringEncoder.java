/*
 * Static pass-throughs to jsqlite.StringEncoder for converting between byte arrays and strings;
 * the empty public constructor only lets the type be instantiated.
 */
package uk.co.jalmevik.b4a.spatialite;

import anywheresoftware.b4a.BA;

@BA.ShortName("Spatialite_StringEncoder")
public class StringEncoder {
	
	public StringEncoder()
	{
		//nothing to do here
	}
	
	public static byte[] Decode(String String1) {
		return jsqlite.StringEncoder.decode(String1);
	}
	
	public static String Encode(byte[] Bytes) {
		return jsqlite.StringEncoder.encode(Bytes);
	}
	
	public static String EncodeX(byte[] Bytes) {
		return jsqlite.StringEncoder.encodeX(Bytes);
	}
}
