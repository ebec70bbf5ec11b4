/*
 * Starts LoginActivity the way the launcher does, under the application class from the manifest.
 * Checks the login form's views, and that push registration yields a device id even when the
 * phone-state permission is denied.
 */
package cn.fp917.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {
	@Test
	public void appStartsAsAndroidStartsIt() {
		// The application comes from the manifest, with push and location services started.
		assertNotNull(app.getLocationService());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Push registration finishes in the background, so the test waits for the device id it
		// yields.
		waitUntil(() -> app.getPushDeviceId() != null);
		assertTrue(login.findViewById(R.id.email) instanceof AutoCompleteTextView);
		assertTrue(login.findViewById(R.id.password) instanceof EditText);
		assertTrue(login.findViewById(R.id.autologin) instanceof CheckBox);
		Button signIn = (Button) login.findViewById(R.id.email_sign_in_button);
		assertEquals(View.VISIBLE, signIn.getVisibility());
		assertTrue(signIn.getText().length() > 0);
		assertNotNull(login.findViewById(R.id.butGoReg));
		assertNotNull(login.findViewById(R.id.forgatepwd));
	}

	@Test
	public void pushRegistersWithoutThePhonePermission() {
		// Both the app's permission and TelephonyManager's own check are denied, so the device id
		// must come without reading phone state.
		shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		waitUntil(() -> app.getPushDeviceId() != null);
	}
}
