// Stand-in for the Aliyun push SDK's Xiaomi channel registration; this host has no such channel.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class MiPushRegister {
    /**
     * Ignores its arguments in this stub; the SDK uses them to register the Xiaomi channel.
     */
    public static void register(Context context, String appId, String appKey) {
    }
}
