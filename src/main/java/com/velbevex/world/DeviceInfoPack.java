/*
 * Describes one device property for reflective access. At construction it resolves the property's
 * read and write Method from the supplied maps through Reflection, then keeps both with the
 * property type, display name and unit. The shorter constructors chain to the seven-argument one
 * and pass null for the display name and unit they leave out.
 */
package com.velbevex.world;

import com.velbevex.utils.Reflection;

import java.lang.reflect.Method;
import java.util.Map;

public class DeviceInfoPack {

    private Method mReadMethod = null;
    private Method mWriteMethod = null;

    private String mDisplayName = null;
    private String mUnit = null;

    private int mPropertyType;

    public DeviceInfoPack(Reflection reflection, Map<String, Method> readMethods, Map<String, Method> writeMethods,
                          String propertyName, int propertyType, String displayName, String unit){
        // Both lookups happen once, here, so later changes to the maps do not reach this pack;
        // when a map has no entry for propertyName, the stored value is whatever Reflection
        // returns.
        this.mReadMethod = reflection.getReadMethod(readMethods, propertyName);
        this.mWriteMethod = reflection.getWriteMethod(writeMethods, propertyName);
        this.mPropertyType = propertyType;
        this.mDisplayName = displayName;
        this.mUnit = unit;
    }

    public DeviceInfoPack(Reflection reflection, Map<String, Method> readMethods, Map<String, Method> writeMethods,
                          String propertyName, int propertyType){
        this(reflection, readMethods, writeMethods, propertyName, propertyType, null, null);
    }

    public DeviceInfoPack(Reflection reflection, Map<String, Method> readMethods, Map<String, Method> writeMethods,
                          String propertyName, int propertyType, String displayName){
        this(reflection, readMethods, writeMethods, propertyName, propertyType, displayName, null);
    }

    public Method getReadMethod(){
        return mReadMethod;
    }

    public Method getWriteMethod(){
        return mWriteMethod;
    }

    public int getPropertyType(){
        return mPropertyType;
    }

    public String getDisplayName(){
        return mDisplayName;
    }

    public String getUnit() { return mUnit; }
}
