/*
 * Shows a list of place names given in the "poi" extra and returns the one the user taps.
 * Confirming sends it back under "selected" with result code 0x123. Going back also uses 0x123 but
 * sends no Intent, so the caller tells the two apart by the data being null. The list goes through
 * a Handler message, and its adapter is set only when the message is handled.
 */
package cn.fp917.report;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.fp917.adapter.StringListAdapter;
import cn.fp917.util.ToastUtil;

import java.util.ArrayList;

public class PoiActivity extends fp917Activity implements AdapterView.OnItemClickListener{
    private ListView listView;
    private ArrayList<String> poiList;
    private StringListAdapter adapter;
    private String selectedPoi;

    /**
     * Handles only what 0x101 carrying an ArrayList: it builds a fresh adapter from the list and
     * attaches it to listView. Other messages are ignored.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 0x101:
                    if(msg.obj instanceof ArrayList<?>){
                        Log.d("map>>>","initList");
                        ArrayList<String> list = (ArrayList<String>) msg.obj;
                        adapter = new StringListAdapter(PoiActivity.this);
                        adapter.setItems(list);
                        listView.setAdapter(adapter);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi);
        if(getIntent()!=null){
            poiList=null;
            // The "poi" extra must be present, since the list is logged with toString on the next
            // line.
            poiList=getIntent().getStringArrayListExtra("poi");
            Log.d("map>>>","poilist"+poiList.toString());
            Message msg=new Message();
            msg.what=0x101;
            msg.obj=poiList;
            // The message is queued, not handled at once, so it runs after onCreate returns, when
            // initListView below has already assigned listView.
            handler.sendMessage(msg);
        }
        initListView();
        initTitleBar();
    }

    /**
     * 初始化ListView
     */
    private void initListView(){
        listView=(ListView)findViewById(R.id.poi_list);
        // Single choice mode highlights the tapped row, but the chosen value itself comes from
        // onItemClick.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);
    }

    /**
     * 初始化TitleBar
     */
    private void initTitleBar(){
        TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setImmersive(true);
        titleBar.setBackgroundColor(Color.parseColor("#64b4ff"));

        //左侧添加一个文本按钮
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns 0x123 with no data, which marks the back press as "nothing chosen".
                PoiActivity.this.setResult(0x123, null);
                PoiActivity.this.finish();
            }
        });

        titleBar.setActionTextColor(Color.WHITE);
        //右侧添加文字按钮
        titleBar.addAction(new TitleBar.TitleBarAction("确定") {
            @Override
            public void performAction(View view) {
                // The flag is cleared before returning, and the chosen value goes under
                // "selected".
                if(!hasSelection){
                    ToastUtil.showToastDefault("请选择一个地点");
                }else{
                    Intent intent=new Intent();
                    intent.putExtra("selected",selectedPoi);
                    hasSelection=false;
                    PoiActivity.this.setResult(0x123,intent);
                    PoiActivity.this.finish();
                }

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("map>>>","click"+position);
        // The row's toString is stored, and each later tap replaces it.
        selectedPoi=parent.getItemAtPosition(position).toString();
        hasSelection=true;
    }

    /**
     * Stays false until a row is tapped, so confirming without a selection only shows a toast.
     */
    private boolean hasSelection=false;
}
