package com.velbevex.mobile.rest;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the v1 API. The client is rebuilt when the base URL changes; callbacks run on the
 * main thread.
 */
public class ApiClient {

    private static String mBaseUrl;
    private static Retrofit mRetrofit;

    /**
     * Sets the base URL; Retrofit needs it to end in "/".
     */
    public static void updateBaseUrl(String url) {
        String baseUrl = url.endsWith("/") ? url : url + "/";
        if (!baseUrl.equals(mBaseUrl)) {
            mBaseUrl = baseUrl;
            mRetrofit = null;
        }
    }

    public static Retrofit getClient() {
        if (mRetrofit == null) {
            mRetrofit = build(mBaseUrl);
        }
        return mRetrofit;
    }

    /**
     * A Retrofit with Gson (dates as yyyyMMddHHmmss) that posts callbacks to the main looper.
     */
    static Retrofit build(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat("yyyyMMddHHmmss").create()))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
