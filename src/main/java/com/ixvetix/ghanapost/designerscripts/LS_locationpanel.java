/*
 * Scales every view at the set rate, then makes paneladdressholder span the whole width, starting
 * at the left edge.
 */
package com.ixvetix.ghanapost.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_locationpanel {
	public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views,
			int width, int height, float scale) {
		LayoutBuilder.setScaleRate(0.3d);
		LayoutBuilder.scaleAll(views);
		views.get("paneladdressholder").vw.setWidth((int)((1.0d) * width));
		views.get("paneladdressholder").vw.setLeft((int)(0.0d));
	}
}
