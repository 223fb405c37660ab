/*
 * Scales all views, then stretches panel1 and panellistview to the full width and makes
 * panellistview fill down to the bottom.
 */
package com.ixvetix.ghanapost.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_address_layer {
	public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views,
			int width, int height, float scale) {
		LayoutBuilder.setScaleRate(0.3d);
		LayoutBuilder.scaleAll(views);
		views.get("panel1").vw.setWidth((int)((1.0d) * width));
		views.get("panellistview").vw.setWidth((int)((1.0d) * width));
		// The height is whatever remains below the view's top edge: for example, 1280 minus a top
		// of 200 gives 1080.
		views.get("panellistview").vw.setHeight((int)((1.0d) * height - (views.get("panellistview").vw.getTop())));

	}
}
