// Stand-in for HMS Push Kit's RemoteMessage (com.huawei.hms:push): a received push message.
package com.huawei.hms.push;

public class RemoteMessage {
}
