/*
 * Collects building records that the server delivers in several chunks and hands the full list to
 * the registered listener once every chunk has arrived. getResponders maps one response code to
 * the start handler and another to the chunk handler, and getRequest supplies the code that starts
 * the fetch. The start handler stores the announced chunk total in the shared mProcessCount, so it
 * must run before any chunk is counted. Each chunk handler appends the chunk's objects and counts
 * down.
 */
package com.velbevex.network;

import android.util.Log;

import com.velbevex.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BuildingFetchManager extends FetchManager {

    private ArrayList<JsonObject> buildingList = new ArrayList<JsonObject>();
    private IBuildingFetchListener listener;

    private IFetch onChunkFetchedListener = new IFetch() {
        @Override
        public void onFetch(SingleResult result) {
            JsonArray chunk = result.data.getAsJsonArray();
            Utils.l("Building Chunk Fetched" + result.data.toString());
            for (JsonElement item : chunk) {
                buildingList.add(item.getAsJsonObject());
            }

            // Pre-decrement counts this chunk before the check, so with processCount 3 the third
            // chunk leaves 0 and triggers the listener.
            int processLeft = --mProcessCount;

            if (processLeft == 0) {
                Log.d("Velbevex", "Buildings Fetched");
                listener.onBuildingFetchFinished(buildingList);
            }
        }
    };

    private IFetch onFetchStartedListener = new IFetch() {
        @Override
        public void onFetch(SingleResult result) {
            Utils.l("Building Fetch Started");
            mProcessCount = result.processCount;
        }
    };

    public void setOnBuildingFetchListener(IBuildingFetchListener listener) {
        this.listener = listener;
    }

    @Override
    Map<Integer, IFetch> getResponders() {
        return new HashMap<Integer, IFetch>() {{
            put(-51, onFetchStartedListener);
            put(-52, onChunkFetchedListener);
        }};
    }

    @Override
    int getRequest() {
        return -50;
    }
}
