/*
 * Scales every view at the set rate, then makes tabstrip1 cover the whole layout, both full width
 * and full height.
 */
package com.ixvetix.ghanapost.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_homelayout {
	public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views,
			int width, int height, float scale) {
		LayoutBuilder.setScaleRate(0.3d);
		LayoutBuilder.scaleAll(views);
		views.get("tabstrip1").vw.setWidth((int)((1.0d) * width));
		views.get("tabstrip1").vw.setHeight((int)((1.0d) * height));

	}
}
