/*
 * Centres panel3, buttoncreate and label1 horizontally once all views are scaled. Each left edge
 * is half the layout width minus half the view's width, so 720 and 240 give 240. Widths are read
 * after scaleAll, so the two steps must stay in this order.
 */
package com.ixvetix.ghanapost.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_loginlayout2 {
	public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views,
			int width, int height, float scale) {
		LayoutBuilder.setScaleRate(0.3d);
		LayoutBuilder.scaleAll(views);
		//Code for simulating css text-align
		views.get("panel3").vw.setLeft((int)(((double)((double)width * (double)((double)0.5)) - ((views.get("panel3").vw.getWidth()) / (double)2))));

		//Code for simulating css text-align
		views.get("buttoncreate").vw.setLeft((int)(((double)((double)width * (double)((double)0.5)) - ((views.get("buttoncreate").vw.getWidth()) / (double)2))));
		//Code for simulating css text-align
		views.get("label1").vw.setLeft((int)(((double)((double)width * (double)((double)0.5)) - ((views.get("label1").vw.getWidth()) / (double)2))));
	}
}
