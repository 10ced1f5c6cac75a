package com.velbevex.mobile.usercontrols;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.velbevex.arventosdk.models.ArvMapObject;
import com.velbevex.mobile.R;
import com.velbevex.world.ArvDevice;

/**
 * Picks a device's state image and draws its map marker from it. The state codes are the ones
 * GroupsFilter groups devices by: 1 moving, 2 engine off, 3 idling, 4 idling violation, 5 short
 * and 6 long communication failure, 7 communication error, 12 undefined GPS signal. A device in
 * emergency, or without GPS, shows that instead of its state.
 */
public class IconManager {

    private static final int MARKER_SIZE_DP = 32;
    private static final float SELECTED_SCALE = 1.4f;

    private final Context mContext;
    private final int mMarkerSize;
    private final Paint mSelectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IconManager(Context context) {
        mContext = context.getApplicationContext();
        float density = mContext.getResources().getDisplayMetrics().density;
        mMarkerSize = Math.round(MARKER_SIZE_DP * density);
        mSelectionPaint.setStyle(Paint.Style.STROKE);
        mSelectionPaint.setStrokeWidth(3 * density);
        mSelectionPaint.setColor(Color.rgb(255, 152, 0));
    }

    /**
     * Returns the drawable of the device's state and stores it on the device for the grid's state
     * column; 0 when the state is unknown.
     */
    public int getStateImage(ArvDevice device) {
        int image;
        switch (device.getState()) {
            case 1:
                image = R.drawable.state_ic_moving;
                break;
            case 2:
                image = R.drawable.state_ic_stopped;
                break;
            case 3:
                image = R.drawable.state_ic_idling;
                break;
            case 4:
                image = R.drawable.state_ic_idling_violation;
                break;
            case 5:
                image = R.drawable.state_ic_error_long;
                break;
            case 6:
                image = R.drawable.state_ic_gps_error;
                break;
            case 7:
                image = R.drawable.state_ic_missing;
                break;
            case 12:
                image = R.drawable.state_ic_no_gps;
                break;
            default:
                image = 0;
                break;
        }
        if (image != 0) {
            if (device.isEmergencyOn()) {
                image = R.drawable.state_ic_emergency;
            } else if (device.isNoGPS()) {
                image = R.drawable.state_ic_no_gps;
            }
        }
        device.setStateImageResource(image);
        return image;
    }

    /**
     * The marker drawn as selected when the device's map object is.
     */
    public Bitmap createIconImage(ArvDevice device) {
        ArvMapObject mapObject = (ArvMapObject) device.getMapObject();
        return createIconImage(device, mapObject != null && mapObject.isSelected());
    }

    /**
     * The state image as a marker bitmap; a selected marker is larger and ringed. A device of
     * unknown state gets the communication-error image.
     */
    public Bitmap createIconImage(ArvDevice device, boolean selected) {
        int image = getStateImage(device);
        Drawable drawable = ContextCompat.getDrawable(mContext, image != 0 ? image : R.drawable.state_ic_missing);

        int size = selected ? Math.round(mMarkerSize * SELECTED_SCALE) : mMarkerSize;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int inset = selected ? Math.round(mSelectionPaint.getStrokeWidth() * 2) : 0;
        if (drawable != null) {
            drawable.setBounds(inset, inset, size - inset, size - inset);
            drawable.draw(canvas);
        }
        if (selected) {
            float half = size / 2f;
            canvas.drawCircle(half, half, half - mSelectionPaint.getStrokeWidth() / 2, mSelectionPaint);
        }
        return bitmap;
    }
}
