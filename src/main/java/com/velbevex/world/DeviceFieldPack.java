/*
 * Bundles a reflected Field with a property type and an optional display name, unit string or
 * unit-type code. Each package-visible constructor delegates to the private five-argument one, so
 * any string left out stays null and a unit type left out stays unitTypeNotSet.
 */
package com.velbevex.world;

import java.lang.reflect.Field;

public class DeviceFieldPack {


    /**
     * Codes stored in mUnitType; unitTypeNotSet marks a pack that was given no unit type.
     */
    public static int unitTypeSpeed = 2;
    public static int unitTypeDistance = 1;
    public static int unitTypeNotSet = -1;
    private Field mField;
    private int mPropertyType;
    private String mDisplayName = null;
    private String mUnit = null;
    private int mUnitType = unitTypeNotSet;

    private DeviceFieldPack(Field field, int propertyType,
                            String displayName, String unit, int unitType)
    {
        this.mPropertyType = propertyType;
        this.mField = field;
        this.mDisplayName = displayName;
        this.mUnit = unit;
        this.mUnitType = unitType;
    }

    DeviceFieldPack(Field field, int propertyType){
        this(field, propertyType, null, null);
    }


    DeviceFieldPack(Field field, int propertyType, String displayName){
        this(field, propertyType, displayName, null);
    }

    /**
     * The String-unit and int-unit-type constructors exclude each other: this one leaves the unit
     * type unset, and the next one leaves the unit null.
     */
    DeviceFieldPack(Field field, int propertyType, String displayName, String unit){
        this(field, propertyType, displayName, unit, unitTypeNotSet);
    }

    DeviceFieldPack(Field field, int propertyType, String displayName, int unitType){
        this(field, propertyType, displayName, null, unitType);
    }


    public Field getField(){
        return mField;
    }

    int getPropertyType() {
        return mPropertyType;
    }

    String getDisplayName(){
        return mDisplayName;
    }

    String getUnit(){
        return mUnit;
    }

    int getUnitType(){ return this.mUnitType; }

}
