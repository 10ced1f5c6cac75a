/*
 * Gives a Google map the URL of each tile, and the map library downloads the image. The
 * constructor hands the tile size to the superclass and picks a format template from the map type
 * a single time. getTileUrl then fills zoom, x and y into it per request and returns null from
 * zoom 19 upward.
 */
package com.velbevex.arventosdk.map;

import com.velbevex.arventosdk.utils.ResourceHelper;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class TileProvider extends UrlTileProvider {

    /**
     * Template whose %d slots take zoom, x, y in that order; null when the type matches no case.
     */
    private String MAP_URL = null;
    private int mMapType;

    public TileProvider(int width, int height, int pMapType) {
        super(width, height);

        mMapType = pMapType;
        // Called after mMapType is set; only its side effect on MAP_URL matters.
        setMapType(mMapType);
    }

    public int getMapType() {
        return mMapType;
    }

    // Sets MAP_URL based on mapType parameter
    private String setMapType(int pMapType) {
        // Any type outside 0–5 leaves MAP_URL null. The VelbevexMap fields are read only at
        // construction.
        switch (pMapType) {
            case 0:
                MAP_URL = VelbevexMap.velbevexProtocol + "://"+VelbevexMap.velbevexMapUrl+":"+VelbevexMap.velbevexMapPort+"/velbevex?app=android&pkt=U618,"+VelbevexMap.velbevexMapName+",%d,%d,%d,2";
                break;
            case 1:
                // The scale is read from display density at construction and not refreshed
                // afterwards.
                MAP_URL = "http://mt0.google.com/vt/lyrs=s&z=%d&x=%d&y=%d&scale="+getPhoneScale();
                break;
            case 2:
                MAP_URL = "http://mt0.google.com/vt/lyrs=y&z=%d&x=%d&y=%d&scale="+getPhoneScale();
                break;
            case 3:
                MAP_URL = "http://mt0.google.com/vt/lyrs=p&z=%d&x=%d&y=%d&scale="+getPhoneScale();
                break;
            case 4:
                MAP_URL = "http://mt0.google.com/vt/lyrs=m&z=%d&x=%d&y=%d&scale="+getPhoneScale();
                break;
            case 5:
                MAP_URL = "http://tiles.example/customer/sample/tr/los/%d/%d/%d.png";
                break;
        }

        return MAP_URL;
    }

    private String getPhoneScale() {
        // Truncates the density, so 1.5 gives "1".
        return String.valueOf((int) ResourceHelper.getResources().getDisplayMetrics().density);
    }

    @Override
    public URL getTileUrl(int x, int y, int z) {
        /* Build the URL for the tile image */
        String url = String.format(Locale.ENGLISH, MAP_URL, z, x, y);

        /*
         * Return the url as a URL object for zoom levels below 19, otherwise null.
         */
        if (z < 19) {
            try {
                // With z 10, x 550, y 340 and type 4 this gives
                // "...lyrs=m&z=10&x=550&y=340&scale=" plus the density digit.
                return new URL(url);
            } catch (MalformedURLException e) {
                // No checked exception may escape this override, so a malformed URL is rethrown as
                // an unchecked error.
                throw new AssertionError(e);
            }
        } else {
            // Returning null tells the map there is no tile for this position.
            return null;
        }
    }
}
