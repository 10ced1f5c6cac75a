package com.velbevex.world;

/**
 * Receives the world's state changes, device updates, alarms and connection failures.
 */
public interface IVelbevexWorldListener {
    void onStateChange(ArvWorldState state);

    void onDeviceChanged(ArvDevice device);

    void onAlarmReceived(ArvAlarm alarm);

    void onDoubleLogin(String message);

    void onConnectionClosed();
}
