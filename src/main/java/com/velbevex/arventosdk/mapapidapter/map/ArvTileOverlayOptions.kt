package com.velbevex.arventosdk.mapapidapter.map

/**
 * How a new tile overlay is drawn. Transparency runs from 0 (opaque) to 1.
 */
class ArvTileOverlayOptions {
    var zIndex: Float = 0f
    var transparency: Float = 0f
    var fadeIn: Boolean = true
    var visible: Boolean = true
}
