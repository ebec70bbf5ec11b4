// Stand-in for the Aliyun push SDK's CloudPushService: register makes and keeps a device id,
// bindAccount keeps the account; both answer onSuccess later on the main thread.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class CloudPushService {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String deviceId;
    private String account;

    /**
     * Never calls onFailed, unlike the SDK, whose registration can fail.
     */
    public void register(Context context, final CommonCallback callback) {
        if (deviceId == null) deviceId = UUID.randomUUID().toString().replace("-", "");
        answer(callback, deviceId);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void bindAccount(String account, CommonCallback callback) {
        this.account = account;
        answer(callback, account);
    }

    /** The account last bound. */
    public String getAccount() {
        return account;
    }

    private void answer(final CommonCallback callback, final String response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response);
            }
        });
    }
}
