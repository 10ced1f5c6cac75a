/*
 * Wraps a Huawei map Circle behind the ICircle interface so callers work without the Huawei types.
 * Most getters and setters forward directly to the wrapped circle, and values pass through
 * unchanged. Positions are the exception: they are converted between ArvLatLng and Huawei LatLng
 * by copying latitude and longitude. No state is kept here besides the wrapped circle, so the
 * Huawei object stays the single source of truth for every property.
 */
package com.velbevex.arventosdk.mapapidapter.map.huawei

import com.velbevex.arventosdk.mapapidapter.map.ArvLatLng
import com.velbevex.arventosdk.mapapidapter.map.ICircle
import com.velbevex.arventosdk.mapapidapter.map.IPatternItem
import com.huawei.hms.maps.model.Circle
import com.huawei.hms.maps.model.LatLng

/**
 * Because this is a var, it can be reassigned, and every later call then reads or changes the
 * newly assigned Circle.
 */
internal class HuaweiCircle(var circle: Circle) : ICircle {

    override fun remove() {
        circle.remove()
    }

    override fun getId(): String {
        return circle.id
    }

    override fun getCenter(): ArvLatLng {
        // The result is a fresh copy, so it is not tied to the circle; to move the circle, pass a
        // position to setCenter.
        return ArvLatLng(circle.center.latitude, circle.center.longitude)
    }

    override fun setCenter(arvLatLng: ArvLatLng) {
        // A new LatLng is built from the two coordinates and assigned, which moves the drawn
        // circle.
        circle.center = LatLng(arvLatLng.latitude, arvLatLng.longitude)
    }

    override fun getRadius(): Double {
        return circle.radius
    }

    override fun setRadius(radius: Double) {
        circle.radius = radius
    }

    override fun getStrokeWidth(): Float {
        return circle.strokeWidth
    }

    override fun setStrokeWidth(width: Float) {
        circle.strokeWidth = width
    }

    override fun getStrokeColor(): Int {
        return circle.strokeColor
    }

    override fun setStrokeColor(color: Int) {
        circle.strokeColor = color
    }

    override fun getStrokePattern(): List<IPatternItem> {
        TODO("Not yet implemented")
    }

    override fun setStrokePattern(pattern: List<IPatternItem>) {
        TODO("Not yet implemented")
    }

    override fun getFillColor(): Int {
        return circle.fillColor
    }

    override fun setFillColor(color: Int) {
        circle.fillColor = color
    }

    override fun getZIndex(): Float {
        return circle.zIndex
    }

    override fun setZIndex(zIndex: Float) {
        circle.zIndex = zIndex
    }

    override fun isVisible(): Boolean {
        return circle.isVisible
    }

    override fun setVisible(isVisible: Boolean) {
        circle.isVisible = isVisible
    }

    override fun getClickable(): Boolean = circle.isClickable

    override fun setClickable(isClickable: Boolean) {
        circle.isClickable = isClickable
    }

    override fun getTag(): Any? {
        return circle.tag
    }

    /**
     * The tag is stored on the wrapped Circle itself, so getTag returns whatever was last set
     * here, including null.
     */
    override fun setTag(tag: Any?) {
        circle.tag = tag
    }

}
