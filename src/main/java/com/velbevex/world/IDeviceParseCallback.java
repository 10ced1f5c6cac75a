/*
 * Callback receiving the parsed devices in one map with String keys.
 */
package com.velbevex.world;

import java.util.Map;

public interface IDeviceParseCallback {
    void parsed(Map<String, ArvDevice> p_ParsedDeviceList);
}
