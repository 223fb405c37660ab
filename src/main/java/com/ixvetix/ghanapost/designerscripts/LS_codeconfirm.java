package com.ixvetix.ghanapost.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

/**
 * Centers four views horizontally: left = width / 2 - view width / 2, e.g. width 720 and view
 * width 300 give 210.
 */
public class LS_codeconfirm {
	public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views,
			int width, int height, float scale) {
		LayoutBuilder.setScaleRate(0.3d);
		// Scaling runs first, so each view is centered using its scaled width.
		LayoutBuilder.scaleAll(views);
		//Code for simulating css text-align
		views.get("panel1").vw.setLeft((int)(((double)((double)width * (double)((double)0.5)) - ((views.get("panel1").vw.getWidth()) / (double)2))));
		//Code for simulating css text-align
		views.get("panel2").vw.setLeft((int)(((double)((double)width * (double)((double)0.5)) - ((views.get("panel2").vw.getWidth()) / (double)2))));
		//Code for simulating css text-align
		views.get("button1").vw.setLeft((int)(((double)((double)width * (double)((double)0.5)) - ((views.get("button1").vw.getWidth()) / (double)2))));
		//Code for simulating css text-align
		views.get("button2").vw.setLeft((int)(((double)((double)width * (double)((double)0.5)) - ((views.get("button2").vw.getWidth()) / (double)2))));
	}
}
