/*
 * Builds a state-only record from split fields: index 1 is the node id, 2 the date and 3 a socket
 * state converted to a device state, with timeLag fixed at "0" and lpck at "STATE"; settings and
 * stateChecker are ignored.
 */
package com.velbevex.parsers;

import com.velbevex.utils.ArvStateChecker;
import com.velbevex.utils.Utils;
import com.velbevex.world.VelbevexWorldSettings;
import com.google.gson.JsonObject;

public class DeviceStateParser extends Parser
{

	@Override
	public JsonObject parse(String[] data, VelbevexWorldSettings settings, ArvStateChecker stateChecker)
	{
		final JsonObject result = new JsonObject();
		result.addProperty("ni", data[1]);
		result.addProperty("ste", Utils.convertSocketStateToArvDeviceState(data[3]));
		result.addProperty("dat", data[2]);
		result.addProperty("timeLag", "0");
		result.addProperty("lpck","STATE");
		return result;
	}


}
