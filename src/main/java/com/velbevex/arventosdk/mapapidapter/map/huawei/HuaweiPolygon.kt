/*
 * Adapts a Huawei Polygon to the SDK's IPolygon interface. Simple properties forward to the held
 * polygon. The outline and the holes are converted between ArvLatLng and Huawei LatLng, with the
 * holes handled as a list of point lists. Every getter builds new lists, so changes reach the map
 * only through the matching setter.
 */
package com.velbevex.arventosdk.mapapidapter.map.huawei

class HuaweiPolygon(var polygon:com.huawei.hms.maps.model.Polygon) : com.velbevex.arventosdk.mapapidapter.map.IPolygon {
    override fun remove() {
        polygon.remove()
    }

    override fun getId(): String {
       return polygon.id
    }

    override fun isVisible(): Boolean {
        return polygon.isVisible
    }

    override fun setVisible(visible: Boolean) {
        polygon.isVisible = visible
    }

    override fun getClickable(): Boolean {
        return polygon.isClickable
    }

    override fun setClickable(clickable: Boolean) {
        polygon.isClickable= clickable
    }

    /**
     * Copies the current outline into a new ArvLatLng list in the same order.
     */
    override fun getPoints(): List<com.velbevex.arventosdk.mapapidapter.map.ArvLatLng> {
        var latlngs = ArrayList<com.velbevex.arventosdk.mapapidapter.map.ArvLatLng>()
        polygon.points.forEach {
            latlngs.add(com.velbevex.arventosdk.mapapidapter.map.ArvLatLng(it.latitude,it.longitude))
        }

        return latlngs
    }

    /**
     * Replaces the whole outline. No closing point is added here, so the list reaches the polygon
     * exactly as given.
     */
    override fun setPoints(points: List<com.velbevex.arventosdk.mapapidapter.map.ArvLatLng>) {
        var latlngs = java.util.ArrayList<com.huawei.hms.maps.model.LatLng>()
        points.forEach {
            latlngs.add(com.huawei.hms.maps.model.LatLng(it.latitude,it.longitude))
        }

        polygon.points = latlngs
    }

    /**
     * Builds one new inner list per hole, keeping both hole order and point order. For example,
     * two holes of four points each give a two-element list of four-point lists. An empty result
     * means the polygon has no holes.
     */
    override fun getHoles(): List<List<com.velbevex.arventosdk.mapapidapter.map.ArvLatLng>>? {
        var listOfHole = java.util.ArrayList<List<com.velbevex.arventosdk.mapapidapter.map.ArvLatLng>>()

        polygon.holes.forEach {
            var latlngList = ArrayList<com.velbevex.arventosdk.mapapidapter.map.ArvLatLng>()
            it.forEach {
                latlngList.add(com.velbevex.arventosdk.mapapidapter.map.ArvLatLng(it.latitude,it.longitude))
            }
            listOfHole.add(latlngList)
        }

        return  listOfHole
    }

    /**
     * Replaces all holes at once, and each inner list becomes one hole in the same order. An empty
     * list clears every hole.
     */
    override fun setHoles(holes: List<List<com.velbevex.arventosdk.mapapidapter.map.ArvLatLng>>) {
        var listOfLatLng = ArrayList<List<com.huawei.hms.maps.model.LatLng>>()

        holes.forEach {
            var latlng = ArrayList<com.huawei.hms.maps.model.LatLng>()
            it.forEach {
                latlng.add(com.huawei.hms.maps.model.LatLng(it.latitude,it.longitude))
            }
            listOfLatLng.add(latlng)

        }

        polygon.holes = listOfLatLng
    }

    override fun getStrokeWidth(): Float {
        return polygon.strokeWidth
    }

    override fun setStrokeWidth(width: Float) {
        polygon.strokeWidth = width
    }

    override fun getStrokeColor(): Int {
        return polygon.strokeColor
    }

    override fun setStrokeColor(color: Int) {
        polygon.strokeColor = color
    }

    /**
     * The joint type and the colours are plain Int values passed through without any checking.
     */
    override fun getStrokeJointType(): Int {
        return polygon.strokeJointType
    }

    override fun setStrokeJointType(type: Int) {
        polygon.strokeJointType = type
    }

    override fun getStrokePattern(): List<com.velbevex.arventosdk.mapapidapter.map.IPatternItem>? {
        TODO("Not yet implemented")
    }

    override fun setStrokePattern(patterns: List<com.velbevex.arventosdk.mapapidapter.map.IPatternItem>?) {
    }

    /**
     * Colours are ARGB ints; for example, alpha 0x80 with pure green gives a half-transparent
     * green fill.
     */
    override fun getFillColor(): Int {
        return polygon.fillColor
    }

    override fun setFillColor(color: Int) {
        polygon.fillColor = color
    }

    override fun getZIndex(): Float {
        return polygon.zIndex
    }

    override fun setZIndex(zIndex: Float) {
        polygon.zIndex = zIndex
    }

    override fun isGeodesic(): Boolean {
        return polygon.isGeodesic
    }

    override fun setGeodesic(geodesic: Boolean) {
        polygon.isGeodesic = geodesic
    }

    override fun getTag(): Any? {
        return polygon.tag
    }

    override fun setTag(tag: Any?) {
        polygon.tag = tag
    }
}
