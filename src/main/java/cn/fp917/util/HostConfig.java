/*
 * Keeps the server base address in preferences under hostStoreKey and caches it in a static field.
 * getHost reads the cache, loads it from preferences when the cache is empty, and falls back to
 * defaultHost when both are empty. setHost and resetHost update the cache and preferences together
 * and toast whether the commit worked, using the application instance as context.
 */
package cn.fp917.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.fp917.report.R;
import cn.fp917.report.SysApplication;

/**
 * 主机地址静态类。
 * 可修改主机地址；以 : 开头的输入会追加到默认地址之后
 */
public class HostConfig {
    private static String cachedHost = "";
    private static String hostStoreKey = "report.host_store_url";
    private static String defaultHost = "http://www.host.example/App/";//主站中心

    public static String getHost(){
        String serverHost = loadHost();

        return TextUtils.isEmpty(serverHost) ? defaultHost : serverHost;
    }

    /**
     * 弹出Toast的提示框
     * @param ctx 调用者
     */
    private static void showModifyToast(Context ctx, boolean ok){
        if(ok){
            Toast.makeText(ctx, ctx.getString(R.string.success_in_modify), Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(ctx, ctx.getString(R.string.failed_in_modify), Toast.LENGTH_LONG).show();
        }
    }

    public static void setHost(String newHost){
        // Null or empty input is ignored and shows no toast.
        if (!TextUtils.isEmpty(newHost)) {
            // An input such as ":8080" is appended to defaultHost instead of replacing it.
            if(newHost.startsWith(":")) {
                cachedHost = defaultHost + newHost;
            }
            else{
                cachedHost = newHost;
            }

            SysApplication app = SysApplication.getInstance();

            boolean ok = PrefsHelper.putString(app, hostStoreKey, cachedHost);
            showModifyToast(app, ok);
        }
    }

    public static void resetHost(){
        // Clearing the cache to "" makes loadHost re-read preferences, which now also hold "", so
        // getHost returns defaultHost.
        cachedHost = "";

        SysApplication app = SysApplication.getInstance();

        boolean ok = PrefsHelper.putString(app, hostStoreKey, "");
        showModifyToast(app, ok);
    }

    /**
     * 从内存或者存储中加载主机地址
     */
    private static String loadHost(){
        // While the cache is empty, every call reads preferences again until a non-empty value is
        // stored.
        if (TextUtils.isEmpty(cachedHost)) {
            cachedHost = PrefsHelper.getString(SysApplication.getInstance(), hostStoreKey, "");
        }

        return cachedHost;
    }
}
