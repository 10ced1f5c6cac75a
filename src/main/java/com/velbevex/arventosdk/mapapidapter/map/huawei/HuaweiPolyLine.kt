/*
 * Adapts a Huawei Polyline to the SDK's IPolyline interface. Style, visibility, z-index and tag
 * calls pass straight through to the held polyline. Point lists are converted element by element
 * between ArvLatLng and Huawei LatLng in both directions.
 */
package com.velbevex.arventosdk.mapapidapter.map.huawei

class HuaweiPolyLine(var polyline: com.huawei.hms.maps.model.Polyline) : com.velbevex.arventosdk.mapapidapter.map.IPolyline {


    override fun remove() {
        polyline.remove()
    }

    override fun getId(): String {
        return polyline.id
    }

    override fun isVisible(): Boolean {
        return polyline.isVisible
    }

    override fun setVisible(visible: Boolean) {
        polyline.isVisible = visible
    }

    override fun getClickable(): Boolean {
        return polyline.isClickable

    }

    override fun setClickable(clickable: Boolean) {
        polyline.isClickable = clickable
    }

    /**
     * Returns a new list copied from the current points. Editing it does not move the line, so
     * changes must go back through setPoints.
     */
    override fun getPoints(): List<com.velbevex.arventosdk.mapapidapter.map.ArvLatLng> {
        var latlngs = ArrayList<com.velbevex.arventosdk.mapapidapter.map.ArvLatLng>()
        polyline.points.forEach {
            latlngs.add(com.velbevex.arventosdk.mapapidapter.map.ArvLatLng(it.latitude,it.longitude))
        }
        return latlngs
    }

    /**
     * Replaces every vertex at once, keeping the given order. For example, A, B, C draws A to B
     * and then B to C. An empty list leaves a line with no points.
     */
    override fun setPoints(points: List<com.velbevex.arventosdk.mapapidapter.map.ArvLatLng>) {
        var latlngs = java.util.ArrayList<com.huawei.hms.maps.model.LatLng>()
        points.forEach {
            latlngs.add(com.huawei.hms.maps.model.LatLng(it.latitude,it.longitude))
        }

        polyline.points = latlngs
    }

    override fun getWidth(): Float {
        return polyline.width
    }

    override fun setWidth(width: Float) {
        polyline.width = width
    }

    override fun getColor(): Int {
        return polyline.color
    }

    override fun setColor(color: Int) {
        polyline.color = color
    }

    /**
     * The joint type is a plain Int passed through unchanged, so callers must use the Huawei joint
     * constants.
     */
    override fun getJointType(): Int {
        return polyline.getJointType()
    }

    override fun setJointType(type: Int) {
        polyline.jointType = type
    }

    override fun getPattern(): List<com.velbevex.arventosdk.mapapidapter.map.IPatternItem>? {
        TODO("Not yet implemented")
    }

    override fun setPattern(patterns: List<com.velbevex.arventosdk.mapapidapter.map.IPatternItem>?) {
        TODO("Not yet implemented")
    }

    override fun getZIndex(): Float {
        return polyline.zIndex
    }

    override fun setZIndex(zIndex: Float) {
        polyline.zIndex = zIndex
    }

    override fun isGeodesic(): Boolean {
        return polyline.isGeodesic
    }

    override fun setGeodesic(geodesic: Boolean) {
        polyline.isGeodesic = geodesic
    }

    override fun getTag(): Any? {
        return polyline.tag
    }

    override fun setTag(tag: Any?) {
        polyline.tag = tag
    }

}
