/*
 * Shows toasts from any thread by posting to the main looper and reusing one Toast, so a new
 * message replaces the one on screen instead of queueing behind it.
 */
package cn.fp917.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.fp917.report.SysApplication;

public class ToastUtil {

	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	private static Toast toast = null;

	private static Object toastLock = new Object();

	public static void showToast(final CharSequence text, final int duration) {
		// Null or empty text shows nothing and logs a warning instead.
		if (text != null && !text.equals("")) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (toastLock) {
						if (toast != null) {
							toast.setText(text);
							toast.setDuration(duration);
						} else {
							// The shared toast is created from the application context, so it
							// holds no reference to an Activity.
							toast = Toast.makeText(
									SysApplication.getInstance().getApplicationContext(), text, duration);
						}
						toast.show();
					}
				}
			});
		} else {
			AppLog.logDefaultWarning("[ToastUtil] response message is null.");
		}
	}
	
	public static void showToastDefault(String text) {
		showToast(text, Toast.LENGTH_SHORT);
	}
}
