package uk.co.jalmevik.b4a.jts.geom;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

/*
MultiPolygon
*/

@BA.ShortName("JTS_MultiPolygon")
public class MultiPolygon extends AbsObjectWrapper<com.vividsolutions.jts.geom.MultiPolygon> {
	
}
