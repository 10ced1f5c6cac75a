/*
 * Adapts a Google Maps Circle to the ICircle interface by forwarding each property read and write
 * to the wrapped circle. Coordinates are converted between ArvLatLng and Google LatLng at the
 * boundary, so callers never handle Google types. Because circle is a var, every call acts on
 * whichever Circle is currently assigned.
 */
package com.velbevex.arventosdk.mapapidapter.map.google

import com.velbevex.arventosdk.mapapidapter.map.ArvLatLng
import com.velbevex.arventosdk.mapapidapter.map.ICircle
import com.velbevex.arventosdk.mapapidapter.map.IPatternItem
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.LatLng

class GoogleCircle(var circle: Circle): ICircle {
    override fun remove() {
        // Removes the shape from the map, but the wrapper keeps its reference to the removed
        // circle.
        circle.remove()
    }

    override fun getId(): String {
        return circle.id
    }

    override fun setCenter(arvLatLng: ArvLatLng) {
        // Google LatLng is immutable, so a new one is built from the two coordinates.
        circle.center = LatLng(arvLatLng.latitude, arvLatLng.longitude)
    }

    override fun getCenter(): ArvLatLng {
        // A new ArvLatLng is built on each call, holding the center as it is at that moment.
        return ArvLatLng(circle.center.latitude, circle.center.longitude)
    }

    override fun setRadius(radius: Double) {
        // Google Maps reads the radius in meters.
        circle.radius = radius
    }

    override fun getRadius(): Double {
        return circle.radius
    }

    override fun setStrokeWidth(width: Float) {
        circle.strokeWidth = width
    }

    override fun getStrokeWidth(): Float {
        return circle.strokeWidth
    }

    override fun setStrokeColor(color: Int) {
        circle.strokeColor = color
    }

    override fun getStrokeColor(): Int {
        return circle.strokeColor
    }

    override fun setStrokePattern(pattern: MutableList<out IPatternItem>) {
        TODO("Not yet implemented")
    }

    override fun getStrokePattern(): MutableList<IPatternItem> {
        TODO("Not yet implemented")
    }

    override fun setFillColor(color: Int) {
        circle.fillColor = color
    }

    override fun getFillColor(): Int {
        return circle.fillColor
    }

    override fun setZIndex(zIndex: Float) {
        circle.zIndex = zIndex
    }

    override fun getZIndex(): Float {
        return circle.zIndex
    }

    override fun setVisible(isVisible: Boolean) {
        circle.isVisible = isVisible
    }

    override fun isVisible(): Boolean {
        return circle.isVisible
    }

    override fun setClickable(isClickable: Boolean) {
        circle.isClickable = isClickable
    }

    override fun getClickable(): Boolean {
        return circle.isClickable
    }

    override fun setTag(tag: Any?) {
        // The tag is stored on the Google circle itself, so code holding the raw Circle sees the
        // same value.
        circle.tag = tag
    }

    override fun getTag(): Any? {
        return circle.tag
    }
}
