/*
 * Shows a web page whose title and address arrive as the intent extras Title and Url. onCreate
 * styles the title bar, whose back button closes the screen. It then enables JavaScript on the
 * WebView and registers a JsBridge under the name Android. A WebViewClient copies each starting
 * page's URL into the bridge, so the bridge holds the address of the page being loaded.
 */
package cn.fp917.report;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.fp917.web.ChromeClient;
import cn.fp917.web.JsBridge;

@SuppressLint("SetJavaScriptEnabled")
public class BrowserActivity extends fp917Activity {
    final int defaultCodeA = 100;
    final int defaultCodeB = 200;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser); //网页展示
        Log.d("create", "browser");
        //region 标题栏
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setImmersive(true);
        titleBar.setBackgroundColor(Color.parseColor("#64b4ff"));
        titleBar.setLeftImageResource(R.drawable.back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setSubTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setActionTextColor(Color.WHITE);
        Bundle extras = getIntent().getExtras();
        // Both extras must be present: get returns null for a missing key, and toString on it
        // throws, so the screen cannot open without them.
        String title = extras.get("Title").toString();
        String url = extras.get("Url").toString();
        titleBar.setTitle(title);
        //endregion
        //region webView
        webView = (WebView) findViewById(R.id.webView1);
        webView.setPadding(0, 0, 0, 0);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.requestFocus();
        final JsBridge jsBridge = new JsBridge(this);
        // Installing any WebViewClient also keeps link navigation inside this WebView instead of
        // handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                jsBridge.pageUrl = url;
            }
        });
        webView.setWebChromeClient(new ChromeClient());
        // Script on the page reaches the bridge's exposed methods through the global object
        // window.Android.
        webView.addJavascriptInterface(jsBridge, "Android");
        webView.loadUrl(url);
        //endregion
    }

}
