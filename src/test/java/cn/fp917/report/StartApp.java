package cn.fp917.report;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import stub.backend.BackendStub;

/**
 * Starts the app as Android starts it (SysApplication and the launcher LoginActivity from the
 * manifest), with the backend stand-in listening, prints what the login screen shows and writes
 * its screenshot to target/login.png. Run: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		System.out.println("Backend stand-in listening on 127.0.0.1:" + BackendStub.port());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Waiting for the push device id lets startup work finish before the screen is printed and
		// drawn.
		waitUntil(() -> app.getPushDeviceId() != null);
		View root = login.getWindow().getDecorView();
		System.out.println("Login screen shows:");
		print(root);
		// In NATIVE graphics mode, drawing gives real pixels at the decor view's laid-out size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/login.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/login.png");
	}

	private static void print(View view) {
		// Hidden views and everything under them are skipped.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// The hint is printed only while the field is empty.
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + text.getText()
					+ (text.getHint() != null && text.length() == 0 ? " (" + text.getHint() + ")" : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
