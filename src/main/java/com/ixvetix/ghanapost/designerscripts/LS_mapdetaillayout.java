/*
 * Scales every view at the set rate, then widens panelcurrentmapdetail to the full width passed
 * in.
 */
package com.ixvetix.ghanapost.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_mapdetaillayout {
	public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views,
			int width, int height, float scale) {
		LayoutBuilder.setScaleRate(0.3d);
		LayoutBuilder.scaleAll(views);
		views.get("panelcurrentmapdetail").vw.setWidth((int)((1.0d) * width));
	}
}
