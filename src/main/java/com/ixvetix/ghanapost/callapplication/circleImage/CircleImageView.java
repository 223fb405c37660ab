/*
 * Adds nothing to the library's round image view: each constructor passes its arguments straight
 * to the matching parent constructor, so layouts can use this package's name.
 */
package com.ixvetix.ghanapost.callapplication.circleImage;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The call screen's round avatar, drawn by de.hdodenhof's CircleImageView.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
