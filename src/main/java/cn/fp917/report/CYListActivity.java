/*
 * Lists items for one PhName and category pair. onCreate reads PhName, PhId, Cate and CateName
 * from the intent and shows the name and category on two title lines. It then calls loadList,
 * which hands the list view to an ItemsListTask that fills it in the background. Returning from a
 * child screen started with request code 99 calls loadList again to refresh the rows.
 */
package cn.fp917.report;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.fp917.task.ItemsListTask;

public class CYListActivity extends fp917Activity {
    private ListView listView;
    private String phName;
    private int phId;
    private String cate;
    private String cateName;

    private void loadList() {
        View rootView = getWindow().getDecorView();
        // The list is looked up again on each call, so a refresh works on the same view the first
        // load filled. Each call starts a fresh task because an AsyncTask instance can run only
        // once.
        listView = (ListView) rootView.findViewById(R.id.lv1);
        ItemsListTask task
                = new ItemsListTask(this, listView, phId, phName);
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code and data are ignored, so any return for request 99, even a cancel, reloads
        // the list.
        if (requestCode == 99) {
            loadList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ph_cylist);

        Bundle extras = getIntent().getExtras();
        phName = extras.get("PhName").toString();
        phId = Integer.parseInt(extras.get("PhId").toString());
        cate = extras.get("Cate").toString();
        cateName = extras.get("CateName").toString();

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
        titleBar.setTitle(phName + "\n" + cateName);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setSubTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setActionTextColor(Color.WHITE);


        loadList();
    }


}
