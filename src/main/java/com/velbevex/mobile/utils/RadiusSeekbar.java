/*
 * A SeekBar with no behaviour of its own, whose three constructors pass straight to SeekBar's so
 * it can be built in code or inflated from a layout with attributes and a style.
 */
package com.velbevex.mobile.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The seek bar that sets a building's radius in AddBuildingFragment.
 */
public class RadiusSeekbar extends SeekBar {

    public RadiusSeekbar(Context context) {
        super(context);
    }

    public RadiusSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadiusSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
