/*
 * Methods marked @JavascriptInterface that pages in a WebView call from script. They return the
 * device id to pages on the app's own host, open the dialer and launch QQ or WeChat when
 * installed. They also report whether a package is installed and can close the hosting Activity.
 */
package cn.fp917.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.fp917.util.HostConfig;

@SuppressLint("SetJavaScriptEnabled")
public class JsBridge {
	
	/**
	 * Each pair is a package name followed by the launcher activity started inside it.
	 */
	String [] qqComponent = {"com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity"};
	String [] weixinComponent = {"com.tencent.mm", "com.tencent.mm.ui.LauncherUI"};
	
	Context context;

	/** The page now loading or shown, set by the web view's client as each page starts. */
	public volatile String pageUrl;
	
	public JsBridge(Context context){
		this.context = context;
	}

	/**
	 * The check compares hosts only, so a page on the same host passes whatever its scheme or
	 * port.
	 */
	@JavascriptInterface
	public String GetImei(){
		// Only the app's own pages, on the host of HostConfig, are given the device id.
		if (pageUrl == null || !Uri.parse(HostConfig.getHost()).getHost().equals(Uri.parse(pageUrl).getHost())) {
			return "";
		}
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Log.d("getImsi", "get mTelephonyMgr " + mTelephonyMgr.toString());
		return mTelephonyMgr.getDeviceId();
	}
	
	@JavascriptInterface
	public void callPhone(String phone){
		// Opens the dialer with the number; the user places the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone) );
		context.startActivity(intent);
	}
	
	/**
	 * Does nothing when QQ is not installed; otherwise opens QQ at its launcher screen as a new
	 * task.
	 */
	@JavascriptInterface
	public void callQQ(String qqNumber){
		if(checkBrowser(qqComponent[0])){
			Intent intent = new Intent();
			ComponentName cmp = new ComponentName(qqComponent[0], qqComponent[1]);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			intent.setComponent(cmp);
			context.startActivity(intent);
		}
	}
	
	@JavascriptInterface
	public void callWeixin(String nothing){
		if(checkBrowser(weixinComponent[0])){
			Intent intent = new Intent();
			ComponentName cmp = new ComponentName(weixinComponent[0], weixinComponent[1]);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			intent.setComponent(cmp);
			context.startActivity(intent);
		}		
	}
	
	/**
	 * True when an installed app has this package name, since getApplicationInfo throws
	 * NameNotFoundException when none does; null or empty returns false.
	 */
	@JavascriptInterface
    public boolean checkBrowser(String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
        return true;
    }
	
	/**
	 * context must be the hosting Activity; any other Context throws ClassCastException here.
	 */
	@JavascriptInterface
	public void finish(){
		((Activity)context).finish();
	}
}
