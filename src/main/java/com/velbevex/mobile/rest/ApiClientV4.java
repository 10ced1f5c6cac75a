/*
 * Caches one Retrofit per base URL: updateBaseUrl appends a missing "/" and clears the cache only
 * when the URL changed, and getClient rebuilds it on its next call.
 */
package com.velbevex.mobile.rest;

import retrofit2.Retrofit;

/**
 * Retrofit for the v4 API (Api2Address); built like ApiClient.
 */
public class ApiClientV4 {

    private static String mBaseUrl;
    private static Retrofit mRetrofit;

    public static void updateBaseUrl(String url) {
        String baseUrl = url.endsWith("/") ? url : url + "/";
        if (!baseUrl.equals(mBaseUrl)) {
            mBaseUrl = baseUrl;
            mRetrofit = null;
        }
    }

    public static Retrofit getClient() {
        if (mRetrofit == null) {
            mRetrofit = ApiClient.build(mBaseUrl);
        }
        return mRetrofit;
    }
}
