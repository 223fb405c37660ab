/*
 * After scaling at rate 0.3, fills the layout with the search panel, sizes the list holder with
 * equal side margins, pins the close button bottom-right, and fits the list inside the holder.
 * Each step reads sizes set by earlier ones, so the order matters.
 */
package com.ixvetix.ghanapost.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_searchlayout {

	public static void LS_general(
			LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) {
		LayoutBuilder.setScaleRate(0.3);
		LayoutBuilder.scaleAll(views);
		views.get("panelsearch").vw.setWidth((int) (1 * (width)));
		views.get("panelsearch").vw.setHeight((int) (1 * (height)));		
		
		
		// Keeps the holder's left margin on both sides, e.g. panel width 720 and holder left 20
		// give 680.
		views.get("panellistsearchholder").vw
		.setWidth((int)(views.get("panelsearch").vw.getWidth() - (views.get("panellistsearchholder").vw.getLeft()*2.0)));
		
		
		// Matches the list to the holder for now; both list dimensions are set again at the end,
		// after the holder's height changes.
		views.get("searchlistview").vw.setWidth(views.get("panellistsearchholder").vw.getWidth());
		views.get("searchlistview").vw.setHeight(views.get("panellistsearchholder").vw.getHeight());

		
		
		//buttonclose
		views.get("buttonclosesearchpanel").vw
		.setTop((int)(views.get("panelsearch").vw.getHeight() - 
				views.get("buttonclosesearchpanel").vw.getHeight() - (20.0*scale)));
		// Both close-button coordinates leave a 20-unit scaled gap from the panel's bottom-right
		// corner, e.g. width 720, button 100, scale 2 gives left 580.
		views.get("buttonclosesearchpanel").vw
		.setLeft((int)(views.get("panelsearch").vw.getWidth() - 
				views.get("buttonclosesearchpanel").vw.getWidth() - (20.0*scale)));
	
		//listview
		views.get("panellistsearchholder").vw
		.setHeight((int)(views.get("panelsearch").vw.getHeight() - 
				views.get("panellistsearchholder").vw.getTop() - 
				views.get("buttonclosesearchpanel").vw.getHeight() - (40.0*scale)));
		
		// The list takes its own left and top as equal margins inside the holder, so these read
		// the final holder size.
		views.get("searchlistview").vw
		.setWidth((int)(views.get("panellistsearchholder").vw.getWidth() - 
				(views.get("searchlistview").vw.getLeft()*2.0)));
		
		views.get("searchlistview").vw
		.setHeight((int)(views.get("panellistsearchholder").vw.getHeight() - 
				(views.get("searchlistview").vw.getTop()*2.0)));
	}

}
