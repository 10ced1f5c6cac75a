/*
 * Runs one Robolectric scenario on a HuaweiMapApi inside a plain activity: it waits for the map
 * fragment to deliver its map, wraps it in a VelbevexMap whose delegate records selected objects,
 * then checks the tile overlay, clustering at two zoom levels, tap selection, fitting the camera,
 * and adding and removing a polyline and a circle. The steps share one map, the same vehicles and
 * locations, and must run in this order, since later checks use objects the earlier steps put on
 * the map. idle drains the main looper after calls that post work, so the asserts see their
 * result.
 */
package com.velbevex.arventosdk.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.hms.maps.model.Circle;
import com.huawei.hms.maps.model.Polyline;
import com.huawei.hms.maps.model.TileOverlay;
import com.velbevex.arventosdk.VelbevexMapDelegate;
import com.velbevex.arventosdk.mapapidapter.map.IMapApi;
import com.velbevex.arventosdk.mapapidapter.map.OnMapReadyListener;
import com.velbevex.arventosdk.mapapidapter.map.huawei.HuaweiMapApi;
import com.velbevex.arventosdk.mapapidapter.map.huawei.HuaweiMapFragment;
import com.velbevex.arventosdk.mapapidapter.map.huawei.HuaweiMarker;
import com.velbevex.arventosdk.models.ArvLocation;
import com.velbevex.arventosdk.models.ArvMapObject;
import com.velbevex.arventosdk.models.ArvMapObjectCluster;
import com.velbevex.arventosdk.models.ArvPolyline;
import com.velbevex.arventosdk.utils.LabelDrawer;
import com.velbevex.arventosdk.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The map as the app builds it on the Huawei adapter: vehicles with labels, clustered when zoomed
 * out and split when zoomed in, selected by a tap, the camera fitted to them, and a route line and
 * a circle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VelbevexMapTest {

    private static final int LAYER = 1;

    @Test
    public void vehiclesClusterSplitFitAndCarryShapes() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ResourceHelper.setContext(activity.getApplicationContext());
        LabelDrawer.init(activity);

        HuaweiMapFragment fragment = HuaweiMapFragment.newInstance();
        // commitNow attaches the fragment synchronously, so its view exists before the map is
        // requested.
        activity.getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        // A one-element array lets the lambda store the map, as a lambda can only capture
        // effectively final locals.
        final IMapApi[] ready = new IMapApi[1];
        OnMapReadyListener listener = map -> ready[0] = map;
        fragment.getMapAsync(listener);
        // The map is delivered through the main looper, so draining it runs the callback before
        // ready[0] is read.
        idle();
        HuaweiMapApi api = (HuaweiMapApi) ready[0];
        final List<ArvMapObject> selected = new ArrayList<>();
        // Only selection is overridden, recording each selected object in order; every other
        // callback is ignored.
        VelbevexMap map = new VelbevexMap(api, new NoDelegate() {
            @Override
            public void velbevexMapOnMapObjectSelected(ArvMapObject mapObject) {
                selected.add(mapObject);
            }
        });
        map.setMapType(0);
        assertEquals(0, map.getMapType());
        // Map type 0 must leave exactly one tile overlay on the map.
        assertEquals(1, count(api, TileOverlay.class));

        Bitmap icon = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // Clustering and the cluster icons are set on layer 1 before any vehicle is added to it.
        map.setIsClustered(true, LAYER);
        map.setClusterImages(icon, icon, icon, LAYER);
        List<ArvMapObject> vehicles = new ArrayList<>();
        // Three points within a few kilometres of each other and one about 350 km away, as
        // latitude/longitude pairs.
        double[][] places = {{41.00, 29.00}, {41.01, 29.01}, {41.02, 28.99}, {39.92, 32.85}};
        ArrayList<ArvLocation> locations = new ArrayList<>();
        for (int i = 0; i < places.length; i++) {
            ArvMapObject vehicle = new ArvMapObject("N" + i);
            vehicle.setCoordinate(places[i][0], places[i][1]);
            vehicle.setTitle("34 ABC 0" + i);
            vehicle.setImage(icon);
            vehicles.add(vehicle);
            // The locations mirror the vehicle coordinates for the centring, fitting and route
            // steps.
            locations.add(new ArvLocation(places[i][0], places[i][1]));
        }
        map.addMapObjects(vehicles, LAYER);

        // Zoomed out, the three Istanbul vehicles become one cluster titled 3 beside the one in Ankara.
        map.setMapCenter(locations.get(0), 5, false);
        idle();
        // The layer's list holds what it shows at the current zoom: clusters and single vehicles
        // together.
        List<ArvMapObject> shown = api.getMapLayer(LAYER).getMapObjectClusters();
        assertEquals(2, shown.size());
        // The order of the two entries is not fixed, so the cluster is found by its type.
        ArvMapObject cluster = shown.get(0) instanceof ArvMapObjectCluster ? shown.get(0) : shown.get(1);
        assertEquals("3", cluster.getTitle());
        assertNotNull(cluster.getLabelMarker());

        // Zoomed in, every vehicle has its own icon and label marker on the map.
        map.setMapCenter(locations.get(0), 17, false);
        idle();
        // Four entries means no vehicle is grouped at zoom 17.
        assertEquals(4, api.getMapLayer(LAYER).getMapObjectClusters().size());
        for (ArvMapObject vehicle : vehicles) {
            // Each label marker's underlying Huawei marker must be among the map's objects.
            assertTrue(api.getMap().getObjects().contains(((HuaweiMarker) vehicle.getLabelMarker()).getMarker()));
        }

        // A tap on a vehicle's icon selects it.
        Point at = map.getPointForLocation(vehicles.get(0));
        View mapView = fragment.getView();
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the vehicle's screen point form a single tap.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        assertEquals(vehicles.get(0), selected.get(0));

        map.fitToScreen(locations);
        idle();
        // Spanning Istanbul and Ankara needs a zoom below 10, and every location must then fall
        // inside the map view.
        assertTrue(map.getZoomLevel() < 10);
        int width = fragment.getView().getWidth();
        int height = fragment.getView().getHeight();
        for (ArvLocation location : locations) {
            Point point = map.getPointForLocation(location);
            assertTrue(point.x >= 0 && point.x <= width && point.y >= 0 && point.y <= height);
        }

        ArvPolyline route = new ArvPolyline();
        route.setPoints(locations);
        route.setColor(0xff0000ff);
        route.setWidth(5);
        map.addPolyline(route);
        assertEquals(1, count(api, Polyline.class));
        // All four locations become points of the drawn line.
        assertEquals(4, route.getPolyLine().getPoints().size());
        map.removePolyline(route);
        assertEquals(0, count(api, Polyline.class));

        ArvMapObject building = vehicles.get(3);
        // The radius is set before the circle is shown, and the drawn circle must carry it and the
        // vehicle's latitude.
        building.getCircle().setRadius(500);
        building.setCircleShown(true);
        assertEquals(1, count(api, Circle.class));
        assertEquals(500, building.getCircle().getCircle().getRadius(), 0);
        assertEquals(39.92, building.getCircle().getCircle().getCenter().getLatitude(), 1e-9);
        building.setCircleShown(false);
        assertEquals(0, count(api, Circle.class));
    }

    /** The number of shapes of that type on the map. */
    private static int count(HuaweiMapApi api, Class<?> type) {
        int n = 0;
        // Counts every object the map holds, markers and overlays alike, that is an instance of
        // the given type.
        for (Object object : api.getMap().getObjects()) {
            if (type.isInstance(object)) {
                n++;
            }
        }
        return n;
    }

    private static void idle() {
        // Runs every task queued on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Empty delegate, so a test overrides only the callbacks it checks.
     */
    private static class NoDelegate implements VelbevexMapDelegate {
        public void velbevexMapOnMapSingleTapped(ArvLocation location) { }

        public void velbevexMapOnMapLongPressed(ArvLocation location) { }

        public void velbevexMapOnMapObjectSelected(ArvMapObject mapObject) { }

        public void velbevexMapOnMapObjectDeselected(ArvMapObject mapObject) { }

        public void velbevexMapShowCurrenLocationPressed(boolean status, boolean hasLocation, Location location) { }
    }
}
