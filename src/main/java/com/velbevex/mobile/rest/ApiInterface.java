package com.velbevex.mobile.rest;

import com.velbevex.mobile.models.serverresponses.ServerSettings;
import com.velbevex.mobile.models.serverresponses.authentication.AuthenticationResponse;
import com.velbevex.mobile.models.serverresponses.buildings.BuildingResponse;
import com.velbevex.mobile.models.serverresponses.devices.DailyInfoResponse;
import com.velbevex.mobile.models.serverresponses.devices.DevicesResponse;
import com.velbevex.mobile.models.serverresponses.groups.GroupResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The v1 REST calls made through Retrofit. Paths are relative to the base URL, which ends in "/";
 * the other v1 calls go through WebRequestManager.
 */
public interface ApiInterface {

    @GET("configurationapi/server/{company}/")
    Call<ServerSettings> getServerSettings(@Path("company") String companyName, @Query("t") long timestamp);

    @FormUrlEncoded
    @POST("auth/login")
    Call<AuthenticationResponse> getLogin(@Field("username") String username, @Field("password") String password,
                                          @Field("appOs") String appOs, @Field("appName") String appName,
                                          @Field("pushToken") String pushToken, @Field("lang") String lang,
                                          @Field("load") String load);

    @GET("devices")
    Call<DevicesResponse> getDevices(@Header("Authorization") String session);

    @GET("buildings")
    Call<BuildingResponse> getBuildings(@Header("Authorization") String session);

    @GET("groups")
    Call<GroupResponse> getGroups(@Header("Authorization") String session);

    /**
     * Trip, speeds and ignition of a device between two dates (yyyyMMddHHmmss); hours is the
     * chosen duration index plus one.
     */
    @GET("devices/dailyinfo")
    Call<DailyInfoResponse> getDailyInfo(@Header("Authorization") String session, @Query("nodeId") String nodeId,
                                         @Query("startDate") String startDate, @Query("endDate") String endDate,
                                         @Query("hours") int hours);
}
