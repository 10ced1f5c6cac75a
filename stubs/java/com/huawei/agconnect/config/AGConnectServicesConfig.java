// Stand-in for AppGallery Connect's AGConnectServicesConfig (com.huawei.agconnect:agconnect-core):
// reads values by "section/key" path from assets/agconnect-services.json when the app ships one.
package com.huawei.agconnect.config;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AGConnectServicesConfig {

    private static final String FILE_NAME = "agconnect-services.json";

    private final JSONObject mConfig;

    private AGConnectServicesConfig(JSONObject config) {
        mConfig = config;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        JSONObject config = new JSONObject();
        try (InputStream in = context.getAssets().open(FILE_NAME)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
            config = new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            Log.d("AGConnectServicesConfig", "no " + FILE_NAME + ": " + e);
        }
        return new AGConnectServicesConfig(config);
    }

    /**
     * Returns null when the path is not in the file.
     */
    public String getString(String path) {
        Object node = mConfig;
        for (String part : path.split("/")) {
            if (!(node instanceof JSONObject)) return null;
            node = ((JSONObject) node).opt(part);
        }
        return node == null || node instanceof JSONObject ? null : String.valueOf(node);
    }
}
