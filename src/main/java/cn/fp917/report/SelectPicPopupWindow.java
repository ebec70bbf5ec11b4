/*
 * Acts as a small choice menu that returns the user's photo choice to the activity that started
 * it. Each of the three buttons puts "take", "pick" or "cancel" under the extra "result", sets
 * result code 98 and closes. A tap on the content panel only shows a hint toast, while a touch
 * that no view handles closes the menu without setting a result.
 */
package cn.fp917.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

public class SelectPicPopupWindow extends Activity implements View.OnClickListener {
    private Button takePhotoButton, pickPhotoButton, cancelButton;
    private LinearLayout popLayout;

    @Override
    public void onClick(View v) {
        // The default branch returns "cancel" for any other view that uses this listener.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_take_photo:
                intent.putExtra("result", "take");
                break;
            case R.id.btn_pick_photo:
                intent.putExtra("result", "pick");
                break;
            case R.id.btn_cancel:
                intent.putExtra("result", "cancel");
                break;
            default:
                intent.putExtra("result", "cancel");
                break;
        }
        // The caller receives result code 98 rather than RESULT_OK and reads the choice from the
        // "result" extra.
        setResult(98, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_pic_menu);

        takePhotoButton = (Button) findViewById(R.id.btn_take_photo);
        pickPhotoButton = (Button) findViewById(R.id.btn_pick_photo);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        popLayout = (LinearLayout) findViewById(R.id.pop_layout);


        //点击弹窗内容区域时只提示，不关闭窗口
        popLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"提示：点击窗口外部关闭窗口!",Toast.LENGTH_SHORT).show();
            }
            });

        // 注册事件监听器
        cancelButton.setOnClickListener(this);
        pickPhotoButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);

    }
    /**
     * 当触屏点击时隐藏
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onTouchEvent receives only touches that no view consumed, such as ones outside the
        // panel. Finishing here sets no result, so the caller gets RESULT_CANCELED.
        finish();
        return true;
    }
}
