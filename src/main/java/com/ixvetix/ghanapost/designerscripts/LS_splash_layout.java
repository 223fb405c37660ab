/*
 * Sets scale rate 0.3 without calling scaleAll, then centres the image and retry button
 * horizontally, centres the login panel and retry button vertically, and centres the continue
 * button across the login panel's width.
 */
package com.ixvetix.ghanapost.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_splash_layout {

	public static void LS_general(
			LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) {
		LayoutBuilder.setScaleRate(0.3);
		
			views.get("imageview1")
				.vw.setLeft((int)((1*width/2.0)-(views.get("imageview1").vw.getWidth()/2.0)));
			
			views.get("buttontryagain").vw.setLeft((int)(width*0.5 - views.get("buttontryagain").vw.getWidth()/2.0));
			
			views.get("panellogin")
			.vw.setTop((int)((height*0.5)-
					(views.get("panellogin").vw.getHeight()/2.0)));
			
			views.get("buttontryagain")
			.vw.setTop((int)((height*0.5)-
					(views.get("buttontryagain").vw.getHeight()/2.0)));
			
			// Measures from panellogin's width rather than the layout's, e.g. panel 600 and button
			// 200 give left 200.
			views.get("buttoncontinue")
			.vw.setLeft((int)((views.get("panellogin").vw.getWidth()/2.0)-
					(views.get("buttoncontinue").vw.getWidth()/2.0)));

	}

}
