/*
 * Serves map tiles by turning each x, y and zoom into a URL from a template picked by map type,
 * downloading it synchronously through Glide, re-encoding it as PNG bytes and wrapping them in a
 * Tile. Only map type 0 below zoom 13 uses Glide's caches, keyed with a signature built from the
 * current week and year. Every other request bypasses both caches. Zoom 19 and above has no URL.
 */
package com.velbevex.arventosdk.map;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.velbevex.arventosdk.utils.ResourceHelper;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class CachingUrlTileProvider implements TileProvider {

    /**
     * DiskCacheStrategy.ALL keeps both the downloaded data and the decoded result on disk. RGB_565
     * uses 2 bytes per pixel instead of 4 and has no alpha channel. The timeout is in
     * milliseconds.
     */
    private final RequestOptions cachedGlideOption = new RequestOptions().
            timeout(30000).
            diskCacheStrategy(DiskCacheStrategy.ALL).
            skipMemoryCache(false).
            format(DecodeFormat.PREFER_RGB_565);

    /**
     * Nothing is read from or written to disk or memory cache, so a tile fetched with these
     * options is downloaded again on each call.
     */
    private final RequestOptions nonCachedGlideOption = new RequestOptions().
            timeout(30000).
            diskCacheStrategy(DiskCacheStrategy.NONE).
            skipMemoryCache(true).
            format(DecodeFormat.PREFER_RGB_565);

    private int mMapType;

    /**
     * Only zoom levels strictly below this value are cached: zoom 12 is cached for type 0, zoom 13
     * is not.
     */
    private static int CACHE_ZOOM_LIMIT = 13;

    private String MAP_URL;

    private Context context;

    /**
     * Glide signature that folds an integer into the cache key, so the same URL under different
     * integers gets separate cache entries.
     */
    private class IntegerVersionSignature implements Key {
        private int currentVersion = 0;

        IntegerVersionSignature(int _currentVersion) {
            currentVersion = _currentVersion;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // putInt fills the first 4 of the 32 bytes and array() returns all 32 with the rest
            // zero, so the digest depends only on currentVersion.
            messageDigest.update(ByteBuffer.allocate(32).putInt(currentVersion).array());
        }

        /**
         * Signatures holding the same number compare equal and hash alike, so a new instance built
         * for the same week matches earlier cache entries.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof IntegerVersionSignature) {
                IntegerVersionSignature other = (IntegerVersionSignature) o;
                return other.currentVersion == currentVersion;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return currentVersion;
        }
    }

    // Changes every week, so cached tiles are fetched again weekly.
    private int getCacheTimeLimit() {

        Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);

        int week = c.get(Calendar.WEEK_OF_YEAR);

        // Week 7 of year y gives 700 + y.
        return week * 100 + year;
    }

    private final int mTileWidth;
    private final int mTileHeight;

    /**
     * The URL template is chosen once, here. VelbevexMap fields used for type 0 are not read again
     * later.
     */
    public CachingUrlTileProvider(Context context, int width, int height, int mapType) {
        mTileWidth = width;
        mTileHeight = height;
        this.context = context;
        mMapType = mapType;
        setMapType(mapType);
    }

    @Override
    public Tile getTile(int x, int y, int z) {
        // The fetch runs first, and the URL is checked only after it fails. A null URL returns
        // NO_TILE, meaning no tile exists there. Any other failure returns null, which the Maps
        // API treats as a tile to request again later.
        byte[] data = getTileImage(x, y, z);
        // The Tile is declared at half the provider's size: a 512 by 512 provider reports 256 by
        // 256.
        if (data != null)
            return new Tile(mTileWidth / 2, mTileHeight / 2, data);
        else if (getTileUrl(x, y, z) == null)
            return NO_TILE;
        else
            return null;
    }

    /**
     * Blocks the calling thread until Glide delivers the bitmap or fails. Returns null on failure,
     * on interruption or for a null bitmap.
     */
    private byte[] getTileImage(int x, int y, int z) {
        FutureTarget<Bitmap> target = null;
        try {
            target = getGlideRequestBuilder(z)
                    .load(getTileUrl(x, y, z))
                    .submit();
            Bitmap bitmap = target.get();

            if (bitmap == null) {
                return null;
            } else {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect; Tile needs encoded
                // bytes, not a Bitmap.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                return stream.toByteArray();
            }
        } catch (ExecutionException | InterruptedException e) {
            if (e instanceof InterruptedException) {
                // Catching InterruptedException clears the thread's interrupt flag, so it is set
                // again for callers further up.
                Thread.currentThread().interrupt();
            }
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every exit, after the bytes are copied out, so the bitmap is released to
            // Glide only once it is no longer read.
            if (target != null) {
                GlideApp.with(context).clear(target);
            }
        }
    }

    private RequestBuilder<Bitmap> getGlideRequestBuilder(int z) {
        // Type 0 at zoom 12 goes through the disk cache with this week's signature. Type 0 at zoom
        // 13, or any other type at any zoom, skips all caching.
        if (z < CACHE_ZOOM_LIMIT && mMapType == 0) {
            return GlideApp.with(context)
                    .asBitmap()
                    .apply(cachedGlideOption)
                    .signature(new IntegerVersionSignature(getCacheTimeLimit()));
        } else {
            return GlideApp.with(context)
                    .asBitmap()
                    .apply(nonCachedGlideOption);
        }
    }

    public int getMapType() {
        return mMapType;
    }

    private String getTileUrl(int x, int y, int z) {
        // Locale.ENGLISH keeps the digits ASCII on any device locale; the arguments fill the slots
        // in z, x, y order.
        String url =
                String.format(Locale.ENGLISH, MAP_URL, z, x, y);

        // At zoom 19 and above the formatted URL is discarded, so the result there is null.
        if (z >= 19) {
            url = null;
        }

        return url;
    }

    private void setMapType(int mapType) {
        mMapType = mapType;
        // Map types outside 0 to 5 match no case and leave MAP_URL unassigned.
        switch (mapType) {
            case 1:
                MAP_URL =
                        "http://mt0.google.com/vt/lyrs=s&z=%d&x=%d&y=%d&scale=" + getPhoneScale();
                break;
            case 2:
                MAP_URL =
                        "http://mt0.google.com/vt/lyrs=y&z=%d&x=%d&y=%d&scale=" + getPhoneScale();
                break;
            case 3:
                MAP_URL =
                        "http://mt0.google.com/vt/lyrs=p&z=%d&x=%d&y=%d&scale=" + getPhoneScale();
                break;
            case 4:
                MAP_URL =
                        "http://mt0.google.com/vt/lyrs=m&z=%d&x=%d&y=%d&scale=" + getPhoneScale();
                break;
            case 0:
                MAP_URL = VelbevexMap.velbevexProtocol + "://" + VelbevexMap.velbevexMapUrl + ":" + VelbevexMap.velbevexMapPort + "/tileserver?app=android&pkt=U618," + VelbevexMap.velbevexMapName + "," + "%d" + "," + "%d" + "," + "%d" + "," + "2";
                break;
            case 5:
                MAP_URL =
                        "http://traffic-tiles.example/customer/tiles/tr/los/%d/%d/%d.png";
        }
    }

    private String getPhoneScale() {
        // The density is truncated to an int: 2.75 gives "2", 1.5 gives "1", and anything below 1
        // gives "0".
        return String.valueOf(
                (int) ResourceHelper.getResources().getDisplayMetrics().density);
    }
}
