/*
 * Base activity that makes the status bar translucent or transparent depending on the API level.
 * It also offers helpers for showing a loading dialog, opening BrowserActivity, testing strings
 * for emptiness, reading the IMEI once phone-state permission is held, and hiding the soft
 * keyboard.
 */
package cn.fp917.report;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.fp917.pullable.LoadingDialog;

public class fp917Activity extends AppCompatActivity {

	public static boolean isKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean isLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// API 19–20 gets a translucent status bar. API 21 and later lays content out behind a
		// transparent, self-drawn status bar instead.
		if (isKitKat() && !isLollipop()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else if (isLollipop()) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
	}

	/**
	 * progress is a local copy, so a dialog created here is not handed back and the caller's
	 * reference stays null. The text is applied only to a newly created dialog.
	 */
	public void showLoadingDialog(Activity instance, LoadingDialog progress, String text) {
		if (null == progress) {
			progress = LoadingDialog.createDialog(instance);
			progress.setMessage(text);
		}
		if (!progress.isShowing() && !instance.isFinishing()) {
			progress.show();
		}
	}

	public void openBrowser(String title, String url) {
		// Title and URL are passed under the extra keys "Title" and "Url".
		Intent intent = new Intent(this, BrowserActivity.class);
		intent.putExtra("Title", title);
		intent.putExtra("Url", url);

		startActivity(intent);
	}

	public boolean isEmpty(String text) {
		// True for null or "". A string of spaces such as "  " returns false.
		return null == text || text.length() <= 0;
	}
	/**
	 * 获取手机唯一标识
	 */
	public String getImei() {
		String deviceId = "";
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) ==
				PackageManager.PERMISSION_GRANTED) {
			deviceId = telephonyManager.getDeviceId();
		} else {
			// Returns "" for now. The permission result comes later through request code 5000, so
			// the IMEI is only available on a later call.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 5000);
		}

		return deviceId;
	}

	public void hideKeyboard() {
		View view = getCurrentFocus();
		// Nothing is hidden when no view has focus.
		if (view != null) {
			InputMethodManager hide = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			hide.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
