/*
 * Lays out the footer as four equal buttons side by side. panel2 takes the full width, and each
 * button gets a quarter of it, placed one after another from the left edge.
 */
package com.ixvetix.ghanapost.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_footerlayout {
	public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views,
			int width, int height, float scale) {
		LayoutBuilder.setScaleRate(0.3d);
		LayoutBuilder.scaleAll(views);
		views.get("panel2").vw.setWidth((int)((1.0d) * width));
		views.get("buttonmappoint").vw.setLeft((int)(0.0d));
		// Integer truncation can leave a few pixels unused at the right: 722 / 4 = 180.5 becomes
		// 180, so the four buttons end at 720.
		views.get("buttonmappoint").vw.setWidth((int)(((double)views.get("panel2").vw.getWidth()) / (double)4));
		views.get("buttonviewmap").vw.setWidth((int)(views.get("buttonmappoint").vw.getWidth()));
		views.get("buttonstreetview").vw.setWidth((int)(views.get("buttonmappoint").vw.getWidth()));
		views.get("buttonviewmap").vw.setLeft((int)(views.get("buttonmappoint").vw.getWidth()));
		// Twice the quarter width, 180 + 180 = 360. All widths must be set before any left edge is
		// computed from them.
		views.get("buttonstreetview").vw.setLeft((int)((views.get("buttonviewmap").vw.getWidth()) + (views.get("buttonviewmap").vw.getWidth())));
		views.get("buttonsharecode").vw.setWidth((int)(views.get("buttonmappoint").vw.getWidth()));
		views.get("buttonsharecode").vw.setLeft((int)((views.get("buttonstreetview").vw.getLeft()) + (views.get("buttonstreetview").vw.getWidth())));
	}
}
