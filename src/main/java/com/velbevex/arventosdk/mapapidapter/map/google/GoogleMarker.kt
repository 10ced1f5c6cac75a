/*
 * Wraps a Google Maps Marker so the SDK can work with it through IMarker without touching Google
 * types. Each accessor reads or writes the wrapped marker directly, and the wrapper keeps no state
 * of its own, so the Google object holds the real values. Positions cross the boundary by copying
 * latitude and longitude into a new LatLng or ArvLatLng on each call. Icons arrive as plain
 * Bitmaps and are turned into Google descriptors.
 */
package com.velbevex.arventosdk.mapapidapter.map.google

import android.graphics.Bitmap
import com.velbevex.arventosdk.mapapidapter.map.ArvLatLng
import com.velbevex.arventosdk.mapapidapter.map.IMarker
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

/**
 * The marker property is public and mutable; assigning a different Google marker redirects all
 * later calls to it.
 */
class GoogleMarker(var marker: Marker) : IMarker {
    /**
     * Takes the marker off the map; the wrapper still keeps its reference afterwards.
     */
    override fun remove() {
        marker.remove()
    }

    /**
     * Returns Google's own id string for the marker, not one made by this class.
     */
    override fun getId(): String {
        return marker.id
    }

    /**
     * Copies the coordinates into a fresh LatLng, so the caller's ArvLatLng is not held by the
     * marker.
     */
    override fun setPosition(arvLatLng: ArvLatLng) {
        marker.position = LatLng(arvLatLng.latitude, arvLatLng.longitude)
    }

    /**
     * Builds a new ArvLatLng on each call, so changing the result does not move the marker.
     */
    override fun getPosition(): ArvLatLng {
        return ArvLatLng(marker.position.latitude, marker.position.longitude)
    }

    override fun setZIndex(zIndex: Float) {
        marker.zIndex = zIndex
    }

    override fun getZIndex(): Float {
        return marker.zIndex
    }

    /**
     * Converts the Bitmap into a Google BitmapDescriptor on every call.
     */
    override fun setIcon(icon: Bitmap) {
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon))
    }

    /**
     * x and y are fractions of the icon's width and height. For example, (0.5, 1.0) puts the
     * bottom centre of the icon on the marker position.
     */
    override fun setAnchor(x: Float, y: Float) {
        marker.setAnchor(x, y)
    }

    /**
     * Uses the same fractional icon coordinates as setAnchor to place the info window.
     */
    override fun setInfoWindowAnchor(x: Float, y: Float) {
        marker.setInfoWindowAnchor(x, y)
    }

    override fun setTitle(title: String?) {
        marker.title = title
    }

    override fun getTitle(): String? {
        return marker.title
    }

    override fun setSnippet(snippet: String?) {
        marker.snippet = snippet
    }

    override fun getSnippet(): String? {
        return marker.snippet
    }

    override fun setDraggable(isDraggable: Boolean) {
        marker.isDraggable = isDraggable
    }

    override fun isDraggable(): Boolean {
        return marker.isDraggable
    }

    override fun showInfoWindow() {
        marker.showInfoWindow()
    }

    override fun hideInfoWindow() {
        marker.hideInfoWindow()
    }

    override fun isInfoWindowShown(): Boolean {
        return marker.isInfoWindowShown
    }

    override fun setFlat(isFlat: Boolean) {
        marker.isFlat = isFlat
    }

    override fun isFlat(): Boolean {
        return marker.isFlat
    }

    override fun setRotation(rotation: Float) {
        marker.rotation = rotation
    }

    override fun getRotation(): Float {
        return marker.rotation
    }

    override fun setAlpha(alpha: Float) {
        marker.alpha = alpha
    }

    override fun getAlpha(): Float {
        return marker.alpha
    }

    override fun setVisible(isVisible: Boolean) {
        marker.isVisible = isVisible
    }

    override fun isVisible(): Boolean {
        return marker.isVisible
    }

    override fun setClickable(isClickable: Boolean) {
        TODO("Not yet implemented")
    }

    override fun getClickable(): Boolean {
        TODO("Not yet implemented")
    }

    /**
     * The tag is stored on the Google marker itself, so it stays with the marker rather than with
     * this wrapper.
     */
    override fun setTag(tag: Any?) {
        marker.tag = tag
    }

    override fun getTag(): Any? {
        return marker.tag
    }
}
