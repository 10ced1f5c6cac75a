/*
 * Deserializes raw device JSON into ArvDevice objects across worker threads, initializes each one,
 * assigns its state and delivers one map keyed by node id to a callback. Input is split into
 * slices with one thread each and a shared counter set to the slice count; the thread that
 * decrements it to zero clears the reflection cache and fires the callback. State comes from the
 * socket state each device carries or from a shared ArvStateChecker, as settings decide.
 */
package com.velbevex.parsers;

import android.util.Log;

import com.velbevex.utils.ArvStateChecker;
import com.velbevex.utils.Reflection;
import com.velbevex.utils.Utils;
import com.velbevex.world.ArvDevice;
import com.velbevex.world.VelbevexWorldSettings;
import com.velbevex.world.IDeviceParseCallback;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceParser extends ParserThreaded
{
	private final Map<String, ArvDevice> mDevices;
	private final Object LOCK = new Object();
	private ArvStateChecker mStateChecker;

	private IDeviceParseCallback mCallback;

	public DeviceParser(ArrayList<JsonObject> rawDevices, VelbevexWorldSettings settings, boolean isOtaUpdate, IDeviceParseCallback callback)
	{
		super(settings);
		mDevices = Collections.synchronizedMap(new HashMap<String, ArvDevice>());

		// Empty input returns before the callback field, state checker and threads are set up.
		if(rawDevices.size()==0){
			callback.parsed(new HashMap<String, ArvDevice>());
			return;
		}
		mCallback = callback;
		mStateChecker = new ArvStateChecker(settings.getIdlingViolationLimit(), settings.getCommErrorShortLimit(),
				settings.getCommErrorLongLimit(), settings.getCommErrorDisappearLimit());

		Reflection.getInstance().clearCache();

		mTotalPartition.set((int) Math.ceil((double) rawDevices.size() / (double) mPartitionSize));

		Log.d("Threaddd","ThreadStarted");

		for (int i = 0; i < rawDevices.size(); i += mPartitionSize)
		{
			ParseThread thread = new ParseThread(rawDevices.subList(i, Math.min(i + mPartitionSize, rawDevices.size())));
			Thread parserThread = new Thread(thread);
			parserThread.start();
		}
	}

	private class ParseThread implements Runnable
	{
		private List<JsonObject> deviceRawList;
		ParseThread(List<JsonObject> deviceRawList)
		{
			super();

			this.deviceRawList = deviceRawList;
		}

		@Override
		public void run()
		{
			// Deserialization fills a thread-local map outside the lock so slices parse in
			// parallel; only init, state assignment and the merge are serialized.
			final Map<String, ArvDevice> devices = new HashMap<>();
			for (JsonObject obj : deviceRawList)
			{
				ArvDevice device = gson.fromJson(obj, ArvDevice.class);
				devices.put(device.getNodeId(), device);

			}
			// LOCK makes init, the shared mStateChecker calls and the merge into mDevices run one
			// slice at a time.
			synchronized (LOCK)
			{
				for (ArvDevice device : devices.values())
				{
					device.init(mSettings);
					if(mSettings.isDeviceStateSourceSocket()){
						device.setState(Utils.convertSocketStateToArvDeviceState(device.socketState));
					}else{
						// The checker recomputes state from the device's current state and date.
						device.setState(mStateChecker.check(device.getState(), device.getDate()));
					}
				}
				mDevices.putAll(devices);
			}

			if (mTotalPartition.decrementAndGet() == 0)
			{
				Reflection.getInstance().clearCache();
				mCallback.parsed(mDevices);
				Log.d("Threaddd","All Ended");
			}
		}
	}
}
