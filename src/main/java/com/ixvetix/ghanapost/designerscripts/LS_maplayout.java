/*
 * Places the action panel below the visible area and makes listviewaction fill that panel from its
 * top-left corner. The map must include panelcurrentmapdetail, or get returns null and the call
 * fails.
 */
package com.ixvetix.ghanapost.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_maplayout {
	public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views,
			int width, int height, float scale) {
		LayoutBuilder.setScaleRate(0.3d);
		LayoutBuilder.scaleAll(views);
		views.get("panellistactions").vw.setWidth((int)((1.0d) * width));
		views.get("panellistactions").vw.setLeft((int)(0.0d));
		// The layout height plus the detail panel height, such as 1280 + 200 = 1480, so the panel
		// starts beyond the bottom edge.
		views.get("panellistactions").vw.setTop((int)(((1.0d) * height) + (views.get("panelcurrentmapdetail").vw.getHeight())));
		views.get("listviewaction").vw.setTop((int)(0.0d));
		views.get("listviewaction").vw.setLeft((int)(0.0d));
		views.get("listviewaction").vw.setWidth((int)(views.get("panellistactions").vw.getWidth()));
		views.get("listviewaction").vw.setHeight((int)(views.get("panellistactions").vw.getHeight()));
	}
}
