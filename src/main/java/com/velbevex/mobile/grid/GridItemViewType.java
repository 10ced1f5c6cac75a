package com.velbevex.mobile.grid;

/**
 * How a grid cell shows its value: TextView as text, ImageView as a drawable resource id,
 * DateTimeView as a date and time, DurationView as a duration given in seconds.
 */
public enum GridItemViewType {
    TextView,
    ImageView,
    DateTimeView,
    DurationView
}
