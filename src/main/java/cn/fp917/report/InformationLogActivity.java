/*
 * Shows the stored message history as a scrolling list under a styled title bar. On creation,
 * loadMessages reads every MessageEntity from MessageDao and turns each into a map keyed "title",
 * "time" and "content". SimpleAdapter then binds those keys to the three text views of each row,
 * and the back control on the title bar simply finishes the activity.
 */
package cn.fp917.report;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.fp917.database.MessageDao;
import cn.fp917.entitys.MessageEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InformationLogActivity extends fp917Activity {

    /**
     * Keeps the order in which getAll returns entities; an empty result yields an empty list and
     * so an empty ListView, not an error.
     */
    private List<Map<String, Object>> loadMessages(){
        MessageDao messageDao = new MessageDao(InformationLogActivity.this);
        List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
        List<MessageEntity> messageEntities = messageDao.getAll();
        Log.d("database","after getall? size = " + messageEntities.size());
        int n = messageEntities.size();
        for(int i = 0; i < n; i++){
            MessageEntity messageEntity = messageEntities.get(i);
            Log.d("database", messageEntity.getMessageTitle());
            Map<String, Object> message = new HashMap<String, Object>();
            message.put("title", messageEntity.getMessageTitle());
            message.put("time",messageEntity.getCreateTime());
            message.put("content",messageEntity.getMessageContent());
            messages.add(message);
        }
        return  messages;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informationlog_list);
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setImmersive(true);
        mTitleBar.setBackgroundColor(Color.parseColor("#64b4ff"));
        mTitleBar.setLeftImageResource(R.drawable.back);
        mTitleBar.setLeftText("返回");
        mTitleBar.setLeftTextColor(Color.WHITE);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setTitle("历史消息");
        mTitleBar.setTitleColor(Color.WHITE);
        mTitleBar.setSubTitleColor(Color.WHITE);
        mTitleBar.setDividerColor(Color.GRAY);
        mTitleBar.setActionTextColor(Color.WHITE);

        //读取message
        List<Map<String, Object>> data = loadMessages();
        // from and to are matched by index, so the nth key fills the nth view id; adding a field
        // means extending both arrays and putting the same key into each map in loadMessages.
        String[] from ={"title","time","content"};
        int[] to = {R.id.logTitle,R.id.logTime,R.id.logContent};
        SimpleAdapter adapter = new SimpleAdapter(InformationLogActivity.this,data,R.layout.item_informationlog,from,to);
        ListView lv = (ListView) findViewById(R.id.loglv);
        lv.setAdapter(adapter);
    }

}
