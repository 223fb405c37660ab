/*
 * Makes the GPS monitor panel span the full width, gives panel2 equal side margins, and pins the
 * okay button near the right edge.
 */
package com.ixvetix.ghanapost.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_gpsmonitor {
	public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views,
			int width, int height, float scale) {
		LayoutBuilder.setScaleRate(0.3d);
		LayoutBuilder.scaleAll(views);
		views.get("panelgpsmonitor").vw.setWidth((int)((1.0d) * width));
		views.get("panelgpsmonitor").vw.setLeft((int)(0.0d));
		// Mirrors the current left margin on the right: 720 − 2 × 20 = 680.
		views.get("panel2").vw.setWidth((int)((views.get("panelgpsmonitor").vw.getWidth()) - ((double)views.get("panel2").vw.getLeft() * (double)2.0d)));
		// Leaves a right gap of 15 times scale: 720 − 200 − 30 = 490 at scale 2.
		views.get("buttonokaygpsmonitor").vw.setLeft((int)(((double)((double)views.get("panelgpsmonitor").vw.getWidth()) - (double)((double)views.get("buttonokaygpsmonitor").vw.getWidth()) - (double)((double)15.0d * (double)scale))));
	}
}
