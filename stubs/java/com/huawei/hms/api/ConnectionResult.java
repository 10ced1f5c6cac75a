// Stand-in for Huawei HMS Core's ConnectionResult status codes.
package com.huawei.hms.api;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
