/*
 * Callback receiving the parsed buildings in one map with Long keys.
 */
package com.velbevex.world;

import java.util.Map;

public interface IBuildingParseCallback {
    void parsed(Map<Long, ArvBuilding> p_ParsedBuildings);
}
