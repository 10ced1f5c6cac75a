package com.velbevex.mobile.repositories;

import com.velbevex.mobile.VelbevexApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

/**
 * GET, POST and DELETE requests through loopj's AsyncHttpClient with the given headers. The
 * result reaches the callback on the thread that made the request.
 */
public class WebRequestManager {

    private static final String CONTENT_TYPE_JSON = "application/json";
    private static AsyncHttpClient mClient = new AsyncHttpClient();

    public static void get(String url, HashMap<String, String> headers, RequestParams params, WebRequestManagerCallback callback) {
        mClient.get(VelbevexApp.getContext(), normalizeUrl(url), toHeaders(headers), params, new Handler(callback));
    }

    /**
     * Posts the entity as JSON.
     */
    public static void post(String url, HashMap<String, String> headers, StringEntity entity, WebRequestManagerCallback callback) {
        mClient.post(VelbevexApp.getContext(), normalizeUrl(url), toHeaders(headers), entity, CONTENT_TYPE_JSON, new Handler(callback));
    }

    public static void delete(String url, HashMap<String, String> headers, RequestParams params, WebRequestManagerCallback callback) {
        mClient.delete(VelbevexApp.getContext(), normalizeUrl(url), toHeaders(headers), params, new Handler(callback));
    }

    /**
     * Repository joins a base URL that ends in "/" with paths that start with one, and the base
     * may come without a scheme; this gives one slash and https by default.
     */
    static String normalizeUrl(String url) {
        int schemeEnd = url.indexOf("://");
        String scheme = schemeEnd < 0 ? "https://" : url.substring(0, schemeEnd + 3);
        String rest = schemeEnd < 0 ? url : url.substring(schemeEnd + 3);
        return scheme + rest.replaceAll("/{2,}", "/");
    }

    private static Header[] toHeaders(HashMap<String, String> headers) {
        if (headers == null)
            return new Header[0];
        Header[] result = new Header[headers.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            result[i++] = new BasicHeader(entry.getKey(), entry.getValue());
        }
        return result;
    }

    private static class Handler extends TextHttpResponseHandler {
        private final WebRequestManagerCallback mCallback;

        Handler(WebRequestManagerCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            mCallback.call(false, responseString);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            mCallback.call(true, responseString != null ? responseString : String.valueOf(throwable));
        }
    }
}
