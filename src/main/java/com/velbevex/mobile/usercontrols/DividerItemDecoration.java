package com.velbevex.mobile.usercontrols;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * AndroidX's list divider drawn with the given drawable; its intrinsic height (or width, in a
 * horizontal list) is the gap between items.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    /**
     * @param orientation LinearLayoutManager.VERTICAL (1) or HORIZONTAL (0)
     */
    public DividerItemDecoration(Context context, int orientation, int drawableRes) {
        super(context, orientation);
        setDrawable(ContextCompat.getDrawable(context, drawableRes));
    }
}
