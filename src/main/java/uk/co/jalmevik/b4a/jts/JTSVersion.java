/*
 * Gives B4A the three version numbers of the wrapped JTS library as fixed constants.
 */
package uk.co.jalmevik.b4a.jts;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

/*
MAJOR
MINOR
PATCH
*/

@BA.Author("Example Author")
@BA.ShortName("JTS_Version")
@BA.Version(0.02f)
public class JTSVersion extends AbsObjectWrapper<com.vividsolutions.jts.JTSVersion> {
	/**
	 * With these values the version reads 1.8.0, in major.minor.patch order.
	 */
	public static final int 
		MAJOR = 1,
		MINOR = 8,
		PATCH = 0;

	public static final void LIBRARY_DOC() { }
}
