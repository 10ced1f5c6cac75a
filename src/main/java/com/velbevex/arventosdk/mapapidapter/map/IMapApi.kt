/*
 * Abstract map contract: subclasses implement the camera, zoom, map-type, overlay and map-object
 * methods, while this class keeps the shared state. Callers register at most one listener of each
 * of five kinds through the setters, and the fields are protected so subclasses can reach them.
 * Map objects are grouped into ArvMapLayer instances held in mMapLayers by integer layer number.
 * getMapLayer creates layers on first request, and getMapLayerOfMapObjectId searches the existing
 * layers by object id.
 */
package com.velbevex.arventosdk.mapapidapter.map

import android.content.Context
import android.graphics.Bitmap
import android.location.Location
import android.view.View
import com.velbevex.arventosdk.models.ArvLocation
import com.velbevex.arventosdk.models.ArvMapLayer
import com.velbevex.arventosdk.models.ArvMapObject
import com.velbevex.arventosdk.models.ArvPolyline

abstract class IMapApi {
    companion object {
        /**
         * Map type codes 0 to 4 as compile-time constants, reachable from Kotlin and Java as
         * IMapApi.MAP_TYPE_NORMAL and the rest.
         */
        const val MAP_TYPE_NONE = 0
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
        const val MAP_TYPE_TERRAIN = 3
        const val MAP_TYPE_HYBRID = 4
    }
    /**
     * Each listener field is null until its setter runs; nothing in this class invokes them.
     */
    protected var markerClickListener: OnMarkerClickListener? = null
    protected var cameraIdleListener: OnCameraIdleListener? = null
    protected var cameraMoveListener: OnCameraMoveListener? = null
    protected var mapClickListener: OnMapClickListener? = null
    protected var mapLongClickListener: OnMapLongClickListener? = null

    /**
     * Each setter overwrites the previous listener, so only one per kind is kept, and the non-null
     * parameter means a setter cannot clear it back to null.
     */
    fun setOnCameraIdleListener(listener: OnCameraIdleListener) {
        this.cameraIdleListener = listener
    }

    fun setOnCameraMoveListener(listener: OnCameraMoveListener) {
        this.cameraMoveListener = listener
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener) {
        this.markerClickListener = listener
    }

    fun setOnMapClickListener(listener: OnMapClickListener) {
        this.mapClickListener = listener
    }

    fun setOnMapLongClickListener(listener: OnMapLongClickListener) {
        this.mapLongClickListener = listener
    }

    /**
     * Overloaded: this one takes a layer number, the other an explicit point list that may be
     * null; how null or an empty list is handled is left to the subclass.
     */
    abstract fun fitToScreen(mapLayer: Int)

    abstract fun fitToScreen(points: ArrayList<ArvLocation>?)

    abstract fun addMapObject(mapObject: ArvMapObject?, layerId: Int)

    abstract fun addMapObjects(listMapObject: List<ArvMapObject?>?, layerId: Int)

    abstract fun removeMapObject(mapObject: ArvMapObject?, layerId: Int)

    abstract fun addMarker(markerOptions: ArvMarkerOptions): IMarker?

    abstract fun addPolyline(polyLineOptions: ArvPolyLineOptions): IPolyline?

    abstract fun addPolygon(polygonOptions: ArvPolygonOptions): IPolygon?

    abstract fun addTileOverlay(context: Context, arvTileOverlayOptions: ArvTileOverlayOptions, tileWidth: Int, tileHeight: Int, mapType: Int): ITileOverlay?

    abstract fun addTrafficTileOverlay(arvTileOverlayOptions: ArvTileOverlayOptions, tileWidth: Int, tileHeight: Int, mapType: Int): ITileOverlay?

    abstract fun addCircle(circleOptions: ArvCircleOptions): ICircle?

    abstract fun getMapObjectById(objectId: String): ArvMapObject?

    abstract fun removePolyline(polyline: ArvPolyline?)

    abstract fun setMapType(mapType: Int)

    abstract fun getMapType(): Int

    abstract fun getMinZoomLevel(): Float

    abstract fun getMaxZoomLevel(): Float

    abstract fun zoomCamera(zoom: Float)

    abstract fun getZoomLevel(): Float

    abstract fun setZoomLevel(zoomLevel: Float)

    abstract fun isClusteredForLayer(mapLayerNumber: Int): Boolean

    abstract fun setIsClustered(clustered: Boolean, mapLayerNumber: Int)

    abstract fun setPadding(left: Int, top: Int, right: Int, bottom: Int)

    /**
     * Typed Any?, so no compile-time check ties the argument to InfoWindowAdapter; the subclass
     * decides what it accepts.
     */
    abstract fun setInfoWindowAdapter(infoWindowAdapter: Any?)

    abstract fun getCameraPosition(): ICameraPosition?

    abstract fun getProjection(): IProjection?

    abstract fun animateCamera(coordinate: ArvLatLng?)

    abstract fun moveCamera(coordinate: ArvLatLng?)

    abstract fun getMapCenter(): ArvLatLng?

    abstract fun onCameraIdle()

    /**
     * Three nullable cluster bitmaps, set per layer number like the clustering flag in
     * setIsClustered.
     */
    abstract fun setClusterImages(bmIcon1: Bitmap?, bmIcon2: Bitmap?, bmIcon3: Bitmap?, mapLayerNumber: Int)

    abstract fun setMapToolbarEnabled(isEnabled: Boolean)

    abstract fun setMinZoomPreference(minZoomPreference: Float)

    abstract fun setMaxZoomPreference(maxZoomPreference: Float)

    abstract fun addMarkerToHashMap(marker: IMarker)

    abstract fun setMyLocationButtonEnabled(isEnabled: Boolean)

    abstract fun setRotateGesturesEnabled(isEnabled: Boolean)

    abstract fun setCompassEnabled(isEnabled: Boolean)

    protected fun getMapLayerOfMapObjectId(id: String): ArvMapLayer? {
        // Returns the first layer whose getMapObjectById finds the id, or null if none does;
        // HashMap iteration order is unspecified, so if two layers hold the same id either may be
        // returned.
        return mMapLayers.values.find { it.getMapObjectById(id) != null }
    }

    /**
     * Only five listener kinds have fields and setters above; the other interfaces have no storage
     * in this class.
     */
    interface OnMapLoadedCallback {
        fun onMapLoaded()
    }

    interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    interface OnCameraMoveCanceledListener {
        fun onCameraMoveCanceled()
    }

    interface OnCameraMoveListener {
        fun onCameraMove()
    }

    interface OnCameraMoveStartedListener {
        fun onCameraMoveStarted(reason: Int)

        companion object {

            /**
             * Indicates that the camera change is due to a developer-initiated animation.
             */
            const val REASON_DEVELOPER_ANIMATION = 3

            /**
             * Indicates that the camera change is caused by a user gesture.
             */
            const val REASON_GESTURE = 1
            // Code 2 is the reason value not covered by the two documented constants above.
            const val REASON_API_ANIMATION = 2
        }
    }

    interface OnMarkerClickListener {
        fun onMarkerClick(marker: IMarker?): Boolean
    }

    interface OnPolylineClickListener {
        fun onPolylineClick(polyline: IPolyline)
    }

    interface OnPolygonClickListener {
        fun onPolygonClick(polygon: IPolygon)
    }

    interface OnCircleClickListener {
        fun onCircleClick(circle: ICircle)
    }

    interface OnInfoWindowClickListener {
        fun onInfoWindowClick(marker: IMarker)
    }

    interface OnInfoWindowLongClickListener {
        fun onInfoWindowLongClick(marker: IMarker)
    }

    interface OnInfoWindowCloseListener {
        fun onInfoWindowClose(marker: IMarker)
    }

    interface CancelableCallback {
        fun onFinish()
        fun onCancel()
    }

    interface SnapshotReadyCallback {
        fun onSnapshotReady(bitmap: Bitmap?)
    }

    interface InfoWindowAdapter {
        fun getInfoWindow(marker: IMarker): View
        fun getInfoContents(marker: IMarker): View
    }

    interface OnMyLocationClickListener {
        fun onMyLocationClick(location: Location)
    }

    interface OnMarkerDragListener {
        fun onMarkerDragStart(marker: IMarker)
        fun onMarkerDrag(marker: IMarker)
        fun onMarkerDragEnd(marker: IMarker)
    }

    interface OnMapClickListener {
        fun onMapClick(position: ArvLatLng)
    }

    interface OnMapLongClickListener {
        fun onMapLongClick(position: ArvLatLng)
    }

    interface OnMyLocationButtonClickListener {
        fun onMyLocationButtonClick(): Boolean
    }

    /**
     * Layers keyed by layer number; the property is public and var, so outside code can replace
     * the whole map, and getMapLayerOfMapObjectId searches whichever map is current.
     */
    var mMapLayers = hashMapOf<Int, ArvMapLayer>()
    fun getMapLayer(id: Int): ArvMapLayer? {
        // Creates a missing layer on first request, so getMapLayer(3) on an empty map inserts a
        // new ArvMapLayer under 3, and a second call returns that same instance; in
        // single-threaded use the nullable return never yields null.
        if (!mMapLayers.containsKey(id)) {
            mMapLayers[id] = ArvMapLayer()
        }
        return mMapLayers[id]
    }
}
