/*
 * Handles Huawei push callbacks. A new non-null token is stored in the local database as the push
 * registration id, and received messages get only the base class handling.
 */
package com.velbevex.mobile.gcm

import com.velbevex.mobile.repositories.Repository
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage

class HMSPushService : HmsMessageService() {
    override fun onNewToken(token: String?) {
        super.onNewToken(token)

        token?.let {
            Repository.instance().localDBManager.setPushRegistrationId(it)
        }
    }

    override fun onMessageReceived(message: RemoteMessage?) {
        super.onMessageReceived(message)
    }

    companion object {
        const val TAG = "HMSPushService"
    }
}
