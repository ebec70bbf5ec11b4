/*
 * Holds one LocationClient per instance, created from the given context, and passes listener
 * registration, start and stop straight to it.
 */
package cn.fp917.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Location over the Baidu location client; one client for the whole application.
 */
public class LocationService {
    /**
     * Final, so registering, unregistering, starting and stopping all act on the same client for
     * this instance.
     */
    private final LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context);
    }

    public void registerListener(BDLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
