package cn.fp917.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.fp917.pullable.view.PoiItemView;

import java.util.ArrayList;

/**
 * String适配器
 *
 */

@SuppressWarnings({"unchecked", "rawtypes"})
public class StringListAdapter extends BaseAdapter {
    private ArrayList<String> items = new ArrayList<String>();
    private LayoutInflater inflater;
    private Context context;

    // Starts with an empty list until setItems is called with one.
    public StringListAdapter(Context context) {
        this.setItems((ArrayList) items);

        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    // Clears the previous list before replacing it, so a caller still holding that list sees it
    // emptied. The same list passed again is kept as it is.
    public void setItems(ArrayList<String> items) {
        if (this.items != null && this.items != items) {
            this.items.clear();
            this.items = null;
        }
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       final PoiItemView view;
        // Recycled views are assumed to be PoiItemView.
        if (convertView== null){
            view = new PoiItemView(context);
        }else{
            view = (PoiItemView) convertView;
        }
        if (items != null) {
            view.setText(items.get(position));
        }
        return view;
    }
}
