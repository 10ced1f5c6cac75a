/*
 * Names nine rights with None first, so reordering changes each constant's ordinal.
 */
package com.velbevex.mobile.models.serverresponses.userrights;

public enum UserRights {
    None,
    TrackVehicles,
    DefineMapObject,
    RouteHistory,
    TakeReport,
    ChangeUserOptions,
    ChangePassword,
    BlockFuel,
    loadVehicle

}
