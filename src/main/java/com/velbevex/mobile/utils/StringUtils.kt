/*
 * Turns stored fuel-type keys and possibly blank values into display text. Known fuel keys map to
 * localized string resources. Null or empty keys give the unknown label, and any other key is
 * shown unchanged. The two getStringIfEmpty overloads replace missing values with a dash.
 */
package com.velbevex.mobile.utils

import android.content.Context
import com.velbevex.mobile.R

object StringUtils {

    private const val KEY_FUEL_TYPE_GASOLINE = "lFuelTypeGasoline"
    private const val KEY_FUEL_TYPE_NATURAL_GAS = "lFuelTypeNaturalGas"
    private const val KEY_FUEL_TYPE_DIESEL = "lFuelTypeDiesel"
    private const val KEY_FUEL_TYPE_ELECTRIC = "lFuelTypeElectric"
    private const val KEY_FUEL_TYPE_HYBRID = "lFuelTypeHybrid"
    private const val KEY_FUEL_TYPE_CNG = "lFuelTypeCNG"
    private const val KEY_FUEL_TYPE_GASOLINE_LPG = "lFuelTypeGasolineAndLpg"

    fun getFuelType(context: Context, fuelTypeKey: String?): String {
        // Null and empty keys are caught first, so the when below only sees non-empty keys.
        if (fuelTypeKey.isNullOrEmpty()) return context.getString(R.string.fuel_type_unknown)
        // An unrecognised key such as "lFuelTypeHydrogen" matches no branch and is returned as it
        // is.
        return when (fuelTypeKey) {
            KEY_FUEL_TYPE_GASOLINE -> context.getString(R.string.fuel_type_gasoline)
            KEY_FUEL_TYPE_NATURAL_GAS -> context.getString(R.string.fuel_type_natural_gas)
            KEY_FUEL_TYPE_DIESEL -> context.getString(R.string.fuel_type_diesel)
            KEY_FUEL_TYPE_ELECTRIC -> context.getString(R.string.fuel_type_electric)
            KEY_FUEL_TYPE_HYBRID -> context.getString(R.string.fuel_type_hybrid)
            KEY_FUEL_TYPE_CNG -> context.getString(R.string.fuel_type_cng)
            KEY_FUEL_TYPE_GASOLINE_LPG -> context.getString(R.string.fuel_type_gasoline_lpg)
            else -> fuelTypeKey
        }
    }

    fun getStringIfEmpty(text: String?) = if (text.isNullOrEmpty()) "-" else text

    /**
     * Zero counts as missing here, so 0 shows "-" while 5 shows "5".
     */
    fun getStringIfEmpty(value: Int?) = if (value == null || value == 0) "-" else value.toString()

}
