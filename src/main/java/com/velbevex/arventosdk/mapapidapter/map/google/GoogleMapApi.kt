/*
 * Adapts a GoogleMap to the IMapApi interface, so callers work with Arv types while this class
 * converts them to and from the Google Maps model classes. Camera, UI-setting and zoom calls pass
 * straight through to the map. Shapes and tile overlays are built from Arv option objects and
 * returned wrapped in Google* types. Map events arrive through the listeners registered in init
 * and are forwarded, converted, to the listener fields of the base class. Layer work (clustering,
 * map objects, fit-to-screen by layer) goes to whatever getMapLayer returns, and the markers map
 * gives each clicked native Marker one lasting wrapper.
 */
package com.velbevex.arventosdk.mapapidapter.map.google

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import com.velbevex.arventosdk.map.CachingUrlTileProvider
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
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.TileOverlayOptions

import java.util.ArrayList
import java.util.HashMap

class GoogleMapApi(var map: GoogleMap) : IMapApi(), GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener {

    private val TAG: String = "GoogleMapApi"
    /**
     * Set only by addTileOverlay, and each call replaces the previous provider. getMapType reads
     * it, so calling getMapType before any addTileOverlay throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tileProvider: CachingUrlTileProvider

    /**
     * Maps each native Marker to its wrapper so the click listener receives the same IMarker
     * instance every time. It is filled by addMarkerToHashMap and by onMarkerClick for markers
     * clicked before they were registered. Nothing in this class removes entries.
     */
    var markers = HashMap<Marker, IMarker>()

    /**
     * Registers this object for all five map events. Setting any of these listeners on the same
     * GoogleMap elsewhere replaces this object, and that event then stops being forwarded.
     */
    init {
        map.setOnMarkerClickListener(this)
        map.setOnMapClickListener(this)
        map.setOnMapLongClickListener(this)
        map.setOnCameraIdleListener(this)
        map.setOnCameraMoveListener(this)
    }

    /**
     * Pans to the point with animation and keeps the current zoom. A null point only logs an
     * error.
     */
    override fun animateCamera(arvLatLng: ArvLatLng?) {
        if (arvLatLng != null) {
            val cameraUpdate = CameraUpdateFactory.newLatLng(LatLng(arvLatLng.latitude, arvLatLng.longitude))
            map.animateCamera(cameraUpdate)
        } else {
            Log.e(TAG, "animateCamera: point is null")
        }
    }

    /**
     * Same as animateCamera, but jumps instantly instead of animating.
     */
    override fun moveCamera(arvLatLng: ArvLatLng?) {
        if (arvLatLng != null) {
            val cameraUpdate = CameraUpdateFactory.newLatLng(LatLng(arvLatLng.latitude, arvLatLng.longitude))
            map.moveCamera(cameraUpdate)
        } else {
            Log.e(TAG, "moveCamera: point is null")
        }
    }

    /**
     * Jumps to the zoom level without animation. setZoomLevel is the animated form.
     */
    override fun zoomCamera(zoomLevel: Float) {
        val cameraUpdate = CameraUpdateFactory.zoomTo(zoomLevel)
        map.moveCamera(cameraUpdate)
    }

    /**
     * Each call wraps a fresh snapshot from the map, so later camera moves do not update the
     * returned object.
     */
    override fun getProjection(): IProjection? {
        val projection = map.projection
        return GoogleProjection(projection)
    }

    override fun getCameraPosition(): ICameraPosition? {
        val cameraPosition = map.cameraPosition
        return GoogleCameraPosition(cameraPosition)
    }

    override fun getMinZoomLevel(): Float {
        return map.minZoomLevel
    }

    /**
     * Converts the Google LatLng to ArvLatLng. With no listener set, the click is dropped.
     */
    override fun onMapClick(latLng: LatLng) {
        mapClickListener?.onMapClick(ArvLatLng(latLng.latitude, latLng.longitude))
    }

    /**
     * A null point is ignored rather than forwarded.
     */
    override fun onMapLongClick(latLng: LatLng?) {
        if (latLng != null) {
            mapLongClickListener?.onMapLongClick(ArvLatLng(latLng.latitude, latLng.longitude))
        }
    }

    override fun setMyLocationButtonEnabled(isEnabled: Boolean) {
        val uiSettings = map.uiSettings
        uiSettings.isMyLocationButtonEnabled = isEnabled
    }

    override fun setCompassEnabled(isEnabled: Boolean) {
        val uiSettings = map.uiSettings
        uiSettings.isCompassEnabled = isEnabled
    }

    /**
     * Reads the camera target, the point the camera is centered on.
     */
    override fun getMapCenter(): ArvLatLng? {
        val latLng = map.cameraPosition.target
        return ArvLatLng(latLng.latitude, latLng.longitude)
    }

    override fun setMaxZoomPreference(maxZoomPreference: Float) {
        map.setMaxZoomPreference(maxZoomPreference)
    }

    override fun onCameraIdle() {
        cameraIdleListener?.onCameraIdle()
    }

    override fun setZoomLevel(zoomLevel: Float) {
        map.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel))
    }

    override fun getZoomLevel(): Float {
        return map.cameraPosition.zoom
    }

    override fun setMapType(mapType: Int) {
        map.mapType = mapType
    }

    /**
     * Reports the type held by the tile provider from the latest addTileOverlay, not map.mapType
     * as written by setMapType.
     */
    override fun getMapType(): Int {
        return tileProvider.mapType
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        map.setPadding(left, top, right, bottom)
    }

    /**
     * If getMapLayer returns null for the layer, this method and the other layer methods do
     * nothing.
     */
    override fun setIsClustered(isClustered: Boolean, layer: Int) {
        val targetLayer = getMapLayer(layer)
        targetLayer?.setIsClustered(isClustered)

    }

    override fun setClusterImages(image1: Bitmap?, image2: Bitmap?, image3: Bitmap?, layer: Int) {
        val targetLayer = getMapLayer(layer)
        targetLayer?.setClusterImages(image1, image2, image3)
    }

    override fun setRotateGesturesEnabled(isEnabled: Boolean) {
        val uiSettings = map.uiSettings
        uiSettings.isRotateGesturesEnabled = isEnabled
    }

    override fun removePolyline(polyline: ArvPolyline?) {
        polyline?.polyLine?.remove()
    }

    override fun getMaxZoomLevel(): Float {
        return map.maxZoomLevel
    }

    override fun setMinZoomPreference(minZoomPreference: Float) {
        map.setMinZoomPreference(minZoomPreference)
    }

    override fun setMapToolbarEnabled(isEnabled: Boolean) {
        val uiSettings = map.uiSettings
        uiSettings.isMapToolbarEnabled = isEnabled
    }

    override fun addMapObject(mapObject: ArvMapObject?, layer: Int) {
        if (mapObject != null) {
            val targetLayer = getMapLayer(layer)
            targetLayer?.addMapObject(mapObject)
        }
    }

    /**
     * A null list and null entries are skipped. The layer is looked up again for each object, and
     * if it does not exist every object is dropped without a log.
     */
    override fun addMapObjects(mapObjects: List<ArvMapObject?>?, layer: Int) {
        if (mapObjects != null) {
            for (mapObject in mapObjects) {
                if (mapObject != null) {
                    val targetLayer = getMapLayer(layer)
                    targetLayer?.addMapObject(mapObject)
                }
            }
        }

    }

    /**
     * Fits the camera around the layer's cluster coordinates with 100 px padding. The size check
     * matters because LatLngBounds.Builder.build throws IllegalStateException when nothing was
     * included, so an empty layer leaves the camera unchanged. newLatLngBounds with padding alone
     * needs the map view to be laid out already.
     */
    override fun fitToScreen(mapLayer: Int) {
        val builder = LatLngBounds.Builder()
        val targetLayer = getMapLayer(mapLayer)
        if (targetLayer != null) {
            if (targetLayer.getMapObjectClusters().size > 0) {
                for (mapObject in targetLayer.getMapObjectClusters()) {
                    val latitude = mapObject.coordinate.latitude
                    val longitude = mapObject.coordinate.longitude
                    builder.include(LatLng(latitude, longitude))
                }
                val cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 100)
                map.animateCamera(cameraUpdate)
            }
        } else {
            Log.e(TAG, "fitToScreen: mapLayer is NULL")
        }
    }

    /**
     * An empty list, or one holding only nulls, leaves the camera where it is. Padding is 25 px,
     * tighter than the layer overload.
     */
    override fun fitToScreen(points: ArrayList<ArvLocation>?) {
        if (points != null) {
            // Required because LatLngBounds.Builder.build throws IllegalStateException when no
            // point was included.
            if (points.none { it != null }) return
            val builder = LatLngBounds.Builder()
            for (location in points) {
                if (location != null) {
                    val latitude = location.coordinate.latitude
                    val longitude = location.coordinate.longitude
                    builder.include(LatLng(latitude, longitude))
                }
            }
            val cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 25)
            map.animateCamera(cameraUpdate)
        } else {
            Log.e(TAG, "fitToScreen: points is NULL")
        }
    }

    /**
     * Null colors keep the Google defaults. Edges are always geodesic and the z-index is fixed at
     * 5000, so the polygon draws above any overlay with a lower z-index.
     */
    override fun addPolygon(polygonOptions: ArvPolygonOptions): IPolygon? {
        val polygonInternalOptions = PolygonOptions()
        if (polygonOptions.fillColor != null) {
            polygonInternalOptions.fillColor(polygonOptions.fillColor!!)
        }
        if (polygonOptions.strokeColor != null) {
            polygonInternalOptions.strokeColor(polygonOptions.strokeColor!!)
        }
        polygonInternalOptions.geodesic(true)
        val points = polygonOptions.points
        // A null point list leaves the polygon without vertices.
        if (points != null) {
            val polygonPoints = ArrayList<LatLng>()
            for (point in points) {
                polygonPoints.add(LatLng(point.latitude, point.longitude))
            }
            polygonInternalOptions.addAll(polygonPoints)
        }
        polygonInternalOptions.zIndex(5000.0f)
        val polygon = map.addPolygon(polygonInternalOptions)
        return GooglePolygon(polygon)
    }

    /**
     * The returned marker is not put into markers. Pass it to addMarkerToHashMap, otherwise
     * onMarkerClick makes a separate wrapper for it.
     */
    override fun addMarker(arvMarkerOptions: ArvMarkerOptions): IMarker? {
        val markerInternalOptions = MarkerOptions()
        // Without an icon, the map's default marker image is used.
        if (arvMarkerOptions.icon != null) {
            markerInternalOptions.icon(BitmapDescriptorFactory.fromBitmap(arvMarkerOptions.icon!!))
        }
        markerInternalOptions.flat(arvMarkerOptions.flat)
        markerInternalOptions.anchor(arvMarkerOptions.anchorU, arvMarkerOptions.anchorV)
        if (arvMarkerOptions.position != null) {
            markerInternalOptions.position(LatLng(arvMarkerOptions.position!!.latitude, arvMarkerOptions.position!!.longitude))
        }
        markerInternalOptions.rotation(arvMarkerOptions.rotation)
        markerInternalOptions.zIndex(arvMarkerOptions.zIndex)
        markerInternalOptions.visible(arvMarkerOptions.visible)
        val marker = map.addMarker(markerInternalOptions)
        return GoogleMarker(marker)
    }

    /**
     * Geodesic, width, zIndex and clickable are always copied. Only a null color falls back to the
     * Google default.
     */
    override fun addPolyline(polyLineOptions: ArvPolyLineOptions): IPolyline? {
        val polylineInternalOptions = PolylineOptions()
        polylineInternalOptions.geodesic(polyLineOptions.geodesic)
        if (polyLineOptions.color != null) {
            polylineInternalOptions.color(polyLineOptions.color!!)
        }
        polylineInternalOptions.width(polyLineOptions.width)
        polylineInternalOptions.zIndex(polyLineOptions.zIndex)
        polylineInternalOptions.clickable(polyLineOptions.clickable)
        val points = polyLineOptions.points
        if (points != null) {
            val linePoints = ArrayList<LatLng>()
            for (point in points) {
                linePoints.add(LatLng(point.latitude, point.longitude))
            }
            polylineInternalOptions.addAll(linePoints)
        }
        val polyline = map.addPolyline(polylineInternalOptions)
        return GooglePolyLine(polyline)
    }

    /**
     * A null center leaves the center unset. The radius is in meters, as Google CircleOptions
     * defines it.
     */
    override fun addCircle(arvCircleOptions: ArvCircleOptions): ICircle? {
        val circleInternalOptions = CircleOptions()
        if (arvCircleOptions.center != null) {
            circleInternalOptions.center(LatLng(arvCircleOptions.center!!.latitude, arvCircleOptions.center!!.longitude))
        }
        circleInternalOptions.radius(arvCircleOptions.radius)
        arvCircleOptions.fillColor
        if (arvCircleOptions.fillColor != null) {
            circleInternalOptions.fillColor(arvCircleOptions.fillColor!!)
        }
        if (arvCircleOptions.strokeColor != null) {
            circleInternalOptions.strokeColor(arvCircleOptions.strokeColor!!)
        }
        circleInternalOptions.strokeWidth(arvCircleOptions.strokeWidth)
        circleInternalOptions.zIndex(arvCircleOptions.zIndex)
        val circle = map.addCircle(circleInternalOptions)
        return GoogleCircle(circle)
    }

    /**
     * Each call builds a new CachingUrlTileProvider and stores it in tileProvider, so getMapType
     * follows the most recently added overlay.
     */
    override fun addTileOverlay(context: Context, arvTileOverlayOptions: ArvTileOverlayOptions, tileWidth: Int, tileHeight: Int, mapType: Int): ITileOverlay? {
        val tileOverlayInternalOptions = TileOverlayOptions()
        this.tileProvider = CachingUrlTileProvider(context, tileWidth, tileHeight, mapType)
        tileOverlayInternalOptions.zIndex(arvTileOverlayOptions.zIndex)
        tileOverlayInternalOptions.transparency(arvTileOverlayOptions.transparency)
        tileOverlayInternalOptions.fadeIn(arvTileOverlayOptions.fadeIn)
        tileOverlayInternalOptions.visible(arvTileOverlayOptions.visible)
        tileOverlayInternalOptions.tileProvider(tileProvider)
        val tileOverlay = map.addTileOverlay(tileOverlayInternalOptions)
        return GoogleTileOverlay(tileOverlay)
    }

    /**
     * Unlike addTileOverlay, the provider here stays local, so neither tileProvider nor getMapType
     * changes.
     */
    override fun addTrafficTileOverlay(arvTileOverlayOptions: ArvTileOverlayOptions, tileWidth: Int, tileHeight: Int, mapType: Int): ITileOverlay? {
        val tileOverlayOptions = TileOverlayOptions()
        val tileProvider = com.velbevex.arventosdk.map.TileProvider(tileWidth, tileHeight, mapType)
        tileOverlayOptions.zIndex(arvTileOverlayOptions.zIndex)
        tileOverlayOptions.transparency(arvTileOverlayOptions.transparency)
        tileOverlayOptions.fadeIn(arvTileOverlayOptions.fadeIn)
        tileOverlayOptions.visible(arvTileOverlayOptions.visible)
        tileOverlayOptions.tileProvider(tileProvider)
        val tileOverlay = map.addTileOverlay(tileOverlayOptions)
        return GoogleTileOverlay(tileOverlay)
    }

    /**
     * Returns false when the layer does not exist.
     */
    override fun isClusteredForLayer(layer: Int): Boolean {
        val targetLayer = getMapLayer(layer)
        return targetLayer?.isClustered() ?: false
    }

    /**
     * Only a GoogleMap.InfoWindowAdapter is accepted. Null or any other type throws
     * ClassCastException, so callers of the generic API must pass the Google type.
     */
    override fun setInfoWindowAdapter(adapter: Any?) {
        if (adapter is GoogleMap.InfoWindowAdapter) {
            map.setInfoWindowAdapter(adapter as GoogleMap.InfoWindowAdapter)
        } else {
            throw ClassCastException("ClassCastException Adapter must be a GoogleMap.InfoWindowAdapter")
        }
    }

    /**
     * Finds the layer holding the id first, and returns null if no layer has it.
     */
    override fun getMapObjectById(id: String): ArvMapObject? {
        val currentMapLayer = getMapLayerOfMapObjectId(id)
        return currentMapLayer?.getMapObjectById(id)
    }

    override fun removeMapObject(mapObject: ArvMapObject?, layer: Int) {
        val targetLayer = getMapLayer(layer)
        targetLayer?.removeMapObject(mapObject)
    }

    /**
     * Markers that are not GoogleMarker are ignored, since the key must be the native Marker.
     */
    override fun addMarkerToHashMap(marker: IMarker) {
        if (marker is GoogleMarker) {
            markers[marker.marker] = marker
        }
    }

    /**
     * Resolves the native marker to its wrapper, creating and caching one if absent, then returns
     * the listener's answer. When the marker is null or there is no listener, it returns false,
     * and Google Maps applies its default click behavior of centering on the marker and opening
     * its info window.
     */
    override fun onMarkerClick(googleMarker: Marker?): Boolean {
        if (googleMarker != null) {
            val marker = if (markers.containsKey(googleMarker)) {
                markers[googleMarker]
            } else {
                markers[googleMarker] = GoogleMarker(googleMarker)
                markers[googleMarker]
            }

            val result = markerClickListener?.onMarkerClick(marker)
            if (result != null) {
                return result
            }
        }
        return false
    }

    override fun onCameraMove() {
        cameraMoveListener?.onCameraMove()
    }

}
