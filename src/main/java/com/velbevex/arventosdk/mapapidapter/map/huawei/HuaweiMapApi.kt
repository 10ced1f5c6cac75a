/*
 * Adapts a HuaweiMap to the SDK's IMapApi, so callers work with Arv types and never touch HMS
 * classes directly. Each call turns ArvLatLng and Arv*Options values into HMS LatLng and options
 * objects, applies them to the wrapped map, and returns Huawei wrappers behind the I* interfaces.
 * Events flow the other way: the constructor makes this object the map's click, long-click, camera
 * and marker listener, and each callback converts its arguments and passes them to the listener
 * fields inherited from IMapApi. Map-object and clustering calls go to layers found by number
 * through getMapLayer. Marker clicks are resolved through the markers map, and getMapType only
 * works after addTileOverlay has run.
 */
package com.velbevex.arventosdk.mapapidapter.map.huawei

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import com.velbevex.arventosdk.map.HMSCachingUrlTileProvider
import com.velbevex.arventosdk.map.HMSTileProvider
import com.velbevex.arventosdk.mapapidapter.map.ArvCircleOptions
import com.velbevex.arventosdk.mapapidapter.map.ArvLatLng
import com.velbevex.arventosdk.mapapidapter.map.ArvMarkerOptions
import com.velbevex.arventosdk.mapapidapter.map.ArvPolyLineOptions
import com.velbevex.arventosdk.mapapidapter.map.ArvPolygonOptions
import com.velbevex.arventosdk.mapapidapter.map.ArvTileOverlayOptions
import com.velbevex.arventosdk.mapapidapter.map.ICameraPosition
import com.velbevex.arventosdk.mapapidapter.map.ICircle
import com.velbevex.arventosdk.mapapidapter.map.IMapApi
import com.velbevex.arventosdk.mapapidapter.map.IMarker
import com.velbevex.arventosdk.mapapidapter.map.IPolygon
import com.velbevex.arventosdk.mapapidapter.map.IPolyline
import com.velbevex.arventosdk.mapapidapter.map.IProjection
import com.velbevex.arventosdk.mapapidapter.map.ITileOverlay
import com.velbevex.arventosdk.models.ArvLocation
import com.velbevex.arventosdk.models.ArvMapObject
import com.velbevex.arventosdk.models.ArvPolyline
import com.huawei.hms.maps.CameraUpdateFactory
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.model.BitmapDescriptorFactory
import com.huawei.hms.maps.model.CircleOptions
import com.huawei.hms.maps.model.LatLng
import com.huawei.hms.maps.model.LatLngBounds
import com.huawei.hms.maps.model.Marker
import com.huawei.hms.maps.model.MarkerOptions
import com.huawei.hms.maps.model.PolygonOptions
import com.huawei.hms.maps.model.PolylineOptions
import com.huawei.hms.maps.model.TileOverlayOptions

import java.util.ArrayList
import java.util.HashMap

class HuaweiMapApi(map: HuaweiMap) : IMapApi(), HuaweiMap.OnMarkerClickListener, HuaweiMap.OnMapClickListener,
        HuaweiMap.OnMapLongClickListener, HuaweiMap.OnCameraIdleListener, HuaweiMap.OnCameraMoveListener {

    /**
     * The wrapped HMS map; every camera, UI-setting and drawing call in this class goes through
     * it.
     */
    var map: HuaweiMap = map
    private val TAG = "GoogleMapApi"
    /**
     * Links each HMS Marker to the IMarker handed out for it, so onMarkerClick can pass the same
     * wrapper to the click listener each time instead of a fresh one.
     */
    var markers: HashMap<Marker, IMarker> = hashMapOf()
    /**
     * Set only by addTileOverlay and replaced on each call; getMapType reads it, so calling
     * getMapType before any addTileOverlay throws UninitializedPropertyAccessException.
     */
    lateinit var tileProvider: HMSCachingUrlTileProvider
    init {
        // The five registrations send map events to the override methods below, which forward them
        // to whichever inherited listener is set; an unset listener makes the event a no-op.
        this.map.setOnMarkerClickListener(this)
        this.map.setOnMapClickListener(this)
        this.map.setOnMapLongClickListener(this)
        this.map.setOnCameraIdleListener(this)
        this.map.setOnCameraMoveListener(this)
        val settings = this.map.uiSettings
        // Built-in zoom buttons are turned off when the adapter is built; zoom changes through
        // this API come from zoomCamera and setZoomLevel.
        settings.isZoomControlsEnabled = false
    }

    /**
     * Keeps the current zoom and only moves the target; a null point is logged and leaves the
     * camera where it is.
     */
    override fun animateCamera(point: ArvLatLng?) {
        if (point != null) {
            val cameraUpdateFactory = CameraUpdateFactory.newLatLng(LatLng(point.latitude, point.longitude))
            map.animateCamera(cameraUpdateFactory)
        } else {
            Log.e(TAG, "animateCamera: point is null")
        }
    }

    /**
     * Same as animateCamera but jumps without animation; null is logged and ignored.
     */
    override fun moveCamera(point: ArvLatLng?) {
        if (point != null) {
            val cameraUpdateFactory = CameraUpdateFactory.newLatLng(LatLng(point.latitude, point.longitude))
            map.moveCamera(cameraUpdateFactory)
        } else {
            Log.e(TAG, "moveCamera: point is null")
        }
    }

    /**
     * Jumps straight to the zoom level, while setZoomLevel animates to it.
     */
    override fun zoomCamera(zoomLevel: Float) {
        val cameraUpdate = CameraUpdateFactory.zoomTo(zoomLevel)
        map.moveCamera(cameraUpdate)
    }

    override fun getProjection(): IProjection {
        val huaweiProjection = map.projection
        return HuaweiProjection(huaweiProjection)
    }

    override fun getCameraPosition(): ICameraPosition {
        val huaweiCameraPosition = map.cameraPosition
        return HuaweiCameraPosition(huaweiCameraPosition)
    }

    override fun getMinZoomLevel(): Float {
        return map.minZoomLevel
    }

    /**
     * HMS supplies a non-null point here, so it is converted and forwarded without a null check;
     * the long-click path below does check.
     */
    override fun onMapClick(point: LatLng) {
        val arvPoint = ArvLatLng(point.latitude, point.longitude)
        mapClickListener?.onMapClick(arvPoint);
    }

    override fun onMapLongClick(point: LatLng?) {
        if (point != null) {
            val arvPoint = ArvLatLng(point.latitude, point.longitude)
            mapLongClickListener?.onMapLongClick(arvPoint)
        }
    }

    override fun setMyLocationButtonEnabled(isEnabled: Boolean) {
        val uiSettings = map.uiSettings
        uiSettings.isMyLocationButtonEnabled = isEnabled
    }

    override fun setCompassEnabled(isCompassEnabled: Boolean) {
        val uiSettings = map.uiSettings
        uiSettings.isCompassEnabled = isCompassEnabled
    }

    override fun setRotateGesturesEnabled(isRotateGesturesEnabled: Boolean) {
        val uiSettings = map.uiSettings
        uiSettings.isRotateGesturesEnabled = isRotateGesturesEnabled
    }

    override fun setMapToolbarEnabled(mapToolbarEnabled: Boolean) {
        val uiSettings = map.uiSettings
        uiSettings.isMapToolbarEnabled = mapToolbarEnabled
    }

    /**
     * Reads the current camera target, so during an animation it gives the position at the moment
     * of the call.
     */
    override fun getMapCenter(): ArvLatLng {
        val mapCenter = map.cameraPosition.target
        return ArvLatLng(mapCenter.latitude, mapCenter.longitude)
    }

    override fun setMaxZoomPreference(preference: Float) {
        map.setMaxZoomPreference(preference)
    }

    override fun onCameraIdle() {
        cameraIdleListener?.onCameraIdle()
    }

    /**
     * Animated counterpart of zoomCamera.
     */
    override fun setZoomLevel(zoomLevel: Float) {
        map.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel))
    }

    override fun getZoomLevel(): Float {
        return map.cameraPosition.zoom
    }

    /**
     * Writes to the map itself, while getMapType reads the type from the tile provider built by
     * the most recent addTileOverlay, so the two can disagree.
     */
    override fun setMapType(mapType: Int) {
        map.mapType = mapType
    }

    override fun getMapType(): Int {
        return tileProvider.mapType
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        map.setPadding(left, top, right, bottom)
    }

    /**
     * Clustering is per layer; an unknown layer number makes getMapLayer return null and the call
     * does nothing.
     */
    override fun setIsClustered(isClustered: Boolean, mapLayer: Int) {
        val layer = getMapLayer(mapLayer)
        layer?.setIsClustered(isClustered)
    }

    override fun setClusterImages(smallImg: Bitmap?, mediumImg: Bitmap?, largeImg: Bitmap?, mapLayer: Int) {
        val layer = getMapLayer(mapLayer)
        layer?.setClusterImages(smallImg,mediumImg,largeImg)
    }

    /**
     * Removes the HMS polyline held inside the ArvPolyline; a null argument or a null inner line
     * is skipped.
     */
    override fun removePolyline(polyline: ArvPolyline?) {
        polyline?.polyLine?.remove()
    }

    override fun getMaxZoomLevel(): Float {
        return map.maxZoomLevel
    }

    override fun setMinZoomPreference(preference: Float) {
        map.setMinZoomPreference(preference)
    }

    override fun addMapObject(mapObject: ArvMapObject?, mapLayer: Int) {
        if (mapObject != null) {
            val layer = getMapLayer(mapLayer)
            layer?.addMapObject(mapObject)
        }
    }

    /**
     * Null list and null entries are skipped, and the layer is looked up again for each object, so
     * a missing layer only drops the objects silently.
     */
    override fun addMapObjects(mapObjects: List<ArvMapObject?>?, mapLayer: Int) {
        mapObjects?.forEach { mapObject ->
            if (mapObject != null) {
                val layer = getMapLayer(mapLayer)
                layer?.addMapObject(mapObject)
            }
        }
    }

    /**
     * Frames every cluster in the layer with a padding of 100. For example, clusters at (41, 29)
     * and (42, 30) give bounds from (41, 29) to (42, 30) before padding. A layer with no clusters
     * leaves the camera unchanged, so build is never called on an empty builder.
     */
    override fun fitToScreen(layer: Int) {
        val latLngBound = LatLngBounds.Builder()
        val mapLayer = getMapLayer(layer)
        if (mapLayer != null) {
            if (mapLayer.mapObjectClusters.size > 0) {
                mapLayer.mapObjectClusters.forEach { mapObject ->
                    val latLng = LatLng(mapObject.coordinate.latitude, mapObject.coordinate.longitude)
                    latLngBound.include(latLng)
                }
                val bounds = latLngBound.build()
                val update = CameraUpdateFactory.newLatLngBounds(bounds, 100)
                map.animateCamera(update)
            }
        } else {
            Log.e(TAG, "fitToScreen: mapLayer is NULL")
        }
    }

    /**
     * Polygons are always geodesic and always drawn at z-index 5000, whatever the options say;
     * only the colours and points come from arvPolygonOptions, and absent colours keep the HMS
     * defaults.
     */
    override fun addPolygon(arvPolygonOptions: ArvPolygonOptions): IPolygon {
        val options = PolygonOptions()
        if (arvPolygonOptions.fillColor != null) {
            options.fillColor(arvPolygonOptions.fillColor!!)
        }
        if (arvPolygonOptions.strokeColor != null) {
            options.strokeColor(arvPolygonOptions.strokeColor!!)
        }
        options.geodesic(true)

        val latLngs: MutableList<LatLng> = ArrayList()
        // A null point list adds no vertices, so the polygon is created empty.
        arvPolygonOptions.points?.forEach {
            latLngs.add(LatLng(it.latitude, it.longitude))
        }

        if (latLngs != null) {
            options.addAll(latLngs)
        }
        options.zIndex(5000f)
        val polygon = map.addPolygon(options)
        return HuaweiPolygon(polygon)
    }

    /**
     * Icon and position are applied only when set, so a marker without an icon uses the HMS
     * default icon. Anchor, rotation, z-index, flat and visible are always copied. The returned
     * HuaweiMarker is not added to markers here; callers use addMarkerToHashMap for that.
     */
    override fun addMarker(arvMarkerOptions: ArvMarkerOptions): IMarker {
        val options = MarkerOptions()
        if (arvMarkerOptions.icon != null) {
            options.icon(BitmapDescriptorFactory.fromBitmap(arvMarkerOptions.icon))
        }
        options.flat(arvMarkerOptions.flat)
        options.anchorMarker(arvMarkerOptions.anchorU, arvMarkerOptions.anchorV)
        if (arvMarkerOptions.position != null) {
            options.position(LatLng(arvMarkerOptions.position!!.latitude, arvMarkerOptions.position!!.longitude))
        }
        options.rotation(arvMarkerOptions.rotation)
        options.zIndex(arvMarkerOptions.zIndex)
        options.visible(arvMarkerOptions.visible)
        val marker = map.addMarker(options)
        return HuaweiMarker(marker)
    }

    /**
     * Copies every polyline property straight across; a null colour keeps the HMS default, and a
     * null point list gives a line with no vertices.
     */
    override fun addPolyline(arvPolylineOptions: ArvPolyLineOptions): IPolyline {
        val options = PolylineOptions()
        options.geodesic(arvPolylineOptions.geodesic)
        if (arvPolylineOptions.color != null) {
            options.color(arvPolylineOptions.color!!)
        }
        options.width(arvPolylineOptions.width)
        options.zIndex(arvPolylineOptions.zIndex)
        options.clickable(arvPolylineOptions.clickable)

        val latLngs = mutableListOf<LatLng>()
        arvPolylineOptions.points?.forEach {
            latLngs.add(LatLng(it.latitude, it.longitude))
        }

        if (latLngs != null) {
            options.addAll(latLngs)
        }

        val polyline = map.addPolyline(options)
        return HuaweiPolyLine(polyline)
    }

    /**
     * Center and colours are applied only when set; radius, stroke width and z-index are always
     * copied.
     */
    override fun addCircle(arvCircleOptions: ArvCircleOptions): ICircle {
        val options = CircleOptions()
        if (arvCircleOptions.center != null) {
            options.center(LatLng(arvCircleOptions.center!!.latitude, arvCircleOptions.center!!.longitude))
        }
        options.radius(arvCircleOptions.radius)
        arvCircleOptions.fillColor
        if (arvCircleOptions.fillColor != null) {
            options.fillColor(arvCircleOptions.fillColor!!)
        }
        if (arvCircleOptions.strokeColor != null) {
            options.strokeColor(arvCircleOptions.strokeColor!!)
        }
        options.strokeWidth(arvCircleOptions.strokeWidth)
        options.zIndex(arvCircleOptions.zIndex)
        val circle = map.addCircle(options)
        return HuaweiCircle(circle)
    }

    /**
     * Builds a new caching tile provider each call and keeps it in tileProvider, replacing the
     * previous one, so getMapType reflects the mapType of the latest overlay.
     */
    override fun addTileOverlay(context: Context, tileOverlayOptions: ArvTileOverlayOptions, tileWidth: Int, tileHeight: Int, mapType: Int): ITileOverlay {
        val options = TileOverlayOptions()
        tileProvider = HMSCachingUrlTileProvider(context, tileWidth, tileHeight, mapType)
        options.zIndex(tileOverlayOptions.zIndex)
        options.transparency(tileOverlayOptions.transparency)
        options.fadeIn(tileOverlayOptions.fadeIn)
        options.visible(tileOverlayOptions.visible)
        options.tileProvider(tileProvider)
        val tileOverlay = map.addTileOverlay(options)
        return HuaweiTileOverlay(tileOverlay)
    }

    /**
     * Uses its own local provider and leaves the tileProvider field unchanged, so traffic overlays
     * never affect getMapType.
     */
    override fun addTrafficTileOverlay(tileOverlayOptions: ArvTileOverlayOptions, width: Int, height: Int, currentMapType: Int): ITileOverlay {
        val options = TileOverlayOptions()
        val tileProvider = HMSTileProvider(width, height, currentMapType)
        options.zIndex(tileOverlayOptions.zIndex)
        options.transparency(tileOverlayOptions.transparency)
        options.fadeIn(tileOverlayOptions.fadeIn)
        options.visible(tileOverlayOptions.visible)
        options.tileProvider(tileProvider)
        val tileOverlay = map.addTileOverlay(options)
        return HuaweiTileOverlay(tileOverlay)
    }

    /**
     * Frames the non-null locations with a padding of 25, tighter than the layer variant's 100.
     */
    override fun fitToScreen(points: ArrayList<ArvLocation>?) {
        if (points != null) {
            // Returns when every entry is null, including an empty list, so the builder always has
            // at least one point before build.
            if (points.none { it != null }) return
            val builder = LatLngBounds.Builder()
            for (point in points) {
                if (point != null) {
                    builder.include(LatLng(point.coordinate.latitude, point.coordinate.longitude))
                }
            }
            val bounds = builder.build()
            val update = CameraUpdateFactory.newLatLngBounds(bounds, 25)
            map.animateCamera(update)
        } else {
            Log.e(TAG, "fitToScreen: points is NULL")
        }
    }

    override fun isClusteredForLayer(mapLayer: Int): Boolean {
        val layer = getMapLayer(mapLayer)
        return layer?.isClustered() ?: false
    }

    /**
     * Any value that is not a HuaweiMap.InfoWindowAdapter, null included, throws
     * ClassCastException before the map is changed.
     */
    override fun setInfoWindowAdapter(infoWindowAdapter: Any?) {
        if (infoWindowAdapter !is HuaweiMap.InfoWindowAdapter) {
            throw ClassCastException("ClassCastException Adapter must be a GoogleMap.InfoWindowAdapter")
        }
        map.setInfoWindowAdapter(infoWindowAdapter)
    }

    /**
     * Finds the layer that holds the id first, so the caller does not need to know which layer the
     * object is in; an unknown id gives null.
     */
    override fun getMapObjectById(id: String): ArvMapObject? {
        val layer = getMapLayerOfMapObjectId(id)
        return layer?.getMapObjectById(id)
    }

    override fun removeMapObject(mapObject: ArvMapObject?, mapLayer: Int) {
        val layer = getMapLayer(mapLayer)
        layer?.removeMapObject(mapObject)
    }

    /**
     * Only HuaweiMarker instances are stored, keyed by their HMS marker; other IMarker types are
     * ignored.
     */
    override fun addMarkerToHashMap(marker: IMarker) {
        if (marker is HuaweiMarker) {
            markers[marker.marker] = marker
        }
    }

    /**
     * Returns what the click listener returns, and false when there is no listener or the marker
     * is null; false leaves the click to the map's default marker handling.
     */
    override fun onMarkerClick(clickedMarker: Marker?): Boolean {
        if (clickedMarker != null) {
            val iMarker: IMarker?
            if (markers.containsKey(clickedMarker)) {
                iMarker = markers[clickedMarker]
            } else {
                // Markers not registered through addMarkerToHashMap are wrapped on first click
                markers[clickedMarker] = HuaweiMarker(clickedMarker)
                iMarker = markers[clickedMarker]
            }
            val markerClick = markerClickListener?.onMarkerClick(iMarker)
            if (markerClick != null) {
                return markerClick
            }
        }
        return false
    }

    override fun onCameraMove() {
        cameraMoveListener?.onCameraMove()
    }
}
