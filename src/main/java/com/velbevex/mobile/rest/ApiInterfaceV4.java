/*
 * Declares the v4 endpoints as Retrofit methods, each returning an unexecuted Call that the caller
 * runs with execute or enqueue. Paths are relative and resolve against the base URL of the
 * Retrofit from ApiClientV4. Every method sends the session in the Authorization header. Most
 * methods send a request model as the body, which the Retrofit instance's converter serialises.
 * mapDevices instead puts its fields in the query string, and unsetVehicleDriver sends nothing but
 * the header.
 */
package com.velbevex.mobile.rest;

import com.velbevex.mobile.models.driver.AddDriverRequestModel;
import com.velbevex.mobile.models.driver.AddDriverResponseModel;
import com.velbevex.mobile.models.dvr.GetDvrUrlRequest;
import com.velbevex.mobile.models.dvr.GetDvrUrlResponse;
import com.velbevex.mobile.models.lists.brandlist.BrandListResponseModel;
import com.velbevex.mobile.models.lists.brandlist.BrandListReuestModel;
import com.velbevex.mobile.models.lists.driverlist.DriverListRequestModel;
import com.velbevex.mobile.models.lists.driverlist.DriverListResponseModel;
import com.velbevex.mobile.models.lists.fueltypelist.FuelTypeRequestModel;
import com.velbevex.mobile.models.lists.fueltypelist.FuelTypeResponseModel;
import com.velbevex.mobile.models.lists.modellist.VehicleModelRequestModel;
import com.velbevex.mobile.models.lists.modellist.VehicleModelResponseModel;
import com.velbevex.mobile.models.lists.vehicleclasslist.VehicleClassRequestModel;
import com.velbevex.mobile.models.lists.vehicleclasslist.VehicleClassResponseModel;
import com.velbevex.mobile.models.lists.vehiclelist.VehicleListRequestModel;
import com.velbevex.mobile.models.lists.vehiclelist.VehicleListResponseModel;
import com.velbevex.mobile.models.plate.request.DefinePlateRequestModel;
import com.velbevex.mobile.models.plate.response.DefinePlateResponseModel;
import com.velbevex.mobile.models.serverresponses.ArvResponseV4;
import com.velbevex.mobile.models.vehiclefullempty.GetVehicleFullnessRequestModel;
import com.velbevex.mobile.models.vehiclefullempty.LoadVehicleRequestModel;
import com.velbevex.mobile.models.vehiclefullempty.LoadVehicleResponse;
import com.velbevex.mobile.models.vehiclefullempty.SetVehicleDriverRequestModel;
import com.velbevex.mobile.models.vehiclefullempty.UnLoadVehicleRequestModel;
import com.velbevex.mobile.models.vehiclefullempty.VehicleFullnessStateResponse;
import com.velbevex.mobile.models.web4models.data.ArvResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The v4 REST calls (Api2Address): definitions, DVR and vehicle loads. Every list call posts a
 * query whose "p" names the list.
 */
public interface ApiInterfaceV4 {

    /**
     * Answers with those of the given serial numbers that belong to DVR cameras.
     */
    @POST("dvr/status")
    Call<ArrayList<String>> getDvrDeviceStatus(@Header("Authorization") String session, @Body ArrayList<String> nodeIds);

    /**
     * Like the other body-carrying calls, the request model is serialised into the POST body,
     * whereas getDvrDeviceStatus above posts a bare list of strings.
     */
    @POST("dvr/url")
    Call<GetDvrUrlResponse> getDvrUrl(@Header("Authorization") String session, @Body GetDvrUrlRequest request);

    /**
     * Six methods post to this same path and differ only in request model and declared response
     * type. Retrofit decodes the answer into the type declared on the method, so each request
     * model has to go through its own method, or the reply is parsed into the wrong model.
     */
    @POST("definitions/list")
    Call<DriverListResponseModel> getDriverList(@Header("Authorization") String session, @Body DriverListRequestModel request);

    @POST("definitions/list")
    Call<VehicleListResponseModel> getVehicleList(@Header("Authorization") String session, @Body VehicleListRequestModel request);

    @POST("definitions/list")
    Call<VehicleClassResponseModel> getVehicleClasses(@Header("Authorization") String session, @Body VehicleClassRequestModel request);

    @POST("definitions/list")
    Call<BrandListResponseModel> getBrands(@Header("Authorization") String session, @Body BrandListReuestModel request);

    @POST("definitions/list")
    Call<VehicleModelResponseModel> getModels(@Header("Authorization") String session, @Body VehicleModelRequestModel request);

    @POST("definitions/list")
    Call<FuelTypeResponseModel> getFuelTypes(@Header("Authorization") String session, @Body FuelTypeRequestModel request);

    /**
     * The new driver travels in the body; definePlate below works the same way for a plate, each
     * with its own response model.
     */
    @POST("definitions/driver")
    Call<AddDriverResponseModel> defineDriver(@Header("Authorization") String session, @Body AddDriverRequestModel request);

    @POST("definitions/plate")
    Call<DefinePlateResponseModel> definePlate(@Header("Authorization") String session, @Body DefinePlateRequestModel request);

    /**
     * Maps a driver and a plate to a device.
     */
    @POST("definitions/mapdevice")
    Call<ArvResponse> mapDevices(@Header("Authorization") String session, @Query("node") String node,
                                 @Query("driver") String driver, @Query("plate") String plate,
                                 @Query("crew") String crew, @Query("vehicleGsm") String vehicleGsm,
                                 @Query("driverGsm") String driverGsm, @Query("notes") String notes);

    /**
     * This call and the load, unload and driver calls below share the vehicle path prefix and all
     * take the session header.
     */
    @POST("vehicle/fullness")
    Call<VehicleFullnessStateResponse> getVehicleFullness(@Header("Authorization") String session, @Body GetVehicleFullnessRequestModel request);

    /**
     * The driver to set is named in the request body.
     */
    @POST("vehicle/driver/set")
    Call<ArvResponseV4> setVehicleDriver(@Header("Authorization") String session, @Body SetVehicleDriverRequestModel request);

    /**
     * No body or query is sent, so the session header is the only input the server gets for this
     * call.
     */
    @POST("vehicle/driver/unset")
    Call<ArvResponseV4> unsetVehicleDriver(@Header("Authorization") String session);

    /**
     * Only a load answers with its own LoadVehicleResponse; set, unset and unload all answer with
     * the shared ArvResponseV4.
     */
    @POST("vehicle/load")
    Call<LoadVehicleResponse> loadVehicle(@Header("Authorization") String session, @Body LoadVehicleRequestModel request);

    @POST("vehicle/unload")
    Call<ArvResponseV4> unLoadVehicle(@Header("Authorization") String session, @Body UnLoadVehicleRequestModel request);
}
