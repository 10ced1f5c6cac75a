package com.velbevex.network;

import com.google.gson.JsonObject;

/**
 * Callbacks a Connector makes on connection changes, login failures and received packets.
 */
public interface IConnectorListener {
    void onConnectorConnected();
    void onConnectorDisconnected();
    void onConnectorFailed(boolean doubleLogin, String pkn);
    
    void packageReceived(JsonObject object);
}
