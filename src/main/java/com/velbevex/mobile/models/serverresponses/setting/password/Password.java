/*
 * A write-only request body: the caller sets both passwords, and Gson writes them under the keys
 * cp and np.
 */
package com.velbevex.mobile.models.serverresponses.setting.password;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a password change.
 */
public class Password {
    @SerializedName("cp")
    private String mCurrentPassword;
    @SerializedName("np")
    private String mNewPassword;

    public void setCurrentPassword(String currentPassword) {
        mCurrentPassword = currentPassword;
    }

    public void setNewPassword(String newPassword) {
        mNewPassword = newPassword;
    }
}
