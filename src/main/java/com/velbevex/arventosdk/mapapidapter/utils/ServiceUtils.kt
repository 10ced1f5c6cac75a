/*
 * Detects whether Google Play services or Huawei Mobile Services can be used on the device, and
 * picks a store link to match. Each check compares the availability result with SUCCESS and logs
 * the outcome. getStoreLink uses only the Google check.
 */
package com.velbevex.arventosdk.mapapidapter.utils

import android.content.Context
import android.net.Uri
import android.util.Log
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.huawei.hms.api.HuaweiApiAvailability

object ServiceUtils {

    const val TAG = "ServiceUtils"

    @JvmStatic
    fun isGMSAvailable(context: Context): Boolean {
        val result = (GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)
        // Logged at error level whether the result is true or false.
        Log.e(TAG, "isGMSAvailable: $result")
        return result
    }

    @JvmStatic
    fun isHMSAvailable(context: Context): Boolean {
        val result = (HuaweiApiAvailability.getInstance()
            .isHuaweiMobileServicesAvailable(context) == com.huawei.hms.api.ConnectionResult.SUCCESS)
        Log.e(TAG, "isHMSAvailable: $result")
        return result
    }

    @JvmStatic
    fun getStoreLink(context: Context): Uri {

        val packageName = context.packageName

        // Any Google result other than SUCCESS gives the appmarket link, including when neither
        // service is present.
        return if (isGMSAvailable(context)) {
            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
        } else {
            Uri.parse("appmarket://details?id=$packageName")
        }
    }
}
