package com.velbevex.arventosdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * Gives the device's last known location from the GPS or network provider. getLocation also
 * refreshes what canGetLocation answers.
 */
public class ArvLocationManager
{
    private final Context mContext;
    private final LocationManager mLocationManager;
    private boolean mCanGetLocation;

    public ArvLocationManager(Context context)
    {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The freshest last known fix of the enabled providers, or null when there is none, neither
     * provider is on, or location permission is not granted.
     */
    public Location getLocation()
    {
        mCanGetLocation = false;
        if (mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            return null;
        }
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
        {
            if (mLocationManager.isProviderEnabled(provider))
            {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime()))
                {
                    best = location;
                }
            }
        }
        mCanGetLocation = best != null;
        return best;
    }

    public boolean canGetLocation()
    {
        return mCanGetLocation;
    }
}
