package com.velbevex.mobile.models.serverresponses.setting.password;

import com.velbevex.mobile.models.serverresponses.ArvResponse;

/**
 * Reply to a password change; only its error is read.
 */
public class PasswordResponse extends ArvResponse {
}
