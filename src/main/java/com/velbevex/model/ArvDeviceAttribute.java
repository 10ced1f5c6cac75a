package com.velbevex.model;

import com.google.gson.annotations.SerializedName;

/**
 * One free attribute of a device, as the REST devices reply carries it under "attr".
 */
public class ArvDeviceAttribute {
    @SerializedName(value = "n", alternate = {"name"})
    public String name;
    @SerializedName(value = "v", alternate = {"value"})
    public String value;
}
