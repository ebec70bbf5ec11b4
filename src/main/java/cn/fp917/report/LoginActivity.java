/*
 * Collects a user name and password, checks them locally, saves them to the "userInfo" preferences
 * and runs the login request on a background AsyncTask. Both the sign-in button and the keyboard
 * action call attemptLogin, which creates a LoginTask; the task's result callback clears the
 * shared loginTask field, hides the loading dialog and either opens MainActivity or marks the
 * password field. onCreate must run first because it creates the preferences, the loading dialog
 * and the input views these steps use, and it refills the form from saved values. Loader callbacks
 * query the device profile's email addresses.
 */
package cn.fp917.report;

import android.annotation.TargetApi;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.fp917.common.ApiClient;
import cn.fp917.common.AppUpdater;
import cn.fp917.pullable.LoadingDialog;
import cn.fp917.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A login screen that offers login via user name and password.
 */
public class LoginActivity extends fp917Activity implements LoaderManager.LoaderCallbacks {

    private SharedPreferences preferences;
    /**
     * Looks up the version code of package "cn.fp917.report"; if the package manager cannot find
     * it, the stack trace is printed and 0 is returned, which the startup toast then shows.
     */
    private int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("cn.fp917.report", 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Non-null only while a login is running; attemptLogin ignores calls while it is set, and
     * LoginTask resets it to null on both completion and cancellation.
     */
    private LoginTask loginTask = null;

    private AutoCompleteTextView userNameInput;
    private EditText passwordInput;
    private TextView helpText;
    private TextView companyText;
    private TextView forgetPasswordText;
    private CheckBox autoLoginCheck;
    private LoadingDialog loadingDialog;
    private View progressView;
    private View formView;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (show) {
            showLoadingDialog(LoginActivity.this,loadingDialog,"");
        } else {
            DialogUtil.dismissSafely(loadingDialog);
        }
    }

    private boolean isPasswordValid(String password) {
        // Only the length is checked: five or more characters pass, so "abcd" fails and "abcde"
        // succeeds.
        return password.length() > 4;
    }

    private void openHelp(){
        String url = Uri.parse(getResources().getString(R.string.helpUrl)).toString();
        openBrowser("使用说明",url);
    }

    private void openCompanySite(){
        String url = Uri.parse("http://company.example/index.php?g=Wap&m=Index&a=index&token=TOKEN_PLACEHOLDER&wecha_id=WECHAT_ID_PLACEHOLDER").toString();
        openBrowser("示例科技",url);
    }

    private void attemptLogin() {
        // Stops a second request when the user taps twice or presses enter while a login is still
        // running.
        if (loginTask != null) {
            return;
        }

        // Reset errors.
        userNameInput.setError(null);
        passwordInput.setError(null);

        String userName = userNameInput.getText().toString();
        String password = passwordInput.getText().toString();


        boolean cancel = false;
        View focusView = null;


        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            passwordInput.setError(getString(R.string.error_invalid_password));
            focusView = passwordInput;
            cancel = true;
        }

        // Check that a user name was entered.
        if (TextUtils.isEmpty(userName)) {
            userNameInput.setError(getString(R.string.error_field_required));
            focusView = userNameInput;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            hideKeyboard();
            showProgress(true);
            //如果文本输入手机号/用户名，那保存到preferences
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("userName", userName);
            if(autoLoginCheck.isChecked()){
                editor.putString("password",password);
                editor.putBoolean("AUTO_ISCHECK", true).commit();
            } else {
                editor.remove("password").putBoolean("AUTO_ISCHECK", false);
            }
            editor.commit();//提交修改
            // An AsyncTask can execute only once, so each attempt builds a new task, and the field
            // is assigned before execute so the guard above sees it.
            loginTask = new LoginTask(userName, password);
            loginTask.execute((Void) null);
        }
    }

    private void initLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createDialog(LoginActivity.this);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Registers the application object as the SysApplication singleton and adds this activity
        // to it; goToMain later reaches it through getInstance to bind the push account.
        SysApplication.setInstance((SysApplication) getApplication());
        SysApplication.getInstance().addActivity(this);

        initLoadingDialog();
        // Set up the login form.

        //如果存在已登陆用户，显示用户名/手机号
        userNameInput = (AutoCompleteTextView) findViewById(R.id.email);
        passwordInput = (EditText) findViewById(R.id.password);
        autoLoginCheck =(CheckBox) findViewById(R.id.autologin);
        forgetPasswordText = (TextView) findViewById(R.id.forgatepwd);
        helpText = (TextView) findViewById(R.id.help);
        companyText = (TextView) findViewById(R.id.logingsname);

        //获取本机的IMEI
        String deviceID = getImei();
        ((TextView)findViewById(R.id.IMEIID)).setText(deviceID);

        Toast.makeText(this, "VersionCode:" + getVersionCode(getApplicationContext()), Toast.LENGTH_LONG).show();
        AppUpdater appUpdater = new AppUpdater(this);
        //调用检查升级方法
        appUpdater.checkForUpdate();

        // Restores the saved user name with "" as default; the saved password is put back only
        // when the auto-login flag was stored as true, matching what attemptLogin wrote.
        userNameInput.setText(preferences.getString("userName",""));
        if(preferences.getBoolean("AUTO_ISCHECK",false)){
            passwordInput.setText(preferences.getString("password", ""));
            autoLoginCheck.setChecked(true);
        }
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Either the action id R.id.login or IME_NULL, which an enter key sends, submits
                // the form; other actions return false and keep the default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        forgetPasswordText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                goToChangePassword();
            }
        });

        helpText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openHelp();
            }
        });

        companyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openCompanySite();
            }
        });

        Button loginInButton = (Button) findViewById(R.id.email_sign_in_button);
        loginInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        TextView butReg = (TextView) findViewById(R.id.butGoReg);
        butReg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                goToRegister();
            }
        });

        formView = findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_progress);
    }

    public void goToRegister(){
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, RegisterActivity.class);
        startActivity(intent);
    }

    public void goToChangePassword(){
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, ChangePasswordActivity.class);
        startActivity(intent);
    }

    /**
     * Binds the push account to the text currently in the user name field, not the name held by
     * LoginTask, before opening MainActivity.
     */
    public void goToMain(){
        //绑定推送接口
        SysApplication.getInstance().bindPushAccount(userNameInput.getText().toString());

        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, MainActivity.class);
        startActivity(intent);
    }


    /**
     * Performs the login on a background thread and opens the main screen on success.
     */
    public class LoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String username;
        private final String password;

        LoginTask(String username, String password) {
            this.username = username;
            this.password = password;
        }

        /**
         * Called from doInBackground on the worker thread; the Boolean from ApiClient.login
         * becomes the value onPostExecute hands to onLoginResult.
         */
        protected Boolean doLogin(Void... params) {
            return ApiClient.login(username, password);
        }

        /**
         * Runs on the UI thread; clearing loginTask first re-enables attemptLogin whether or not
         * the login succeeded, and a failure keeps the user here with an error on the password
         * field.
         */
        protected void onLoginResult(final Boolean success) {
            loginTask = null;
            showProgress(false);
            if (success) {
                goToMain();
            } else {
                passwordInput.setError(getString(R.string.error_incorrect_password));
                passwordInput.requestFocus();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return doLogin(voids);
        }

        @Override
        protected void onCancelled() {
            // Cancellation must also clear the field and hide the dialog, or every later login
            // attempt would stay blocked by the guard in attemptLogin.
            loginTask = null;
            showProgress(false);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onLoginResult(result);
        }
    }

    /**
     * Builds a CursorLoader over the data rows of the device owner's profile contact, filtered to
     * email items and ordered with primary addresses first; the column order comes from
     * ProfileEmailQuery.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return new CursorLoader(this,
                // Retrieve data rows for the device user's 'profile' contact.
                Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                        ContactsContract.Contacts.Data.CONTENT_DIRECTORY), ProfileEmailQuery.EMAIL_PROJECTION,

                // Select only email addresses.
                ContactsContract.Contacts.Data.MIMETYPE +
                        " = ?", new String[]{ContactsContract.CommonDataKinds.Email
                .CONTENT_ITEM_TYPE},

                // Show primary email addresses first.
                ContactsContract.Contacts.Data.IS_PRIMARY + " DESC");
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        addEmailsFromCursor(loader, (Cursor) o);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Column 0 is the address and column 1 the primary flag, so index 0 in addEmailsFromCursor
     * reads the address.
     */
    private interface ProfileEmailQuery {
        String[] EMAIL_PROJECTION = {
                ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.IS_PRIMARY,};
    }

    /**
     * Walks from the first row until isAfterLast, collecting column 0 of each row; an empty cursor
     * counts as after the last row, so the loop body does not run.
     */
    public void addEmailsFromCursor(Loader<Cursor> cursorLoader, Cursor o) {
        List<String> emails = new ArrayList<>();
        o.moveToFirst();
        while (!o.isAfterLast()) {
            String email = o.getString(0);
            emails.add(email);
            o.moveToNext();
        }
    }
}
