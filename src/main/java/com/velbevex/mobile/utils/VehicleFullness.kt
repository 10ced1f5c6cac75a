/*
 * Wraps the vehicle calls on Repository's apiServiceV4: it reads a vehicle's current fullness and
 * driver, sets or clears the driver, and loads or unloads the vehicle. Each method first calls its
 * listener's onStartFetching, then enqueues a Retrofit call whose callback reports onSuccess or
 * onError. A response counts as successful only when the HTTP status succeeds, a body is present
 * and the body's hasError flag is false. Only the fullness query is kept in shared state, so a
 * newer query cancels an older one that is still in flight.
 */
package com.velbevex.mobile.utils

import android.content.Context
import com.velbevex.mobile.models.serverresponses.ArvResponseV4
import com.velbevex.mobile.models.vehiclefullempty.GetVehicleFullnessRequestModel
import com.velbevex.mobile.models.vehiclefullempty.LoadVehicleRequestModel
import com.velbevex.mobile.models.vehiclefullempty.LoadVehicleResponse
import com.velbevex.mobile.models.vehiclefullempty.SetVehicleDriverRequestModel
import com.velbevex.mobile.models.vehiclefullempty.UnLoadVehicleRequestModel
import com.velbevex.mobile.models.vehiclefullempty.VehicleFullnessState
import com.velbevex.mobile.models.vehiclefullempty.VehicleFullnessStateResponse
import com.velbevex.mobile.repositories.Repository
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VehicleFullness(private val context: Context) {

    /**
     * This is the listener for getVehicleCurrentFullness. onSuccess receives the derived driving
     * state, whether a load is present, and the raw state, which may be null.
     */
    interface VehicleCurrentFullnessListener {
        fun onStartFetching()
        fun onSuccess(vehicleDrivingState: VehicleDrivingState, isLoaded: Boolean, response: VehicleFullnessState?)
        fun onError()
    }

    interface SetUnsetVehicleDriverListener {
        fun onStartFetching()
        fun onSuccess()
        /**
         * errorCode defaults to null. setDriver passes VEHICLE_IN_USE_ERROR only for the server
         * status it checks, so a listener can tell that case apart from other failures.
         */
        fun onError(errorCode: Int? = null)
    }

    interface LoadVehicleListener {
        fun onStartFetching()
        /**
         * loadId is read from responseRecord of a successful load response.
         */
        fun onSuccess(loadId: Int)
        fun onError()
    }

    interface UnLoadVehicleListener {
        fun onStartFetching()
        fun onSuccess()
        fun onError()
    }

    enum class Drive

    inner class VehicleFullnessResponse

    /**
     * getVehicleCurrentFullness derives this by comparing the vehicle's driver username with the
     * session username.
     */
    enum class VehicleDrivingState {
        DRIVING_BY_USER,
        DRIVING_BY_OTHER,
        NO_ONE_USING
    }

    /**
     * Holds the latest fullness query so that cancelCurrentStatusCall can reach it. Every
     * getVehicleCurrentFullness call replaces it.
     */
    var fullnessStateCall: Call<VehicleFullnessStateResponse>? = null

    fun getVehicleCurrentFullness(nodeId: String?, listener: VehicleCurrentFullnessListener) {
        listener.onStartFetching()
        val getVehicleFullnessRequestModel = GetVehicleFullnessRequestModel()
        getVehicleFullnessRequestModel.nodeId = nodeId
        // The previous query is cancelled before the field is reassigned, so only the newest
        // query's result reaches a listener. The cancelled call ends in onFailure, which ignores
        // it.
        cancelCurrentStatusCall()
        fullnessStateCall = Repository.instance().apiServiceV4.getVehicleFullness(
            Repository.instance().sessionHeader,
            getVehicleFullnessRequestModel
        )
        fullnessStateCall!!.enqueue(object : Callback<VehicleFullnessStateResponse> {
            override fun onResponse(
                call: Call<VehicleFullnessStateResponse>,
                response: Response<VehicleFullnessStateResponse>
            ) {
                if (response.isSuccessful && !(response.body() == null) && !response.body()!!.hasError) {
                    // When the body has no vehicleFullnessState, these defaults stand:
                    // NO_ONE_USING and not loaded, and null is passed on as the state.
                    var drivingState = VehicleDrivingState.NO_ONE_USING
                    val vehicleFullnessState = response.body()!!.vehicleFullnessState
                    var loaded = false
                    if (vehicleFullnessState != null) {
                        if (vehicleFullnessState.vehicleDriverUsername.isNullOrEmpty()) {
                            drivingState = VehicleDrivingState.NO_ONE_USING
                        } else {
                            // The match is exact and case-sensitive. A driver "driver1" with
                            // session username "driver1" gives DRIVING_BY_USER, while "Driver1"
                            // gives DRIVING_BY_OTHER.
                            drivingState =
                                if (Repository.instance().username!!.contentEquals(vehicleFullnessState.vehicleDriverUsername!!)) VehicleDrivingState.DRIVING_BY_USER
                                else VehicleDrivingState.DRIVING_BY_OTHER
                        }
                        // Any non-null loadId, including zero, marks the vehicle as loaded.
                        if (vehicleFullnessState.loadId != null) loaded = true
                    }
                    listener.onSuccess(drivingState, loaded, vehicleFullnessState)
                } else {
                    listener.onError()
                }
            }

            override fun onFailure(call: Call<VehicleFullnessStateResponse>, t: Throwable) {
                // Calls cancelled through cancelCurrentStatusCall are not reported, so replacing a
                // query does not raise an error on the older listener.
                if (!call.isCanceled) listener.onError()
            }
        })
    }

    /**
     * Does nothing if no query has been started yet. Cancelling a Retrofit call that has already
     * finished does not undo a result it has delivered.
     */
    fun cancelCurrentStatusCall() {
        if (fullnessStateCall != null) fullnessStateCall!!.cancel()
    }

    fun setDriver(nodeId: String, listener: SetUnsetVehicleDriverListener) {
        listener.onStartFetching()
        val setVehicleDriverRequestModel = SetVehicleDriverRequestModel()
        setVehicleDriverRequestModel.nodeId = nodeId
        Repository.instance().apiServiceV4.setVehicleDriver(
            Repository.instance().sessionHeader,
            setVehicleDriverRequestModel
        ).enqueue(object : Callback<ArvResponseV4> {
            override fun onResponse(
                call: Call<ArvResponseV4>,
                response: Response<ArvResponseV4>
            ) {
                // Only a non-null body without an error counts as success. A body flagged with
                // status -1001 yields VEHICLE_IN_USE_ERROR, and every other case, including an
                // HTTP failure with no body, calls onError with no code.
                if (response.isSuccessful && !(response.body() == null) && !response.body()!!.hasError) listener.onSuccess()
                // server status -1001 is reported as the vehicle being in use
                else if (response.body() != null && response.body()!!.hasError
                    && response.body()!!.Error.status == -1001
                ) listener.onError(VEHICLE_IN_USE_ERROR)
                else listener.onError()
            }

            override fun onFailure(call: Call<ArvResponseV4>, t: Throwable) {
                listener.onError()
            }
        })
    }

    /**
     * Takes no nodeId, because the request carries only the session header.
     */
    fun unsetDriver(listener: SetUnsetVehicleDriverListener) {
        listener.onStartFetching()
        Repository.instance().apiServiceV4.unsetVehicleDriver(
            Repository.instance().sessionHeader
        ).enqueue(object : Callback<ArvResponseV4> {
            override fun onResponse(
                call: Call<ArvResponseV4>,
                response: Response<ArvResponseV4>
            ) {
                if (response.isSuccessful && !(response.body() == null) && !response.body()!!.hasError) listener.onSuccess()
                else listener.onError()
            }

            override fun onFailure(call: Call<ArvResponseV4>, t: Throwable) {
                listener.onError()
            }
        })
    }

    fun loadVehicle(loadVehicleRequestModel: LoadVehicleRequestModel, listener: LoadVehicleListener) {
        listener.onStartFetching()
        Repository.instance().apiServiceV4.loadVehicle(
            Repository.instance().sessionHeader,
            loadVehicleRequestModel
        ).enqueue(object : Callback<LoadVehicleResponse> {
            override fun onResponse(
                call: Call<LoadVehicleResponse>,
                response: Response<LoadVehicleResponse>
            ) {
                if (response.isSuccessful && !(response.body() == null) && !response.body()!!.hasError) {
                    val loadId = response.body()!!.responseRecord!!.loadId!!
                    // The loadId is the only value from the response that is passed to the
                    // listener.
                    listener.onSuccess(loadId)
                } else {
                    listener.onError()
                }
            }

            override fun onFailure(call: Call<LoadVehicleResponse>, t: Throwable) {
                listener.onError()
            }
        })
    }

    /**
     * Unlike the fullness query, the load, unload and driver calls are not stored, so they cannot
     * be cancelled here and each one completes with its own listener.
     */
    fun unLoadVehicle(unLoadVehicleRequestModel: UnLoadVehicleRequestModel, listener: UnLoadVehicleListener) {
        listener.onStartFetching()
        Repository.instance().apiServiceV4.unLoadVehicle(
            Repository.instance().sessionHeader,
            unLoadVehicleRequestModel
        ).enqueue(object : Callback<ArvResponseV4> {
            override fun onResponse(
                call: Call<ArvResponseV4>,
                response: Response<ArvResponseV4>
            ) {
                if (response.isSuccessful && !(response.body() == null) && !response.body()!!.hasError) {
                    listener.onSuccess()
                } else {
                    listener.onError()
                }
            }

            override fun onFailure(call: Call<ArvResponseV4>, t: Throwable) {
                listener.onError()
            }
        })
    }

    companion object {
        /**
         * setDriver passes this code to onError when the server reports status -1001.
         */
        const val VEHICLE_IN_USE_ERROR = 1
    }
}
