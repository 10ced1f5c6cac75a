package com.velbevex.mobile.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.velbevex.arventosdk.models.ArvMapObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a building's icon off the main thread, then gives it to the building's map object
 * and keeps it in Utils' image cache, where getImageForPath finds it later. A failed download
 * leaves the map object's image as it was.
 */
public class RetrieveBuildingImage extends AsyncTask<String, Void, Bitmap> {

    private final ArvMapObject mMapObject;
    private String mPath;

    public RetrieveBuildingImage(ArvMapObject mapObject) {
        mMapObject = mapObject;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        mPath = urls.length > 0 ? urls[0] : null;
        if (mPath == null || mPath.isEmpty()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mPath).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            L.l("Building image not loaded: " + mPath + " " + e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            Utils.putImageForPath(mPath, bitmap);
            mMapObject.setImage(bitmap);
        }
    }
}
