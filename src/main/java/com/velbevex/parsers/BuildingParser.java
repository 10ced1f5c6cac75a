/*
 * Deserializes raw building JSON objects into ArvBuilding instances in parallel and hands one map,
 * keyed by building id, to a callback. The constructor cuts the input into slices of
 * mPartitionSize, sets an inherited counter to the slice count and starts one thread per slice.
 * Each thread fills the shared synchronized map and decrements the counter, and the thread that
 * brings it to zero fires the callback on its own thread.
 */
package com.velbevex.parsers;

import android.util.Log;

import com.velbevex.world.ArvBuilding;
import com.velbevex.world.VelbevexWorldSettings;
import com.velbevex.world.IBuildingParseCallback;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildingParser extends ParserThreaded
{
	private Map<Long, ArvBuilding> mBuildings;
	private IBuildingParseCallback mCallback;
	private long time;

	public BuildingParser(ArrayList<JsonObject> rawBuildings, VelbevexWorldSettings settings, IBuildingParseCallback callback)
	{
		super(settings);
		time = System.currentTimeMillis();
		mBuildings = Collections.synchronizedMap(new HashMap<Long, ArvBuilding>());
		mCallback = callback;

		// Rounds up so a short last slice still counts: 250 items with a partition size of 100
		// gives 3, matching slices [0,100), [100,200) and [200,250).
		mTotalPartition.set((int) Math.ceil((double) rawBuildings.size() / (double) mPartitionSize));
		for (int i = 0; i < rawBuildings.size(); i += mPartitionSize)
		{
			Thread parserThread = new Thread(new ParseThread(rawBuildings.subList(i, Math.min(i + mPartitionSize, rawBuildings.size()))));
			parserThread.start();
		}

		Log.d("Threaddd", "ThreadStartedB");
		// With no input no thread starts and the counter never reaches zero, so the empty result
		// is sent here, on the caller's thread.
		if (rawBuildings.size() == 0)
			callback.parsed(new HashMap<Long, ArvBuilding>());


	}
	private class ParseThread implements Runnable
	{
		private List<JsonObject> buildingRawList;
		public ParseThread(List<JsonObject> buildingRawList)
		{
			this.buildingRawList = buildingRawList;
		}

		@Override
		public void run()
		{
			for (JsonObject obj : buildingRawList) {
				ArvBuilding building = gson.fromJson(obj, ArvBuilding.class);
				building.init();
				// A repeated building id overwrites the earlier entry; across slices, which one
				// survives depends on thread timing.
				mBuildings.put(building.getBldId(), building);
			}
			if (mTotalPartition.decrementAndGet() == 0)
			{
				mCallback.parsed(mBuildings);
				Log.d("Threaddd","All EndedB");
			}

		}
	}
}
