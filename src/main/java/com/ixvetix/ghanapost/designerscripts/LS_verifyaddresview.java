/*
 * Sets a layout scale rate of 0.3, then scales every view in the passed map; width, height and
 * scale go unused.
 */
package com.ixvetix.ghanapost.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_verifyaddresview {

	public static void LS_general(
			LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) {
		LayoutBuilder.setScaleRate(0.3);
		LayoutBuilder.scaleAll(views);
	}

}
