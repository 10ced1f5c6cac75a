/*
 * Adapts a Google Maps Polygon to the SDK's IPolygon interface. Stroke, fill, z-order, visibility,
 * click and tag settings go straight to the wrapped polygon, and the wrapper stores nothing
 * besides that reference. The outline and its holes are converted between ArvLatLng and LatLng by
 * copying each vertex; holes are handled the same way, one nesting level deeper. Each getter
 * returns newly built lists, so changes reach the map only through the matching setter.
 */
package com.velbevex.arventosdk.mapapidapter.map.google

import com.velbevex.arventosdk.mapapidapter.map.ArvLatLng
import com.velbevex.arventosdk.mapapidapter.map.IPatternItem
import com.velbevex.arventosdk.mapapidapter.map.IPolygon
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polygon

class GooglePolygon(var polygon: Polygon) : IPolygon {
    override fun remove() {
        polygon.remove()
    }

    override fun getId(): String {
        return polygon.id
    }

    override fun setVisible(isVisible: Boolean) {
        polygon.isVisible = isVisible
    }

    override fun isVisible(): Boolean {
        return polygon.isVisible
    }

    override fun setClickable(isClickable: Boolean) {
        polygon.isClickable = isClickable
    }

    override fun getClickable(): Boolean {
        return polygon.isClickable
    }

    /**
     * Copies the outline vertices in order and replaces the polygon's whole outline in one
     * assignment.
     */
    override fun setPoints(points: List<ArvLatLng>) {
        val lst = mutableListOf<LatLng>()
        for (item in points) {
            lst.add(LatLng(item.latitude, item.longitude))
        }

        polygon.points = lst
    }

    /**
     * Returns copies of the outline vertices, in the order the polygon holds them.
     */
    override fun getPoints(): List<ArvLatLng> {
        val list = mutableListOf<ArvLatLng>()
        for (item in polygon.points) {
            list.add(ArvLatLng(item.latitude, item.longitude))
        }

        return list
    }

    /**
     * Each inner list is one hole, and both the hole order and the vertex order are kept. For
     * example, two holes of four vertices each become two LatLng lists of four. Both are set in
     * one assignment that replaces any earlier holes, and an empty list removes them all.
     */
    override fun setHoles(holes: List<List<ArvLatLng>>) {
        val newHoleList = mutableListOf<List<LatLng>>()
        for (hole in holes) {
            val newHole = mutableListOf<LatLng>()
            for (item in hole) {
                newHole.add(LatLng(item.latitude, item.longitude))
            }

            newHoleList.add(newHole)
        }

        polygon.holes = newHoleList
    }

    /**
     * Rebuilds the nested structure from the polygon's holes, so the result can be edited without
     * affecting the map.
     */
    override fun getHoles(): List<List<ArvLatLng>> {
        val list = mutableListOf<List<ArvLatLng>>()
        for (items in polygon.holes) {
            val arvList = mutableListOf<ArvLatLng>()
            for (item in items) {
                arvList.add(ArvLatLng(item.latitude, item.longitude))
            }

            list.add(arvList)
        }

        return list
    }

    /**
     * Stroke width is in screen pixels, passed through unchanged.
     */
    override fun setStrokeWidth(width: Float) {
        polygon.strokeWidth = width
    }

    override fun getStrokeWidth(): Float {
        return polygon.strokeWidth
    }

    /**
     * Both stroke and fill colours are ARGB ints. The fill covers the area inside the outline but
     * not the holes.
     */
    override fun setStrokeColor(color: Int) {
        polygon.strokeColor = color
    }

    override fun getStrokeColor(): Int {
        return polygon.strokeColor
    }

    /**
     * Takes a Google JointType constant for the outline corners, passed through unchecked.
     */
    override fun setStrokeJointType(type: Int) {
        polygon.strokeJointType = type
    }

    override fun getStrokeJointType(): Int {
        return polygon.strokeJointType
    }

    override fun setStrokePattern(patterns: List<IPatternItem>?) {
    }

    override fun getStrokePattern(): List<IPatternItem> {
        TODO("Not yet implemented")
    }

    override fun setFillColor(color: Int) {
        polygon.fillColor = color
    }

    override fun getFillColor(): Int {
        return polygon.fillColor
    }

    /**
     * Polygons with a higher z-index are drawn above those with a lower one.
     */
    override fun setZIndex(zIndex: Float) {
        polygon.zIndex = zIndex
    }

    override fun getZIndex(): Float {
        return polygon.zIndex
    }

    /**
     * When true, edges follow great circles instead of straight lines on the screen projection.
     */
    override fun setGeodesic(geodesic: Boolean) {
        polygon.isGeodesic = geodesic
    }

    override fun isGeodesic(): Boolean {
        return polygon.isGeodesic
    }

    override fun setTag(tag: Any?) {
        polygon.tag = tag
    }

    override fun getTag(): Any? {
        return polygon.tag
    }
}
