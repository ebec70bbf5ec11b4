/*
 * Builds fixed file and folder paths under the external storage root. Every path is computed once,
 * when the class loads, so a later change in mount state does not update them.
 */
package cn.fp917.util;

import android.os.Environment;

/**
 * 存储路径
 */
public class StoragePaths {
    public static final String className = StoragePaths.class.getName();

    /**
     * 存储的根目录
     */
    public static String rootPath = getExternalRoot();

    /** 应用 ECSDK_Demo 系统路径 **/
    public static final String demoPath = getExternalRoot() + "/ECSDK_Demo";

    /**
     * IM相关
     **/
    public static final String imPath = demoPath + "/ECDemo_IM";
    /**
     * dcimPath sits under the storage root's DCIM folder, not under demoPath.
     */
    public static final String dcimPath = getExternalRoot() + "/DCIM/ECSDK_Demo";
    public static final String tempChatPath = demoPath + "/.tempchat";
    public static final String voicePath = demoPath + "/voice";
    public static final String imagePath = demoPath + "/image";
    public static final String avatarPath = demoPath + "/avatar";
    public static final String filePath = demoPath + "/file";
    public static final String richTextPath = demoPath + "/richtext";

    public static final String configPath = demoPath + "/config.txt";

    /*
     * SD卡根路径
     */
    public static String getExternalRoot() {
        // Returns null when storage is not mounted. Concatenating that null into this class's
        // paths yields strings that begin with "null".
        if (isExternalStorageMounted())
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        else
            return null;
    }

    /*
     * SD卡是否可用
     */
    public static boolean isExternalStorageMounted() {
        // Only the plain mounted state counts; a read-only mount returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
