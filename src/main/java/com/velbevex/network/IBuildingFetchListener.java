package com.velbevex.network;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Called once every building chunk has arrived.
 */
public interface IBuildingFetchListener {
    void onBuildingFetchFinished(ArrayList<JsonObject> buildings);
}
