/*
 * Contract for turning one split record of string fields into a JsonObject, given world settings
 * and a state checker.
 */
package com.velbevex.parsers;

import com.velbevex.utils.ArvStateChecker;
import com.velbevex.world.VelbevexWorldSettings;
import com.google.gson.JsonObject;

public abstract class Parser
{
	public abstract JsonObject parse(String[] data, VelbevexWorldSettings settings, ArvStateChecker stateChecker);

}
