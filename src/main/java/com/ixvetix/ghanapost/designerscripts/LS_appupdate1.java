/*
 * Scales all views, then centres button1 across the width by putting its left edge at half the
 * width minus half its own width. For example, 720 and 200 give 260.
 */
package com.ixvetix.ghanapost.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_appupdate1 {
	public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views,
			int width, int height, float scale) {
		LayoutBuilder.setScaleRate(0.3d);
		LayoutBuilder.scaleAll(views);
		//Code for simulating css text-align
		views.get("button1").vw.setLeft((int)(((0.5d) * width) - ((views.get("button1").vw.getWidth()) / (double)2)));
	}
}
