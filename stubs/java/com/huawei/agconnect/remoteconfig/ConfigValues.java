// Stand-in for AppGallery Connect Remote Configuration's ConfigValues: the values one fetch got.
package com.huawei.agconnect.remoteconfig;

import java.util.Map;

public class ConfigValues {

    final Map<String, String> mValues;

    public ConfigValues(Map<String, String> values) {
        mValues = values;
    }
}
