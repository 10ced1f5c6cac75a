package com.velbevex.world;

/**
 * No-argument hook that VelbevexWorld passes to the connector when resuming.
 */
public interface Callback {
    void call ();
}
