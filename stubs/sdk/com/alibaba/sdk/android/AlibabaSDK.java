// Stand-in for the Aliyun (Alibaba) SDK's service lookup: CloudPushService is the one PushServiceFactory hands out.
package com.alibaba.sdk.android;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public class AlibabaSDK {
    public static <T> T getService(Class<T> type) {
        return type == CloudPushService.class ? type.cast(PushServiceFactory.getCloudPushService()) : null;
    }
}
