/*
 * Converts one split record of string fields into a JsonObject of device data: position, speed,
 * course, odometer, ignition, address and other text fields, plus a computed state. Escaped text
 * is decoded by TextUnpack and empty values are dropped by checkAddItemToResult. The packet type
 * (lpck) picks an extra value through mAlarmMap and an optional sensor key from settings, and
 * state comes from a socket field or from ArvStateChecker, as settings decide.
 */
package com.velbevex.parsers;

import android.util.Log;

import com.velbevex.utils.ArvStateChecker;
import com.velbevex.utils.Utils;
import com.velbevex.world.VelbevexWorldSettings;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class PlogParser extends Parser
{
	/**
	 * Maps a packet type to the JSON label its extra value is written under; the AlarmValue's
	 * second number is used as the index into data that supplies that value.
	 */
	private static HashMap<String, AlarmValue> mAlarmMap = new HashMap<String, AlarmValue>()
	{
		{
			put("C422", new AlarmValue("fl", AlarmValue.TYPE_DOUBLE));
			put("C803", new AlarmValue("fl", AlarmValue.TYPE_DOUBLE));
			put("U486", new AlarmValue("cp", AlarmValue.TYPE_DOUBLE));
			put("C423", new AlarmValue("fv", AlarmValue.TYPE_DOUBLE));
			put("C856", new AlarmValue("fv", AlarmValue.TYPE_DOUBLE));
			put("C510", new AlarmValue("RECV_TEMPERATURE_SENSOR_1", AlarmValue.TYPE_DOUBLE));
			put("C544", new AlarmValue("RECV_TEMPERATURE_SENSOR_1", AlarmValue.TYPE_DOUBLE));
			put("C515", new AlarmValue("RECV_TEMPERATURE_SENSOR_1", AlarmValue.TYPE_DOUBLE));
			put("C511", new AlarmValue("RECV_TEMPERATURE_SENSOR_2", AlarmValue.TYPE_DOUBLE));
			put("C545", new AlarmValue("RECV_TEMPERATURE_SENSOR_2", AlarmValue.TYPE_DOUBLE));
			put("C516", new AlarmValue("RECV_TEMPERATURE_SENSOR_2", AlarmValue.TYPE_DOUBLE));
			put("C512", new AlarmValue("RECV_TEMPERATURE_SENSOR_3", AlarmValue.TYPE_DOUBLE));
			put("C546", new AlarmValue("RECV_TEMPERATURE_SENSOR_3", AlarmValue.TYPE_DOUBLE));
			put("C517", new AlarmValue("RECV_TEMPERATURE_SENSOR_3", AlarmValue.TYPE_DOUBLE));
			put("C513", new AlarmValue("RECV_TEMPERATURE_SENSOR_4", AlarmValue.TYPE_DOUBLE));
			put("C547", new AlarmValue("RECV_TEMPERATURE_SENSOR_4", AlarmValue.TYPE_DOUBLE));
			put("C518", new AlarmValue("RECV_TEMPERATURE_SENSOR_4", AlarmValue.TYPE_DOUBLE));
			put("C481", new AlarmValue("hy", AlarmValue.TYPE_DOUBLE));
			put("C671", new AlarmValue("llp", AlarmValue.TYPE_DOUBLE));
			put("C896", new AlarmValue("RECV_CANBUS_ENGINESPEED", AlarmValue.TYPE_DOUBLE));
			put("C733", new AlarmValue("fd", AlarmValue.TYPE_DOUBLE));
			put("C949", new AlarmValue("pl", AlarmValue.TYPE_DOUBLE));
			put("C738", new AlarmValue("bs", AlarmValue.TYPE_DOUBLE));
			put("C739", new AlarmValue("ubs", AlarmValue.TYPE_DOUBLE));

		}
	};
	/**
	 * dat must match this pattern for the state check to run; otherwise the ParseException below
	 * leaves the default state.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	@Override
	public JsonObject parse(String[] data, VelbevexWorldSettings settings, ArvStateChecker stateChecker)
	{
		final String ni = data[1];
		final String lpck = data[2];
		final String dat = data[3];
		final String lon = data[4];
		final String lat = data[5];
		final String spd = data[6];
		final String cor = data[7];
		final String odo = data[8];
		// Indices up to 53 are read unconditionally, so data needs at least 54 elements; fields 58
		// and 59 are optional trailing values.
		final String rn = TextUnpack(data[9]);
		final String exSatelliteCount = data[12];
		final String ignition = data[13];
		final String rd = TextUnpack(data[19]);
		final String dt = TextUnpack(data[20]);
		final String vl = TextUnpack(data[21]);
		final String tw = TextUnpack(data[22]);
		final String ct = TextUnpack(data[23]);
		final String cy = TextUnpack(data[24]);
		final String adr = TextUnpack(data[36]);
		final String drph = TextUnpack(data[53]);
		String socketState ;
		String timeLag;
		if (data.length > 58){
			socketState = TextUnpack(data[58]);
		}else{
			socketState = null;
		}
		if (data.length > 59){
			timeLag = TextUnpack(data[59]);
		}else{
			timeLag = "";
		}

		// Empty fields default to "0"
		String satelliteCount = exSatelliteCount.equals("") ? "0" : data[12];
		String engineStatus = !ignition.equals("") ? data[13] : "0";


		// Stays at this default if the date fails to parse; with socket sourcing it becomes 11
		// unless a non-empty socket state is present.
		int state = 10;

		if(settings.isDeviceStateSourceSocket()){
			state = 11;
			if(socketState!=null && !socketState.isEmpty()) {
				state = Utils.convertSocketStateToArvDeviceState(socketState);
			}
		}else{
			try
			{
				// getDoubleValue and getIntValue map empty text to 0, so missing speed, ignition
				// or satellite count reach the checker as zeros.
				state = stateChecker.check(lpck, getDoubleValue(spd), getIntValue(engineStatus), getIntValue(satelliteCount), simpleDateFormat.parse(dat));
			}
			catch (ParseException e)
			{
				Log.d("Velbevex","State Check Error>" + e.getMessage());
				e.printStackTrace();
			}
		}



		final JsonObject result = new JsonObject();

		result.addProperty("timeLag", timeLag);
		result.addProperty("ni", ni);
		result.addProperty("lpck", lpck);
		result.addProperty("rn", rn);
		result.addProperty("ign", engineStatus);

		if (adr != null && adr.length() > 0)
		{
			result.addProperty("adr", adr);
		}

		result.addProperty("ste", state);
		result.addProperty("dat", dat);

		if(lat!=null&&!lat.isEmpty()) {
			result.addProperty("nog", false);
		}
		// Runs after the latitude check, so a NULL packet reports nog true even when a latitude is
		// present.
		if (lpck.contentEquals("NULL")){
			result.addProperty("nog", true);
		}

		if(lpck.equalsIgnoreCase("MARK")){
			result.addProperty("drph", drph);
		}
		// Latitude and longitude are written only as a pair; if either is empty neither appears.
		if (lat.length() > 0 && lon.length() > 0)
		{
			result.addProperty("lat", lat);
			result.addProperty("lon", lon);
		}
		Log.d("VelbevexWorld", "Latitude " + lat + " Longtitude " + lon);

		AlarmValue alarmValue = mAlarmMap.get(lpck);
		if (alarmValue != null)
		{
			// For example C422 maps to label fl with index 56, so the unpacked data[56] is written
			// as "fl" when non-empty.
			checkAddItemToResult(result, alarmValue.mLabel, TextUnpack(data[alarmValue.mType]));
		}

		checkAddItemToResult(result, "spd", spd);
		checkAddItemToResult(result, "cor", cor);
		checkAddItemToResult(result, "odo", odo);
		checkAddItemToResult(result, "rd", rd);
		checkAddItemToResult(result, "dt", dt);
		checkAddItemToResult(result, "vl", vl);
		checkAddItemToResult(result, "tw", tw);
		checkAddItemToResult(result, "ct", ct);
		checkAddItemToResult(result, "cy", cy);
		String sensorPackageId = settings.getSensorPackageKey(lpck);
		if (sensorPackageId != null)
		{
			// The value is written raw, without TextUnpack, even when empty.
			result.addProperty(sensorPackageId, data[56]);
		}

		return result;
	}

	public void checkAddItemToResult(JsonObject result, String name, String value)
	{
		// Empty values are dropped so absent fields stay out of the JSON rather than appearing as
		// "".
		if (!value.isEmpty())
		{
			result.addProperty(name, value);
		}
	}


	private static String TextUnpack(String value)
	{
		if (value == null)
			return "";

		// Decodes escapes: "\v" becomes a comma, "\r" a CRLF and "\b" a backslash. The backslash
		// step comes last so a decoded backslash is not read as the start of another escape, e.g.
		// "\bv" ends as the literal "\v" rather than a comma.
		value = value.replace("\\v", ",");
		value = value.replace("\\r", "\r\n");
		value = value.replace("\\b", "\\");
		return value;
	}

	private static class AlarmValue
	{
		private String mLabel;
		private int mType;

		static final int TYPE_DOUBLE = 56;
		static final int TYPE_STRING = 55;

		public AlarmValue(String label, int type)
		{
			mLabel = label;
			mType = type;
		}
	}

	private double getDoubleValue(String spd)
	{
		return spd.length() == 0 ? 0 : Double.valueOf(spd);
	}

	private int getIntValue(String exSatelliteCount)
	{
		return exSatelliteCount.length() == 0 ? 0 : Integer.valueOf(exSatelliteCount);
	}


}
