/*
 * Edits the signed-in user's work unit and duties. onCreate shows a loading dialog and starts
 * LoadProfileTask. Its result stores the current values, puts them into the hints and the
 * department field, and dismisses the dialog. Focus listeners move the prefilled current value to
 * whichever field gains focus. Text watchers enable submit only when the input would change
 * something, and SaveProfileTask closes the screen on success. Back, from the key or the title
 * bar, asks before discarding a real edit.
 */
package cn.fp917.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.fp917.common.ApiClient;
import cn.fp917.pullable.LoadingDialog;
import cn.fp917.util.DialogUtil;

import org.json.JSONObject;

public class ChangeProfileActivity extends fp917Activity {
    private TitleBar titleBar;
    private EditText departmentInput;
    private EditText businessInput;
    private LoadingDialog loadingDialog;
    /**
     * Values last loaded from the server. They stay null until LoadProfileTask succeeds, and they
     * serve both as the comparison baseline and as the fallback for blank fields.
     */
    private String workUnit;
    private String duties;
    private Button submitButton;


    @Override
    public void onBackPressed() {
        String newWorkUnit = departmentInput.getText().toString();
        String newDuties = businessInput.getText().toString();
        // An empty field counts as unchanged, because the hints show the current value and submit
        // falls back to it. Example: with workUnit A, department B and business blank gives true;
        // department A and business blank gives false.
        boolean isProfileChanged = (!newWorkUnit.equals("") && !newWorkUnit.equals(workUnit))
                || (!newDuties.equals(duties) && !newDuties.equals(""));

        if (isProfileChanged) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.save_or_abandon);
            builder.setCancelable(false);
            // The positive button leaves the screen and discards the edit; the negative one only
            // closes the dialog, leaving the user here to submit.
            builder.setPositiveButton(R.string.abandon_modify, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setNegativeButton(R.string.save_modify, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_profile);
        departmentInput = (EditText) findViewById(R.id.department);
        businessInput = (EditText) findViewById(R.id.business);
        loadingDialog = LoadingDialog.createDialog(this);
        showLoadingDialog(this, loadingDialog, "");

        LoadProfileTask loadProfileTask = new LoadProfileTask();
        loadProfileTask.execute();

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setImmersive(true);
        titleBar.setBackgroundColor(Color.parseColor("#64b4ff"));
        titleBar.setLeftImageResource(R.drawable.back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setTitle(getString(R.string.modify_profile));
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setSubTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setActionTextColor(Color.WHITE);
        submitButton = (Button) findViewById(R.id.profile_submit);
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String workUnit = departmentInput.getText().toString().trim();
                // A field left blank falls back to the loaded value, so the request carries the
                // stored value for any field the user did not fill.
                // ChangeProfileActivity.this.workUnit names the outer field, which the local
                // variable shadows.
                workUnit = TextUtils.equals(workUnit, "") ? ChangeProfileActivity.this.workUnit : workUnit;
                String duties = businessInput.getText().toString().trim();
                duties = TextUtils.equals(duties, "") ? ChangeProfileActivity.this.duties : duties;
                SaveProfileTask saveProfileTask = new SaveProfileTask(workUnit, duties);
                saveProfileTask.execute();
            }
        });

        departmentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // When the department field gains focus, an untouched business field is
                    // emptied back to its hint. The department field is refilled with the current
                    // value if it is blank, so the prefilled value follows the focus.
                    if (!TextUtils.isEmpty(duties) && businessInput.getText().toString().equals(duties))
                        businessInput.setText("");

                    if (TextUtils.isEmpty(departmentInput.getText().toString())
                            && !TextUtils.isEmpty(workUnit))
                        departmentInput.setText(workUnit);
                }
            }
        });
        businessInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Mirror of the department listener: untouched department text is cleared, and
                    // the stored duties fill the empty business field.
                    if (!TextUtils.isEmpty(workUnit) && departmentInput.getText().toString().equals(workUnit))
                        departmentInput.setText("");

                    if (TextUtils.isEmpty(businessInput.getText().toString())
                            && !TextUtils.isEmpty(duties))
                        businessInput.setText(duties);
                }
            }
        });

        departmentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Submit is disabled only when department still equals the stored value and
                // business is empty; anything else enables it. Setting the loaded value in
                // LoadProfileTask passes through here and leaves the button disabled.
                boolean isWorkUnitSame = TextUtils.equals(s.toString(), workUnit);
                boolean isBusinessEmpty = TextUtils.equals(businessInput.getText().toString(), "");
                if (isWorkUnitSame && isBusinessEmpty) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }

            }
        });
        businessInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule from the other side: stored duties with an empty department disables
                // submit. Example: with duties X and department blank, business X disables and
                // business Y enables.
                boolean isDutiesSame = TextUtils.equals(s.toString(), duties);
                boolean isDepartmentEmpty = TextUtils.equals(departmentInput.getText().toString(), "");
                if (isDutiesSame && isDepartmentEmpty) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }
        });
    }

    public class LoadProfileTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
            return ApiClient.getUserInfo();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The dialog is dismissed before parsing, so it closes on every outcome, including an
            // exception.
            DialogUtil.dismissSafely(loadingDialog);
            try {
                if (result.getBoolean("State") == true) {
                    JSONObject data = result.getJSONObject("Data");
                    workUnit = data.getString("WorkUnit");
                    duties = data.getString("Duties");
                    // The hints keep showing the current values when the focus listeners clear a
                    // field.
                    departmentInput.setHint(workUnit);
                    departmentInput.setText(workUnit);
                    businessInput.setHint(duties);

                    Editable etext = departmentInput.getText();
                    // Places the cursor after the prefilled text so typing appends to it.
                    Selection.setSelection(etext, etext.length());
                } else {
                    Toast.makeText(ChangeProfileActivity.this, R.string.load_fail, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // A missing answer (null) or field fails as a refused load does.
                e.printStackTrace();
                Toast.makeText(ChangeProfileActivity.this, R.string.load_fail, Toast.LENGTH_LONG).show();
            }
        }
    }

    public class SaveProfileTask extends AsyncTask<Void, Void, JSONObject> {
        private String workUnit;
        private String duties;

        public SaveProfileTask(String workUnit, String duties) {
            this.workUnit = workUnit;
            this.duties = duties;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            return ApiClient.changeUser(workUnit, duties);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            Boolean state = null;
            // Starts empty so the failure toast still has text when the reply has no Data. If
            // State parses but Data does not, state stays set, and a true State still counts as
            // success.
            String data = "";
            try {
                state = result.getBoolean("State");
                data = result.getString("Data");
            } catch (Exception e) {
                // A missing answer (null) or State leaves state null, which counts as failure.
                e.printStackTrace();
            }
            if (state != null && state) {
                Toast.makeText(ChangeProfileActivity.this, R.string.success_in_modify, Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(ChangeProfileActivity.this, getString(R.string.fail_in_modify) + "\n" + data, Toast.LENGTH_LONG).show();
            }
        }
    }

}
