/*
 * Adapts a Google Maps Polyline to the SDK's IPolyline interface. Each property call goes straight
 * to the wrapped polyline, and the wrapper stores nothing but that reference. Point lists are
 * converted one element at a time between ArvLatLng and Google's LatLng and keep their order. As a
 * result, the line is drawn through the points in the order the caller gives them.
 */
package com.velbevex.arventosdk.mapapidapter.map.google

import com.velbevex.arventosdk.mapapidapter.map.ArvLatLng
import com.velbevex.arventosdk.mapapidapter.map.IPatternItem
import com.velbevex.arventosdk.mapapidapter.map.IPolyline
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline

class GooglePolyLine(var polyline: Polyline) : IPolyline {
    override fun remove() {
        polyline.remove()
    }

    override fun getId(): String {
        return polyline.id
    }

    override fun setVisible(isVisible: Boolean) {
        polyline.isVisible = isVisible
    }

    override fun isVisible(): Boolean {
        return polyline.isVisible
    }

    override fun setClickable(isClickable: Boolean) {
        polyline.isClickable = isClickable
    }

    override fun getClickable(): Boolean {
        return polyline.isClickable
    }

    /**
     * Builds a new LatLng list in input order and hands it to the polyline in one assignment,
     * replacing the old points. Three ArvLatLng values become three LatLng values in the same
     * order; an empty list gives the line no points.
     */
    override fun setPoints(points: List<ArvLatLng>) {
        val lst = mutableListOf<LatLng>()
        for (item in points) {
            lst.add(LatLng(item.latitude, item.longitude))
        }
        polyline.points = lst
    }

    /**
     * Returns a fresh list of copies, so edits to it do not change the line until they are passed
     * back through setPoints.
     */
    override fun getPoints(): List<ArvLatLng> {
        val list = mutableListOf<ArvLatLng>()
        for (item in polyline.points) {
            list.add(ArvLatLng(item.latitude, item.longitude))
        }

        return list
    }

    override fun setWidth(width: Float) {
        polyline.width = width
    }

    override fun getWidth(): Float {
        return polyline.width
    }

    /**
     * Colour is an ARGB int, passed through unchanged.
     */
    override fun setColor(color: Int) {
        polyline.color = color
    }

    override fun getColor(): Int {
        return polyline.color
    }

    /**
     * The value is passed through unchecked as a Google JointType constant such as DEFAULT, BEVEL
     * or ROUND.
     */
    override fun setJointType(type: Int) {
        polyline.jointType = type
    }

    override fun getJointType(): Int {
        return polyline.jointType
    }

    override fun setPattern(patterns: List<IPatternItem>?) {
        TODO("Not yet implemented")
    }

    override fun getPattern(): List<IPatternItem> {
        TODO("Not yet implemented")
    }

    override fun setZIndex(zIndex: Float) {
        polyline.zIndex = zIndex
    }

    override fun getZIndex(): Float {
        return polyline.zIndex
    }

    /**
     * When true, segments follow great circles on the globe instead of straight lines on the
     * screen projection.
     */
    override fun setGeodesic(geodesic: Boolean) {
        polyline.isGeodesic = geodesic
    }

    override fun isGeodesic(): Boolean {
        return polyline.isGeodesic
    }

    override fun setTag(tag: Any?) {
        polyline.tag = tag
    }

    override fun getTag(): Any? {
        return polyline.tag
    }
}
