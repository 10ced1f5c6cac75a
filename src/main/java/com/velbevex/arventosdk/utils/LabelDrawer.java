/*
 * Renders a text label into a Bitmap by reusing one inflated TextView and one Canvas. make() sets
 * the text, background and text color, measures and lays the view out at its natural size, then
 * draws it into a new bitmap. init() creates a process-wide instance that instance() returns. A
 * per-layer flag decides whether unselected labels get the drawable background and a bitmap with
 * no alpha.
 */
package com.velbevex.arventosdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevex.arventosdk.R;

import java.util.HashMap;

public class LabelDrawer {

    private TextView mTextView;
    private Canvas canvasTextView;
    private int mMeasuredWidth;
    private int mMeasuredHeight;

    public static int LAYER_NOT_SET = -10;

    /**
     * Stays null until init() runs, so instance() returns null before that.
     */
    private static LabelDrawer mInstance;

    /**
     * Layers with no entry count as true in getLayerRgb.
     */
    private HashMap<Integer, Boolean> layerRgb = new HashMap<>();

    public LabelDrawer(Context context) {
        mTextView = (TextView) LayoutInflater.from(context).inflate(R.layout.title_label, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTextView.setLayoutParams(layoutParams);
        canvasTextView = new Canvas();
    }

    public static LabelDrawer instance() {
        return mInstance;
    }

    public static void init(Context context) {
        mInstance = new LabelDrawer(context);
    }

    /**
     * Size 0 with UNSPECIFIED lets the TextView report the size its text and padding need, with no
     * upper bound.
     */
    private int mMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    public void setLayerRgb(int layer, boolean makeRgb) {
        layerRgb.put(layer, makeRgb);
    }

    public boolean getLayerRgb(int layer) {
        if (layerRgb.containsKey(layer))
            return layerRgb.get(layer);

        return true;
    }

    public Bitmap make(boolean isSelected, String text, int layer) {

        mTextView.setText(text);

        // write text background color
        if (getLayerRgb(layer) && !isSelected)
            mTextView.setBackgroundResource(R.drawable.label_background_rgb);
        else
            mTextView.setBackgroundColor(isSelected ? 0x00000000 : 0xccffffff);

        // write text color
        mTextView.setTextColor(isSelected ? 0xffffffff : 0xff172d41);

        mTextView.measure(mMeasureSpec, mMeasureSpec);
        mMeasuredWidth = mTextView.getMeasuredWidth();
        mMeasuredHeight = mTextView.getMeasuredHeight();

        // draw uses the bounds set here, so layout has to follow measure.
        mTextView.layout(0, 0, mMeasuredWidth, mMeasuredHeight);

        Bitmap.Config config = Bitmap.Config.ARGB_8888;

        // Same test as the background choice. Example: an unselected label on a layer never set
        // gets an RGB_565 bitmap (no alpha, two bytes per pixel). A selected one gets an ARGB_8888
        // bitmap, so its transparent background survives.
        if (getLayerRgb(layer) && !isSelected)
            config = Bitmap.Config.RGB_565;

        Bitmap bitmap = Bitmap.createBitmap(mMeasuredWidth, mMeasuredHeight, config);

        canvasTextView.setBitmap(bitmap);
        mTextView.draw(canvasTextView);
        return bitmap;
    }
}
