/*
 * Writes a diary record. onCreate reads Id, PhId, rContent and rDate from the intent and shows the
 * content for editing. The title-bar save action calls submitDiary, which hands the id, PhId, the
 * edited text and a date to SaveRecordTask along with the save button view.
 */
package cn.fp917.report;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.fp917.task.SaveRecordTask;

import java.util.Date;

public class CreateDiaryActivity extends fp917Activity {
    private int id;
    private int phId;
    private String content;
    private Date date;
    private EditText contentInput;
    private View saveButton;

    private void submitDiary(){
        content=contentInput.getText().toString();
        // An id of 0 marks a new record and stamps the current time. A non-zero id keeps the rDate
        // passed in, so editing leaves the record's original date.
        if(id==0)//新增保存
            date=new Date();  //保存当前时间到记录
        new SaveRecordTask(this,id,phId,content,date,saveButton).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ph_create_diary);
        TitleBar titleBar = (TitleBar) this.findViewById(R.id.title_bar);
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
        titleBar.setTitle("帮扶日志\n新增");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setSubTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setActionTextColor(Color.WHITE);
        //保存按钮
        saveButton=
        titleBar.addAction(new TitleBar.TitleBarAction("保存") {
            @Override
            public void performAction(View v) {
                submitDiary();
                // Disabled right after the task starts, so a second tap cannot queue a duplicate
                // save; the same view is handed to the task as saveButton.
                v.setEnabled(false);
            }
        });
        Bundle extras = getIntent().getExtras();
        id = Integer.parseInt(extras.get("Id").toString());
        phId = Integer.parseInt(extras.get("PhId").toString());
        content = extras.get("rContent").toString();
        // rDate must be a Date or null in the extras, otherwise this cast throws.
        date = (Date) extras.get("rDate");

        contentInput=(EditText) findViewById(R.id.PhDiaryContent);
        contentInput.setText(content);
    }
}
