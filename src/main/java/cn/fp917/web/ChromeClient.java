package cn.fp917.web;

import android.webkit.WebChromeClient;

/**
 * The WebChromeClient of the browser page; the page's alerts, titles and progress are left to
 * the defaults.
 */
public class ChromeClient extends WebChromeClient {
}
