/*
 * Reads and writes string settings in one private preferences file named "report". The
 * SharedPreferences object is fetched on first use and kept in a static field, so the context
 * matters only on the first call.
 */
package cn.fp917.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 获取和保存偏好设置项
 */
public class PrefsHelper {
    private static  SharedPreferences prefs;
    private static String prefsName = "report";

    /**
     * 获取SharedPreferences
     */
    private static SharedPreferences getPrefs(Context ctx){
        if(prefs==null){
            prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        return prefs;
    }

    /**
     * 获取配置项
     * @param key 配置key
     * @param def 默认值
     */
    public static String getString(Context ctx, String key, String def){
        return getPrefs(ctx).getString(key, def);
    }

    /**
     * 保存配置项
     * @param key 配置key
     * @param value 值
     */
    public static boolean putString(Context ctx, String key, String value){
        // commit writes synchronously and returns whether the write succeeded; HostConfig shows
        // that result as a toast.
        return getPrefs(ctx).edit().putString(key, value).commit();
    }
}
