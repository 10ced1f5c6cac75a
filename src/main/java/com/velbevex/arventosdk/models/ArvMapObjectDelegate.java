/*
 * Callback notified when a map object's circle-shown setting changes.
 */
package com.velbevex.arventosdk.models;

public interface ArvMapObjectDelegate
{
    void arvMapObjectDidUpdateCircle(final ArvMapObject mapObject);
}
