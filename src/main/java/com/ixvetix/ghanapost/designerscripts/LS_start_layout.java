/*
 * After scaling at rate 0.3, stretches panel1, panel3 and the address list to full width, fits the
 * list above panel3, then lays four buttons side by side, each a quarter of panel3's width.
 */
package com.ixvetix.ghanapost.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_start_layout {

	public static void LS_general(
			LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) {
	
		LayoutBuilder.setScaleRate(0.3);
		LayoutBuilder.scaleAll(views);
		
		
		//panels
		views.get("panel1").vw.setWidth((int)(1*width));
		views.get("panel3").vw.setWidth((int)(1*width));
		
		
		//list
		views.get("listviewaddress").vw.setWidth((int)(width*1));
		// List height fills the space from its top down to panel3's height, e.g. 1280 minus 200
		// minus 150 gives 930.
		views.get("listviewaddress").vw.setHeight((int)(1*height - 
				views.get("listviewaddress").vw.getTop() - 
				views.get("panel3").vw.getHeight()));
		
		views.get("buttonmappoint").vw.setLeft(0);
		
		// Widths are set before any left is computed, because each left reads a neighbour's width.
		views.get("buttonmappoint").vw.setWidth((int)
				(views.get("panel3").vw.getWidth()/4.0));
		
		views.get("buttonviewmap").vw.setWidth(
				views.get("buttonmappoint").vw.getWidth());
		
		
		views.get("buttonstreetview").vw.setWidth(
				views.get("buttonmappoint").vw.getWidth());
	
		views.get("buttonviewmap").vw.setLeft(
				+ views.get("buttonmappoint").vw.getWidth());
		
		// Twice the map button's width places street view in the third slot, as every button
		// shares one width.
		views.get("buttonstreetview").vw.setLeft(
				+ views.get("buttonviewmap").vw.getWidth()
				+ views.get("buttonviewmap").vw.getWidth());
		
		views.get("buttonsharecode").vw.setWidth(
				views.get("buttonmappoint").vw.getWidth());
		
		// Share follows street view, so with panel width 720 the buttons sit at lefts 0, 180, 360
		// and 540.
		views.get("buttonsharecode").vw.setLeft(
				+ views.get("buttonstreetview").vw.getLeft()
				+ views.get("buttonstreetview").vw.getWidth());
		

		
	}
}
