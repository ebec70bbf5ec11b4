/*
 * Shows a notification's title, summary and date passed as string extras, with a back button that
 * closes the screen. onCreate binds the three text views before reading the extras, because
 * readExtras writes straight into them.
 */
package cn.fp917.report;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class NotificationDetialsActivity extends fp917Activity {

    private String title;
    private String summary;
    private String date;
    private TextView titleView;
    private TextView summaryView;
    private TextView dateView;

    private void readExtras(Intent intent) {
        // getStringExtra returns null for a missing extra or one of another type, and that null is
        // what setText receives.
        this.title = intent.getStringExtra("title");
        this.summary = intent.getStringExtra("summary");
        this.date = intent.getStringExtra("date");

        titleView.setText(title);
        summaryView.setText(summary);
        dateView.setText(date);
    }

    private void bindViews() {
        this.titleView = (TextView) findViewById(R.id.notificaotion_title);
        this.summaryView = (TextView) findViewById(R.id.notificaotion_summary);
        this.dateView = (TextView) findViewById(R.id.notificaotion_date);
    }

    private void setupTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        // 设置主题模式
        titleBar.setImmersive(true);
        // 设置左按钮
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
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detials);

        bindViews();
        setupTitleBar();

        // Without an intent the three views keep the content set by the layout.
        if (getIntent() != null) {
            readExtras(getIntent());
        }
    }
}
