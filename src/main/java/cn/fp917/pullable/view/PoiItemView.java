/*
 * Builds a list row from the view_poi_item layout, with a title text beside a check box. It
 * exposes the row as Checkable by passing every check call straight to that box, so list-level
 * checking drives the visible tick.
 */
package cn.fp917.pullable.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fp917.report.R;

public class PoiItemView extends FrameLayout implements Checkable{
    private CheckBox checkBox;
    private TextView titleView;

    public PoiItemView(Context context){
        super(context);
        // The layout must be inflated into this frame before the lookups, because both
        // findViewById calls search the children just added.
        View.inflate(context, R.layout.view_poi_item, this);
        titleView = (TextView) findViewById(R.id.poi_item);
        checkBox = (CheckBox) findViewById(R.id.poi_check);
    }

    @Override
    public boolean isChecked(){
        return checkBox.isChecked();
    }

    @Override
    public void setChecked(boolean b){
        checkBox.setChecked(b);
    }

    @Override
    public void toggle(){
        checkBox.toggle();
    }

    public void setText(String text){
        titleView.setText(text);
    }

}
