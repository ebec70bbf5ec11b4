// Stand-in for the Aliyun push SDK's Huawei channel registration; this host has no such channel.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class HuaWeiRegister {
    /**
     * Does nothing in this stub; the SDK registers the Huawei push channel.
     */
    public static void register(Context context) {
    }
}
