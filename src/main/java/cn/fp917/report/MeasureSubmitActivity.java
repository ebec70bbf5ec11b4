/*
 * Lets the user attach one photo, from the gallery or a camera screen, and a text description to a
 * report for one PhId and category, then sends both. A popup started with request 98 answers
 * "take" or "pick", which opens the camera screen (200) or the gallery picker (100); each return
 * sets picturePath and previews the image. On save, submitReport makes an object key, starts an
 * OSS upload under it and at once hands a JSON payload with the same key to SaveStateTask. An
 * empty picturePath means no photo, and onCreate must run first to fill category, phId and
 * imageLoader.
 */
package cn.fp917.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.fp917.web.ImageLoader;
import cn.fp917.common.ApiClient;
import cn.fp917.common.OssClientProvider;
import cn.fp917.task.SaveStateTask;
import cn.fp917.util.ToastUtil;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MeasureSubmitActivity extends fp917Activity {

    /**
     * Request codes this screen expects back from the gallery picker and the camera screen; the
     * source popup uses 98 instead.
     */
    final int pickRequestCode = 100;
    final int cameraRequestCode = 200;
    /**
     * Empty string means no photo is chosen; submitReport and the save action both test for ""
     * rather than null, which is why the gallery path refuses a null result before assigning it.
     */
    private String picturePath = "";
    private String category;
    private Integer phId;
    private ImageView photoView;
    private ImageLoader imageLoader;

    /**
     * Starts the upload and returns at once. A failure is logged and shown to the user, but the
     * caller never learns whether the object exists.
     */
    private void uploadFile(String key) {
        // The client comes from OssClientProvider, built with the application context rather than
        // this activity.
        OSSClient oss = OssClientProvider.getClient(getApplicationContext());

        // 创建上传请求
        PutObjectRequest put = new PutObjectRequest("fp917", key, picturePath);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            // Progress is only logged; nothing on screen shows it.
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        // The callbacks below run when the upload ends, after submitReport has already handed the
        // report to SaveStateTask.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");

                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // The toast is shown for every failure, before either exception is inspected.
                ToastUtil.showToastDefault("照片上传失败，请确认网络无异常后重新上报");
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                // Either exception may be null, so each one is checked separately.
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * Wraps Data with the current token, e.g. with no photo: {"Token": t, "Data": {"PHId": 5,
     * "Des": "text", "Cate": "c", "Pic": "", "ID": 0}}.
     */
    private void submitReport(String content) {
        // 首先上传照片；没有照片时不上传，Pic 为空
        String key = "";
        // The key is made once and given to both uploadFile and the Pic field, so the record names
        // the same object being uploaded.
        if (!"".equals(picturePath)) {
            key = buildObjectKey();
            uploadFile(key);
        }
        // 然后保存数据上报至服务器
        try {
            JSONObject json = new JSONObject();
            JSONObject data = new JSONObject();

            data.put("PHId", phId);
            data.put("Des", content);
            data.put("Cate", category);
            data.put("Pic", key);
            data.put("ID", 0);

            json.put("Token", ApiClient.getToken());
            json.put("Data", data);

            // A JSONException skips only this task; the upload started above keeps running.
            SaveStateTask task = new SaveStateTask(this, json);
            task.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds "AppMeasure/<yyyyMMddHHmmss>_<n>.<ext>" with n in 0..9999; e.g. picturePath
     * "/x/photo.jpg" gives name "photo.jpg", lastIndexOf(".") is 5, so the extension is "jpg".
     */
    private String buildObjectKey() {
        File file = new File(this.picturePath.trim());
        String name = file.getName();
        // With no dot lastIndexOf returns -1 and substring(0) keeps the whole name, so "photo"
        // becomes the extension.
        String extension = name.substring(name.lastIndexOf(".") + 1);

        // Formatted in the device's default time zone at one-second resolution; the random suffix
        // separates keys made within the same second.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        long currentTime = System.currentTimeMillis();
        Random random = new Random(currentTime);
        Integer randomNumber = random.nextInt(10000);

        String key = "AppMeasure/" + simpleDateFormat.format(new Date()) + "_" + randomNumber.toString() + "." + extension;

        return key;
    }

    /**
     * The OK button only closes the dialog; nothing is submitted.
     */
    private void showNoPictureDialog() {
        new AlertDialog.Builder(this).setTitle("提示：")
                .setMessage("没有选择照片或拍照，不能保存！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Returns null when the query gives no cursor or no row.
     */
    public String getPathFromUri(Uri uri) {
        // Local result, separate from the field of the same name; it stays null when the cursor
        // has no row.
        String picturePath = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        // Asks only for the media DATA column, which holds a file path for media-store URIs.
        Cursor cursor = this.getContentResolver().query(uri,
                filePathColumn, null, null, null);
        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst()) {
            // getColumnIndexOrThrow throws IllegalArgumentException if DATA is absent; a null DATA
            // value is returned as is.
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            picturePath = cursor.getString(columnIndex);
        }
        // Closed on both the row and no-row paths before returning.
        cursor.close();
        return picturePath;
    }

    /**
     * The chosen image comes back to onActivityResult under pickRequestCode, as a Uri in data.
     */
    protected void openPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, pickRequestCode);
    }

    protected void openCamera() {
        // The camera screen is started only when external storage is mounted; otherwise a toast
        // asks for an SD card and no result arrives.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(this, UseCameraActivity.class);
            startActivityForResult(intent, cameraRequestCode);
        } else {
            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Request 98 holds the popup's "result" extra, "take" or "pick"; since 98 is neither 100 nor
     * 200, it also reaches the final else and is passed to super.
     */
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == 98 && data != null) {
            switch (data.getStringExtra("result")) {
                case "take":
                    openCamera();
                    break;
                case "pick":
                    openPicker();
                    break;
            }
        }
        //如果是图库返回
        if (requestCode == pickRequestCode) {
            if (data != null) {
                Uri uri = data.getData();
                // Without a local file path the pick is refused and the earlier photo stays.
                String path = getPathFromUri(uri);
                if (path == null) {
                    ToastUtil.showToastDefault("无法读取所选照片，请重新选择");
                    return;
                }
                picturePath = path;
                // The preview loads from the content Uri, while picturePath holds the file path
                // used for the upload.
                imageLoader.displayImage(uri.toString(), photoView);
                Log.i("******", picturePath);
            }
        } else if (requestCode == cameraRequestCode) {//如果是照相返回
            // resultCode is not checked; any return carrying data is accepted.
            if (data != null) {
                // The camera screen hands back a plain file path in "image_path".
                String imagePath = data.getStringExtra("image_path");
                Uri uri = Uri.fromFile(new File(imagePath));
                //照相返回的URI是"file:///mnt/sdcard/xxx.jpg"
                Log.i("######", uri.toString());
                picturePath = uri.toString().replace("file://", "");
                imageLoader.displayImage(uri.toString(), photoView);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ph_measure_submit);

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

        ImageView cameraIcon = (ImageView) titleBar.addAction(new TitleBar.ImageAction(R.drawable.camera) {
            @Override
            public void performAction(View v) {
                Intent intent = new Intent(MeasureSubmitActivity.this, SelectPicPopupWindow.class);
                // The popup's answer is handled at the top of onActivityResult under request 98.
                startActivityForResult(intent, 98);
            }
        });

        TitleBar.TitleBarAction saveAction = new TitleBar.TitleBarAction("保存") {
            @Override
            public void performAction(View view) {
                try {
                    // Only category "A1" requires a photo; any other category may be saved without
                    // one, sending Pic as "".
                    if ("".equals(picturePath) && "A1".equals(category)) {
                        showNoPictureDialog();
                    } else {
                        Toast.makeText(MeasureSubmitActivity.this, "开始保存！", Toast.LENGTH_SHORT).show();
                        EditText pictureDesView = (EditText) findViewById(R.id.PictureDes);
                        String content = pictureDesView.getText().toString();
                        submitReport(content);
                    }
                } catch (Exception ex) {
                    // This catches only errors thrown while starting the save; upload failures
                    // arrive later in uploadFile's callback.
                    Toast.makeText(MeasureSubmitActivity.this, "保存失败！", Toast.LENGTH_SHORT).show();
                }
            }
        };

        titleBar.addAction(saveAction);

        photoView = (ImageView) findViewById(R.id.img);

        Bundle extras = getIntent().getExtras();
        // All four extras must be present, as toString on a missing key throws; PhId is parsed
        // from its text form, so an int or a numeric string both work.
        String phName = extras.get("PhName").toString();
        String cateName = extras.get("CateName").toString();
        category = extras.get("Cate").toString();
        phId = Integer.parseInt(extras.get("PhId").toString());

        // imageLoader is set only here, after the actions that lead to onActivityResult previews
        // are added.
        imageLoader = new ImageLoader(this);

        titleBar.setTitle(phName + "\n" + cateName + " 汇报");
    }
}
