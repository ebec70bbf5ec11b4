/*
 * Lets the user attach one photo and a description to a product point and submit them. A gallery
 * or camera result stores the photo's local file path in picturePath and shows the image. Save
 * refuses while picturePath is still empty. Otherwise uploadPicAndSubmit makes an object key,
 * starts an asynchronous OSS upload of that file, and at once submits a JSON record naming the key
 * through SubmitStateTask. The upload and the submission run separately, and a failed upload shows
 * only a toast.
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

import cn.fp917.common.ApiClient;
import cn.fp917.common.OssClientProvider;
import cn.fp917.task.SubmitStateTask;
import cn.fp917.util.ToastUtil;
import cn.fp917.web.ImageLoader;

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

public class PhPicSubmitActivity extends fp917Activity {
    final int requestPick = 100;// 请求的页面为相册
    final int requestCamera = 200;// 请求的页面为相机
    /**
     * Parsed from the "PhId" extra and sent as BId.
     */
    private Integer phId;
    private ImageView photoView;
    private ImageLoader imageLoader;
    /**
     * Stays the initial empty literal until onActivityResult stores a path. The Save check relies
     * on this.
     */
    private String picturePath="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ph_pic_submit);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setImmersive(true);
        titleBar.setBackgroundColor(Color.parseColor("#64b4ff"));
        titleBar.setLeftImageResource(R.drawable.back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhPicSubmitActivity.this.finish();
            }
        });

        titleBar.setTitleColor(Color.WHITE);
        titleBar.setSubTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);

        titleBar.setActionTextColor(Color.WHITE);

        //右侧添加一个相机的按钮
        ImageView cameraIcon = (ImageView) titleBar.addAction(new TitleBar.ImageAction(R.drawable.camera) {
            @Override
            public void performAction(View v) {
                Intent intent = new Intent(PhPicSubmitActivity.this, SelectPicPopupWindow.class);
                startActivityForResult(intent, 0x62);
            }
        });

        //右侧添加文字按钮
        titleBar.addAction(new TitleBar.TitleBarAction("保存") {
            @Override
            public void performAction(View v) {
                try {
                    // picturePath remains the initial "" literal until a result assigns a path, so
                    // this reference comparison detects that no photo was chosen yet.
                    if(picturePath==""){
                        showNoPhotoDialog();
                    }else {
                        Toast.makeText(PhPicSubmitActivity.this,
                                "开始上传照片！", Toast.LENGTH_SHORT).show();
                        // The description is sent as typed; an empty one is accepted.
                        EditText des=(EditText) findViewById(R.id.PictureDes);
                        String description=des.getText().toString();
                        uploadPicAndSubmit(description);
                    }
                } catch (Exception ex) {
                    Toast.makeText(PhPicSubmitActivity.this,
                            "保存出错！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 加载选择的照片
        photoView = (ImageView) findViewById(R.id.img);
        //加载选择的项目
        Bundle extras = getIntent().getExtras();
        // Requires the "PhName" and "PhId" extras, with PhId an integer, or onCreate throws.
        String phName = extras.get("PhName").toString();
        phId = Integer.parseInt(extras.get("PhId").toString());
        imageLoader = new ImageLoader(PhPicSubmitActivity.this);

        titleBar.setTitle(phName + "\n照片上传");
    }

    /**
     * Uploads picturePath to the "fp917" bucket under objectKey and returns before the upload
     * ends. Success is only logged, and failure shows a toast and logs the client or service error
     * details. Nothing is reported back to the caller.
     */
    private void uploadObject(String objectKey){
        String bucket = "fp917";
        OSSClient ossClient= OssClientProvider.getClient(getApplicationContext());
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, this.picturePath);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                ToastUtil.showToastDefault("照片上传失败，请确认网络无异常后重新上报");
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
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
     * The key has the form "AppPHBasicPic/<yyyyMMddHHmmss>_<0..9999>.<ext>", with the extension
     * taken after the last dot of the file name ("/sdcard/q.png" gives "png"). The record is
     * submitted right after the upload starts, so the submission never waits for the upload to
     * finish.
     */
    private void uploadPicAndSubmit(String description){
                File f = new File(picturePath.trim());
                String picName = f.getName();
                String picExtension = picName.substring(picName.lastIndexOf(".")+1);
                SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
                long time = System.currentTimeMillis();
                Integer r = new Random(time).nextInt(10000);
                String key = "AppPHBasicPic/" + sdf.format(new Date()) + "_" + r.toString() + "." + picExtension;

                uploadObject(key);

                try {
                    JSONObject jsonObjMain = new JSONObject();
                    JSONObject jsonObjSub = new JSONObject();

                    jsonObjSub.put("BId", phId);
                    jsonObjSub.put("Des", description);
                    jsonObjSub.put("Pic", key);
                    // ID 0 is sent with every submission from this screen.
                    jsonObjSub.put("ID", 0);

                    // The record goes under "Data" together with the session token.
                    jsonObjMain.put("Token", ApiClient.getToken());
                    jsonObjMain.put("Data", jsonObjSub);

                    new SubmitStateTask(this, jsonObjMain).execute();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
    }

    /**
     * Modal notice with one button that only dismisses it.
     */
    private void showNoPhotoDialog() {
        new AlertDialog.Builder(PhPicSubmitActivity.this).setTitle("提示：")
                .setMessage("没有选择照片或拍照，不能保存！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Maps a gallery content Uri to a file path; returns null when there is no cursor or no row.
     */
    public String getRealPath(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(uri, proj, null, null,
                null);
        if (cursor == null) {
            return null;
        }

        String imagePath = null;
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            imagePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return imagePath;

    }

    /**
     * Picks from the external images content Uri; the result returns under requestPick.
     */
    protected void pickImage() {
        final Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, this.requestPick);
    }

    /**
     * The camera screen opens only when external storage is mounted; otherwise only a toast
     * appears.
     */
    protected void takePhoto() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Intent takeIntent = new Intent(PhPicSubmitActivity.this,
                    UseCameraActivity.class);
            startActivityForResult(takeIntent, this.requestCamera);
        } else {
            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Routes on the request code. A 0x62 answer of "take" or "pick" opens the camera or the
     * gallery, and any other value does nothing. A result whose data Intent is null leaves
     * picturePath as it was. A 0x62 result also falls through to super.onActivityResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0x62 && data != null) {
            String take = data.getStringExtra("result");
            switch (take) {
                case "take":
                    takePhoto();
                    break;
                case "pick":
                    pickImage();
                    break;
                default:
                    break;
            }
        }
        if (requestCode == this.requestPick) {
            if (data != null) {

                Uri uri = data.getData();
                // Without a local file path the pick is refused and picturePath stays unchanged.
                String path = getRealPath(uri);
                if (path == null) {
                    ToastUtil.showToastDefault("无法读取所选照片，请重新选择");
                    return;
                }
                picturePath = path;
                // The image is displayed without a listener, so picturePath alone records the
                // selection that Save checks.
                imageLoader.displayImage(uri.toString(), photoView);
                Log.i("******", picturePath);
            }

        } else if (requestCode == this.requestCamera) {
            if (data != null) {
                String photoLocal = data.getStringExtra("image_path");
                Uri uri = Uri.fromFile(new File(photoLocal));
                Log.i("######", uri.toString());
                picturePath = uri.toString().replace("file://", "");
                imageLoader.displayImage(uri.toString(), photoView);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);

        }

    }
}
