/*
 * Resets a password with an SMS verification code. The user first taps the code button, which
 * checks the phone number and starts SendVerifyCodeTask. The user then fills in the code and the
 * new password twice, and presses the title-bar confirm action. submit validates the four fields
 * and, when all pass, runs ResetPasswordTask off the UI thread, which closes the screen once the
 * server reply is judged a success. Typing settings into the code field turns the code button into
 * a shortcut to DeveloperSettingActivity.
 */
package cn.fp917.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.fp917.common.ApiClient;
import cn.fp917.task.SendVerifyCodeTask;

import org.json.JSONObject;

/**
 * 通过短信验证码重置密码
 */
public class ChangePasswordActivity extends fp917Activity {

    private EditText phoneNumberInput;
    private EditText checkNumberInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;

    /**
     * Checks run in a fixed order and only the first failure is reported, so an empty phone hides
     * every later problem. Example: phone filled, code empty and passwords mismatched gives only
     * the missing-code toast.
     */
    private void submit() {
        String phoneNumber = phoneNumberInput.getText().toString();
        String checkCode = checkNumberInput.getText().toString();
        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        if (isEmpty(phoneNumber)) {
            Toast.makeText(getApplicationContext(), "请输入帮扶人手机号码！", Toast.LENGTH_LONG).show();
        } else if (isEmpty(checkCode)) {
            Toast.makeText(getApplicationContext(), "请输入短信验证码！", Toast.LENGTH_LONG).show();
        } else if (isEmpty(password)) {
            Toast.makeText(getApplicationContext(), "请输入新密码！", Toast.LENGTH_LONG).show();
        } else if (isEmpty(confirmPassword)) {
            Toast.makeText(getApplicationContext(), "请输入验证密码！", Toast.LENGTH_LONG).show();
        } else if (!password.equals(confirmPassword)) {
            Toast.makeText(getApplicationContext(), "密码与验证密码不符！", Toast.LENGTH_LONG).show();
        } else {
            // The token is read here on the UI thread and passed into the task, so the request
            // uses the value current when confirm was pressed.
            String token = ApiClient.getToken();
            new ResetPasswordTask(this, phoneNumber, password ,checkCode, token).execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        phoneNumberInput = (EditText) findViewById(R.id.PhoneNumber);
        checkNumberInput = (EditText) findViewById(R.id.CheckNumber);
        passwordInput = (EditText) findViewById(R.id.Password1);
        confirmPasswordInput = (EditText) findViewById(R.id.Password2);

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
        titleBar.setTitle("重置密码");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setSubTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.addAction(new TitleBar.TitleBarAction("确定") {
            @Override
            public void performAction(View v) {
                // This toast appears on every press, before validation, so it also shows when
                // submit then rejects the input.
                Toast.makeText(ChangePasswordActivity.this, "重置密码！", Toast.LENGTH_SHORT).show();
                submit();
            }
        });
        //获取短信验证码
        Button getCheckNumber = (Button) findViewById(R.id.getCheckNumber);
        getCheckNumber.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 验证码框输入 settings 时打开开发者设置
                if (checkNumberInput.getText().toString().equals("settings")) {
                    startActivity(new Intent(ChangePasswordActivity.this, DeveloperSettingActivity.class));
                } else {
                    String phone = phoneNumberInput.getText().toString();
                    // The number is checked before any request is made; an invalid one only
                    // produces a toast, and no code is sent.
                    if (ApiClient.isValidPhone(phone)) {
                        new SendVerifyCodeTask(ChangePasswordActivity.this, phone).execute();
                    } else {
                        Toast.makeText(getApplicationContext(), "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Holds the form values taken at submit time, so edits made while the request runs do not
     * change what is sent.
     */
    private class ResetPasswordTask extends AsyncTask<Void, Void, JSONObject> {
        private Context context;
        private String phone;
        private String newPassword;
        private String checkCode;
        private String token;

        public ResetPasswordTask(Context context, String phone, String newPassword, String checkCode, String token) {
            this.context = context;
            this.phone = phone;
            this.newPassword = newPassword;
            this.checkCode = checkCode;
            this.token = token;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            return ApiClient.changePassword(phone, newPassword, checkCode, token);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // handleResult decides success and uses the context for its messages. Only on true is
            // the screen finished, and the cast to Activity relies on the task being built with
            // this activity, as submit does.
            if (ApiClient.handleResult(result, context)) {
                Toast.makeText(context, "密码修改成功，下次请使用新密码登录！", Toast.LENGTH_SHORT).show();
                Activity activity = (Activity) context;
                activity.finish();
            }
        }
    }

}
