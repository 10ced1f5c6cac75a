/*
 * Declares the Huawei-side IPatternItem type with no fields or methods of its own.
 */
package com.velbevex.arventosdk.mapapidapter.map.huawei

class HuaweiPatternItem() :
    com.velbevex.arventosdk.mapapidapter.map.IPatternItem {
}
