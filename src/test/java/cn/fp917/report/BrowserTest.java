/*
 * Drives BrowserActivity the way the app's menus launch it, then checks what the page's JavaScript
 * bridge does on the phone. open builds the intent with a Title and a Url extra, which may be a
 * String or a Uri. bridge fires the web view client's onPageStarted with the last loaded URL
 * before reading the interface registered as "Android". The tests call that interface's methods
 * directly and read the intents it starts through nextStarted.
 */
package cn.fp917.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.fp917.web.ChromeClient;
import cn.fp917.web.JsBridge;

import org.junit.Test;

/** The web pages, with the page's bridge to the phone. */
public class BrowserTest extends AppTestBase {
	private static final String HELP = "http://www.host.example/App/Help.html";

	/** Started as fp917Activity.openBrowser starts it. */
	private BrowserActivity open(String title, Object url) {
		Intent intent = new Intent(app, BrowserActivity.class);
		intent.putExtra("Title", title);
		// Url goes in either as a Parcelable Uri or as a String, so both forms are covered; any
		// other type makes the cast throw ClassCastException.
		if (url instanceof Uri) intent.putExtra("Url", (Uri) url); else intent.putExtra("Url", (String) url);
		return start(BrowserActivity.class, intent);
	}

	/**
	 * Depth-first search of the view tree for a TextView whose whole text equals text. A partial
	 * match does not count, and views that are neither TextView nor ViewGroup give false.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView) return text.equals(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
		return false;
	}

	/** The page's bridge, once the web view has started the page, as Android's web view does. */
	private static JsBridge bridge(BrowserActivity page) {
		WebView web = (WebView) page.findViewById(R.id.webView1);
		// Passes the address that was actually loaded, so the client acts on the real page; the
		// last case in pageLoadsWithTheBridge expects a page on another host to get an empty
		// device id.
		web.getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		return (JsBridge) shadowOf(web).getJavascriptInterface("Android");
	}

	@Test
	public void pageLoadsWithTheBridge() {
		BrowserActivity page = open("使用说明", HELP);
		WebView web = (WebView) page.findViewById(R.id.webView1);
		assertTrue(shows(page.findViewById(R.id.title_bar), "使用说明"));
		assertEquals(HELP, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertTrue(web.getWebChromeClient() instanceof ChromeClient);

		// For the help page's host, GetImei returns the base class's IMEI. callPhone must give a
		// dial intent, not a direct call, with a tel: URI built from the number.
		JsBridge js = bridge(page);
		assertEquals(IMEI, js.GetImei());
		js.callPhone("13900000011");
		Intent call = nextStarted(page);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:13900000011", call.getDataString());

		// A PackageInfo with only the package name, installed in the shadow package manager, is
		// enough for checkBrowser to report true and for callQQ to start that package's splash
		// activity.
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(app.getPackageManager()).installPackage(qq);
		assertTrue(js.checkBrowser("com.tencent.mobileqq"));
		js.callQQ("10000");
		assertEquals("com.tencent.mobileqq.activity.SplashActivity", nextStarted(page).getComponent().getClassName());
		// finish on the bridge ends the hosting activity.
		js.finish();
		assertTrue(page.isFinishing());

		// The income-details page hands its address over as a Uri.
		Uri income = Uri.parse("http://www.host.example/App/SZInfo.html?from=app&bid=101&token=t");
		// A Uri extra must load unchanged: the loaded URL equals its string form, query included.
		page = open("贫困户收支详情", income);
		assertEquals(income.toString(), shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());

		// a page of another site gets no device id
		assertEquals("", bridge(open("示例开发团队", "http://about.example/index.php?g=Wap")).GetImei());
	}

	@Test
	public void callQQWithoutTheAppStartsNothing() {
		BrowserActivity page = open("使用说明", HELP);
		JsBridge js = bridge(page);
		// With the package absent, checkBrowser is false, including for the empty name. callQQ
		// then starts nothing, either from the activity or from the application.
		assertFalse(js.checkBrowser("com.tencent.mobileqq"));
		assertFalse(js.checkBrowser(""));
		js.callQQ("10000");
		assertNull(nextStarted(page));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
