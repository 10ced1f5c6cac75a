package com.velbevex.arventosdk.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.velbevex.arventosdk.VelbevexMapDelegate;
import com.velbevex.arventosdk.mapapidapter.map.ArvLatLng;
import com.velbevex.arventosdk.mapapidapter.map.ArvTileOverlayOptions;
import com.velbevex.arventosdk.mapapidapter.map.IMapApi;
import com.velbevex.arventosdk.mapapidapter.map.IMarker;
import com.velbevex.arventosdk.mapapidapter.map.ITileOverlay;
import com.velbevex.arventosdk.models.ArvCircle;
import com.velbevex.arventosdk.models.ArvLocation;
import com.velbevex.arventosdk.models.ArvMapLayer;
import com.velbevex.arventosdk.models.ArvMapObject;
import com.velbevex.arventosdk.models.ArvMapObjectDelegate;
import com.velbevex.arventosdk.models.ArvMapObjectType;
import com.velbevex.arventosdk.models.ArvPolygon;
import com.velbevex.arventosdk.models.ArvPolyline;
import com.velbevex.arventosdk.utils.ArvLocationManager;
import com.velbevex.arventosdk.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps an IMapApi and keeps its markers, clusters and tile overlays in sync. It also positions
 * two floating views over map coordinates: the selected object's info view and the long-press map
 * info view.
 */
public class VelbevexMap implements ArvMapObjectDelegate,
        IMapApi.OnMarkerClickListener, IMapApi.OnMapClickListener,
        IMapApi.OnMapLongClickListener, IMapApi.OnCameraIdleListener,
        IMapApi.OnCameraMoveListener {

    /**
     * Delay in milliseconds between repositioning passes of the map info view while it is visible.
     */
    private static final int POPUP_POSITION_REFRESH_INTERVAL = 20;
    private IMapApi mMap;
    private VelbevexMapDelegate mDelegate;
    /**
     * Both the icon marker and the label marker of a cluster map to the same object, so a click on
     * either one resolves to it.
     */
    private Map<IMarker, ArvMapObject> mMarkers;
    private ArvLocationManager mLocationManager;
    private View mSelectedMapObjectView;
    private MapObjectViewPositionUpdaterRunnable mMapObjectPositionUpdaterRunnable;
    private View mMapInfoView;
    private MapObjectInfoWindowLayoutListener mSelectedMapObjectInfoWindowLayoutListener;
    private MapInfoWindowLayoutListener mMapInfoWindowLayoutListener;
    private int mSelectedMapObjectHeight;
    private int mMapInfoViewXOffset;
    private int mMapInfoViewYOffset;
    private int mSelectedMapObjectInfoViewXOffset;
    private int mSelectedMapObjectInfoViewYOffset;
    private float mLastZoomLevel;
    private Handler mSelectedMapObjectHandler;
    private Handler mMapInfoHandler;
    private MapInfoViewPositionUpdaterRunnable mMapInfoViewPositionUpdaterRunnable;
    private ArvLatLng mSelectedMapObjectTrackedPosition;
    private ArvLatLng mMapInfoViewTrackedPosition;
    private ArvMapObject mSelectedMapObject;
    /**
     * These are static and mutable, so a change applies to every VelbevexMap in the process.
     */
    public static String velbevexProtocol = "http";
    public static String velbevexMapUrl = "tiles.example";
    public static String velbevexMapPort = "4530";
    public static String velbevexMapName = "velbevex19";
    private boolean isTrafficOverlayActive = false;
    /**
     * The last applied screen positions let the updaters skip setX/setY when the projected point
     * has not moved.
     */
    private int mSelectedMapObjectInfoViewLastXPosition = 0;
    private int mSelectedMapObjectInfoViewLastYPosition = 0;
    private int mMapInfoViewLastXPosition = 0;
    private int mMapInfoViewLastYPosition = 0;
    private CachingUrlTileProvider mTileProvider;
    private ITileOverlay trafficTileOverlay;
    private ITileOverlay velbevexMapTileOverlay;

    //// <summary>
    /// VelbevexMap Initializer
    /// </summary>
    /// <param name="map">Map API instance</param>
    /// <param name="delegate">Delegate that will call from VelbevexMap</param>

    public VelbevexMap(IMapApi map, VelbevexMapDelegate delegate) {
        mMap = map;
        mDelegate = delegate;
        mMap.setCompassEnabled(false);
        mMap.setRotateGesturesEnabled(true);
        mMap.setMapToolbarEnabled(false);
        mMap.setMyLocationButtonEnabled(false);
        mMap.setOnCameraIdleListener(this);
        mMap.setOnCameraMoveListener(this);

        // This later call overrides the setCompassEnabled(false) above, so the compass ends up
        // enabled.
        mMap.setCompassEnabled(true);

        mMap.setOnMarkerClickListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnMapLongClickListener(this);
        mLocationManager = new ArvLocationManager(ResourceHelper.getContext());
        mMarkers = new HashMap<>();

        // These fields are still null during construction, so this block always runs once per
        // instance.
        if (mSelectedMapObjectInfoWindowLayoutListener == null) {
            mSelectedMapObjectInfoWindowLayoutListener = new MapObjectInfoWindowLayoutListener();
            mSelectedMapObjectHandler = new Handler(Looper.getMainLooper());
            mMapObjectPositionUpdaterRunnable = new MapObjectViewPositionUpdaterRunnable();
            mSelectedMapObjectHandler.post(mMapObjectPositionUpdaterRunnable);
            Log.d("Update", "VelbevexMap GoogleMap map");
        }

        if (mMapInfoWindowLayoutListener == null) {
            mMapInfoWindowLayoutListener = new MapInfoWindowLayoutListener();
            mMapInfoHandler = new Handler(Looper.getMainLooper());
            mMapInfoViewPositionUpdaterRunnable = new MapInfoViewPositionUpdaterRunnable();
            // The map info runnable reposts itself only while its view is visible, so this first
            // post does nothing more until the view is shown.
            mMapInfoHandler.post(mMapInfoViewPositionUpdaterRunnable);
        }
    }

    //// <summary>
    /// Getter for the map API instance
    /// <returns>IMapApi instance</returns>
    /// </summary>

    public IMapApi getMap() {
        return mMap;
    }

    //// <summary>
    /// Setter for the default map context view that is tied to single location
    /// </summary>

    public void setMapInfoView(View customMapInfoView) {
        mMapInfoView = customMapInfoView;
    }

    //// <summary>
    /// Setter for the info window adapter of the map.
    /// </summary>

    public void setInfoWindowAdapter(Object customInfoWindowAdapter) {
        mMap.setInfoWindowAdapter(customInfoWindowAdapter);
    }

    //// <summary>
    /// Getter for the minZoomLevel in case like
    /// <returns>int</returns>
    /// </summary>

    public int getMinZoomLevel() {
        // The zoom is truncated to an int, so a zoom of 14.7 is returned as 14.
        return (int) mMap.getMinZoomLevel();
    }

    //// <summary>
    /// Setter for the minZoomLevel in case like
    /// <param name="zoomLevel">float</param>
    /// </summary>

    public void setMinZoomLevel(float zoomLevel) {
        mMap.setMinZoomPreference(zoomLevel);
    }

    //// <summary>
    /// Getter for the maxZoomLevel in case like
    /// <returns>int</returns>
    /// </summary>

    public int getMaxZoomLevel() {
        return (int) mMap.getMaxZoomLevel();
    }

    //// <summary>
    /// Setter for the maxZoomLevel in case like
    /// <param name="maxZoomLevel">float</param>
    /// </summary>

    public void setMaxZoomLevel(float maxZoomLevel) {
        mMap.setMaxZoomPreference(maxZoomLevel);
    }

    //// <summary>
    /// Getter for the current zoomLevel in case like
    /// <returns>int</returns>
    /// </summary>

    public int getZoomLevel() {
        return (int) mMap.getZoomLevel();
    }

    //// <summary>
    /// Setter for the current zoomLevel in case like
    /// <param name="zoomLevel">int</param>
    /// </summary>

    public void setZoomLevel(int zoomLevel) {
        mMap.setZoomLevel(zoomLevel);
    }

    //// <summary>
    /// Getter for the screen point corresponding to the given ArvLocation
    /// <param name="loc">ArvLocation</param>
    /// <returns>point</returns>
    /// </summary>

    public Point getPointForLocation(ArvLocation loc) {
        // The result depends on the current camera, so it goes stale as soon as the map moves.
        return mMap.getProjection().toScreenLocation(loc.getCoordinate());
    }

    //// <summary>
    /// Getter for the center point of the map coordinate
    /// <returns>ArvLocation</returns>
    /// </summary>

    public ArvLocation getMapCenter() {
        ArvLatLng latlng = mMap.getMapCenter();
        return new ArvLocation(latlng.getLatitude(), latlng.getLongitude());
    }

    //// <summary>
    /// setMapCenter function
    /// <param name="loc">ArvLocation</param>
    /// <param name="animated">boolean</param>
    /// </summary>

    public void setMapCenter(ArvLocation loc, boolean animated) {
        // A null location is ignored and the camera is not moved.
        if (loc != null) {
            ArvLatLng latLng = new ArvLatLng(loc.getLatitude(), loc.getLongitude());
            if (animated) {
                mMap.animateCamera(latLng);
            } else {
                mMap.moveCamera(latLng);
            }
        }
    }

    //// <summary>
    /// setMapCenter function
    /// <param name="loc">ArvLocation</param>
    /// <param name="zoomLevel">int</param>
    /// <param name="animated">boolean</param>
    /// </summary>

    public void setMapCenter(ArvLocation loc, int zoomLevel, boolean animated) {
        // The zoom is applied first and is never animated; the animated flag only affects the
        // recentering.
        mMap.zoomCamera(zoomLevel);
        setMapCenter(loc, animated);
    }

    //// <summary>
    /// fitToScreen function that take int as a parameter
    /// <param name="zoom">int</param>
    /// </summary>

    public void fitToScreen(int zoom) {
        mMap.fitToScreen(zoom);
    }

    //// <summary>
    /// fitToScreen function that take a list of ArvLocation as a parameter
    /// <param name="location">ArrayList of ArvLocation</param>
    /// </summary>

    public void fitToScreen(ArrayList<ArvLocation> location) {
        mMap.fitToScreen(location);
    }

    //// <summary>
    /// getMapObjectById function that take String as a parameter
    /// <param name="id">String</param>
    /// <returns>ArvMapObject</returns>
    /// </summary>

    public ArvMapObject getMapObjectById(String id) {
        ArvMapLayer mapLayer = getMapLayerOfMapObjectId(id);
        // Returns null when no layer holds the id.
        return (mapLayer != null) ? mapLayer.getMapObjectById(id) : null;
    }

    //// <summary>
    /// addMapObject that take ArvMapObject and layerID as a parameters
    /// <param name="mapObject">ArvMapObject</param>
    /// <param name="layerId">int</param>
    /// </summary>

    public void addMapObject(ArvMapObject mapObject, int layerId) {
        mMap.getMapLayer(layerId).addMapObject(mapObject);
        // Every add reclusters the whole layer so that the drawn markers and mMarkers match the
        // layer's contents.
        showMapObjectsOfLayer(layerId);
    }

    //// <summary>
    /// addMapObjects function that take List of ArvMapObject and layerID as a parameter
    /// <param name="mapObjects">List of ArvMapObject</param>
    /// <param name="layerId">int</param>
    /// </summary>

    public void addMapObjects(List<ArvMapObject> mapObjects, int layerId) {
        // The markers are rebuilt only once, after the whole batch has been added.
        for (ArvMapObject mapObject : mapObjects) {
            mMap.getMapLayer(layerId).addMapObject(mapObject);
        }
        showMapObjectsOfLayer(layerId);
    }

    //// <summary>
    /// selectMapObject function that take ArvMapObject as a parameter
    /// <param name="mapObject">ArvMapObject</param>
    /// </summary>

    public void selectMapObject(ArvMapObject mapObject) {
        // The previous object's selected flag is cleared first; passing null clears the selection.
        if (mSelectedMapObject != null) {
            mSelectedMapObject.setSelected(false);
        }
        if (mapObject != null) {
            mapObject.setSelected(true);
        }
        mSelectedMapObject = mapObject;
    }

    //// <summary>
    /// deselectMapObject function that take ArvMapObject as a parameter
    /// <param name="mapObject">ArvMapObject</param>
    /// </summary>

    public void deselectMapObject(ArvMapObject mapObject) {
        // This only clears the object's flag; mSelectedMapObject is left unchanged.
        if (mapObject != null) {
            mapObject.setSelected(false);
        }
    }

    //// <summary>
    /// startTrackingMapObject function that take ArvMapObject as a parameter
    /// <param name="mapObject">ArvMapObject</param>
    /// </summary>

    public void startTrackingMapObject(ArvMapObject mapObject) {
        mMap.animateCamera(mapObject.getCoordinate());
    }

    //// <summary>
    /// endTrackingMapObject function that take ArvMapObject as a parameter
    /// <param name="mapObject">ArvMapObject</param>
    /// </summary>

    public void endTrackingMapObject(ArvMapObject mapObject) {

    }

    //// <summary>
    /// removeMapObject function that take ArvMapObject and layerId as parameters
    /// <param name="mapObject">ArvMapObject</param>
    /// <param name="layerId">int</param>
    /// </summary>

    public void removeMapObject(ArvMapObject mapObject, int layerId) {
        mMap.getMapLayer(layerId).removeMapObject(mapObject);
        Log.d("VelbevexMap", "removeMapObject");
        showMapObjectsOfLayer(layerId);
    }

    //// <summary>
    /// removeMapObjects function that take List<ArvMapObject> and layerId as parameters
    /// <param name="mapObjects">List<ArvMapObject></param>
    /// <param name="layerId">int</param>
    /// </summary>

    public void removeMapObjects(List<ArvMapObject> mapObjects, int layerId) {
        // The layer is looked up once, and the markers are rebuilt after all removals.
        ArvMapLayer layer = mMap.getMapLayer(layerId);
        for (ArvMapObject mapObject : mapObjects) {
            layer.removeMapObject(mapObject);
        }
        Log.d("VelbevexMap", "removeMapObjects");
        showMapObjectsOfLayer(layerId);
    }

    //// <summary>
    /// removeMapObjectById function that take String and LayerId as a parameters
    /// <param name="id">String</param>
    /// <param name="layerId">int</param>
    /// </summary>

    public void removeMapObjectById(String id, int layerId) {
        // The id is searched across all layers, but removal happens only in layerId. If no layer
        // holds the id, the result here is null.
        ArvMapObject mapObject = getMapObjectById(id);
        mMap.getMapLayer(layerId).removeMapObject(mapObject);
        Log.d("VelbevexMap", "removeMapObjectById");
        showMapObjectsOfLayer(layerId);
    }

    //// <summary>
    /// removeAllMapObjectsFromAllLayers as a function
    /// </summary>

    public void removeAllMapObjectsFromAllLayers() {
        for (Map.Entry<Integer, ArvMapLayer> entry : mMap.getMMapLayers().entrySet()) {
            Integer key = entry.getKey();
            removeAllMapObjectsFromLayer(key);
        }
    }

    //// <summary>
    /// removeAllMapObjectsFromLayer as a function that take int
    /// <param name="layerId">int</param>
    /// </summary>

    public void removeAllMapObjectsFromLayer(int layerId) {
        ArvMapLayer mapLayer = mMap.getMapLayer(layerId);
        List<ArvMapObject> clusters = mapLayer.getMapObjectClusters();
        // Cluster markers are taken off the map and out of mMarkers before the layer is emptied.
        // Otherwise they would stay drawn and clickable with no object behind them.
        for (int i = 0; i < clusters.size(); i++) {
            clusters.get(i).removeSelfFromMap();
            mMarkers.remove(clusters.get(i).getIconMarker());
            mMarkers.remove(clusters.get(i).getLabelMarker());
        }
        mapLayer.removeAllMapObjects();
    }

    //// <summary>
    /// addCircle function that take ArvCircle as a parameter
    /// <param name="circle">ArvCircle</param>
    /// </summary>

    public void addCircle(ArvCircle circle) {
        circle.addSelfToMap(mMap);
    }

    //// <summary>
    /// removeCircle function that take ArvCircle as a parameter
    /// <param name="circle">ArvCircle</param>
    /// </summary>

    public void removeCircle(ArvCircle circle) {
        circle.getCircle().remove();
    }

    //// <summary>
    /// addPolyline function that take ArvPolyline as a parameter
    /// <param name="polyline">ArvPolyline</param>
    /// </summary>

    public void addPolyline(ArvPolyline polyline) {
        polyline.setPolyLine(mMap);
    }

    //// <summary>
    /// removePolyline function that take ArvPolyline as a parameter
    /// <param name="polyline">ArvPolyline</param>
    /// </summary>

    public void removePolyline(ArvPolyline polyline) {
        polyline.getPolyLine().remove();
    }

    //// <summary>
    /// addPolygon function that take ArvPolygon as a parameter
    /// <param name="polygon">ArvPolygon</param>
    /// </summary>

    public void addPolygon(ArvPolygon polygon) {
        polygon.addSelfToMap(mMap);
    }

    //// <summary>
    /// removePolygon function that take ArvPolygon as a parameter
    /// <param name="polygon">ArvPolygon</param>
    /// </summary>

    public void removePolygon(ArvPolygon polygon) {
        if (polygon.getPolygon() != null) {
            polygon.getPolygon().remove();
        }
    }

    //// <summary>
    /// showCurrentLocation as a function
    /// </summary>

    public void showCurrentLocation() {
        mLocationManager.getLocation();
        mDelegate.velbevexMapShowCurrenLocationPressed(true, mLocationManager.canGetLocation(), mLocationManager.getLocation());
    }

    //// <summary>
    /// hideCurrentLocation as a function
    /// </summary>

    public void hideCurrentLocation() {
        mDelegate.velbevexMapShowCurrenLocationPressed(false, false, null);
    }

    //// <summary>
    /// getMapType as a function
    /// </summary>

    public int getMapType() {
        return mMap.getMapType();
    }

    //// <summary>
    /// setMapType as a function
    /// <param name="mapType">int</param>
    /// </summary>

    public void setMapType(int mapType) {
        // Removes the previous tile overlay so that repeated calls do not stack overlays.
        clearTiles();
        // The base map type is always set to 0 here; the mapType argument is passed to the tile
        // overlay instead.
        mMap.setMapType(IMapApi.MAP_TYPE_NONE);
        // The zoom range is reset to 0..18.9 on every call, which overrides any earlier
        // setMinZoomLevel or setMaxZoomLevel values.
        setMaxZoomLevel(18.9f);
        setMinZoomLevel(0f);
        velbevexMapTileOverlay = mMap.addTileOverlay(ResourceHelper.getContext(), getTileOverlayOptions(), 256, 256, mapType);
    }

    private ArvTileOverlayOptions getTileOverlayOptions() {
        ArvTileOverlayOptions options = new ArvTileOverlayOptions();
        // This value is lower than the traffic overlay's 2000, which keeps the traffic tiles
        // ordered above these.
        options.setZIndex(10f);
        return options;
    }

    private ArvTileOverlayOptions getTrafficLayerTileOverlayOptions() {
        ArvTileOverlayOptions options = new ArvTileOverlayOptions();
        options.setZIndex(2000f);
        return options;
    }

    //// <summary>
    /// showTrafficLayer as a function
    /// </summary>

    public void showTrafficLayer() {
        // The flag prevents a second traffic overlay from being added while one is active.
        if (!isTrafficOverlayActive) {
            trafficTileOverlay = mMap.addTrafficTileOverlay(getTrafficLayerTileOverlayOptions(), 256, 256, 5);
            isTrafficOverlayActive = true;
        }
    }

    //// <summary>
    /// hideTrafficLayer as a function
    /// </summary>

    public void hideTrafficLayer() {
        // The flag is reset only if an overlay was ever added.
        if (trafficTileOverlay != null) {
            trafficTileOverlay.remove();
            trafficTileOverlay.clearTileCache();
            isTrafficOverlayActive = false;
        }
    }

    public boolean isTrafficOverlayActive() {
        return isTrafficOverlayActive;
    }

    //// <summary>
    /// isClusteredForLayer as a function
    /// <param name="layerId">int</param>
    /// <returns>boolean</returns>
    /// </summary>

    public boolean isClusteredForLayer(int layerId) {
        return mMap.getMapLayer(layerId).isClustered();
    }

    //// <summary>
    /// setIsClustered that take boolean and layerId as a parameters
    /// <param name="isClustered">boolean</param>
    /// <param name="layerId">int</param>
    /// </summary>

    public void setIsClustered(boolean isClustered, int layerId) {
        mMap.getMapLayer(layerId).setIsClustered(isClustered);
    }

    //// <summary>
    /// setClusterImages that take three Bitmaps and layerId as a parameters
    /// <param name="smallImage">Bitmap</param>
    /// <param name="mediumImage">Bitmap</param>
    /// <param name="largeImage">Bitmap</param>
    /// <param name="layerId">int</param>
    /// </summary>

    public void setClusterImages(Bitmap smallImage, Bitmap mediumImage, Bitmap largeImage, int layerId) {
        mMap.getMapLayer(layerId).setClusterImages(smallImage, mediumImage, largeImage);
    }

    //// <summary>
    /// getMapLayerOfMapObjectId that take parameter string as an id and return ArvMapLayer type
    /// <param name="id">string</param>
    /// <returns>ArvMapLayer</returns>
    /// </summary>

    private ArvMapLayer getMapLayerOfMapObjectId(String id) {
        // This is a linear scan over all layers, and the first layer holding the id wins.
        for (ArvMapLayer mapLayer : mMap.getMMapLayers().values()) {
            if (mapLayer.getMapObjectById(id) != null) {
                return mapLayer;
            }
        }
        return null;
    }

    //// <summary>
    /// showMapObjectsOfLayer as a function that take int as a parameter
    /// <param name="layerId">int</param>
    /// </summary>

    private void showMapObjectsOfLayer(int layerId) {
        // Old clusters are removed from the map and from mMarkers before reclustering. Without
        // this, the markers from the previous zoom level would remain alongside the new ones.
        ArvMapLayer mapLayer = mMap.getMapLayer(layerId);
        // clear marker before adding
        ArrayList<ArvMapObject> clusters = mapLayer.getMapObjectClusters();
        for (int i = 0; i < clusters.size(); i++) {
            clusters.get(i).removeSelfFromMap();
            mMarkers.remove(clusters.get(i).getIconMarker());
            if (clusters.get(i).getLabelMarker() != null) {
                mMarkers.remove(clusters.get(i).getLabelMarker());
            }
        }
        // Clustering uses the truncated integer zoom, so zooms 14.1 and 14.9 produce the same
        // clusters.
        ArrayList<ArvMapObject> newClusters = mapLayer.clusterForZoomLevel(getZoomLevel());
        for (int i = 0; i < newClusters.size(); i++) {
            newClusters.get(i).addSelfToMap(mMap, this);
            mMarkers.put(newClusters.get(i).getIconMarker(), newClusters.get(i));
            // Only the icon marker is registered with the map; the label marker is tracked in
            // mMarkers alone.
            mMap.addMarkerToHashMap(newClusters.get(i).getIconMarker());
            if (newClusters.get(i).getLabelMarker() != null) {
                mMarkers.put(newClusters.get(i).getLabelMarker(), newClusters.get(i));
            }
        }
    }

    //// <summary>
    /// clearTiles as a function
    /// </summary>

    private void clearTiles() {
        if (velbevexMapTileOverlay != null) {
            velbevexMapTileOverlay.remove();
        }
    }

    //// <summary>
    /// showMapObjectsOfAllLayers as a function
    /// </summary>

    private void showMapObjectsOfAllLayers() {
        // Only clustered layers are rebuilt on a zoom change. Non-clustered layers keep their
        // markers as they are.
        for (Map.Entry<Integer, ArvMapLayer> entry : mMap.getMMapLayers().entrySet()) {
            if (entry.getValue().isClustered()) {
                showMapObjectsOfLayer(entry.getKey());
            }
        }
    }

    //// <summary>
    /// getSelectedMapObject as a function
    /// </summary>

    public ArvMapObject getSelectedMapObject() {
        return mSelectedMapObject;
    }

    //// <summary>
    /// showMapObjectInfoWindow as a function
    /// </summary>

    public void showMapObjectInfoWindow() {
        Log.d("Update", "showMapObjectInfoWindow");
        // The view is repositioned from the selected object's icon marker only when it changes
        // from hidden to visible.
        if (mSelectedMapObjectView != null && mSelectedMapObjectView.getVisibility() != View.VISIBLE) {
            mSelectedMapObjectView.setVisibility(View.VISIBLE);
            selectedDeviceInfoWindow();
        }
        mMapObjectPositionUpdaterRunnable.run();
    }

    //// <summary>
    /// showMapObjectInfoWindow as a function that take ArvMapObject
    /// <param name="mapObject">ArvMapObject</param>
    /// </summary>

    public void showMapObjectInfoWindow(ArvMapObject mapObject) {
        Log.d("Update", "showMapObjectInfoWindow");
        // The info view comes from the object itself. The object's image height lifts the view
        // above the icon; if the image is null, the previous height is kept.
        if (mSelectedMapObjectView != null) {
            mSelectedMapObjectView.getViewTreeObserver().removeOnGlobalLayoutListener(mSelectedMapObjectInfoWindowLayoutListener);
        }
        mSelectedMapObjectView = mapObject.getInfoView();
        if (mapObject.getImage() != null) {
            mSelectedMapObjectHeight = mapObject.getImage().getHeight();
        }
        mSelectedMapObjectTrackedPosition = mapObject.getCoordinate();
        showMapObjectInfoWindow();
        // The layout listener recomputes the centering offsets whenever the view is measured.
        mSelectedMapObjectView.getViewTreeObserver().addOnGlobalLayoutListener(mSelectedMapObjectInfoWindowLayoutListener);
    }

    //// <summary>
    /// hideMapObjectInfoWindow as a function
    /// </summary>

    public void hideMapObjectInfoWindow() {
        if (mSelectedMapObjectView != null && mSelectedMapObjectView.getVisibility() == View.VISIBLE) {
            mSelectedMapObjectView.setVisibility(View.GONE);
        }
    }

    //// <summary>
    /// showMapInfoWindow function
    /// </summary>

    public void showMapInfoWindow() {
        Log.d("Update", "showMapInfoWindow");
        if (mMapInfoView != null && mMapInfoView.getVisibility() != View.VISIBLE) {
            mMapInfoView.setVisibility(View.VISIBLE);
            // The periodic repositioning loop starts only on the change from hidden to visible. It
            // stops by itself once the view is hidden.
            mMapInfoViewPositionUpdaterRunnable.run();
        }
    }

    //// <summary>
    /// hideMapInfoWindow function
    /// </summary>

    public void hideMapInfoWindow() {
        if (mMapInfoView != null && mMapInfoView.getVisibility() == View.VISIBLE) {
            mMapInfoView.setVisibility(View.GONE);
        }
    }

    //// <summary>
    /// selectedDeviceInfoWindow function
    /// </summary>

    public void selectedDeviceInfoWindow() {
        if (getSelectedMapObject() != null) {
            if (getSelectedMapObject().getIconMarker() != null) {
                mSelectedMapObjectTrackedPosition = getSelectedMapObject().getIconMarker().getPosition();
                updateMapObjectPosition();
            }
        }
    }

    private class MapInfoWindowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // Half the width centers the view on the point. The full height puts its bottom edge
            // on the point: a 200x80 view at screen point (500,300) is placed at (400,220).
            mMapInfoViewXOffset = mMapInfoView.getWidth() / 2;
            // Subtract view height, because the view is drawn above the ground position, not below like the map marker
            mMapInfoViewYOffset = mMapInfoView.getHeight();
        }
    }

    private class MapObjectInfoWindowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            mSelectedMapObjectInfoViewXOffset = mSelectedMapObjectView.getWidth() / 2;
            // Subtract view height, because the view is drawn above the ground position, not below like the map marker
            mSelectedMapObjectInfoViewYOffset = mSelectedMapObjectView.getHeight();
        }
    }

    @Override
    public void onCameraIdle() {
        // Clusters are rebuilt only when the zoom changes, not on pans. mLastZoomLevel starts at
        // 0, so the first idle at any other zoom rebuilds.
        if (mLastZoomLevel != mMap.getCameraPosition().getZoom()) {
            mLastZoomLevel = mMap.getCameraPosition().getZoom();
            showMapObjectsOfAllLayers();
        }
    }

    @Override
    public void onCameraMove() {
        // Called for every camera move, which keeps the selected object's info view attached to
        // its coordinate while dragging.
        updateMapObjectPosition();
    }

    @Override
    public boolean onMarkerClick(IMarker marker) {
        hideMapObjectInfoWindow();
        hideMapInfoWindow();
        ArvMapObject prev = getSelectedMapObject();
        if (prev != null && prev.isFocused()) {
            prev.setFocused(false);
        }

        ArvMapObject mapObject = null;

        // Markers not found in mMarkers leave mapObject null. The method still returns true for
        // them.
        if (mMarkers.containsKey(marker)) {
            mapObject = mMarkers.get(marker);
        }

        if (mapObject != null) {
            // The delegate is told about the previous selection, which may be null, before the new
            // one is stored.
            mDelegate.velbevexMapOnMapObjectDeselected(getSelectedMapObject());
            IMarker iconMarker = mapObject.getIconMarker();
            // Unlike selectMapObject, this sets the selection directly and does not call
            // setSelected.
            mSelectedMapObject = mapObject;
            mDelegate.velbevexMapOnMapObjectSelected(mapObject);

            // The info window is shown only for otFeature objects that have both an icon marker
            // and an info view.
            if (iconMarker != null && mapObject.getObjectType() == ArvMapObjectType.otFeature) {
                if (mapObject.getInfoView() != null) {
                    showMapObjectInfoWindow(mapObject);
                    if (iconMarker.equals(marker)) {
                        if (mapObject.getInfoView() != null) {

                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onMapLongClick(ArvLatLng latLng) {
        // The tracked position is set before showMapInfoWindow, so its first positioning pass uses
        // this point.
        mMapInfoViewTrackedPosition = latLng;
        showMapInfoWindow();
        hideMapObjectInfoWindow();
        ArvLocation location = new ArvLocation();
        location.setCoordinate(latLng.getLatitude(), latLng.getLongitude());
        mDelegate.velbevexMapOnMapObjectDeselected(getSelectedMapObject());
        mDelegate.velbevexMapOnMapLongPressed(location);
    }

    @Override
    public void onMapClick(ArvLatLng latLng) {
        hideMapObjectInfoWindow();
        hideMapInfoWindow();
        mDelegate.velbevexMapOnMapObjectDeselected(getSelectedMapObject());
        ArvLocation location = new ArvLocation();
        location.setCoordinate(latLng.getLatitude(), latLng.getLongitude());
        mDelegate.velbevexMapOnMapSingleTapped(location);
    }

    @Override
    public void arvMapObjectDidUpdateCircle(ArvMapObject mapObject) {
        // The object's circle is added or removed to match its isCircleShown flag.
        if (mapObject.isCircleShown()) {
            addCircle(mapObject.getCircle());
        } else {
            removeCircle(mapObject.getCircle());
        }
    }

    /**
     * Moves the selected map object's info view above its tracked position on screen.
     * Retries after a short delay while the view has not been laid out yet.
     */

    public void updateMapObjectPosition() {
        if (mSelectedMapObjectTrackedPosition != null
                && mSelectedMapObjectView != null
                && mSelectedMapObjectView.getVisibility() == View.VISIBLE) {
            Point point = mMap.getProjection().toScreenLocation(mSelectedMapObjectTrackedPosition);

            mSelectedMapObjectInfoWindowLayoutListener.onGlobalLayout();

            // An X offset of 0 means the view has not been measured yet (width 0 or 1). The update
            // is retried after 100 ms and keeps retrying while the view stays visible. new
            // Handler() binds to the calling thread's Looper.
            if (mSelectedMapObjectInfoViewXOffset == 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateMapObjectPosition();
                    }
                }, 100L);
            } else if (mSelectedMapObjectInfoViewLastXPosition != point.x
                    || mSelectedMapObjectInfoViewLastYPosition != point.y) {
                mSelectedMapObjectView.setX(point.x - mSelectedMapObjectInfoViewXOffset);
                // The view is centered horizontally and placed above the icon image. For a point
                // at (500,300), a 200x80 view and a 48-pixel-tall image, the view goes to
                // (400,172).
                mSelectedMapObjectView.setY(point.y - mSelectedMapObjectInfoViewYOffset - mSelectedMapObjectHeight);

                mSelectedMapObjectInfoViewLastXPosition = point.x;
                mSelectedMapObjectInfoViewLastYPosition = point.y;
            }
        }
    }


    private class MapObjectViewPositionUpdaterRunnable implements Runnable {

        @Override
        public void run() {
            if (mSelectedMapObjectView != null) {
                mSelectedMapObjectView.getVisibility();
            }
        }
    }

    /**
     * Keeps the map info view positioned over its tracked location while it is visible.
     */

    private class MapInfoViewPositionUpdaterRunnable implements Runnable {

        @Override
        public void run() {
            Log.d("Update", "MapInfo ViewPositionUpdaterRunnable");
            if (mMapInfoViewTrackedPosition != null
                    && mMapInfoView != null
                    && mMapInfoView.getVisibility() == View.VISIBLE) {
                // The view is re-projected on every pass because the point's screen position
                // changes as the camera moves.
                Point point = mMap.getProjection().toScreenLocation(mMapInfoViewTrackedPosition);

                // The offsets are refreshed from the current view size on every pass, in case the
                // view's content changed size.
                mMapInfoWindowLayoutListener.onGlobalLayout();

                if (mMapInfoViewLastXPosition != point.x
                        || mMapInfoViewLastYPosition != point.y) {
                    mMapInfoView.setX(point.x - mMapInfoViewXOffset);
                    mMapInfoView.setY(point.y - mMapInfoViewYOffset);

                    mMapInfoViewLastXPosition = point.x;
                    mMapInfoViewLastYPosition = point.y;
                }
            }

            if (mMapInfoView != null && mMapInfoView.getVisibility() == View.VISIBLE) {
                // The runnable reschedules itself every 20 ms only while the view is visible.
                // Hiding the view or clearing it ends the loop.
                mMapInfoHandler.postDelayed(this, POPUP_POSITION_REFRESH_INTERVAL);
            }
        }
    }
}
