/*
 * Lists five lifecycle states: starting, resuming, started, paused, stopped.
 */
package com.velbevex.world;

public enum ArvWorldState {
    STARTING,
    RESUMING,
    STARTED,
    PAUSED,
    STOPPED
}
