/*
 * Supplies map tiles to a Huawei map by downloading each tile image synchronously through
 * Universal Image Loader, re-encoding it as PNG and wrapping it in a Tile. The constructor sets up
 * the shared ImageLoader singleton if no one has yet, builds two load options that differ only in
 * disk caching, and fixes the URL template from the map type. getTile calls getTileImage, which
 * picks disk caching only for type 0 below zoom 16 and fills the template through getTileUrl. A
 * failed load becomes NO_TILE.
 */
package com.velbevex.arventosdk.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.velbevex.arventosdk.utils.ResourceHelper;
import com.huawei.hms.maps.model.Tile;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

public class HMSCachingUrlTileProvider implements com.huawei.hms.maps.model.TileProvider {

	/**
	 * Evaluated in int arithmetic as 2,592,000 seconds, well inside int range before widening to
	 * long.
	 */
	private static final long CACHE_AGE_IN_SECONDS = 60 * 60 * 24 * 30;  // 1 month

	private final int mTileWidth;
	private final int mTileHeight;
	private final DisplayImageOptions mCachedOption;
	private final DisplayImageOptions mNotCachedOption;
	/**
	 * Format template with three %d slots filled in the order zoom, x, y; stays null for a type
	 * outside 0–5.
	 */
	private String MAP_URL;
	private int mMapType;

	public HMSCachingUrlTileProvider(final Context context, final int tileWidth, final int tileHeight, int pMapType) {
		mTileWidth = tileWidth;
		mTileHeight = tileHeight;

		// ImageLoader is process-wide, so if something else initialised it first, none of the
		// cache settings below take effect.
		if (!ImageLoader.getInstance().isInited()) {
			final ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
			config.diskCacheSize(200 * 1024 * 1024); // 200 MiB

			// Without both permissions no explicit disk cache is set, and the builder's own
			// default cache is used with the size limit above.
			if (checkReadWriteExternalStoragePermission(context)) {
				LimitedAgeDiscCache cache = new LimitedAgeDiscCache(
						context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(),
						CACHE_AGE_IN_SECONDS);

				config.diskCache(cache);
			}

			ImageLoader.getInstance().init(config.build());
		}

		// Built once and reused for every tile; both turn memory caching off, so decoded bitmaps
		// are not kept in RAM between tiles.
		mCachedOption = getDisplayImageOption(true);
		mNotCachedOption = getDisplayImageOption(false);

		mMapType = pMapType;
		// Runs after mMapType is assigned; its return value is ignored because it also stores
		// MAP_URL.
		setMapType(mMapType);
	}

	private DisplayImageOptions getDisplayImageOption(boolean isDiskCache) {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(isDiskCache)
				.build();
	}

	private static boolean checkReadWriteExternalStoragePermission(Context context) {
		int read = context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
		int write = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return read == PackageManager.PERMISSION_GRANTED && write == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public Tile getTile(int x, int y, int zoom) {
		final byte[] data = getTileImage(x, y, zoom);
		if (data != null) {
			// The declared tile size is half the constructor values, e.g. 512 by 512 becomes a
			// Tile of 256 by 256.
			return new Tile(mTileWidth / 2, mTileHeight / 2, data);
		} else {
			return NO_TILE;
		}
	}

	private byte[] getTileImage(int x, int y, int zoom) {
		// Blocks the calling thread until the image loads. For example, type 0 at zoom 15 may use
		// the disk cache, while zoom 16 or any other type always downloads.
		final Bitmap bitmap = ImageLoader.getInstance().loadImageSync(getTileUrl(x, y, zoom),
				(zoom < 16 && mMapType == 0) ? mCachedOption : mNotCachedOption);
		if (bitmap == null) {
			return null;
		}

		final ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	public int getMapType() {
		return mMapType;
	}

	private String getTileUrl(int x, int y, int z) {
		// Locale.ENGLISH keeps the digits ASCII; zoom 12, x 2345, y 1510 with type 1 gives
		// "...lyrs=s&z=12&x=2345&y=1510&scale=2" on a density-2 screen.
		String url = String.format(Locale.ENGLISH, MAP_URL, z, x, y);
		// Zoom 19 and above yields no URL.
		if (z < 19)
			return url;
		else return null;
	}

	// Sets MAP_URL based on mapType parameter
	private String setMapType(int pMapType) {
		// Any type outside 0–5 leaves MAP_URL null. The VelbevexMap fields are read once here, so
		// later changes to them do not reach this provider.
		switch (pMapType) {
			case 0:
				// The trailing %d,%d,%d receive zoom, x and y from getTileUrl.
				MAP_URL = VelbevexMap.velbevexProtocol + "://"+VelbevexMap.velbevexMapUrl+":"+VelbevexMap.velbevexMapPort+"/velbevex?app=android&pkt=U618,"+VelbevexMap.velbevexMapName+",%d,%d,%d,2";
				break;
			case 1:
				// Types 1 to 4 differ only in the lyrs letter; the scale suffix is fixed at
				// construction.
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
		// Density is truncated, so 2.75 gives "2", 1.5 gives "1" and 0.75 gives "0".
		return String.valueOf((int) ResourceHelper.getResources().getDisplayMetrics().density);
	}

}
