/*
 * Holds an error as six fields that Gson fills from capitalised JSON keys, or that callers fill
 * from a Java exception or copy from another DBError. Both filling paths write through the
 * setters. getLocalizedMessage maps marker substrings in the message to Android string resources
 * and otherwise returns the raw message.
 */
package com.velbevex.mobile.models.web4models.data;

import android.content.Context;

import com.velbevex.mobile.R;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class DBError {
    /**
     * Has no initializer, so it is 0 unless reassigned; each new instance copies its current value
     * into mStatus.
     */
    public static int ERR_SUCCESS;

    /**
     * Searched case-sensitively by getLocalizedMessage; DRIVERPASSWORD contains DRIVER, which is
     * why that method also tests the longer marker.
     */
    public static String ERR_DRIVER_EXIST = "DRIVER";
    public static String ERR_CARDID_EXIST = "CARDID";
    public static String ERR_DRIVERPASSWORD_EXIST = "DRIVERPASSWORD";
    public static String ERR_IBTNID_EXIST = "IBTNID";

    public DBError() {
        super();
    }

    /**
     * ex must not be null; status keeps its default because ParseException never sets it.
     */
    public DBError(Exception e) {
        this();
        ParseException(e);
    }

    public DBError(DBError obj) {
        this();
        Assign(obj);
    }

    /**
     * Copies all six fields, so obj must not be null.
     */
    public void Assign(DBError obj) {
        setStackTrace(obj.getStackTrace());
        setInnerStackTrace(obj.getInnerStackTrace());
        setMessage(obj.getMessage());
        setSource(obj.getSource());
        setExceptionType(obj.getExceptionType());
        setStatus(obj.getStatus());
    }

    /**
     * Arrays.toString gives "[a.B.m(B.java:10), ...]" and getClass().toString() gives "class
     * java.io.IOException" for an IOException; inner trace and source become null, status is
     * untouched.
     */
    public void ParseException(Exception ex) {
        setStackTrace(Arrays.toString(ex.getStackTrace()));
        setInnerStackTrace(null);
        setMessage(ex.getMessage());
        setSource(null);
        setExceptionType(ex.getClass().toString());
    }

    /**
     * @return the stackTrace
     */
    public String getStackTrace() {
        return mStackTrace;
    }

    /**
     * @param stackTrace the stackTrace to set
     */
    public void setStackTrace(String stackTrace) {
        mStackTrace = stackTrace;
    }

    /**
     * @return the innerStackTrace
     */
    public String getInnerStackTrace() {
        return mInnerStackTrace;
    }

    /**
     * @param innerStackTrace the innerStackTrace to set
     */
    public void setInnerStackTrace(String innerStackTrace) {
        mInnerStackTrace = innerStackTrace;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * Branch order matters: "DRIVERPASSWORD" fails the first test through its exclusion and hits
     * the third, while a message with both CARDID and DRIVERPASSWORD gets cardIdExistError.
     * mMessage must be non-null, or contains throws.
     */
    public String getLocalizedMessage(Context context) {
        if (mMessage.contains(ERR_DRIVER_EXIST) && !mMessage.contains(ERR_DRIVERPASSWORD_EXIST)) {
            return context.getString(R.string.driverExistError);
        } else if (mMessage.contains(ERR_CARDID_EXIST)) {
            return context.getString(R.string.cardIdExistError);
        } else if (mMessage.contains(ERR_DRIVERPASSWORD_EXIST)) {
            return context.getString(R.string.driverPassExistError);
        } else if (mMessage.contains(ERR_IBTNID_EXIST)) {
            return context.getString(R.string.ibtnIdExistError);
        } else {
            return mMessage;
        }
    }

    /**
     * @param message the message to set
     */
    public void setMessage(String message) {
        mMessage = message;
    }

    /**
     * @return the source
     */
    public String getSource() {
        return mSource;
    }

    /**
     * @param source the source to set
     */
    public void setSource(String source) {
        mSource = source;
    }

    /**
     * @return the exceptionType
     */
    public String getExceptionType() {
        return mExceptionType;
    }

    /**
     * @param exceptionType the exceptionType to set
     */
    public void setExceptionType(String exceptionType) {
        mExceptionType = exceptionType;
    }

    /**
     * @return the status
     */
    public int getStatus() {
        return mStatus;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(int status) {
        mStatus = status;
    }

    @SerializedName("StackTrace")
    private String mStackTrace = null;

    @SerializedName("InnerStackTrace")
    private String mInnerStackTrace = null;

    @SerializedName("Message")
    private String mMessage = null;

    @SerializedName("Source")
    private String mSource = null;

    @SerializedName("ExceptionType")
    private String mExceptionType = null;

    /**
     * A missing Status key leaves the ERR_SUCCESS value read at construction.
     */
    @SerializedName("Status")
    private int mStatus = ERR_SUCCESS;
}
