/*
 * Scales all views, then centres button1 and button2 horizontally. Each left edge is set to half
 * the layout width minus half the button's scaled width, so 720 and 180 give 270. The centring
 * reads widths that scaleAll has already changed, so it must come after that call.
 */
package com.ixvetix.ghanapost.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_appupdate2 {
	public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views,
			int width, int height, float scale) {
		LayoutBuilder.setScaleRate(0.3d);
		LayoutBuilder.scaleAll(views);
		//Code for simulating css text-align
		views.get("button1").vw.setLeft((int)(((double)((double)width * (double)((double)0.5)) - ((views.get("button1").vw.getWidth()) / (double)2))));
			//Code for simulating css text-align
		views.get("button2").vw.setLeft((int)(((double)((double)width * (double)((double)0.5)) - ((views.get("button2").vw.getWidth()) / (double)2))));
	}
}
