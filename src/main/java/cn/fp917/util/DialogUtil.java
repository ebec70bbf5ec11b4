/*
 * Dismisses a dialog only when it exists and is showing, so callers can pass null or an already
 * closed dialog.
 */
package cn.fp917.util;

import android.app.Dialog;

/**
 * 用于统一对话框隐藏（关闭）的操作
 */
public class DialogUtil {
    /**
     * 隐藏显示的对话框
     * @param dlg 要隐藏的对话框实例
     */
    public static void dismissSafely(Dialog dlg){
        if(dlg!=null && dlg.isShowing()){
            dlg.dismiss();
        }
    }
}
