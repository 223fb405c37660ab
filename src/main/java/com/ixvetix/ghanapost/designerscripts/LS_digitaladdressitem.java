/*
 * Scales all views, widens panel1 to the full width, then right-aligns addressaccuracystatus
 * inside panel1.
 */
package com.ixvetix.ghanapost.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_digitaladdressitem {
	public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views,
			int width, int height, float scale) {
		LayoutBuilder.setScaleRate(0.3d);
		LayoutBuilder.scaleAll(views);
		views.get("panel1").vw.setWidth((int)((1.0d) * width));
		// Panel width minus own width minus 5 times scale: 720 − 100 − 10 = 610 at scale 2. This
		// needs panel1 widened first.
		views.get("addressaccuracystatus").vw.setLeft((int)(((double)((double)views.get("panel1").vw.getWidth()) - (double)((double)views.get("addressaccuracystatus").vw.getWidth()) - (double)((double)5.0d * (double)scale))));
	}
}
