// Stand-in for Huawei AppGallery Connect Remote Configuration (AGConnectConfig): defaults come
// from an XML resource of <entry><key/><value/></entry> pairs; there is no server, so a fetch
// succeeds at once with no values and the merged values are the defaults.
package com.huawei.agconnect.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.huawei.hmf.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class AGConnectConfig {

    /** Where a value comes from. */
    public enum SOURCE { STATIC, DEFAULT, REMOTE }

    private static AGConnectConfig sInstance;

    private final Map<String, String> mDefaults = new HashMap<>();
    private final Map<String, String> mRemote = new HashMap<>();

    public static synchronized AGConnectConfig getInstance() {
        if (sInstance == null) {
            sInstance = new AGConnectConfig();
        }
        return sInstance;
    }

    public void applyDefault(int xmlResId) {
        XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(xmlResId);
        try {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    mDefaults.put(key, parser.getText().trim());
                    key = null;
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("bad remote config defaults " + xmlResId, e);
        } finally {
            parser.close();
        }
    }

    /** No server to ask: succeeds with no remote values, whatever the interval. */
    public Task<ConfigValues> fetch(long intervalSeconds) {
        return Task.forResult(new ConfigValues(new HashMap<String, String>()));
    }

    public void apply(ConfigValues values) {
        mRemote.putAll(values.mValues);
    }

    public Map<String, Object> getMergedAll() {
        Map<String, Object> all = new HashMap<String, Object>(mDefaults);
        all.putAll(mRemote);
        return all;
    }

    public SOURCE getSource(String key) {
        return mRemote.containsKey(key) ? SOURCE.REMOTE : mDefaults.containsKey(key) ? SOURCE.DEFAULT : SOURCE.STATIC;
    }

    public String getValueAsString(String key) {
        String value = mRemote.containsKey(key) ? mRemote.get(key) : mDefaults.get(key);
        return value != null ? value : "";
    }

    public Boolean getValueAsBoolean(String key) {
        return Boolean.parseBoolean(getValueAsString(key));
    }

    public Double getValueAsDouble(String key) {
        String value = getValueAsString(key);
        return value.isEmpty() ? 0.0 : Double.parseDouble(value);
    }

    public Long getValueAsLong(String key) {
        String value = getValueAsString(key);
        return value.isEmpty() ? 0L : Long.parseLong(value);
    }
}
