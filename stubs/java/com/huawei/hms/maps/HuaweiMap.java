// Stand-in for Huawei HMS Map Kit's HuaweiMap: keeps markers, shapes, tile overlays and the camera
// in memory and answers projection and camera position from them (Web Mercator, 256 px tiles,
// over the size of the MapView that shows it). Nothing is rendered and no tile is fetched.
package com.huawei.hms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.Circle;
import com.huawei.hms.maps.model.CircleOptions;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.huawei.hms.maps.model.Polygon;
import com.huawei.hms.maps.model.PolygonOptions;
import com.huawei.hms.maps.model.Polyline;
import com.huawei.hms.maps.model.PolylineOptions;
import com.huawei.hms.maps.model.TileOverlay;
import com.huawei.hms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class HuaweiMap {

    private final View mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 3f, 0f, 0f);
    private float mMinZoom = 3f;
    private float mMaxZoom = 20f;
    private int mMapType = 1;
    private int mNextId;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Object> mShapes = new ArrayList<>();
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapClickListener mMapClickListener;
    private OnMapLongClickListener mMapLongClickListener;
    private OnCameraIdleListener mCameraIdleListener;
    private OnCameraMoveListener mCameraMoveListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    public HuaweiMap(View view) {
        mView = view;
    }

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }

    public interface OnMapClickListener { void onMapClick(LatLng latLng); }

    public interface OnMapLongClickListener { void onMapLongClick(LatLng latLng); }

    public interface OnCameraIdleListener { void onCameraIdle(); }

    public interface OnCameraMoveListener { void onCameraMove(); }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { mMarkerClickListener = listener; }

    public void setOnMapClickListener(OnMapClickListener listener) { mMapClickListener = listener; }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) { mMapLongClickListener = listener; }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) { mCameraIdleListener = listener; }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) { mCameraMoveListener = listener; }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { mInfoWindowAdapter = adapter; }

    public UiSettings getUiSettings() { return mUiSettings; }

    public int getMapType() { return mMapType; }

    public void setMapType(int mapType) { mMapType = mapType; }

    /** Padding is not applied: the projection always centres on the whole view. */
    public void setPadding(int left, int top, int right, int bottom) {
    }

    public float getMinZoomLevel() { return mMinZoom; }

    public float getMaxZoomLevel() { return mMaxZoom; }

    public void setMinZoomPreference(float zoom) { mMinZoom = zoom; }

    public void setMaxZoomPreference(float zoom) { mMaxZoom = zoom; }

    public CameraPosition getCameraPosition() { return mCamera; }

    public Projection getProjection() {
        return new Projection(mCamera, getWidth(), getHeight());
    }

    /** Moves at once, reports the move, then posts the idle callback to the main thread. */
    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.apply(mCamera, getWidth(), getHeight());
        float zoom = Math.max(mMinZoom, Math.min(mMaxZoom, next.zoom));
        mCamera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        if (mCameraMoveListener != null) {
            mCameraMoveListener.onCameraMove();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCameraIdleListener != null) {
                    mCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    /** There is no animation: the camera lands on the target as moveCamera does. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + mNextId++, options);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(this, "pl" + mNextId++, options));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon(this, "pg" + mNextId++, options));
    }

    public Circle addCircle(CircleOptions options) {
        return add(new Circle(this, "c" + mNextId++, options));
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        return add(new TileOverlay(this, "t" + mNextId++, options));
    }

    private <T> T add(T shape) {
        mShapes.add(shape);
        return shape;
    }

    /** Called by a marker or shape when it is removed. */
    public void remove(Object object) {
        mMarkers.remove(object);
        mShapes.remove(object);
    }

    /** The markers and shapes on the map, in the order they were added. */
    public List<Object> getObjects() {
        List<Object> all = new ArrayList<Object>(mMarkers);
        all.addAll(mShapes);
        return all;
    }

    /**
     * A tap: the topmost visible marker whose icon covers the point gets the click, unless its
     * listener declines, in which case its info window opens; elsewhere the map gets it.
     */
    void tap(float x, float y, boolean longPress) {
        LatLng point = getProjection().fromScreenLocation(new android.graphics.Point((int) x, (int) y));
        if (longPress) {
            if (mMapLongClickListener != null) {
                mMapLongClickListener.onMapLongClick(point);
            }
            return;
        }
        Marker hit = null;
        for (Marker marker : mMarkers) {
            if (marker.isVisible() && marker.contains(getProjection(), x, y)
                    && (hit == null || marker.getZIndex() >= hit.getZIndex())) {
                hit = marker;
            }
        }
        if (hit != null) {
            if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(hit)) {
                hit.showInfoWindow();
            }
        } else if (mMapClickListener != null) {
            mMapClickListener.onMapClick(point);
        }
    }

    private int getWidth() {
        return mView.getWidth() > 0 ? mView.getWidth() : mView.getResources().getDisplayMetrics().widthPixels;
    }

    private int getHeight() {
        return mView.getHeight() > 0 ? mView.getHeight() : mView.getResources().getDisplayMetrics().heightPixels;
    }
}
