/*
 * Wraps a JTS Envelope so that geometry wrappers can return one. It has no members of its own.
 */
package uk.co.jalmevik.b4a.jts.geom;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

/*
Envelope
*/

@BA.ShortName("JTS_Envelope")
public class Envelope extends AbsObjectWrapper<com.vividsolutions.jts.geom.Envelope> {
	public Envelope() {
		super();
	}
	
	public Envelope(com.vividsolutions.jts.geom.Envelope pEnvelope) {
		super();
		setObject(pEnvelope);
	}
}
