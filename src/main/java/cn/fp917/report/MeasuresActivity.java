/*
 * Lists the report entries for one PhId and category, and opens a detail screen for a tapped entry
 * or the submit screen for a new one. onCreate reads four extras, builds the title bar and starts
 * MeasuresListTask on the decor view. openSubmit forwards the same four values to
 * MeasureSubmitActivity under request 99, and any return with that code reloads the list, so a new
 * report shows up once the submit screen closes.
 */
package cn.fp917.report;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.fp917.task.MeasuresListTask;

import java.util.HashMap;

public class MeasuresActivity extends fp917Activity {

    private int phId;
    private String phName;
    private String category;
    private String cateName;
    private ListView measuresList;

    /**
     * Reads the tapped row from the list's adapter as a map of strings and sends the whole map,
     * plus Des and Pic on their own, to ImageViewActivity.
     */
    private void openMeasureDetail(int position) {
        try {
            ListAdapter listAdapter = measuresList.getAdapter();
            HashMap<String, String> dataRow = (HashMap<String, String>) listAdapter.getItem(position);

            Intent intent = new Intent(this, ImageViewActivity.class);
            intent.putExtra("Data", dataRow);
            intent.putExtra("PhName", phName);
            intent.putExtra("CateName", cateName);
            intent.putExtra("Des", dataRow.get("Des").toString());
            intent.putExtra("Pic", dataRow.get("Pic").toString());

            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The task gets the decor view, phId and category, not the measuresList field, so onCreate can
     * call this before measuresList is bound.
     */
    private void loadMeasures() {
        View mainView = getWindow().getDecorView();
        MeasuresListTask measuresListTask = new MeasuresListTask(mainView, this.phId, category);
        measuresListTask.execute();
    }

    public void openSubmit() {
        Intent intent = new Intent();
        intent.setClass(this, MeasureSubmitActivity.class);

        // phId is sent as an int; MeasureSubmitActivity parses it from its text form.
        intent.putExtra("PhId", phId);
        intent.putExtra("PhName", phName);
        intent.putExtra("Cate", category);
        intent.putExtra("CateName", cateName);

        startActivityForResult(intent, 99);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored, so leaving the submit screen without saving reloads the list as
        // well.
        if (requestCode == 99) {
            loadMeasures();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ph_measures);

        Bundle extras = getIntent().getExtras();
        this.phName = extras.get("PhName").toString();
        // A missing extra makes toString throw here, stopping onCreate before the title bar is
        // set.
        this.phId = Integer.parseInt(extras.get("PhId").toString());
        this.category = extras.get("Cate").toString();
        this.cateName = extras.get("CateName").toString();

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
        titleBar.setTitle(this.phName + "\n" + this.cateName);

        // 设置标题的颜色
        titleBar.setTitleColor(Color.WHITE);
        // 设置副标题的颜色
        titleBar.setSubTitleColor(Color.WHITE);
        // 设置分割线的颜色
        titleBar.setDividerColor(Color.GRAY);

        // 设置动作按钮的颜色
        titleBar.setActionTextColor(Color.WHITE);

        TitleBar.ImageAction addAction = new TitleBar.ImageAction(R.drawable.add_white) {
            @Override
            public void performAction(View v) {
                openSubmit();
            }
        };
        titleBar.addAction(addAction);

        // 页面加载时执行这个方法，以读取举措列表
        loadMeasures();

        measuresList = (ListView) findViewById(R.id.MeasuresList);
        measuresList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                openMeasureDetail(position);
            }
        });
    }
}
