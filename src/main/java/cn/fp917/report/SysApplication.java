/*
 * Application subclass that, on start, sets up the cloud push channel and then the location
 * service, vibrator and Baidu map SDK. It also keeps a list of activities so that exitApp can
 * finish them all and end the process. The push device id is filled in asynchronously by the
 * registration callback, and the push service reference is a static field that bindPushAccount can
 * replace.
 */
package cn.fp917.report;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cn.fp917.service.LocationService;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.baidu.mapapi.SDKInitializer;

import java.util.LinkedList;
import java.util.List;

public class SysApplication extends Application {

	/**
	 * Only setInstance assigns this, and onCreate does not call it, so getInstance returns null
	 * until some caller sets it.
	 */
	private static SysApplication instance;

	public synchronized static SysApplication getInstance() { 
		return instance;
	}

	public synchronized static void setInstance(SysApplication application) {
		instance = application;
	}

	/**
	 * Filled by addActivity and read only by exitApp, which finishes every non-null entry; nothing
	 * here removes entries.
	 */
	private List<Activity> activities = new LinkedList<Activity>();

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public LocationService locationService;
	private Vibrator vibrator;

	/**
	 * onCreate calls this with the application context; until it runs, getLocationService returns
	 * null.
	 */
	public void initServices(Context context) {
		locationService = new LocationService(context);
		vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
		SDKInitializer.initialize(context);
	}

	/**
	 * Assigned in initCloudPush and reassigned in bindPushAccount, where it becomes null if the
	 * SDK lookup returns null.
	 */
	public static CloudPushService cloudPushService;
	private String deviceId;

	private void initCloudPush(Context applicationContext) {
		// The factory must be initialised before getCloudPushService is asked for the service.
		PushServiceFactory.init(applicationContext);
		cloudPushService = PushServiceFactory.getCloudPushService();
		// The callback runs later, so deviceId stays null until registration succeeds;
		// getPushDeviceId can return null before that.
		cloudPushService.register(applicationContext, new CommonCallback() {
			@Override
			public void onFailed(String errorCode, String errorMessage) {
				Log.d("BaoJi_FP_Helper", "init cloudchannel failed -- errorcode:" + errorCode +
						" -- errorMessage:" + errorMessage);
			}

			@Override
			public void onSuccess(String response) {
				// Checked again because bindPushAccount may have replaced the static field with
				// null by the time this callback runs.
				if (SysApplication.cloudPushService != null) {
					Log.e("BaoJi_FP_Helper", "init cloudchannel success: " + SysApplication.cloudPushService.getDeviceId());

					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					// Read only with the phone-state permission, as fp917Activity.getImei does.
					String imei = ContextCompat.checkSelfPermission(SysApplication.this, Manifest.permission.READ_PHONE_STATE)
							== PackageManager.PERMISSION_GRANTED ? tm.getDeviceId() : "";
					Log.e("BaoJi_FP_Helper", "init imei: " + imei);
					Toast.makeText(getApplicationContext(), imei, Toast.LENGTH_LONG);
					deviceId = SysApplication.cloudPushService.getDeviceId();
				}
			}
		});
		MiPushRegister.register(applicationContext, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
		HuaWeiRegister.register(applicationContext);
	}

	public void bindPushAccount(final String account) {
		// Binding is skipped when the SDK returns no service; failures are only logged.
		SysApplication.cloudPushService = AlibabaSDK.getService(CloudPushService.class);
		if (SysApplication.cloudPushService != null) {
			SysApplication.cloudPushService.bindAccount(account, new CommonCallback() {
				@Override
				public void onSuccess(String response) {
					Log.d("BaoJi_FP_Helper", "bindAccount " + account + " success");
				}

				@Override
				public void onFailed(String code, String message) {
					Log.d("BaoJi_FP_Helper", "bindAccount failerr:" + code + " - message:" + message);
				}
			});
		}
	}

	public void exitApp() {
		// Any exception while finishing is printed, and the finally block still ends the process
		// with status 0.
		try {
			for (Activity activity : activities) {
				if (activity != null)
					activity.finish();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			System.exit(0);
		}
	}

	public LocationService getLocationService() {
		return locationService;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		System.gc();
	}

	public String getPushDeviceId() {
		return deviceId;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Push is initialised first with this instance, then the other services with the
		// application context.
		initCloudPush(this);

		initServices(getApplicationContext());
	}
}
