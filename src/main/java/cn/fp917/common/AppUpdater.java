/*
 * Checks a server for a newer build of this app and, when one exists, downloads it and hands it to
 * the system installer. checkForUpdate starts an AsyncTask whose background step compares the
 * installed version code with the version JSON fetched by VersionChecker and keeps that JSON in
 * versionInfo. Back on the UI thread, a true result shows a dialog with the server's text.
 * Accepting it opens a progress dialog and starts a DownloadThread, which writes the file to
 * external storage and posts messages to the handler to move the bar and then install.
 * versionInfo, downloadPath, progress and cancelled are shared by the task, the thread and the
 * handler.
 */
package cn.fp917.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import cn.fp917.report.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本的更新逻辑既有需要后台执行的操作，也有需要UI执行的操作，这里使用AsyncTask来实现
 */
public class AppUpdater
{
    /**
     * Used for package lookups, dialogs, string resources and starting the installer activity.
     */
    private Context context;
    private final static String DOWNLOAD_FOLDER_NAME = "download";		// 下载的文件夹名称
    private String downloadPath;// 下载的路径
    /**
     * Set by the download dialog's cancel button and read by DownloadThread after each chunk is
     * written; once true, the loop ends without sending the install message.
     */
    private boolean cancelled = false;    // 下载是否取消
    /**
     * Percentage written by DownloadThread just before each message 1 and read by the handler to
     * move the bar.
     */
    private int progress;// 下载进度

    private Dialog progressDialog; // 进度条对话框
    private ProgressBar progressBar; // 进度条

    /**
     * Filled by hasNewVersion and read later for the keys "version", "content", "url" and "name".
     * It stays null when fetchVersion returns null; hasNewVersion then returns false, so no dialog
     * or download follows.
     */
    JSONObject versionInfo;

    /**
     * 更新UI进度条
     */
    private Handler handler = new Handler(){
        // Handler() binds to the looper of the thread that constructs AppUpdater. Message 1 copies
        // progress into the bar, and message 2 runs installApk; both are posted by DownloadThread.
        public void handleMessage(Message msg){
            switch(msg.what){
                case 1:
                    progressBar.setProgress(progress);
                    break;
                case 2:
                    installApk();
            }
        }
    };

    public AppUpdater(Context context)
    {
        this.context = context;
    }

    // -------------------- Method --------------------
    /**
     * 获取当前版本
     */
    private int getAppVersionCode(Context context){
        // Stays 0 when the fixed package name is not found, so any positive server version then
        // counts as newer.
        int versionCode = 0;
        try{
            versionCode = context.getPackageManager().getPackageInfo("cn.fp917.report", 0).versionCode;
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 判断是否有新版本
     */
    private boolean hasNewVersion(){
        // 分别取得当前版本和服务器版本进行比较
        try{
            int currentVersion = getAppVersionCode(context);

            VersionChecker versionChecker = new VersionChecker();
            versionInfo = versionChecker.fetchVersion();
            if (versionInfo != null) {
                // "version" must be an integer string. For example, "12" against an installed 11
                // returns true, while 11 or lower returns false. A non-numeric value or a missing
                // key is caught below and also gives false.
                int serverVersion = Integer.valueOf(versionInfo.getString("version"));

                if (serverVersion > currentVersion){
                    return true;
                }
            }
        }catch(NumberFormatException e){
            e.printStackTrace();
        }catch(JSONException e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 显示新版本信息对话框
     */
    private void showUpdateDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.soft_update_title);

        // The resource text is the fallback; it is kept when versionInfo has no "content" key.
        String updateInfo = context.getString(R.string.soft_update_info);
        try {
            updateInfo = versionInfo.getString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        builder.setMessage(updateInfo);
        // Back presses do not dismiss it, and it has no negative button, so the update button is
        // the only way to close it.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDownloadDialog();
            }
        });
        builder.create().show();
    }

    /**
     * 显示下载对话框
     */
    private void showDownloadDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.soft_updating);

        View view = LayoutInflater.from(context).inflate(R.layout.softupdate_progress, null);
        // progressBar must be assigned before any message 1 reaches the handler; startDownload is
        // called only after this.
        progressBar = (ProgressBar) view.findViewById(R.id.update_progress);

        builder.setView(view);
        builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only raises the flag; the download loop notices it after its next write.
                cancelled = true;
            }
        });
        progressDialog = builder.create();
        progressDialog.show();

        // Runs after the dialog is shown and progressBar is set, because the handler and
        // DownloadThread use both.
        startDownload();
    }

    /**
     * 下载apk
     */
    private void startDownload(){
        new DownloadThread().start();
    }

    /**
     * 安装apk
     */
    private void installApk(){
        // Called on the handler's thread when DownloadThread reaches end of stream.
        try {
            File apkFile = getApkFile();
            // Ends with no message to the user when the file is absent.
            if (!apkFile.exists()) {
                return;
            }
            // The archive must carry this app's package name and the same signatures as the
            // installed app; otherwise the file is deleted and nothing is installed.
            if (!isSignedAsInstalledApp(apkFile)) {
                apkFile.delete();
                return;
            }
            // 通过Intent安装APK文件
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载的apk文件，只取服务器给出的文件名部分
     */
    private File getApkFile() throws JSONException {
        // downloadPath must already be set by DownloadThread. Only the last path segment of "name"
        // is kept, so "../x/app.apk" becomes app.apk inside downloadPath.
        return new File(downloadPath, new File(versionInfo.getString("name")).getName());
    }

    /**
     * 判断apk的包名和签名是否与当前应用一致
     */
    private boolean isSignedAsInstalledApp(File apkFile) {
        PackageManager pm = context.getPackageManager();
        // Returns null when the file cannot be parsed as a package, which leads to false below.
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null
                || !context.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two signature arrays element by element in order, so
            // their count and order must match too.
            return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    // ==================== private classes ====================
    private class DownloadThread extends Thread{
        @Override
        public void run() {
            URL url;
            try{
                // 判断SD卡是否存在，并且是否具有读写权限
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    String sdPath = Environment.getExternalStorageDirectory() + "/";
                    // 下载的路径
                    downloadPath = sdPath + DOWNLOAD_FOLDER_NAME;
                    // 根据前面得到的地址，创建一个新的URL
                    url = new URL(versionInfo.getString("url"));
                    HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                    urlConn.connect();
                    // 获得文件的大小
                    int fileLen = urlConn.getContentLength();
                    // 读到的数据流
                    InputStream inputStream = urlConn.getInputStream();
                    // 创建下载路径的文件夹
                    File file = new File(downloadPath);
                    if(!file.exists()){
                        // mkdir creates only the last directory, so the storage root must already
                        // exist.
                        file.mkdir();
                    }
                    File apkFile = getApkFile();
                    FileOutputStream outputStream = new FileOutputStream(apkFile);

                    // A fixed buffer, whatever the reported content length (-1 when unknown).
                    byte[] buffer = new byte[8192];
                    // total counts bytes received so far. Math.max keeps the -1 end-of-stream
                    // result from lowering it.
                    int numWrite = 0, total = 0;
                    while(true){
                        numWrite = inputStream.read(buffer);
                        total += Math.max(numWrite, 0);
                        // For example, 4096 bytes of a 8192-byte file gives (4096/8192)*100 = 50.
                        progress = (int)(((float)total/(float) fileLen)*100);

                        // 更新进度条
                        handler.sendEmptyMessage(1);
                        // A read of -1 (end of stream), or of 0, sends the install message before
                        // leaving the loop. The cancel path below leaves without sending it.
                        if(numWrite <= 0){
                            // 安装
                            handler.sendEmptyMessage(2);
                            break;
                        }
                        outputStream.write(buffer, 0, numWrite);
                        if(cancelled){
                            break;
                        }
                    }
                    outputStream.close();
                    inputStream.close();
                }
            }catch(MalformedURLException e){
                e.printStackTrace();
            }catch(IOException e){
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reached after completion, cancellation, a caught exception, or unmounted storage.
            progressDialog.dismiss();
        }
    }

    // ==================== Chore Logic ====================

    /**
     * 提供给外部调用的方法，用于检查应用升级
     */
    public void checkForUpdate()
    {
        // AsyncTask.execute has to be called on the UI thread, so onPostExecute can show dialogs
        // there.
        new CheckVersionTask().execute();
    }

    // ==================== Class ====================

    /**
     * 检查应用更新的AsyncTask类
     */
    class CheckVersionTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on the AsyncTask worker thread, so the network fetch in hasNewVersion stays off
            // the UI thread.
            return checkVersionInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean hasNewVersion) {
            // Runs on the UI thread with the value returned by doInBackground.
            onVersionChecked(hasNewVersion);
        }

        /**
         * 实现检查版本的具体逻辑，需要在后台进行处理。
         */
        protected Boolean checkVersionInBackground(Void... params)
        {
            return hasNewVersion();
        }

        /**
         * 实现对版本检查结果的逻辑，需要的更新UI，需要在UI线程下进行。
         */
        protected void onVersionChecked(Boolean hasNewVersion)
        {
            // Unboxing is safe here because hasNewVersion() returns a primitive boolean, so the
            // value is never null.
            if (hasNewVersion) {
                showUpdateDialog();
            }
        }
    }


}
