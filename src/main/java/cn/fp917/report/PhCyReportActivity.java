/*
 * Shows the industry details of one product point, passed in through the intent, and lets the user
 * add a progress photo, a latest-progress note and a latest scale, then sends them as a report. A
 * photo comes from the gallery or from a camera screen: onActivityResult stores its local file
 * path in picturePath and hands its Uri to the image loader, whose PhotoLoadListener fills photo
 * once the image has loaded. Save works only when photo is non-null. submitReport then checks the
 * two text fields, has uploadPhoto start an asynchronous OSS upload of picturePath under a
 * generated key, and submits a JSON record naming that key through SubmitJsonTask. The submission
 * does not wait for the upload to finish.
 */
package cn.fp917.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fp917.common.ApiClient;
import cn.fp917.common.OssClientProvider;
import cn.fp917.task.SubmitJsonTask;
import cn.fp917.util.ToastUtil;
import cn.fp917.web.ImageLoader;
import cn.fp917.web.StringUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品点的各产业的详细信息汇报
 */

public class PhCyReportActivity extends fp917Activity {
    /**
     * The three request codes (100 gallery, 200 camera, 0x62 for the chooser popup) must stay
     * distinct, because onActivityResult uses them alone to tell the results apart.
     */
    final int requestPick = 100;// 请求的页面为相册
    final int requestCamera = 200;// 请求的页面为相机
    final String storageDir = Environment.getExternalStorageDirectory()
            .toString();
    /**
     * Set only by PhotoLoadListener when an image finishes loading; the Save action reads it to
     * decide whether a photo exists.
     */
    Bitmap photo;//进展照片图片
    String photoName;//进展照片名称
    /**
     * Holds the Uri string given to the loader, which may be a content Uri rather than a file
     * path; uploads read picturePath instead.
     */
    String photoPath;//进展照片本地地址
    static float scaleFactor = 0f;
    /**
     * Parsed from the "PhId" extra and sent as PHId in the report.
     */
    private int phId;
    /**
     * Parsed from the "ID_3_0" entry of the Data map and sent as InId.
     */
    private int inId;
    /**
     * Industry fields keyed by view names such as "It_1_1", copied into the text views in
     * onCreate.
     */
    HashMap<String, String> data;
    private ImageView photoView;
    private ImageLoader imageLoader;
    private static String pendingName = null;
    /**
     * Local file path of the chosen photo, empty until a gallery or camera result arrives;
     * uploadPhoto builds the object key and the upload source from it.
     */
    private String picturePath="";

    /**
     * The extras must hold "Data", "PhName" and "PhId", and both id values must parse as integers.
     * Otherwise the toString or parseInt calls below throw and the screen fails to open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ph_cy_report);
        TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setImmersive(true);
        titleBar.setBackgroundColor(Color.parseColor("#64b4ff"));
        titleBar.setLeftImageResource(R.drawable.back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhCyReportActivity.this.finish();
            }
        });

        // 加载选择的照片
        photoView = (ImageView) findViewById(R.id.img);
        TextView info = (TextView) findViewById(R.id.phName);
        final InfoViews infoViews = new InfoViews();
        Bundle extras = getIntent().getExtras();
        data = (HashMap<String, String>) extras.get("Data");
        String phName = extras.get("PhName").toString();
        phId = Integer.parseInt(extras.get("PhId").toString());
        inId=Integer.parseInt(data.get("ID_3_0"));

        // The title has two lines, a fixed heading and then the product point name.
        titleBar.setTitle("产业汇报\n" + phName);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setSubTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);

        titleBar.setActionTextColor(Color.WHITE);

        //右侧添加一个相机的按钮
        ImageView cameraIcon = (ImageView) titleBar.addAction(new TitleBar.ImageAction(R.drawable.camera) {
            @Override
            public void performAction(View v) {
                // The popup answers under code 0x62 with "take" or "pick" in its "result" extra,
                // and onActivityResult then opens the camera or the gallery.
                Intent intent = new Intent(PhCyReportActivity.this, SelectPicPopupWindow.class);
                startActivityForResult(intent, 0x62);
            }
        });

        //右侧添加文字按钮
        titleBar.addAction(new TitleBar.TitleBarAction("保存") {
            @Override
            public void performAction(View v) {
                // This catch sees only exceptions thrown on this thread while validating and
                // building the report. A failed upload or a failed submission is reported by its
                // own callbacks or task instead.
                try {
                    Toast.makeText(PhCyReportActivity.this,
                            "保存产业汇报！", Toast.LENGTH_SHORT).show();
                    // The bitmap is the test, not picturePath, so Save stays blocked until the
                    // loader has finished displaying the chosen image.
                    if (photo == null) {
                        showAlert("没有进展照片，不能保存！");
                    } else {
                        submitReport();
                    }
                } catch (Exception ex) {
                    Toast.makeText(PhCyReportActivity.this,
                            "保存失败！！", Toast.LENGTH_SHORT).show();
                }
            }

        });

        //加载产品信息
        infoViews.itemText = (TextView) findViewById(R.id.It_1_1);
        infoViews.categoryText = (TextView) findViewById(R.id.Ca_1_2);
        infoViews.scaleText = (TextView) findViewById(R.id.Sc_1_3);
        infoViews.industryText = (TextView) findViewById(R.id.In_1_4);
        infoViews.shareText = (TextView) findViewById(R.id.Sh_1_5);
        infoViews.speedText = (TextView) findViewById(R.id.Sp_1_6);
        // The six views show the Data entries that share their names. The report later reads Cate
        // and Item back from these views.
        infoViews.categoryText.setText(data.get("Ca_1_2"));
        infoViews.industryText.setText(data.get("In_1_4"));
        infoViews.scaleText.setText(data.get("Sc_1_3"));
        infoViews.shareText.setText(data.get("Sh_1_5"));
        infoViews.itemText.setText(data.get("It_1_1"));
        infoViews.speedText.setText(data.get("Sp_1_6"));
        info.setText(phName);

        // Created last, but onActivityResult needs it, and that can only run after onCreate has
        // finished.
        imageLoader = new ImageLoader(PhCyReportActivity.this);
    }

    /**
     * Modal notice with a single button that only dismisses it.
     */
    private void showAlert(String msg) {
        new AlertDialog.Builder(PhCyReportActivity.this)
                .setTitle("提示：")
                .setMessage(msg)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).show();
    }

    /**
     * Holds the six info text views while onCreate fills them.
     */
    public final class InfoViews {
        public TextView itemText;
        public TextView categoryText;
        public TextView scaleText;
        public TextView industryText;
        public TextView speedText;
        public TextView shareText;
    }

    /**
     * Only onLoadingComplete adds behaviour: it records the loaded bitmap and its source, and so
     * enables Save. The other callbacks just call through to the base class.
     */
    class PhotoLoadListener extends SimpleImageLoadingListener {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            super.onLoadingStarted(imageUri, view);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            photoView.setImageBitmap(loadedImage);
            photo = loadedImage;
            photoPath = imageUri;
            File f = new File(photoPath.trim());
            photoName = f.getName();
            super.onLoadingComplete(imageUri, view, loadedImage);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            super.onLoadingCancelled(imageUri, view);
        }
    }

    /**
     * Starts an asynchronous upload of the file at picturePath to the "fp917" bucket under
     * objectKey and returns at once; a failure is logged and shown to the user, but never reported
     * back to submitReport.
     */
    private void uploadObject(String objectKey){
        String bucket = "fp917";
        OSSClient ossClient= OssClientProvider.getClient(getApplicationContext());
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, picturePath);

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
     * Checks progress first and scale second, and shows only the first missing field. Cate and
     * Item come from the displayed text views, and Scale and Des from the two edit fields. No
     * request is built unless both fields are filled.
     */
    private void submitReport(){
        EditText PhCyNew=(EditText)findViewById(R.id.PhCyNew);
        EditText PhCyGm=(EditText)findViewById(R.id.PhCyGm);
        TextView It_1_1=(TextView)findViewById(R.id.It_1_1);
        TextView Ca_1_2=(TextView)findViewById(R.id.Ca_1_2);
        if (StringUtils.isEmpty(PhCyNew.getText().toString())) {
            Toast.makeText(this, "最新进展为必填项！", Toast.LENGTH_SHORT)
                    .show();
        }
        else if (StringUtils.isEmpty(PhCyGm.getText().toString())) {
            Toast.makeText(this, "最新规模为必填项！", Toast.LENGTH_SHORT)
                    .show();
        } else{

            JSONObject jsonObjMain = new JSONObject();
            JSONObject jsonObjSub = new JSONObject();
            // Starts the upload and returns the key at once. The report that follows names an
            // object whose upload may still be running or may fail.
            String objectName=uploadPhoto();
            try {
                // ID 0 marks a new record; Date is the day of the report, as year-month-day.
                jsonObjSub.put("ID", 0);
                jsonObjSub.put("InId", inId);
                // Month and day are written without leading zeros.
                jsonObjSub.put("Date", new SimpleDateFormat("yyyy-M-d").format(new Date()));
                jsonObjSub.put("Registra", "");
                jsonObjSub.put("PHId", phId);
                jsonObjSub.put("Cate", Ca_1_2.getText().toString());
                jsonObjSub.put("Item", It_1_1.getText().toString());
                jsonObjSub.put("Scale", PhCyGm.getText().toString());
                jsonObjSub.put("Des", PhCyNew.getText().toString());
                jsonObjSub.put("Pic",objectName);

                // Report fields go under "Data", next to the session token from ApiClient.
                jsonObjMain.put("Token", ApiClient.getToken());
                jsonObjMain.put("Data", jsonObjSub);
                new SubmitJsonTask(this,jsonObjMain).execute();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds the key "APPCYReport/<yyyyMMddHHmmss>_<random>.<ext>" and starts the upload under it.
     * The extension is whatever follows the last dot of the file name: "/sdcard/DCIM/p.jpg" gives
     * "jpg". A name with no dot gives lastIndexOf -1, so substring(0) returns the whole name as
     * the extension.
     */
    private String uploadPhoto(){
        File f = new File(picturePath.trim());
        String picName = f.getName();
        String picExtension = picName.substring(picName.lastIndexOf(".")+1);
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
        long time = System.currentTimeMillis();
        // Seeded with the current millisecond time, giving 0 to 9999 without zero padding, for
        // example "_42".
        Integer r = new Random(time).nextInt(10000);
        String key = "APPCYReport/" + sdf.format(new Date()) + "_" + r.toString() + "." + picExtension;

        uploadObject(key);
        return key;
    }

    /**
     * Resolves a content Uri to a file path through the DATA column; returns null when the query
     * yields no cursor or no row.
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
            // getColumnIndexOrThrow throws if the provider's result lacks the DATA column.
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            imagePath = cursor.getString(columnIndex);
        }
        // The cursor is closed whether or not a row was found.
        cursor.close();

        return imagePath;

    }

    /**
     * The gallery result arrives under requestPick with a content Uri, which getRealPath turns
     * into a file path.
     */
    protected void pickImage() {
        final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, this.requestPick);
    }

    /**
     * The camera screen opens only while external storage is mounted; otherwise the user gets a
     * toast and nothing starts.
     */
    protected void takePhoto() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Intent takeIntent = new Intent(PhCyReportActivity.this,
                    UseCameraActivity.class);
            startActivityForResult(takeIntent, this.requestCamera);
        } else {
            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * A 0x62 result only opens the next screen. Because the second if chain does not match 0x62,
     * that result also reaches super.onActivityResult. Any result whose data Intent is null
     * changes nothing, so the earlier photo stays.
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
                // Without a local file path the pick is refused and the earlier photo stays.
                String path = getRealPath(uri);
                if (path == null) {
                    ToastUtil.showToastDefault("无法读取所选照片，请重新选择");
                    return;
                }
                picturePath = path;

                // The listener fills photo asynchronously, so Save starts working only after this
                // load completes.
                imageLoader.displayImageWithListener(uri.toString(), new PhotoLoadListener());
            }

        } else if (requestCode == this.requestCamera) {
            if (data != null) {
                String photoLocal = data.getStringExtra("image_path");
                Uri uri = Uri.fromFile(new File(photoLocal));
                picturePath = uri.toString().replace("file://", "");
                imageLoader.displayImageWithListener(uri.toString(), new PhotoLoadListener());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);

        }
    }
}
