/*
 * Static helpers for the mobile client: date and duration formatting, lookup tables that turn
 * alarm packet type codes and server error codes into drawable and string resource ids, JSON
 * parsing with one shared Gson setup, and creating or refreshing map markers for buildings and
 * devices. The lookup maps and the building image cache are static fields shared across the whole
 * process. The alarm and error getters read their maps without creating them, so the matching fill
 * method must run first. Building markers get their picture either through RetrieveBuildingImage
 * or from the path cache filled by putImageForPath. The remaining helpers cover string lookup in a
 * fixed locale, returning to the login screen after an error, geometry, text measurement, and
 * permission and network checks.
 */
package com.velbevex.mobile.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velbevex.arventosdk.models.ArvMapObject;
import com.velbevex.arventosdk.models.ArvPolygon;
import com.velbevex.arventosdk.utils.ResourceHelper;
import com.velbevex.mobile.VelbevexApp;
import com.velbevex.mobile.R;
import com.velbevex.mobile.activities.LoginActivity;
import com.velbevex.mobile.crashlog.ArvCrashLogger;
import com.velbevex.mobile.crashlog.ICrashLogger;
import com.velbevex.mobile.usercontrols.IconManager;
import com.velbevex.world.ArvBuilding;
import com.velbevex.world.ArvDevice;
import com.velbevex.world.VelbevexWorld;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * Holds only static members; every table and cache here is process-wide state, so a change made
 * through one caller is seen by every other caller.
 */
public class Utils {

    /**
     * Only this formatter guards against null, returning an empty string; the other date
     * formatters pass the date straight to SimpleDateFormat.
     */
    public static String convertDateToString(Date date) {

        if (date == null) {
            return "";
        }
        // The compact pattern gives year, month, day, hour, minute and second as fourteen digits
        // with no separators. This is the same pattern getGson sets for JSON dates, so a string
        // built here matches what the parser expects. Locale.ENGLISH keeps the output stable
        // whatever the device locale is.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(date);
    }

    /**
     * The four display formatters below use the device's default locale, so day and month names
     * and digits follow the user's language. Each call creates a new SimpleDateFormat, so no
     * formatter instance is shared between threads.
     */
    public static String convertDateToLongString(Date date) {

        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(date);
    }

    public static String convertDateToLongStringWithDay(Date date) {

        return new SimpleDateFormat("dd.MM.yyyy EEEE HH:mm:ss", Locale.getDefault()).format(date);
    }

    public static String convertDateToStringWithMonthName(Date date) {

        return new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(date);
    }

    public static String convertDateToStringToTime(Date date) {

        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date);
    }

    /**
     * The primary driver wins; the secondary driver from getScDriver is used only when the primary
     * is null, and an empty string is returned when both are null. An empty but non-null primary
     * driver is still returned as it is, because only null triggers the fallback.
     */
    public static String getDriver(ArvDevice device) {

        return Utils.isNull(device.getDriver()) ? (Utils.isNull(device.getScDriver()) ? "" : device.getScDriver()) : device.getDriver();
    }

    /**
     * Caches the configured builder rather than a built Gson, so every fromJson call still runs
     * create().
     */
    private static GsonBuilder mGson;
    /**
     * Maps each alarm packet type code to a drawable id; it is created and filled only by
     * fillAlarmIconHash.
     */
    private static HashMap<String, Integer> mAlarmIconsHash;
    /**
     * Maps packet type codes to string ids; it is created and filled only by fillAlarmStringHash.
     */
    private static HashMap<String, Integer> mAlarmStringHash;
    /**
     * Maps negative server error codes to string ids; it is created and filled only by
     * fillErrorStringHash.
     */
    private static HashMap<Integer, Integer> mErrorStringHash;
    /**
     * Cache of building bitmaps keyed by image path or URL, created lazily by either
     * getImageForPath or putImageForPath.
     */
    private static HashMap<String, Bitmap> mBuildingImagesForPath;

    /**
     * Can be called more than once: the map is created only when it is missing, and each later put
     * replaces the same keys with the same values. Many codes share one icon, for example the
     * several speed codes mapped to alarmspeed90. Codes with no entry here are not an error,
     * because getAlarmIcon falls back to a generic icon for them.
     */
    public static void fillAlarmIconHash() {
        if (mAlarmIconsHash == null)
            mAlarmIconsHash = new HashMap<>();
        mAlarmIconsHash.put("ACC-", R.drawable.alarmdecceleration);
        mAlarmIconsHash.put("ACC+", R.drawable.alarmacceleration);
        mAlarmIconsHash.put("ACDT", R.drawable.alarmaccidentpossibility);
        mAlarmIconsHash.put("ACL-", R.drawable.alarmemergencyend);
        // Some keys, such as this one, C949, NULL and C345, have an icon but no entry in the alarm
        // string table. getAlarmStringResource therefore returns commonPacketNotFound for them
        // even though an icon is shown.
        mAlarmIconsHash.put("C970", R.drawable.alarmemergencyend);
        mAlarmIconsHash.put("ACLC", R.drawable.alarmemergency);
        mAlarmIconsHash.put("BOOT", R.drawable.alarmboot);
        mAlarmIconsHash.put("C328", R.drawable.alarmspeed90);
        mAlarmIconsHash.put("C329", R.drawable.alarmspeed90);
        mAlarmIconsHash.put("C330", R.drawable.alarmspeed90);
        mAlarmIconsHash.put("C331", R.drawable.alarmspeed90);
        mAlarmIconsHash.put("C332", R.drawable.alarmspeed120);
        mAlarmIconsHash.put("C333", R.drawable.alarmcontacton);
        mAlarmIconsHash.put("C334", R.drawable.alarmcontactoff);
        mAlarmIconsHash.put("C335", R.drawable.alarmspeed120);
        mAlarmIconsHash.put("C445", R.drawable.alarmspeed90);
        mAlarmIconsHash.put("C447", R.drawable.alarmspeed120);
        mAlarmIconsHash.put("C448", R.drawable.alarmspeed120);
        mAlarmIconsHash.put("C521", R.drawable.alarmmovewithoutcard);
        mAlarmIconsHash.put("C544", R.drawable.alarmthermometer);
        mAlarmIconsHash.put("C545", R.drawable.alarmthermometer);
        mAlarmIconsHash.put("C546", R.drawable.alarmthermometer);
        mAlarmIconsHash.put("C547", R.drawable.alarmthermometer);
        mAlarmIconsHash.put("C548", R.drawable.alarmdeviceturnoffbuttonpressed);
        mAlarmIconsHash.put("C549", R.drawable.alarmdeviceturnoffbuttonpressed);
        mAlarmIconsHash.put("C551", R.drawable.alarmexclamationturquoise);
        mAlarmIconsHash.put("C552", R.drawable.alarmexclamationwhite);
        mAlarmIconsHash.put("C553", R.drawable.alarmbattery);
        mAlarmIconsHash.put("C554", R.drawable.alarmbattery);
        mAlarmIconsHash.put("C949", R.drawable.alarmbattery);
        mAlarmIconsHash.put("C560", R.drawable.alarmdevicewakeup);
        mAlarmIconsHash.put("C561", R.drawable.alarmdevicesleep);
        mAlarmIconsHash.put("C562", R.drawable.alarmdeviceinternaltemperature);
        mAlarmIconsHash.put("C574", R.drawable.alarmdeviceonbattery);
        mAlarmIconsHash.put("C592", R.drawable.alarmdeviceoncarbattery);
        mAlarmIconsHash.put("C604", R.drawable.alarmroutetimeout);
        mAlarmIconsHash.put("C618", R.drawable.alarmdoorclosed);
        mAlarmIconsHash.put("C619", R.drawable.alarmdoorclosed);
        mAlarmIconsHash.put("C620", R.drawable.alarmdoorclosed);
        mAlarmIconsHash.put("C621", R.drawable.alarmdoorclosed);
        mAlarmIconsHash.put("C622", R.drawable.alarmdoorclosed);
        mAlarmIconsHash.put("C623", R.drawable.alarmdoorclosed);
        mAlarmIconsHash.put("C624", R.drawable.alarmdoorclosed);
        mAlarmIconsHash.put("C625", R.drawable.alarmdoorclosed);
        mAlarmIconsHash.put("C632", R.drawable.alarmdoorclosed);
        mAlarmIconsHash.put("C633", R.drawable.alarmdoorclosed);
        mAlarmIconsHash.put("C636", R.drawable.alarmdoorclosed);
        mAlarmIconsHash.put("C637", R.drawable.alarmdoorclosed);
        mAlarmIconsHash.put("C651", R.drawable.alarmhumidity);
        mAlarmIconsHash.put("C664", R.drawable.alarmdevicecoveropened);
        mAlarmIconsHash.put("C665", R.drawable.alarmdevicecoverclosed);
        mAlarmIconsHash.put("C671", R.drawable.alarmliquidlevel);
        mAlarmIconsHash.put("C696", R.drawable.alarmhighenginespeedstarted);
        mAlarmIconsHash.put("C707", R.drawable.alarmdriverpassworderror);
        mAlarmIconsHash.put("C711", R.drawable.alarmblocked);
        mAlarmIconsHash.put("C738", R.drawable.alarmblocked);
        mAlarmIconsHash.put("C712", R.drawable.alarmunblocked);
        mAlarmIconsHash.put("C739", R.drawable.alarmunblocked);
        mAlarmIconsHash.put("C713", R.drawable.alarmhighenginespeedended);
        mAlarmIconsHash.put("C725", R.drawable.alarmdutyapproved);
        mAlarmIconsHash.put("C733", R.drawable.alarmfuellevelchange);
        mAlarmIconsHash.put("C744", R.drawable.alarmempty);
        mAlarmIconsHash.put("C745", R.drawable.alarmfull);
        mAlarmIconsHash.put("C746", R.drawable.alarmfuellidcoveropened);
        mAlarmIconsHash.put("C760", R.drawable.alarmfuellidcoveropened);
        mAlarmIconsHash.put("C747", R.drawable.alarmfuellidcoverclosed);
        mAlarmIconsHash.put("C761", R.drawable.alarmfuellidcoverclosed);
        mAlarmIconsHash.put("C748", R.drawable.alarmtrailerconnected);
        mAlarmIconsHash.put("C749", R.drawable.alarmtrailerdisconnected);
        mAlarmIconsHash.put("C750", R.drawable.alarmdumpbedup);
        mAlarmIconsHash.put("C751", R.drawable.alarmdumpbeddown);
        mAlarmIconsHash.put("C752", R.drawable.alarmtaximeterturnedon);
        mAlarmIconsHash.put("C753", R.drawable.alarmtaximeterturnedoff);
        mAlarmIconsHash.put("C754", R.drawable.alarmsweepervehiclebrushstarted);
        mAlarmIconsHash.put("C755", R.drawable.alarmsweepervehiclebrushstopped);
        mAlarmIconsHash.put("C756", R.drawable.alarmmixerturnright);
        mAlarmIconsHash.put("C757", R.drawable.alarmmixerturnleft);
        mAlarmIconsHash.put("C759", R.drawable.alarmcardinsert);
        mAlarmIconsHash.put("C812", R.drawable.alarmmixerstopped);
        mAlarmIconsHash.put("C816", R.drawable.alarmexclamation);
        mAlarmIconsHash.put("C817", R.drawable.alarmexclamation);
        mAlarmIconsHash.put("C821", R.drawable.alarmspeed150);
        mAlarmIconsHash.put("C822", R.drawable.alarmhighacceleratorpedalposition);
        mAlarmIconsHash.put("C823", R.drawable.alarmhighenginespeedstarted);
        mAlarmIconsHash.put("C824", R.drawable.alarmhighcoolanttemperature);
        mAlarmIconsHash.put("C825", R.drawable.alarmhighengineload);
        mAlarmIconsHash.put("C826", R.drawable.alarmhighdistancealarm);
        mAlarmIconsHash.put("C827", R.drawable.alarmfueloverconsumption);
        mAlarmIconsHash.put("C828", R.drawable.alarmfueloverconsumption);
        mAlarmIconsHash.put("C829", R.drawable.alarmhighengineoiltemperature);
        mAlarmIconsHash.put("C831", R.drawable.alarmrapidtireleak);
        mAlarmIconsHash.put("C906", R.drawable.alarmfueloverconsumption);
        mAlarmIconsHash.put("C907", R.drawable.alarmfueloverconsumption);
        mAlarmIconsHash.put("C914", R.drawable.alarmfuel);
        mAlarmIconsHash.put("C915", R.drawable.alarmfueloverconsumption);
        mAlarmIconsHash.put("C916", R.drawable.alarmdooropened);
        mAlarmIconsHash.put("C917", R.drawable.alarmdooropened);
        mAlarmIconsHash.put("C918", R.drawable.alarmexclamationwhite);
        mAlarmIconsHash.put("C919", R.drawable.alarmexclamationwhite);
        mAlarmIconsHash.put("C920", R.drawable.alarmbeaconlampturnedon);
        mAlarmIconsHash.put("C921", R.drawable.alarmbeaconlampturnedoff);
        mAlarmIconsHash.put("C937", R.drawable.alarmodometerinitialized);
        mAlarmIconsHash.put("C946", R.drawable.alarmliquidlevel);
        mAlarmIconsHash.put("C947", R.drawable.alarmliquidlevel);
        mAlarmIconsHash.put("C948", R.drawable.alarmdevicedetached);
        mAlarmIconsHash.put("C952", R.drawable.alarmexclamationwhite);
        mAlarmIconsHash.put("C953", R.drawable.alarmspeedended);
        mAlarmIconsHash.put("C954", R.drawable.alarmspeedended);
        mAlarmIconsHash.put("C955", R.drawable.alarmspeedended);
        mAlarmIconsHash.put("C956", R.drawable.alarmspeedended);
        mAlarmIconsHash.put("C957", R.drawable.alarmspeedended);
        mAlarmIconsHash.put("C958", R.drawable.alarmspeedended);
        mAlarmIconsHash.put("C959", R.drawable.alarmspeedended);
        mAlarmIconsHash.put("C960", R.drawable.alarmspeedended);
        mAlarmIconsHash.put("C961", R.drawable.alarmspeedended);
        mAlarmIconsHash.put("C962", R.drawable.alarmspeedended);
        mAlarmIconsHash.put("C963", R.drawable.alarmignitionnotturnedon);
        mAlarmIconsHash.put("C964", R.drawable.alarmseatbelton);
        mAlarmIconsHash.put("C965", R.drawable.alarmseatbeltoff);

        mAlarmIconsHash.put("D088", R.drawable.alarmfueltankfloatlidcoveropened);
        mAlarmIconsHash.put("D089", R.drawable.alarmfueltankfloatlidcoverclosed);
        mAlarmIconsHash.put("D090", R.drawable.alarmfueltankbottompluglidcoveropened);
        mAlarmIconsHash.put("D091", R.drawable.alarmfueltankbottompluglidcoverclosed);

        mAlarmIconsHash.put("COME", R.drawable.alarmsatellite);
        mAlarmIconsHash.put("COMF", R.drawable.alarmcommunicationerror);
        mAlarmIconsHash.put("GPSE", R.drawable.alarmnetid);
        mAlarmIconsHash.put("GPSF", R.drawable.alarmgpsnull);
        mAlarmIconsHash.put("HJA-", R.drawable.alarmhijackend);
        mAlarmIconsHash.put("HJAK", R.drawable.alarmhjak);
        mAlarmIconsHash.put("IDLE", R.drawable.alarmidle);

        mAlarmIconsHash.put("NTID", R.drawable.alarmsatellite);
        mAlarmIconsHash.put("REG-", R.drawable.alarmexitregion);
        mAlarmIconsHash.put("REG+", R.drawable.alarmenterregion);
        mAlarmIconsHash.put("ROT-", R.drawable.alarmrouteexit);
        mAlarmIconsHash.put("ROT+", R.drawable.alarmrouteenter);
        mAlarmIconsHash.put("SCR-", R.drawable.alarmcardremove);
        mAlarmIconsHash.put("SCR+", R.drawable.alarmcardinsert);
        mAlarmIconsHash.put("SPD-", R.drawable.alarmstoppedalarm);
        mAlarmIconsHash.put("SPD+", R.drawable.alarmmotionalarm);

        mAlarmIconsHash.put("SPD2", R.drawable.alarmspeed90);
        mAlarmIconsHash.put("NULL", R.drawable.alarmgpsnull);

        mAlarmIconsHash.put("C345", R.drawable.map_speed_alarm);

    }

    /**
     * Returns the English text of a string resource whatever locale the app is using. The path
     * depends on the API level: from API 17 the lookup goes through a separate configuration
     * context, and on older versions the Resources object is rebuilt by hand.
     */
    public static String getStringEn(Activity activity, int stringId) {

        String stringEn;
        // Both Configuration.setLocale and createConfigurationContext first appear at API level
        // 17, which is why the split is made at this number.
        if (Build.VERSION.SDK_INT >= 17) {
            stringEn = getStringByLocalPlus17(activity, stringId, "en");
        } else {
            stringEn = getStringByLocalBefore17(activity, stringId, "en");
        }

        return stringEn;
    }

    /**
     * Copies the activity's configuration before changing it, so the activity's own Resources keep
     * their locale. Only the derived context sees English, and it is thrown away after this one
     * lookup.
     */
    private static String getStringByLocalPlus17(Activity activity, int stringId, String languageCode) {

        Configuration configuration = new Configuration(activity.getResources().getConfiguration());
        configuration.setLocale(new Locale(languageCode));

        Context contextEn = activity.createConfigurationContext(configuration);

        return contextEn.getResources().getString(stringId);
    }

    /**
     * For older platforms, which lack configuration contexts. A second Resources object is built
     * over the same assets with a changed configuration, read once, and then the state it touched
     * is restored.
     */
    private static String getStringByLocalBefore17(Context context, int resourceId, String languageCodeToConvert) {
        Resources currentResources = context.getResources();
        AssetManager assets = currentResources.getAssets();
        DisplayMetrics metrics = currentResources.getDisplayMetrics();
        Configuration config = new Configuration(currentResources.getConfiguration());

        Locale locale = new Locale(languageCodeToConvert);
        // This changes the process-wide default locale for the lookup only; the previous default
        // is put back before returning.
        Locale previousLocale = Locale.getDefault();
        Locale.setDefault(locale);

        config.locale = locale;
        // This Resources object shares the AssetManager of the current one, which is why a reset
        // with the original configuration follows the lookup.
        Resources changedResource = new Resources(assets, metrics, config);
        String resultString = changedResource.getString(resourceId);

        // Recreating resources with the original configuration resets the shared asset manager
        Resources newResource = new Resources(assets, metrics, currentResources.getConfiguration());
        Locale.setDefault(previousLocale);

        return resultString;
    }

    /**
     * Stops the shared VelbevexWorld before clearing it, then closes the current activity and
     * opens LoginActivity with the extra hasError set to true. The login screen can read this
     * extra to tell an error return from a normal start.
     */
    public static void returnLoginByError(Activity activity) {
        VelbevexWorld.getInstance().stop();
        VelbevexWorld.getInstance().clear();
        activity.finish();
        Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
        intent.putExtra("hasError", true);
        activity.startActivity(intent);
    }

    /**
     * fillAlarmIconHash must have run before this is called, since the map is never created here.
     * Unknown codes are logged at debug level and get the alarmexclamationwhite icon; for example,
     * a code missing from the table, like C970 missing from the string table, falls to this
     * branch.
     */
    public static int getAlarmIcon(String pckType) {
        if (mAlarmIconsHash.get(pckType) != null) {
            return mAlarmIconsHash.get(pckType);
        } else {
            Log.d("Velbevex", "Alarm icon not found: PckType: " + pckType);
            return R.drawable.alarmexclamationwhite;
        }
    }

    /**
     * Built in the same way as the icon table and just as safe to call again. The two tables are
     * filled separately, so a code can appear in one and not the other.
     */
    public static void fillAlarmStringHash() {

        if (mAlarmStringHash == null)
            mAlarmStringHash = new HashMap<>();

        mAlarmStringHash.put("ACC-", R.string.alarmNameACC_M);
        mAlarmStringHash.put("ACC+", R.string.alarmNameACC_P);
        mAlarmStringHash.put("ACDT", R.string.alarmNameACDT);
        mAlarmStringHash.put("ACL-", R.string.alarmNameACL_M);
        mAlarmStringHash.put("ACLC", R.string.alarmNameACLC);
        mAlarmStringHash.put("BOOT", R.string.alarmNameBOOT);
        mAlarmStringHash.put("C328", R.string.alarmNameC328);
        mAlarmStringHash.put("C329", R.string.alarmNameC329);
        mAlarmStringHash.put("C330", R.string.alarmNameC330);
        mAlarmStringHash.put("C331", R.string.alarmNameC331);
        mAlarmStringHash.put("C332", R.string.alarmNameC332);
        mAlarmStringHash.put("C333", R.string.alarmNameC333);
        mAlarmStringHash.put("C334", R.string.alarmNameC334);
        mAlarmStringHash.put("C335", R.string.alarmNameC335);
        mAlarmStringHash.put("C445", R.string.alarmNameC445);
        mAlarmStringHash.put("C447", R.string.alarmNameC447);
        mAlarmStringHash.put("C448", R.string.alarmNameC448);
        mAlarmStringHash.put("C521", R.string.alarmNameC521);
        mAlarmStringHash.put("C544", R.string.alarmNameC544);
        mAlarmStringHash.put("C545", R.string.alarmNameC545);
        mAlarmStringHash.put("C546", R.string.alarmNameC546);
        mAlarmStringHash.put("C547", R.string.alarmNameC547);
        mAlarmStringHash.put("C548", R.string.alarmNameC548);
        mAlarmStringHash.put("C549", R.string.alarmNameC549);
        mAlarmStringHash.put("C551", R.string.alarmNameC551);
        mAlarmStringHash.put("C552", R.string.alarmNameC552);
        mAlarmStringHash.put("C553", R.string.alarmNameC553);
        mAlarmStringHash.put("C554", R.string.alarmNameC554);
        mAlarmStringHash.put("C560", R.string.alarmNameC560);
        mAlarmStringHash.put("C561", R.string.alarmNameC561);
        mAlarmStringHash.put("C562", R.string.alarmNameC562);
        mAlarmStringHash.put("C574", R.string.alarmNameC574);
        mAlarmStringHash.put("C592", R.string.alarmNameC592);
        mAlarmStringHash.put("C604", R.string.alarmNameC604);
        mAlarmStringHash.put("C618", R.string.alarmNameC618);
        mAlarmStringHash.put("C619", R.string.alarmNameC619);
        mAlarmStringHash.put("C620", R.string.alarmNameC620);
        mAlarmStringHash.put("C621", R.string.alarmNameC621);
        mAlarmStringHash.put("C622", R.string.alarmNameC622);
        mAlarmStringHash.put("C623", R.string.alarmNameC623);
        mAlarmStringHash.put("C624", R.string.alarmNameC624);
        mAlarmStringHash.put("C625", R.string.alarmNameC625);
        mAlarmStringHash.put("C632", R.string.alarmNameC632);
        mAlarmStringHash.put("C633", R.string.alarmNameC633);
        mAlarmStringHash.put("C636", R.string.alarmNameC636);
        mAlarmStringHash.put("C637", R.string.alarmNameC637);
        mAlarmStringHash.put("C651", R.string.alarmNameC651);
        mAlarmStringHash.put("C664", R.string.alarmNameC664);
        mAlarmStringHash.put("C665", R.string.alarmNameC665);
        mAlarmStringHash.put("C671", R.string.alarmNameC671);
        mAlarmStringHash.put("C696", R.string.alarmNameC696);
        mAlarmStringHash.put("C707", R.string.alarmNameC707);
        mAlarmStringHash.put("C711", R.string.alarmNameC711);
        // The blocked and unblocked codes C738 and C739 reuse the texts of C711 and C712, matching
        // how the icon table pairs them.
        mAlarmStringHash.put("C738", R.string.alarmNameC711);
        mAlarmStringHash.put("C712", R.string.alarmNameC712);
        mAlarmStringHash.put("C739", R.string.alarmNameC712);
        mAlarmStringHash.put("C713", R.string.alarmNameC713);
        mAlarmStringHash.put("C725", R.string.alarmNameC725);
        mAlarmStringHash.put("C733", R.string.alarmNameC733);
        mAlarmStringHash.put("C744", R.string.alarmNameC744);
        mAlarmStringHash.put("C745", R.string.alarmNameC745);
        mAlarmStringHash.put("C746", R.string.alarmNameC746);
        mAlarmStringHash.put("C747", R.string.alarmNameC747);
        mAlarmStringHash.put("C748", R.string.alarmNameC748);
        mAlarmStringHash.put("C749", R.string.alarmNameC749);
        mAlarmStringHash.put("C750", R.string.alarmNameC750);
        mAlarmStringHash.put("C751", R.string.alarmNameC751);
        mAlarmStringHash.put("C752", R.string.alarmNameC752);
        mAlarmStringHash.put("C753", R.string.alarmNameC753);
        mAlarmStringHash.put("C754", R.string.alarmNameC754);
        mAlarmStringHash.put("C755", R.string.alarmNameC755);
        mAlarmStringHash.put("C756", R.string.alarmNameC756);
        mAlarmStringHash.put("C757", R.string.alarmNameC757);
        mAlarmStringHash.put("C759", R.string.alarmNameC759);
        mAlarmStringHash.put("C760", R.string.alarmNameC760);
        mAlarmStringHash.put("C761", R.string.alarmNameC761);
        mAlarmStringHash.put("C812", R.string.alarmNameC812);
        mAlarmStringHash.put("C816", R.string.alarmNameC816);
        mAlarmStringHash.put("C817", R.string.alarmNameC817);
        mAlarmStringHash.put("C821", R.string.alarmNameC821);
        mAlarmStringHash.put("C822", R.string.alarmNameC822);
        mAlarmStringHash.put("C823", R.string.alarmNameC823);
        mAlarmStringHash.put("C824", R.string.alarmNameC824);
        mAlarmStringHash.put("C825", R.string.alarmNameC825);
        mAlarmStringHash.put("C826", R.string.alarmNameC826);
        mAlarmStringHash.put("C827", R.string.alarmNameC827);
        mAlarmStringHash.put("C828", R.string.alarmNameC828);
        mAlarmStringHash.put("C829", R.string.alarmNameC829);
        mAlarmStringHash.put("C831", R.string.alarmNameC831);
        mAlarmStringHash.put("C906", R.string.alarmNameC906);
        mAlarmStringHash.put("C907", R.string.alarmNameC907);
        mAlarmStringHash.put("C914", R.string.alarmNameC914);
        mAlarmStringHash.put("C915", R.string.alarmNameC915);
        mAlarmStringHash.put("C916", R.string.alarmNameC916);
        mAlarmStringHash.put("C917", R.string.alarmNameC917);
        mAlarmStringHash.put("C918", R.string.alarmNameC918);
        mAlarmStringHash.put("C919", R.string.alarmNameC919);
        mAlarmStringHash.put("C920", R.string.alarmNameC920);
        mAlarmStringHash.put("C921", R.string.alarmNameC921);
        mAlarmStringHash.put("C937", R.string.alarmNameC937);
        mAlarmStringHash.put("C946", R.string.alarmNameC946);
        mAlarmStringHash.put("C947", R.string.alarmNameC947);
        mAlarmStringHash.put("C948", R.string.alarmNameC948);
        mAlarmStringHash.put("C952", R.string.alarmNameC952);
        mAlarmStringHash.put("C953", R.string.alarmNameC953);
        mAlarmStringHash.put("C954", R.string.alarmNameC954);
        mAlarmStringHash.put("C955", R.string.alarmNameC955);
        mAlarmStringHash.put("C956", R.string.alarmNameC956);
        mAlarmStringHash.put("C957", R.string.alarmNameC957);
        mAlarmStringHash.put("C958", R.string.alarmNameC958);
        mAlarmStringHash.put("C959", R.string.alarmNameC959);
        mAlarmStringHash.put("C960", R.string.alarmNameC960);
        mAlarmStringHash.put("C961", R.string.alarmNameC961);
        mAlarmStringHash.put("C962", R.string.alarmNameC962);
        mAlarmStringHash.put("C963", R.string.alarmNameC963);
        mAlarmStringHash.put("C964", R.string.alarmNameC964);
        mAlarmStringHash.put("C965", R.string.alarmNameC965);

        mAlarmStringHash.put("D088", R.string.alarmNameD088);
        mAlarmStringHash.put("D089", R.string.alarmNameD089);
        mAlarmStringHash.put("D090", R.string.alarmNameD090);
        mAlarmStringHash.put("D091", R.string.alarmNameD091);

        mAlarmStringHash.put("COME", R.string.alarmNameCOME);
        mAlarmStringHash.put("COMF", R.string.alarmNameCOMF);
        mAlarmStringHash.put("GPSE", R.string.alarmNameGPSE);
        mAlarmStringHash.put("GPSF", R.string.alarmNameGPSF);
        mAlarmStringHash.put("HJA-", R.string.alarmNameHJA_M);
        mAlarmStringHash.put("HJAK", R.string.alarmNameHJAK);
        mAlarmStringHash.put("IDLE", R.string.alarmNameIDLE);
        mAlarmStringHash.put("NTID", R.string.alarmNameNTID);
        mAlarmStringHash.put("REG-", R.string.alarmNameREG_M);
        mAlarmStringHash.put("REG+", R.string.alarmNameREG_P);
        mAlarmStringHash.put("ROT-", R.string.alarmNameROT_M);
        mAlarmStringHash.put("ROT+", R.string.alarmNameROT_P);
        mAlarmStringHash.put("SCR-", R.string.alarmNameSCR_M);
        mAlarmStringHash.put("SCR+", R.string.alarmNameSCR_P);
        mAlarmStringHash.put("SPD-", R.string.alarmNameSPD_M);
        mAlarmStringHash.put("SPD+", R.string.alarmNameSPD_P);
        mAlarmStringHash.put("SPD2", R.string.alarmNameSPD2);
    }

    /**
     * Requires fillAlarmStringHash to have run first. Codes not in the table get
     * commonPacketNotFound; for example, NULL has an icon but resolves to this fallback text.
     */
    public static int getAlarmStringResource(String pckType) {

        if (mAlarmStringHash.get(pckType) != null) {
            return mAlarmStringHash.get(pckType);
        }
        return R.string.commonPacketNotFound;
    }

    /**
     * Keys are negative server error codes, and the int arguments are autoboxed to Integer keys.
     * The entries sit in no particular order, which does not matter for a HashMap.
     */
    public static void fillErrorStringHash() {

        if (mErrorStringHash == null)
            mErrorStringHash = new HashMap<>();
        mErrorStringHash.put(-1001, R.string.commonError1001);
        mErrorStringHash.put(-1002, R.string.commonError1002);
        mErrorStringHash.put(-1003, R.string.commonError1003);
        mErrorStringHash.put(-1102, R.string.commonError1102);
        mErrorStringHash.put(-1103, R.string.commonError1103);
        mErrorStringHash.put(-1104, R.string.commonError1104);
        mErrorStringHash.put(-1200, R.string.commonError1200);
        mErrorStringHash.put(-1201, R.string.commonError1201);
        mErrorStringHash.put(-1402, R.string.commonError1402);
        mErrorStringHash.put(-1403, R.string.commonError1403);
        mErrorStringHash.put(-1500, R.string.commonError1500);
        mErrorStringHash.put(-9900, R.string.commonError9900);
        mErrorStringHash.put(-9901, R.string.commonError9901);
        mErrorStringHash.put(-9902, R.string.commonError9902);
        mErrorStringHash.put(-1602, R.string.commonError1602);
    }

    /**
     * Requires fillErrorStringHash to have run first. For example, -1001 gives commonError1001,
     * while the positive 1001 or any code without an entry gives the generic commonError.
     */
    public static int getErrorStringResource(int errorCode) {

        if (mErrorStringHash.get(errorCode) != null) {
            return mErrorStringHash.get(errorCode);
        }

        return R.string.commonError;
    }

    // Returns the squared distance from the point to the line segment
    public static float distanceBetweenPointAndLine(Point point, Point startLinePoint, Point endLinePoint) {

        // The point and the segment's direction are both expressed relative to the segment start,
        // so that t below becomes the projection of the point onto the segment. In this scale, t
        // is 0 at the start and 1 at the end.
        PointF diffPoint = new PointF(point.x - startLinePoint.x, point.y - startLinePoint.y);
        PointF difflinePoint = new PointF(endLinePoint.x - startLinePoint.x, endLinePoint.y - startLinePoint.y);

        // When the start and end are the same point the denominator is zero, and t becomes NaN or
        // infinite. The explicit equality test on the next branch catches that case before t is
        // used.
        float t = (diffPoint.x * difflinePoint.x + diffPoint.y * difflinePoint.y) / (difflinePoint.x * difflinePoint.x + difflinePoint.y * difflinePoint.y);
        PointF pNearest = new PointF();
        // When t is below zero, or the segment is only a single point, the nearest point is the
        // start. For example, a point at (-3,4) with a segment from (0,0) to (4,0) gives t =
        // -12/16, so the result is 9 + 16 = 25.
        if (t < 0 || (startLinePoint.x == endLinePoint.x && startLinePoint.y == endLinePoint.y)) {
            pNearest.x = startLinePoint.x;
            pNearest.y = startLinePoint.y;
        } else if (t > 1) {
            pNearest.x = endLinePoint.x;
            pNearest.y = endLinePoint.y;
        } else {
            // When t is within 0 to 1, the foot of the perpendicular lies inside the segment. For
            // example, a point at (2,2) with a segment from (0,0) to (4,0) gives t = 0.5, a
            // nearest point of (2,0), and a result of 4.
            pNearest.x = startLinePoint.x + t * difflinePoint.x;
            pNearest.y = startLinePoint.y + t * difflinePoint.y;
        }

        float dx = point.x - pNearest.x;
        float dy = point.y - pNearest.y;
        // No square root is taken, so callers comparing against a distance threshold must square
        // that threshold.
        return dx * dx + dy * dy;
    }

    private static GsonBuilder getGson() {

        if (mGson == null) {
            mGson = new GsonBuilder().serializeNulls()
                    .excludeFieldsWithoutExposeAnnotation()
                    .setDateFormat("yyyyMMddHHmmss");
        }

        return mGson;
    }

    public static <T extends Object> T fromJson(String s, Class<T> clazz) {
        return getGson().create().fromJson(s, clazz);
    }

    /**
     * Reuses the building's existing map object when it has one, changing it in place; otherwise
     * it creates a new one keyed by the building id on the buildings layer. The image is requested
     * through RetrieveBuildingImage with the building's image URL. If anything throws, the
     * exception is reported to the crash logger. A newly created object is attached to the
     * building only at the end, so it is lost on failure, while an existing object keeps whatever
     * changes were made before the failure.
     */
    public static void updateMapObjectOfBuilding(ArvBuilding building, View infoView) {

        try {
            ArvMapObject mapObject = (ArvMapObject) building.getMapObject();
            if (mapObject == null) {
                mapObject = new ArvMapObject(String.valueOf(building.getBldId()));
                mapObject.setLayer(Constants.BUILDINGS_LAYER);
            }

            mapObject.setCoordinate(building.getLatitude(), building.getLongitude());
            mapObject.setTitle(building.getName());

            RetrieveBuildingImage retrieveBuildingImage = new RetrieveBuildingImage(mapObject);
            retrieveBuildingImage.execute(building.getBldImageUrl());

            // A null info view leaves any info view already on the marker in place. This differs
            // from updateMapObjectOfDevice, which always overwrites it.
            if (infoView != null) {
                mapObject.setInfoView(infoView);
            }

            // Assumes the map object already has a circle to set the radius on. Any exception
            // thrown here is caught by the handler below.
            mapObject.getCircle().setRadius(building.getRadius());
            building.setMapObject(mapObject);
        } catch (Exception ex) {
            ICrashLogger arvCrashLogger = ArvCrashLogger.getCrashLogger(VelbevexApp.getContext());
            arvCrashLogger.logException(ex);

        }

    }

    /**
     * A variant that takes the image only from the path cache instead of starting a retrieval, and
     * that also sets the building's polygon. Exceptions here are only printed, not sent to the
     * crash logger.
     */
    public static void updateMapObjectOfBuildingWithoutInfoView(ArvBuilding building) {
        try {
            ArvMapObject mapObject = (ArvMapObject) building.getMapObject();
            if (mapObject == null) {
                mapObject = new ArvMapObject(String.valueOf(building.getBldId()));
                mapObject.setLayer(Constants.BUILDINGS_LAYER);
            }

            mapObject.setCoordinate(building.getLatitude(), building.getLongitude());
            mapObject.setTitle(building.getName());

            // This is a cache lookup only. If the path has not been stored through putImageForPath
            // yet, the result is null and the marker's image is set to null.
            Bitmap buildingImage = Utils.getImageForPath(building.getBldImageUrl());

            mapObject.setImage(buildingImage);

            mapObject.getCircle().setRadius(building.getRadius());
            // The polygon is rebuilt from building.latLonList on every call, so later changes to
            // the list appear on the next update.
            mapObject.setPolygon(new ArvPolygon(building.latLonList));
            building.setMapObject(mapObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the sentence in a SpannableString and enlarges the first occurrence of the word by the
     * given factor. For example, a factor of 1.5 draws that word at one and a half times the
     * surrounding text size.
     */
    public static Spannable increaseText(String sentence, String wordToIncrease, float proportion) {
        Spannable span = new SpannableString(sentence);
        return increaseFontSizeSpannable(span, wordToIncrease, proportion);
    }

    public static Spannable increaseFontSizeSpannable(Spannable span, String wordToIncrease, float proportion) {
        // Only the first occurrence is enlarged. The word must occur in the text, because indexOf
        // returns -1 otherwise, and that value would become the span's start.
        int start = span.toString().indexOf(wordToIncrease);
        span.setSpan(new RelativeSizeSpan(proportion), start, start
                + wordToIncrease.length(), 0);
        return span;
    }

    /**
     * Reuses or creates the device marker, keyed by the device node on the vehicles layer, then
     * moves it, retitles it, sets its course and info view, and attaches it to the device. Any
     * exception is printed and the update is abandoned at that point.
     */
    public static void updateMapObjectOfDevice(ArvDevice device, View infoView, IconManager iconManager, boolean mapCenterUpdate) {
        try {
            ArvMapObject mapObject = (ArvMapObject) device.getMapObject();
            if (mapObject == null) {
                mapObject = new ArvMapObject(device.getNode());
                mapObject.setLayer(Constants.VEHICLES_LAYER);
            }

            mapObject.setCoordinate(device.getLatitude(), device.getLongitude());
            mapObject.updateTitle(device.getLabel());

            // Redraws the icon only when the device state differs from the last state drawn, or
            // when the caller forces it with mapCenterUpdate. The state is recorded after drawing,
            // so the next call with the same state skips this work.
            if (device.lastState != device.getState() || mapCenterUpdate) {
                mapObject.setImage(iconManager.createIconImage(device));
                device.lastState = device.getState();
            }

            //Eğer connectruck ise üzerine logo basıyoruz;
            if (device.getType() == ArvDevice.TYPE_CONNECTRUCK) {
                // The logo bitmap is decoded from resources again on every update of such a
                // device.
                mapObject.setLabelBottomMarker(BitmapFactory.decodeResource(ResourceHelper.getContext().getResources(), R.drawable.connectruck_logo_map, new BitmapFactory.Options()));
            }

            mapObject.setCourse((float) device.getCourse());
            // Always overwrites the marker's info view, even when infoView is null.
            mapObject.setInfoView(infoView);

            device.setMapObject(mapObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when both the read and the write external storage permissions are granted
     * to this process or its caller; if either is missing, the result is false.
     */
    public static boolean checkReadWriteExternalStroagePermission(Context context) {
        boolean writePermission = false;
        int ReadGranted = context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        int WriteGranted = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (ReadGranted == PackageManager.PERMISSION_GRANTED && WriteGranted == PackageManager.PERMISSION_GRANTED) {
            writePermission = true;
        }
        return writePermission;
    }

    /**
     * Builds a tel: URI from the number exactly as it is given, with no formatting or checks, and
     * starts a view intent on it from the activity.
     */
    public static void call(Activity activity, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        activity.startActivity(intent);
    }

    /**
     * Only a lookup: it returns the bitmap stored for the path, or null when the path is null or
     * was never stored. The map is created on first use so that lookups before any store do not
     * fail.
     */
    public static Bitmap getImageForPath(String path) throws ExecutionException, InterruptedException {
        if (mBuildingImagesForPath == null) {
            mBuildingImagesForPath = new HashMap<>();
        }
        if (path != null) {
            Bitmap bitmap = mBuildingImagesForPath.get(path);
            if (bitmap != null) {
                return bitmap;
            }
            return null;
        }
        return null;
    }

    /**
     * Stores a downloaded building image under its path for getImageForPath.
     */
    static void putImageForPath(String path, Bitmap bitmap) {
        // Creates the cache lazily in the same way as getImageForPath, so the two can be called in
        // either order. Storing the same path again replaces the earlier bitmap.
        if (mBuildingImagesForPath == null) {
            mBuildingImagesForPath = new HashMap<>();
        }
        mBuildingImagesForPath.put(path, bitmap);
    }

    /**
     * Splits the seconds into days, hours, minutes and seconds, and adds only the parts above
     * zero, each after a leading space. For example, 90061 gives 1 day, 1 hour, 1 minute and 1
     * second. Zero or negative input adds no part at all and yields "0" followed by the seconds
     * unit.
     */
    public static String getDurationText(int totalSecond) {
        int days = totalSecond / (3600 * 24);
        totalSecond = totalSecond % (3600 * 24);
        int hour = totalSecond / 3600;
        totalSecond = totalSecond % 3600;
        int minute = totalSecond / 60;
        int second = totalSecond % 60;
        String dateString = "";

        if (days > 0)
            dateString = String.format("%s %s %s", dateString, days, ResourceHelper.getString(R.string.unitDay));
        if (hour > 0)
            dateString = String.format("%s %s %s", dateString, hour, ResourceHelper.getString(R.string.unitHour));
        if (minute > 0)
            dateString = String.format("%s %s %s", dateString, minute, ResourceHelper.getString(R.string.unitMinute));
        if (second > 0)
            dateString = String.format("%s %s %s", dateString, second, ResourceHelper.getString(R.string.unitSecond));

        // Every part appended above begins with a space, so a length over 1 means at least one
        // part was added, and substring(1) removes that leading space.
        if (dateString.length() > 1)
            return dateString.substring(1);
        else
            return String.format("0 %s", ResourceHelper.getString(R.string.unitSecond));
    }

    /**
     * Measures the text's pixel bounds with the paint of a temporary TextView, then pads the
     * width. Strings longer than 50 characters get a factor of 1.2 and shorter ones 1.5; for
     * example, a bounds width of 100 becomes 150 for a short string. The result is rounded up to a
     * whole pixel.
     */
    public static int textWidth(String str) {
        TextView textView = new TextView(ResourceHelper.getContext());
        textView.setText(str);
        Rect bounds = new Rect();
        Paint textPaint = textView.getPaint();
        textPaint.getTextBounds(str, 0, str.length(), bounds);
        int width;
        if (str.length() > 50)
            width = (int) Math.ceil(bounds.width() * 1.2);
        else
            width = (int) Math.ceil(bounds.width() * 1.5);
        return width;
    }

    /**
     * Treats the device as online whenever the connectivity service exists and reports an active
     * network. A missing service counts as offline.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return connManager != null && connManager.getActiveNetworkInfo() != null;
    }

    public static boolean isNull(Object o) {
        return o == null;
    }
}
