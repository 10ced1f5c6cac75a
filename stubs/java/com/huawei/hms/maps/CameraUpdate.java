// Stand-in for Huawei HMS Map Kit's CameraUpdate: a new target, a new zoom, or bounds to fit.
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng mTarget;
    private final Float mZoom;
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
    }

    /** The camera after this update on a map of the given size in pixels. */
    CameraPosition apply(CameraPosition camera, int width, int height) {
        if (mBounds == null) {
            return new CameraPosition(mTarget != null ? mTarget : camera.target,
                    mZoom != null ? mZoom : camera.zoom, camera.tilt, camera.bearing);
        }
        double west = Projection.x(mBounds.southwest.longitude);
        double east = Projection.x(mBounds.northeast.longitude);
        if (east < west) {
            east += 1;
        }
        double north = Projection.y(mBounds.northeast.latitude);
        double south = Projection.y(mBounds.southwest.latitude);
        // The zoom at which the bounds, in world fractions, fill the view less its padding.
        double scale = Math.min((width - 2.0 * mPadding) / ((east - west) * 256),
                (height - 2.0 * mPadding) / ((south - north) * 256));
        float zoom = (float) (Math.log(scale) / Math.log(2));
        LatLng center = Projection.fromWorld(((west + east) / 2) % 1, (north + south) / 2);
        return new CameraPosition(center, zoom, camera.tilt, camera.bearing);
    }
}
