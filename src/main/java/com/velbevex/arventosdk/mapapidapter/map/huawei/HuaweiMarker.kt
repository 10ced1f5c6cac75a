/*
 * Wraps a Huawei Marker behind the SDK's IMarker interface so map code can work with markers
 * without Huawei types. Each call forwards to the held marker. Positions are converted between
 * ArvLatLng and Huawei LatLng, and bitmaps are turned into descriptors. The marker object is
 * shared, so changes made directly on it show through this wrapper.
 */
package com.velbevex.arventosdk.mapapidapter.map.huawei

import android.graphics.Bitmap
import com.huawei.hms.maps.model.BitmapDescriptorFactory

/**
 * The marker is a public var, so reassigning it sends all later calls to a different marker.
 */
class HuaweiMarker(var marker: com.huawei.hms.maps.model.Marker) :
    com.velbevex.arventosdk.mapapidapter.map.IMarker {
    override fun remove() {
        marker.remove()
    }

    override fun getId(): String {
        return marker.id
    }

    /**
     * Builds a new ArvLatLng on each call from the current coordinates, so the result does not
     * follow later moves.
     */
    override fun getPosition(): com.velbevex.arventosdk.mapapidapter.map.ArvLatLng {
        return com.velbevex.arventosdk.mapapidapter.map.ArvLatLng(marker.position.latitude, marker.position.longitude)
    }

    /**
     * Copies the coordinates into a fresh Huawei LatLng; the passed ArvLatLng is not kept.
     */
    override fun setPosition(latLng: com.velbevex.arventosdk.mapapidapter.map.ArvLatLng) {
        marker.position = com.huawei.hms.maps.model.LatLng(latLng.latitude, latLng.longitude)
    }

    override fun getZIndex(): Float {
        return marker.zIndex
    }

    override fun setZIndex(zIndex: Float) {
        marker.zIndex = zIndex
    }

    /**
     * A new descriptor is created on every call and none is cached.
     */
    override fun setIcon(bitmap: Bitmap) {
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap))
    }

    /**
     * Anchor values are fractions of the icon size; for example, 0.5, 1.0 puts the bottom centre
     * of the icon on the position.
     */
    override fun setAnchor(anchorU: Float, anchorV: Float) {
        marker.setAnchor(anchorU,anchorV)
    }

    override fun setInfoWindowAnchor(anchorU: Float, anchorV: Float) {
        marker.setInfoWindowAnchor(anchorU,anchorV)
    }

    override fun getTitle(): String? {
        return marker.title
    }

    override fun setTitle(title: String?) {
        marker.title = title
    }

    override fun getSnippet(): String? {
        return marker.snippet
    }

    override fun setSnippet(snippet: String?) {
        marker.snippet = snippet
    }

    override fun isDraggable(): Boolean {
        return marker.isDraggable
    }

    override fun setDraggable(draggable: Boolean) {
        marker.isDraggable = draggable
    }

    override fun showInfoWindow() {
        marker.showInfoWindow()
    }

    override fun hideInfoWindow() {
        marker.hideInfoWindow()
    }

    override fun isInfoWindowShown(): Boolean {
        return marker.isInfoWindowShown;
    }

    override fun isFlat(): Boolean {
        return marker.isFlat
    }

    override fun setFlat(flat: Boolean) {
        marker.setFlat(flat)
    }

    override fun getRotation(): Float {
        return marker.rotation
    }

    override fun setRotation(rotation: Float) {
        marker.rotation = rotation
    }

    override fun getAlpha(): Float {
        return marker.alpha
    }

    override fun setAlpha(alpha: Float) {
        marker.alpha = alpha
    }

    override fun isVisible(): Boolean {
        return marker.isVisible
    }

    override fun setVisible(visible: Boolean) {
        marker.isVisible = visible
    }

    override fun setClickable(clickable: Boolean) {
        TODO("Not yet implemented")
    }

    override fun getClickable(): Boolean {
        TODO("Not yet implemented")
    }

    override fun getTag(): Any? {
        return marker.tag
    }

    override fun setTag(tag: Any?) {
        marker.tag = tag
    }
}
