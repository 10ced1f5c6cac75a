/*
 * Groups the setting codes into one nested holder class per ProgramSetting field, each holding
 * public constants. TrackingPreference uses one-letter strings, while the other holders use
 * consecutive ints starting at 0, matching the int fields of ProgramSetting.
 */
package com.velbevex.mobile.models.serverresponses.setting.program;

/**
 * Values of the program settings as the server stores them; the tracking preferences are those
 * of ArvDevice.
 */
public class ProgramSettingsConstants {

    /**
     * The letters do not always follow the names: Driver is S and Crew is E.
     */
    public static class TrackingPreference {
        public static final String Plate = "P";
        public static final String Node = "N";
        public static final String Driver = "S";
        public static final String Crew = "E";
    }

    public static class DurationDisplayFormat {
        public static final int SeparateColumns = 0;
        public static final int InHours = 1;
        public static final int InMinutes = 2;
        public static final int InSeconds = 3;
        public static final int SameColumn = 4;
    }

    public static class CoordinateDisplayFormat {
        public static final int DecimalDegrees = 0;
        public static final int DegreesMinutesSeconds = 1;
        public static final int UniversalTransverseMercator = 2;
    }

    /**
     * When du is missing, ProgramSetting reads 0, which here is Km.
     */
    public static class DistanceUnit {
        public static final int Km = 0;
        public static final int Mile = 1;
        public static final int NauticalMile = 2;
    }

    public static class HeightUnit {
        public static final int Meter = 0;
        public static final int Feet = 1;
    }
}
