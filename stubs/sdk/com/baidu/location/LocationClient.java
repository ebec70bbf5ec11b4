// Stand-in for the Baidu location SDK's LocationClient. A plain device stand-in: start() hands the
// registered listeners, on the main thread, the fix given by setFix (a test's call), or without
// one a fix of type TypeCriteriaException (no way to locate).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static BDLocation fix;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
    }

    /** The fix that every later start() reports; null for none. */
    public static void setFix(BDLocation location) {
        fix = location;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        BDLocation location = fix;
        if (location == null) {
            location = new BDLocation();
            location.setLocType(BDLocation.TypeCriteriaException);
        }
        final BDLocation result = location;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                for (BDLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(result);
            }
        });
    }

    public void stop() {
        started = false;
    }
}
