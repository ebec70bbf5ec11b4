/*
 * Lists the user's past sign-in records and signs the user in at their current location. onStart
 * loads the records and registers locationListener, and the button starts the location service and
 * shows a locating dialog after noting the time. On the first fix the listener stops the service;
 * for a network fix whose address contains the home address from the Intent, the POI list goes
 * through poiHandler to PoiActivity. The POI name chosen there comes back through onActivityResult
 * and is posted with the noted time and phid on a worker thread, after which the records reload.
 * onStop unregisters the listener and stops the service.
 */
package cn.fp917.report;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.fp917.common.ApiClient;
import cn.fp917.net.RequestBuilder;
import cn.fp917.task.ObjectListTask;
import cn.fp917.util.ClickThrottle;
import cn.fp917.util.DialogUtil;
import cn.fp917.util.ToastUtil;
import cn.fp917.service.LocationService;
import cn.fp917.pullable.LoadingDialog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.Poi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SignDetailsActivity extends fp917Activity {

    /**
     * Built on the main thread when the activity is constructed, so messages run there. Only code
     * 0x101, carrying the fix's POI list, is handled.
     */
    Handler poiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x101:
                    if (msg.obj != null) {
                        ArrayList<Poi> list = (ArrayList<Poi>) msg.obj;
                        // The shared list is cleared and refilled on every fix, keeping only names
                        // in the list's order.
                        poiNames.clear();
                        for (int i = 0; i < list.size(); i++) {
                            Log.d("map>>>", "for" + i);
                            String name = list.get(i).getName();
                            Log.d("map>>>", "get name" + name);
                            poiNames.add(name);
                        }
                        Log.d("map>>>", "after for : " + poiNames.size());
                        openPoiPicker(poiNames);
                    }
                    break;
                default:
            }
        }
    };

    private ArrayList<String> poiNames = new ArrayList<>();

    /**
     * An empty list opens no picker, so that attempt ends without a sign-in.
     */
    private void openPoiPicker(ArrayList<String> poiNames){
        Log.d("map>>>", "openpoi");
        if(!poiNames.isEmpty()){

            Intent intent =new Intent(this, PoiActivity.class);
            intent.putExtra("poi",poiNames);
            // Started with request code 0x123.
            startActivityForResult(intent, 0x123);
        }
    }

    /**
     * The POST blocks, so it runs on a new thread.
     */
    private void uploadSignIn(final String address) {
        Log.d("map>>>", "upload");
        showLoading("正在签到...");
        new Thread() {
            @Override
            public void run() {
                super.run();
                // An empty response (what execute() gives on failure) counts as failure. signTime is
                // the time captured when location was requested, not the time of upload.
                String result = RequestBuilder.newPost()
                        .setUrl("/App/Location")
                        .addFormParam("time", signTime)
                        .addFormParam("token", ApiClient.getToken())
                        .addFormParam("phid", getPhid())
                        .addFormParam("Add", address)
                        .execute();
                // The dialog is dismissed before the result is checked, so it closes on both
                // success and failure.
                DialogUtil.dismissSafely(loadingDialog);
                if (result.isEmpty()) {
                    ToastUtil.showToastDefault("签到失败，请确认网络无异常后再次尝试");
                    return;
                }
                ToastUtil.showToastDefault("已签到");
                Log.d("map>>>", "已签到");
                // Reloads the list so the new record appears.
                loadSignRecords();
            }
        }.start();
    }

    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.d("map>>>", "onreceive");
            // Stopped after the first fix, so each button press produces one callback, which ends
            // the locating dialog whatever it reports.
            locationService.stop();
            DialogUtil.dismissSafely(loadingDialog);
            if (location != null) {
                Log.d("map>>>", "onreceive if type =" + location.getLocType());
                // Only network fixes can lead to a sign-in. GPS and offline fixes end silently
                // with the dialog already dismissed, and the three error types get their own
                // toasts.
                if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    Log.d("map>>>", "addr = " + location.getAddrStr());
                    currentAddress = location.getAddrStr();
                    String addr = getHomeAddress();
                    Log.d("map>>>", "addr:" + addr);
                    if (!TextUtils.isEmpty(currentAddress) && !TextUtils.isEmpty(addr)) {
                        // A substring test: a home address "Elm Village" passes for the current
                        // address "Hill County Elm Village 3".
                        if (currentAddress.contains(addr)) {
                            if(!location.getPoiList().isEmpty()){
                                Log.d("map>>>", "list !null" + location.getPoiList().size());
                                Message message = new Message();
                                message.what = 0x101;
                                // Sent through poiHandler so the list is read and the picker
                                // opened on the main thread.
                                message.obj = location.getPoiList();
                                poiHandler.sendMessage(message);
                            }
                        } else {
                            ToastUtil.showToastDefault("请确认您的位置后再签到");
                        }
                    } else {
                        ToastUtil.showToastDefault("请确认您的位置后再签到");
                    }

                } else if (location.getLocType() == BDLocation.TypeGpsLocation) {
                } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                    ToastUtil.showToastDefault("无法获取有效定位依据，定位失败，请检查运营商网络或者WiFi网络是否正常开启，尝试重新请求定位。");
                } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                    ToastUtil.showToastDefault("网络异常，没有成功向服务器发起请求，请确认当前测试手机网络是否通畅，尝试重新请求定位。");
                } else if (location.getLocType() == BDLocation.TypeServerError) {
                    ToastUtil.showToastDefault("服务端定位失败，请您检查是否禁用获取位置信息权限，尝试重新请求定位。");
                } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                } else {
                    ToastUtil.showToastDefault("定位失败，请再次尝试");
                }
            }
        }
    };

    private Button signInButton;
    private ListView listView;
    private String homeAddress;
    private String currentAddress;
    private String signTime;
    private TextView emptyView;
    private String phid;
    private LoadingDialog loadingDialog;
    private LocationService locationService;

    private void showLoading(String message) {
        // Created once and reused for both the locating and the uploading messages.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createDialog(SignDetailsActivity.this);
        }
        loadingDialog.setMessage(message);
        // Not shown again if it is already showing, or if the activity is finishing and has no
        // window left to show it in.
        if (!loadingDialog.isShowing() && !isFinishing())
            loadingDialog.show();
    }

    private void initTitleBar() {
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
        titleBar.setTitle("签到");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setSubTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setActionTextColor(Color.WHITE);
    }

    private void bindViews() {
        signInButton = (Button) findViewById(R.id.sign_in);
        listView = (ListView) findViewById(R.id.lv);
        emptyView = (TextView) findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
    }

    private void loadSignRecords() {
        // phid is parsed as an integer for ObjectListTask, so a null or non-numeric phid throws
        // NumberFormatException.
        ObjectListTask task = new ObjectListTask(this, listView, Integer.parseInt(getPhid()));
        task.execute(new Void[0]);
    }

    private String getHomeAddress() {
        // Turns an empty string into null, so callers treat empty and absent the same way.
        return !TextUtils.isEmpty(homeAddress) ? homeAddress : null;
    }

    private String getPhid() {
        return !TextUtils.isEmpty(phid) ? phid : null;
    }

    /**
     * Starts no location request itself; the button handler starts the service first. The time
     * uses the yyyy-MM-dd HH:mm:ss pattern in the device's default time zone.
     */
    private void requestLocation() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        signTime = format.format(new Date());
        Log.d("map>>>", "doCheckLocation");
        Log.d("map>>>", "service start");
        showLoading("正在定位...");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only a result whose result code is 0x123 and whose "selected" extra is not
        // empty; anything else uploads nothing.
        if(resultCode==0x123&&data!=null){
           String poiAddress = data.getStringExtra("selected");
            if(!TextUtils.isEmpty(poiAddress)){
                uploadSignIn(poiAddress);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_details);
        SysApplication.getInstance().addActivity(this);
        initTitleBar();
        bindViews();
        // Reads the "home" and "phid" extras, which the address check and the upload depend on.
        if (getIntent() != null) {
            homeAddress = getIntent().getStringExtra("home");
            phid = getIntent().getStringExtra("phid");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including the return from the POI picker.
        loadSignRecords();
        locationService = SysApplication.getInstance().getLocationService();
        // Registered here and unregistered in onStop, so the listener is attached only while the
        // screen is visible.
        locationService.registerListener(locationListener);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickThrottle drops rapid repeat taps, so one press starts one location request.
                if (!ClickThrottle.isRapidClick()) {
                    locationService.start();
                    requestLocation();
                }
            }
        });
    }

    @Override
    public void onStop() {
        locationService.unregisterListener(locationListener);
        // Also stops a request still pending when the screen leaves view.
        locationService.stop();
        super.onStop();
    }
}
