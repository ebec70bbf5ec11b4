/*
 * Shows one picture with its description. onCreate reads PhName, CateName, Pic and Des from the
 * intent and titles the screen with the name above the category and a report label. It then loads
 * the picture through ImageLoader into the image view and sets the description text below it. The
 * back button closes the screen.
 */
package cn.fp917.report;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fp917.web.ImageLoader;

public class ImageViewActivity extends fp917Activity {
    final int defaultCodeA = 100;
    final int defaultCodeB = 200;
    private String placeholder = "";
    private ImageView imageView;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        //region 标题栏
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
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setSubTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setActionTextColor(Color.WHITE);
        imageView = (ImageView) findViewById(R.id.Image);
        TextView textView = (TextView) findViewById(R.id.Des);
        Bundle extras = getIntent().getExtras();
        String name = extras.get("PhName").toString();
        String cateName = extras.get("CateName").toString();
        // All four extras are required, since toString on a missing one throws.
        String pic = extras.get("Pic").toString();
        String des = extras.get("Des").toString();

        imageLoader = new ImageLoader(this);
        titleBar.setTitle(name + "\n" + cateName + " 汇报");
        //endregion
        imageLoader.displayImage(pic + "@!s3", imageView);
        textView.setText(des);
    }

}
