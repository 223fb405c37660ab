/*
 * Scales all views at rate 0.3, then centres the scan view in the layout both horizontally and
 * vertically.
 */
package com.ixvetix.ghanapost.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_qrscanner_layout {

	public static void LS_general(
			LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) {
		LayoutBuilder.setScaleRate(0.3);
		LayoutBuilder.scaleAll(views);
		
	
		// Left is half the layout width minus half the view width, e.g. width 720 and view 400
		// give 160.
		views.get("qrscanview").vw
		.setLeft((int)(0.5*width - views.get("qrscanview").vw.getWidth()/2.0));		
		// Same centring on the vertical axis, using the already scaled view height.
		views.get("qrscanview").vw
		.setTop((int)(0.5*height - views.get("qrscanview").vw.getHeight()/2.0));
	}

}
