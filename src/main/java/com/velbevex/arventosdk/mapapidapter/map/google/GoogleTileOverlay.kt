/*
 * Adapts one Google Maps tile overlay to ITileOverlay, so code holding only the interface can
 * reorder, fade, hide, refresh or remove it; getters read the live overlay and setters write
 * straight to it.
 */
package com.velbevex.arventosdk.mapapidapter.map.google

/**
 * Thin pass-through over one Google Maps tile overlay. All state lives in that overlay, not here.
 */
class GoogleTileOverlay(var tileOverlay: com.google.android.gms.maps.model.TileOverlay) : com.velbevex.arventosdk.mapapidapter.map.ITileOverlay {
    override fun remove() {
        tileOverlay.remove()
    }

    override fun getId(): String {
        return tileOverlay.id
    }

    /**
     * Makes Google Maps drop cached tiles and ask the tile provider for them again.
     */
    override fun clearTileCache() {
        tileOverlay.clearTileCache()
    }

    override fun getZIndex(): Float {
        return tileOverlay.zIndex
    }

    /**
     * Overlays with a higher z-index are drawn above lower ones.
     */
    override fun setZIndex(zIndex: Float) {
        tileOverlay.zIndex = zIndex
    }

    override fun isFadeIn(): Boolean {
        return tileOverlay.fadeIn
    }

    override fun setFadeIn(fadeIn: Boolean) {
        tileOverlay.fadeIn = fadeIn
    }

    override fun getTransparency(): Float {
        return tileOverlay.transparency
    }

    override fun setTransparency(transparency: Float) {
        tileOverlay.transparency = transparency
    }

    override fun isVisible(): Boolean {
        return tileOverlay.isVisible
    }

    override fun setVisible(visible: Boolean) {
        tileOverlay.isVisible =visible
    }
}
