/*
 * Talks to the tracking server by writing raw HTTP GET requests over the Connector's TCP socket,
 * with the packet code carried in the query string. Incoming packets are comma-separated. The
 * first field selects a parser, and LOGN and ONLN failures are reported to the listener. SONL
 * completes the oldest pending last-package callback. fetchLocationOfDevice instead sends a
 * separate AsyncHttpClient request, whose response is only logged.
 */
package com.velbevex.network;

import android.util.Log;

import com.velbevex.parsers.DeviceStateParser;
import com.velbevex.parsers.Parser;
import com.velbevex.parsers.PlogParser;
import com.velbevex.utils.ArvStateChecker;
import com.velbevex.world.VelbevexWorldSettings;
import com.velbevex.world.Callback;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

public class CommsConnector extends Connector {

    private String APPLICATION = "android";

    private String REQUEST_SESSION_ID = "U461";
    private String REQUEST_ONLINE_RESPONSE = "ONLN";
    private String REQUEST_LAST_PACKAGES = "U550";

    private String RESPONSE_LOGN = "LOGN";
    private String RESPONSE_ONLN = "ONLN";
    private String RESPONSE_SONL = "SONL";

    private String KEY_NOK = "NOK";
    private String KEY_DBL = "DBL";

    private HashMap<String, Parser> mParsers;
    private ArrayList<Callback> mLastPackageCallbacks;

    private int m_OnlineConnectionCount;

    ArvStateChecker stateChecker;



    public CommsConnector(IConnectorListener listener, VelbevexWorldSettings settings) {
        super(listener, settings);

        // The checker gets the limit values when it is built, so later settings changes reach it
        // only when updateStateChecker builds a new one.
        stateChecker = new ArvStateChecker(settings.getIdlingViolationLimit(), settings.getCommErrorShortLimit(), settings.getCommErrorLongLimit(), settings.getCommErrorDisappearLimit());

        // Parsers are keyed by a packet's first field; packets of any other type convert to null.
        mParsers = new HashMap<>();
        mParsers.put("PLOG", new PlogParser());
        mParsers.put("C350", new DeviceStateParser());

        mLastPackageCallbacks = new ArrayList<>();

        m_OnlineConnectionCount = 0;
    }

    public void updateStateChecker() {
        stateChecker = new ArvStateChecker(mSettings.getIdlingViolationLimit(), mSettings.getCommErrorShortLimit(), mSettings.getCommErrorLongLimit(), mSettings.getCommErrorDisappearLimit());
    }

    @Override
    public void listenAllDevices() {
        writePkt(REQUEST_ONLINE_RESPONSE);
    }

    @Override
    public void fetchLastPackageOfAllDevices(Callback callback) {
        // Callbacks wait in request order, and each SONL response completes the first one, so
        // responses are taken to come back in the order the requests went out.
        mLastPackageCallbacks.add(callback);
        writePkt(REQUEST_LAST_PACKAGES);
    }

    @Override
    public void removeAllDevices() {

    }

    @Override
    public void fetchLocationOfDevice(String device) {
        // A complete URL with host and port, since this goes through AsyncHttpClient rather than
        // the socket; the device id follows the packet code after a comma.
        String queryPlaceHolder = "http://%s:%d/arvento?sid=%s&lid=%s&app=%s&ld=1&pkt=U466,%s";
        String request = String.format(queryPlaceHolder, mSettings.getSocketAddress(), mSettings.getSocketPort(), mSettings.getSessionId(), mSettings.getLocalId(), APPLICATION, device);

        AsyncHttpClient client = new AsyncHttpClient();

        client.get(request, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("FetchLocationOfDevice", "Success");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("FetchLocationOfDevice", "Failure");
            }
        });
    }

    private void writePkt(String pkt) {
        // With no settings the packet is dropped rather than queued.
        if (mSettings != null) {
            String queryPlaceHolder = "/arvento?sid=%s&lid=%s&app=%s&ld=1&pkt=%s";
            String query = String.format(queryPlaceHolder, mSettings.getSessionId(), mSettings.getLocalId(), APPLICATION, pkt);
            // Only the online request carries the counter, and the pre-increment makes the first
            // one send occ=1, the next occ=2, and so on.
            if (pkt.equals(REQUEST_ONLINE_RESPONSE)) {
                query = query + "&occ=" + ++m_OnlineConnectionCount;
                Log.d("Velbevex", "Velbevex url : " + query);
            }
            // CRLF line endings and the closing blank line end the request headers. Keep-alive
            // asks for the socket to stay open so later packets can use it.
            String commandPlaceHolder = "GET %s HTTP/1.1\r\nHost: %s\r\nUser-Agent: Mozilla/5.0\r\nConnection: keep-alive\r\n\r\n";
            String commandString = String.format(commandPlaceHolder, query, mSettings.getSocketAddress());
            write(commandString);
        }
    }

    @Override
    protected JsonObject ConvertToJson(String pkt) {
        Log.d("VelbevexWorld", pkt);

        pkt = pkt.trim();
        // A limit of -1 keeps trailing empty fields, so "ONLN,NOK,," splits into four elements
        // instead of two, and the index checks below see the real field count.
        String[] elements = pkt.split(",", -1);

        String type = elements[0];

        JsonObject object = null;

        if (mParsers.containsKey(type)) {
            Parser parser = mParsers.get(type);
            object = parser.parse(elements, mSettings, stateChecker);
        }

        if (type.equals(RESPONSE_LOGN)) {
            // A bare "LOGN" without a second field is ignored; "LOGN,NOK" reports a plain failure.
            if (elements.length > 1) {
                String result = elements[1];

                if (result.equals(KEY_NOK)) {
                    mListener.onConnectorFailed(false, null);
                }
            }
        }
        
        if (type.equals(RESPONSE_ONLN)) {
            if (elements.length > 1) {
                String result = elements[1];

                if (result.equals(KEY_NOK)) {
                    // A double login needs at least five fields with DBL fourth; for
                    // "ONLN,NOK,x,DBL,123" the listener gets (true, "123"), while "ONLN,NOK" gives
                    // (false, null).
                    if (elements.length > 4 && elements[3].equals(KEY_DBL)) {
                        Log.d("VelbevexWorld", "Double Login");
                        String pkn = elements[4];
                        mListener.onConnectorFailed(true, pkn);
                    } else {
                        mListener.onConnectorFailed(false, null);
                    }
                }
            }
        }

        if (type.equals(RESPONSE_SONL)) {
            // An SONL that arrives with no pending callback is ignored.
            if (mLastPackageCallbacks.size() > 0) {
                Callback callback = mLastPackageCallbacks.get(0);
                callback.call();
                mLastPackageCallbacks.remove(0);
            }
        }

        return object;
    }

    @Override
    public boolean needsPeriodicCheck() {
        return true;
    }
}
