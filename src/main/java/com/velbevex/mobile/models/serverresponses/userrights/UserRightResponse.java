/*
 * Receives the user's rights as one flat JSON object, with Gson mapping each upper-case key to a
 * field through @SerializedName. Most rights are boxed Integers, so a right missing from the reply
 * stays null and must be checked before unboxing, or an int comparison throws
 * NullPointerException. A few entries differ: FULLEMPTY is a primitive boolean, USERACTIVE a
 * Boolean, and USERNAME, TEMPLATENAME and TEMPLATENAMELANGENUM are Strings. Every field carries
 * @Expose, so all of them still bind when Gson is built to skip fields without it.
 */
package com.velbevex.mobile.models.serverresponses.userrights;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserRightResponse {
    /**
     * The JSON key, not the field name, decides the mapping: renaming desktop is harmless, but
     * editing the "DESKTOP" string stops the value from being read.
     */
    @SerializedName("DESKTOP")
    @Expose
    public Integer desktop;
    /**
     * A JSON null leaves null here, while a fractional or out-of-int-range number under this or
     * any other Integer key makes Gson fail the whole parse.
     */
    @SerializedName("TRACKVEHICLES")
    @Expose
    public Integer trackVehicles;
    @SerializedName("DEFINEMAPOBJECT")
    @Expose
    public Integer defineMapObject;
    @SerializedName("USERROUTE")
    @Expose
    public Integer userRoute;
    @SerializedName("SHOWMAPOBJECT")
    @Expose
    public Integer showMapobject;
    @SerializedName("TASKASSIGNMENT")
    @Expose
    public Integer taskAssigment;
    @SerializedName("DEFINENODEPROGRAMTEMPLATE")
    @Expose
    public Integer defineNodeProgramTemplate;
    @SerializedName("TAKEREPORT")
    @Expose
    public Integer takeReport;
    @SerializedName("WEBSERVICE")
    @Expose
    public Integer webService;
    @SerializedName("FLEET")
    @Expose
    public Integer fleet;
    /**
     * The key is matched exactly as spelled, all 30 characters of it, so the longer field name has
     * no effect on binding.
     */
    @SerializedName("SHOWUIONESECONDPERIODICINTERVA")
    @Expose
    public Integer showUiOneSecondPeriodicInterval;
    @SerializedName("TEMPERATURECALIBRATION")
    @Expose
    public Integer temperatureCalibration;
    @SerializedName("MENUUPDATE")
    @Expose
    public Integer menuUpdate;
    /**
     * A String rather than a right value; null when TEMPLATENAME is absent.
     */
    @SerializedName("TEMPLATENAME")
    @Expose
    public String templateName;
    @SerializedName("GETCURRENTLOCATION")
    @Expose
    public Integer getCurrentLocation;
    @SerializedName("DEFINEUSER")
    @Expose
    public Integer defineUser;
    @SerializedName("PROGRAMODOMETER")
    @Expose
    public Integer programOdometer;
    @SerializedName("DEFINEMAPOBJECTNODEMAPPINGS")
    @Expose
    public Integer defineMapobjectNodeMappings;
    @SerializedName("REPORTSYSTEMPACKETS")
    @Expose
    public Integer reportSystemPackets;
    @SerializedName("GENERICADMINRIGHT")
    @Expose
    public Integer genericAdminRight;
    @SerializedName("PROGRAMREGION")
    @Expose
    public Integer programRegion;
    @SerializedName("KMSENSORCALIBRATION")
    @Expose
    public Integer kmSensorCalibration;
    @SerializedName("DEFINEMAPOBJECTATTRIBUTES")
    @Expose
    public Integer defineMapObjectAttributes;
    @SerializedName("CHANGEUSEROPTIONS")
    @Expose
    public Integer changeUserOptions;
    @SerializedName("BUZZERSCPROGRAM")
    @Expose
    public Integer buzzerScProgram;
    /**
     * Primitive with a false initializer, so a missing FULLEMPTY key reads as false rather than
     * null, unlike the Integer rights; the field name loadVehicle and the key differ.
     */
    @SerializedName("FULLEMPTY")
    @Expose
    public boolean loadVehicle = false;
    @SerializedName("PROGRAMHJAK")
    @Expose
    public Integer programHjak;
    @SerializedName("ALLNODES")
    @Expose
    public Integer allNodes;
    @SerializedName("DEFINENODEATTRIBUTES")
    @Expose
    public Integer defineNodeAttributes;
    @SerializedName("DEFINENODEMAPPINGS")
    @Expose
    public Integer defineNodeMappings;
    @SerializedName("ALLUSERSSUBUSERS")
    @Expose
    public Integer allUsersSubusers;
    @SerializedName("CHANGEPASSWORD")
    @Expose
    public Integer changePassword;
    @SerializedName("MOVENODETOSTOCK")
    @Expose
    public Integer moveNodeToStock;
    @SerializedName("DEFINELICENSEPLATE")
    @Expose
    public Integer defineLicensePlate;
    @SerializedName("PROGRAMTEMPERATUREALARM")
    @Expose
    public Integer programTemperatureAlarm;
    @SerializedName("PROGRAMPAUSE")
    @Expose
    public Integer programPause;
    @SerializedName("GETCURRENTTEMPERATURE")
    @Expose
    public Integer getCurrentTemperature;
    @SerializedName("PROGRAMNODEPHONENO")
    @Expose
    public Integer programNodePhoneNo;
    @SerializedName("DEFINECREW")
    @Expose
    public Integer defineCrew;
    @SerializedName("RENTACAR")
    @Expose
    public Integer rentACar;
    @SerializedName("WEBBETA")
    @Expose
    public Integer webBeta;
    @SerializedName("SHUTTLETRACK")
    @Expose
    public Integer shuttleTrack;
    @SerializedName("SMSSERVICE")
    @Expose
    public Integer smsService;
    /**
     * Bound to "MAKEVEHICLEDEFINITIONS"; the field name has a word the key lacks, so search by the
     * key string when tracing the JSON.
     */
    @SerializedName("MAKEVEHICLEDEFINITIONS")
    @Expose
    public Integer makeVehicleHistoryDefinitions;
    @SerializedName("PROGRAMMOTION")
    @Expose
    public Integer programMotion;
    @SerializedName("SPEEDCOUNTCALIBRATION")
    @Expose
    public Integer speedCountCalibration;
    @SerializedName("PROGRAMCOMMUNICATIONFAILURE")
    @Expose
    public Integer programCommunicationFailure;
    @SerializedName("CHANGEVEHICLEICONS")
    @Expose
    public Integer changeVehicleIcons;
    /**
     * A username carried inside the rights object, separate from the AuthenticationResult username
     * bound to "un".
     */
    @SerializedName("USERNAME")
    @Expose
    public String username;
    @SerializedName("PROGRAMREGIONSCHEDULE")
    @Expose
    public Integer programRegionSchedule;
    /**
     * Bound to "PROGRAMSLLM" as written; the field name differs from the key.
     */
    @SerializedName("PROGRAMSLLM")
    @Expose
    public Integer programSlalom;
    @SerializedName("BLOCKFUEL")
    @Expose
    public Integer blockFuel;
    @SerializedName("DEFINENODEGENERICINPUT")
    @Expose
    public Integer defineNodeGenericInput;
    @SerializedName("PROGRAMFUELALARM")
    @Expose
    public Integer programFuelAlarm;
    @SerializedName("DELETEMAPOBJECT")
    @Expose
    public Integer deleteMapObject;
    @SerializedName("PROGRAMTEMPERATUREPERIODIC")
    @Expose
    public Integer programTemperaturePeriodic;
    /**
     * Boxed Boolean: true, false, or null when USERACTIVE is absent, so compare with
     * Boolean.TRUE.equals instead of unboxing.
     */
    @SerializedName("USERACTIVE")
    @Expose
    public Boolean userActive;
    @SerializedName("PROGRAMACCELERATION")
    @Expose
    public Integer programAcceleration;
    @SerializedName("PROGRAMFUELPERIODIC")
    @Expose
    public Integer programFuelPeriodic;
    @SerializedName("USERGROUPNODES")
    @Expose
    public Integer userGroupNodes;
    @SerializedName("SYSTEMUSER")
    @Expose
    public Integer systemUser;
    @SerializedName("DEFINEVEHICLETREE")
    @Expose
    public Integer defineVehicleTree;
    @SerializedName("PERIODICREPORTSETTINGS")
    @Expose
    public Integer periodicReportSettings;
    @SerializedName("REGIONALARMFILTER")
    @Expose
    public Integer regionAlarmFilter;
    @SerializedName("TURNOFFDEVICE")
    @Expose
    public Integer turnOffDevice;
    @SerializedName("WEB")
    @Expose
    public Integer web;
    @SerializedName("SENDRECVMSG")
    @Expose
    public Integer sendRecvMsg;
    @SerializedName("PROGRAMCOURSEDEVIATION")
    @Expose
    public Integer programCourseDeviation;
    @SerializedName("PROGRAMMAILALARMS")
    @Expose
    public Integer programMailAlarms;
    @SerializedName("ROUTEHISTORY")
    @Expose
    public Integer routeHistory;
    @SerializedName("DEFINEDRIVER")
    @Expose
    public Integer defineDriver;
    @SerializedName("PROGRAMPERIODIC")
    @Expose
    public Integer programPeriodic;
    @SerializedName("USERGROUPUSERSSUBUSERS")
    @Expose
    public Integer userGroupUsersSubusers;
    @SerializedName("FYS")
    @Expose
    public Integer fys;
    /**
     * String read alongside templateName; both stay null when their keys are absent.
     */
    @SerializedName("TEMPLATENAMELANGENUM")
    @Expose
    public String templateNameLangEnum;
    @SerializedName("PROGRAMSMSALARMS")
    @Expose
    public Integer programSmsAlarms;
    @SerializedName("GPSPROVIDER")
    @Expose
    public Integer gpsProvider;
    @SerializedName("PROGRAMACDT")
    @Expose
    public Integer programAcdt;
    /**
     * Matched as spelled; like the other 30-character keys, editing this string breaks binding.
     */
    @SerializedName("PHONECALLINITIATEDBYBUTTONINVE")
    @Expose
    public Integer phoneCallInitiatedByButton;
    @SerializedName("SHOWMAPOBJECTAREA")
    @Expose
    public Integer showMapobjectArea;
    @SerializedName("PBTS")
    @Expose
    public Integer pbts;
    /**
     * Another 30-character key that must stay exactly as written.
     */
    @SerializedName("PHONECALLINITIATEDFROMAPPLICAT")
    @Expose
    public Integer phoneCallInitiatedFromApp;
    @SerializedName("COMMSUI")
    @Expose
    public Integer commsUi;
    @SerializedName("PROGRAMSPEEDLIMITROADTYPE")
    @Expose
    public Integer programSpeedLimitRoadType;
    /**
     * Bound to "PROGRAMSPACIAL" as spelled; the field name differs from the key.
     */
    @SerializedName("PROGRAMSPACIAL")
    @Expose
    public Integer programSpecial;
    @SerializedName("PROGRAMIDLING")
    @Expose
    public Integer programIdling;
    /**
     * Like the other Integer rights, this stays null when PROGRAMSPEEDLIMIT is missing.
     */
    @SerializedName("PROGRAMSPEEDLIMIT")
    @Expose
    public Integer programSpeedLimit;
}
