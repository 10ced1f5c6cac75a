/*
 * Holds one suggestion for the server. Gson writes each field under the one-letter key on its
 * annotation, so the JSON uses t, s, i, m, p and v, not the field names. The class has only
 * setters, and with Gson's default settings any field never set is left out of the output.
 */
package com.velbevex.mobile.models;

import com.google.gson.annotations.SerializedName;

/**
 * A suggestion or complaint sent from the suggestions page.
 */
public class Suggestion {
    @SerializedName("t")
    private String mTitle;
    @SerializedName("s")
    private String mSubject;
    @SerializedName("i")
    private String mInfo;
    @SerializedName("m")
    private String mMail;
    @SerializedName("p")
    private String mPhone;
    @SerializedName("v")
    private String mVersion;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public void setInfo(String info) {
        mInfo = info;
    }

    public void setMail(String mail) {
        mMail = mail;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setVersion(String version) {
        mVersion = version;
    }
}
