/*
 * Lets a developer view, replace and reset the server host kept in HostConfig. The field opens
 * showing the current host, and submit stores whatever text is typed. Reset calls resetHost and
 * shows the resulting host.
 */
package cn.fp917.report;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.fp917.util.HostConfig;

public class DeveloperSettingActivity extends AppCompatActivity {
    private Button resetButton;
    private Button submitButton;
    private EditText hostInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer_setting);
        hostInput = (EditText) findViewById(R.id.host_edit);
        submitButton = (Button) findViewById(R.id.submit_host);
        resetButton = (Button) findViewById(R.id.reset_host);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String host = hostInput.getText().toString();
                // The text is stored as typed, with no trimming or format check, and the screen
                // stays open.
                HostConfig.setHost(host);
            }
        });
        hostInput.setText(HostConfig.getHost());

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HostConfig.resetHost();
                // Reads the host back after the reset so the field shows what HostConfig now holds
                // rather than the old entry.
                hostInput.setText(HostConfig.getHost());
            }
        });
    }
}
