/*
 * Collects a helper's details, checks them and submits a registration. Picking a county in
 * countySpinner starts TownLoadTask, which fills townSpinner with that county's town names. The
 * code button checks the phone number and starts SendVerifyCodeTask, and a one-second timer posts
 * to a main-thread Handler that copies any code held in InterceptSmsReciever.VerifyCode into the
 * code field. The title-bar action validates the form and starts RegisterTask, which calls
 * ApiClient.registerHelper and closes the screen on success. The timer is created in onCreate and
 * cancelled in onDestroy.
 */
package cn.fp917.report;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import cn.fp917.common.ApiClient;
import cn.fp917.common.InterceptSmsReciever;
import cn.fp917.task.SendVerifyCodeTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends fp917Activity {

    private EditText checkNumberInput;
    private EditText phoneInput;
    private Spinner countySpinner;
    private EditText nameInput;
    private EditText workUnitInput;
    private EditText dutiesInput;
    private EditText password1Input;
    private EditText password2Input;
    private Spinner townSpinner;
    /**
     * Created in onCreate and cancelled in onDestroy; it holds the only thread the activity
     * starts.
     */
    private Timer timer;

    /**
     * Accepts only more than four characters: "abcd" fails and "abcde" passes.
     */
    private boolean isValidPassword(String password) {
        return password.length() > 4;
    }

    /**
     * Checks run in a fixed order and only the first failure is shown as a toast. The town spinner
     * is not read; RegisterTask gets an empty string for town.
     */
    private void  submitRegistration(){

        String name = nameInput.getText().toString();
        String workUnit = workUnitInput.getText().toString();
        String duties = dutiesInput.getText().toString();
        String phoneNumber = phoneInput.getText().toString();
        String checkCode = checkNumberInput.getText().toString();
        String county = countySpinner.getSelectedItem().toString();
        String pass1= password1Input.getText().toString();
        String pass2= password2Input.getText().toString();

        if(isEmpty(name)){
            Toast.makeText(getApplicationContext(), "请输入帮扶人姓名！", Toast.LENGTH_LONG).show();
        }else if(isEmpty(workUnit)){
            Toast.makeText(getApplicationContext(), "请输入帮扶人工作单位！", Toast.LENGTH_LONG).show();
        }else if(isEmpty(duties)){
            Toast.makeText(getApplicationContext(), "请输入帮扶人职务！", Toast.LENGTH_LONG).show();
        }else if(isEmpty(phoneNumber)){
            Toast.makeText(getApplicationContext(), "请输入帮扶人手机号码！", Toast.LENGTH_LONG).show();
        }else if(isEmpty(checkCode)){
            Toast.makeText(getApplicationContext(), "请输入短信验证码！", Toast.LENGTH_LONG).show();
        }else if(isEmpty(county)){
            Toast.makeText(getApplicationContext(), "请输入帮扶所在县！", Toast.LENGTH_LONG).show();
        }else if(isEmpty(pass1)){
            Toast.makeText(getApplicationContext(), "请输入初始密码！", Toast.LENGTH_LONG).show();
        }else if(isEmpty(pass2)){
            Toast.makeText(getApplicationContext(), "请输入验证密码！", Toast.LENGTH_LONG).show();
        }else if(!pass1.equals(pass2)){
            Toast.makeText(getApplicationContext(), "初始密码与验证密码不符！", Toast.LENGTH_LONG).show();
        }else if (!TextUtils.isEmpty(pass1) && !isValidPassword(pass1)) {
            Toast.makeText(getApplicationContext(), R.string.error_invalid_password, Toast.LENGTH_LONG).show();
        }else{
            // The value returned by the inherited getImei is sent as the device id.
            String deviceId = getImei();
            // The arguments follow the constructor order: county, town, name, work unit, duties,
            // phone, password, code, device id.
            RegisterTask registerTask = new RegisterTask(this, county,"", name, workUnit, duties, phoneNumber, pass1, checkCode,deviceId);
            registerTask.execute(new Void[0]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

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


        titleBar.setTitle("帮扶人注册");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setSubTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.addAction(new TitleBar.TitleBarAction("注册") {
            @Override
            public void performAction(View view) {
                // Shown on every tap, before validation runs and whether or not submission goes
                // ahead.
                Toast.makeText(RegisterActivity.this, "注册帮扶人！", Toast.LENGTH_SHORT).show();
                submitRegistration();
            }
        });

        final Button button = (Button) findViewById(R.id.getCheckNumber);
        countySpinner=(Spinner) findViewById(R.id.County);
        townSpinner=(Spinner) findViewById(R.id.Town);
        nameInput = (EditText) findViewById(R.id.Name);
        workUnitInput = (EditText) findViewById(R.id.WorkUnit);
        dutiesInput = (EditText) findViewById(R.id.Duties);
        phoneInput = (EditText) findViewById(R.id.PhoneNumber);
        password1Input = (EditText) findViewById(R.id.Password1);
        password2Input = (EditText) findViewById(R.id.Password2);
        checkNumberInput = (EditText) findViewById(R.id.CheckNumber);

        // Each selection starts a new TownLoadTask for the chosen county, whose result replaces
        // the town spinner's adapter.
        countySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedCounty=countySpinner.getSelectedItem().toString();
                TownLoadTask townLoadTask = new TownLoadTask(getBaseContext(),selectedCounty);
                townLoadTask.execute(new Void[0]);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // 每秒检查一次短信拦截到的验证码并自动填入
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Rewritten on every tick while a code is held, so text typed into the
                        // field is replaced by the captured code.
                        if(InterceptSmsReciever.VerifyCode != null && InterceptSmsReciever.VerifyCode.length()>0){
                            checkNumberInput.setText(InterceptSmsReciever.VerifyCode);
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // Runs on the timer's thread, which must not touch views, so it only posts message code 1
        // to the handler.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // A daemon timer that fires every second, starting after a one-second delay, until the
        // screen is destroyed.
        timer = new Timer(true);
        // The first run comes after 1000 ms and then every 1000 ms.
        timer.schedule(timerTask, 1000,1000);

        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String phoneNumber=phoneInput.getText().toString();
                // An invalid number only shows a toast; no code request is sent.
                if(ApiClient.isValidPhone(phoneNumber)){
                    SendVerifyCodeTask sendVerifyCodeTask = new SendVerifyCodeTask(RegisterActivity.this,phoneNumber);
                    sendVerifyCodeTask.execute(new Void[0]);
                }else {
                    Toast.makeText(getApplicationContext(), "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Without this the timer would keep posting to the handler after the screen is gone.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Holds the form values captured at submit time, so edits made while the request runs do not
     * change it.
     */
    class RegisterTask extends AsyncTask {
        private Context context;
        private String county;
        private String town;
        private String name;
        private String workUnit;
        private String duties;
        private String phone;
        private String password;
        private String checkCode;
        private String deviceId;

        public RegisterTask(Context activity, String county, String town, String name, String workUnit, String duties, String phone, String password, String checkCode, String deviceId) {
            this.context=activity;
            this.county=county;
            this.town=town;
            this.name=name;
            this.workUnit=workUnit;
            this.duties=duties;
            this.phone=phone;
            this.password=password;
            this.checkCode=checkCode;
            this.deviceId=deviceId;
        }

        protected void onPreExecute() {         }

        /**
         * Called from doInBackground on the worker thread.
         */
        protected JSONObject  fetchRegister(Void... params){
            return ApiClient.registerHelper(county,town,name,workUnit,duties,phone,password,checkCode,deviceId);
        }

        /**
         * handleResult decides whether the response counts as success. The context is the activity
         * passed in submitRegistration, so the cast to Activity works and finish closes the form.
         */
        protected void onRegisterResult(JSONObject result) {
            if(ApiClient.handleResult(result,context)){
                Toast.makeText(context, "注册成功，您可以使用此账号进行登录！", Toast.LENGTH_SHORT).show();
                ((Activity)context).finish();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchRegister((Void[])params);
        }

        @Override
        protected void onPostExecute(Object result) {onRegisterResult((JSONObject) result);}
    }

    /**
     * Its context is the base context from the spinner listener; it is used for handleResult and
     * to build the adapter.
     */
    class TownLoadTask extends AsyncTask {
        private Context context;
        private String county;

        public TownLoadTask(Context activity,String county) {
            this.county=county;
            this.context=activity;
        }

        protected JSONObject fetchTowns(Void... params){
            return ApiClient.getTownList(county);
        }

        protected void showTowns(JSONObject result) {
            boolean isSuccessful = ApiClient.handleResult(result,context);
            if(isSuccessful){
                try{
                    // Each entry's "Name" becomes one spinner item in server order. A JSON error
                    // keeps the previous adapter, so the towns of the last county stay shown.
                    JSONArray jArray = result.getJSONArray("Data");
                    List<String> list = new ArrayList<String>();
                    for (int i=0;i<jArray.length();i++) {
                        JSONObject jObject=jArray.getJSONObject(i);
                        list.add(jObject.getString("Name"));
                    }
                    // The closed spinner uses the platform simple_spinner_item layout and the open
                    // list uses drop_down_item.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item,list);
                    adapter.setDropDownViewResource(R.layout.drop_down_item);
                    townSpinner.setAdapter(adapter);
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchTowns((Void[])params);
        }

        @Override
        protected void onPostExecute(Object result) {showTowns((JSONObject)result);}
    }
}
