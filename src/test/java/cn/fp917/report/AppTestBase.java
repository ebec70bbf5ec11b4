package cn.fp917.report;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import cn.fp917.common.ApiClient;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendStub;

/** Starts the backend stand-in once per JVM, resets its data and the app's session for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String PHONE = "13800000001";
	protected static final String PASSWORD = "123456";
	protected static final String IMEI = "860000000000001";

	protected SysApplication app;

	/**
	 * Runs once before the tests of each class; every test then only resets the data.
	 */
	@BeforeClass
	public static void startBackend() {
		BackendStub.start();
	}

	@Before
	public void setUpApp() {
		// Reset first, so every test starts from the seeded helper with PASSWORD.
		BackendStub.reset();
		app = (SysApplication) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
				Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// The device's IMEI, which Robolectric's telephony leaves unset.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
		// LoginActivity.onCreate does this in the app; screens opened directly need it too.
		SysApplication.setInstance(app);
	}

	/** Logs in as the seeded helper through the app's own client, as LoginTask does. */
	protected void login() {
		// Fails the test at once if the seeded helper cannot log in.
		assertTrue(ApiClient.login(PHONE, PASSWORD));
	}

	/** Lets the main looper and the background tasks run until the condition holds. */
	protected static void waitUntil(BooleanSupplier condition) {
		// The 15 s limit turns a condition that never comes true into a failure instead of a hang.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Each round runs the UI work posted so far. The real sleep below lets background
			// threads move on.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("condition not met in time");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Taps a button behind ClickThrottle, once the throttle's half second since any earlier tap has passed. */
	protected static void tapThrottled(View button) {
		try {
			// 510 ms, just over the half second, so the tap is never dropped as a repeat.
			Thread.sleep(510);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		button.performClick();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		return controller.get();
	}

	/** The activity that the given one started last, as Android would start it. */
	protected static Intent nextStarted(Activity activity) {
		// Consumes the intent: a second call returns the next one, or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
