/*
 * After scaling all views at rate 0.3, stretches the prompt panel to the full layout width and
 * places the help button just right of label1.
 */
package com.ixvetix.ghanapost.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_offlineprompt2 {

	public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height,
			float scale) {
		LayoutBuilder.setScaleRate(0.3);
		LayoutBuilder.scaleAll(views);
		views.get("panelofflineprompt").vw.setWidth((int) (1 * width));
		// Left is label1's right edge plus one scaled unit, e.g. label1 left 10, width 100, scale
		// 2 gives 112.
		views.get("buttonofflinehelp").vw
				.setLeft((int) (views.get("label1").vw.getWidth()
						+ views.get("label1").vw.getLeft() + 1.0 * scale));
	}

}
