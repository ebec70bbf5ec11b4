/*
 * Activity that starts as soon as it is created and opens the system camera, which writes a JPEG
 * to a timestamped file under a "fuping" folder. It then returns that file's path as the
 * "image_path" extra. The path is kept in saved state so that a recreated instance can still
 * report the photo. The static directory helpers read appContext, which onCreate sets.
 */
package cn.fp917.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class UseCameraActivity extends Activity {
    /**
     * Set in every onCreate, so it refers to the newest instance.
     */
    static Activity currentActivity;
    /**
     * getBaseDirectory uses this only when external storage is not mounted; in that case it must
     * already have been set by an onCreate.
     */
    private static Context appContext;
    private String imagePath;

    /**
     * 获取存放单次拍照图片的目录
     *
     * @return 目录
     */
    public static String getImageDirectory() {
        // Calls getPhotoDirectory, which calls getBaseDirectory, and each call creates its folder.
        // The trailing slash lets callers add a file name directly.
        String imagePath = getPhotoDirectory() + "/";
        File myDir = new File(imagePath);
        if (!myDir.isDirectory()) {
            myDir.mkdirs();
        }
        return imagePath;
    }


    private void launchCamera(File imageFile) {
        // 启动系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定图片存放位置，指定后，在onActivityResult里得到的Data将为null
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));//将拍取的照片保存到指定URI
        // 5000 is the request code that onActivityResult checks.
        startActivityForResult(intent, 5000);
    }

    /**
     * 获取存放照片的目录
     *
     * @return 目录
     */
    public static String getPhotoDirectory() {
        // Returns the same folder as getBaseDirectory, with no subfolder.
        String photoPath = "" + getBaseDirectory();

        File myDir = new File(photoPath);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        return photoPath;
    }

    /**
     * 获取根目录
     *
     * @return 目录
     */
    public static String getBaseDirectory() {
        String rootDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            rootDir = Environment.getExternalStorageDirectory() + "/fuping";
        } else {
            rootDir = appContext.getCacheDir() + "/fuping";
        }
        File myDir = new File(rootDir);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }

        // The .nomedia marker keeps the media scanner out of the folder; if it cannot be created,
        // the error is ignored.
        File nomedia = new File(rootDir + "/.nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException ignored) {
            }
        }
        return rootDir;
    }

    public void takePhoto() {
        long ts = System.currentTimeMillis();
        // With ts = 12345, the photo goes to "<base>/12345.jpg".
        this.imagePath = getImageDirectory() + ts + ".jpg";
        launchCamera(new File(this.imagePath));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancel or any other request code finishes without setResult, so the caller gets
        // RESULT_CANCELED.
        if (5000 == requestCode && resultCode== Activity.RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("image_path", this.imagePath);
            // Acts on the static currentActivity, which is the most recently created instance, not
            // necessarily this one.
            currentActivity.setResult(Activity.RESULT_OK, intent);
            currentActivity.finish();
        }  else {
            currentActivity.finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the photo counts as taken only if the saved file exists. takePhoto runs
        // only on a fresh start, so a restored instance does not launch the camera again.
        if (null != savedInstanceState) {
            this.imagePath = savedInstanceState.getString("ImageFilePath");
            Log.i("123---", this.imagePath);
            File file = new File(this.imagePath);
            if (file.exists()) {
                Intent intent = new Intent();
                intent.putExtra("image_path", this.imagePath);
                setResult(Activity.RESULT_OK, intent);
                Log.i("123---", "图片拍摄成功");
                finish();
            } else
                Log.i("123---", "图片拍摄失败");
        }
        // Set after the restore branch, so even an instance that has just finished becomes
        // currentActivity.
        currentActivity = this;
        appContext = getApplicationContext();
        if (null == savedInstanceState) {
            takePhoto();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // 将拍照后得到图片的地址保存
        outState.putString("ImageFilePath", "" + this.imagePath);
    }
}
