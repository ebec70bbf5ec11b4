/*
 * Shows a brand's family members as rows of five text fields: name, relation, health, last and
 * work. Each field is read from a map of strings by the key that matches its view id. getView
 * inflates a row once, caches the five TextViews in a ViewHolder tag and rebinds them on every
 * call, so a recycled row shows only the current position's values.
 */
package cn.fp917.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.fp917.report.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 品牌家族适配器
 *
 */
public class PhFamilyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * The caller's list is held by reference, so changes to it appear after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> items;
	private ListView listView;
	private String phName;
	
	public PhFamilyAdapter(Context context, ArrayList<HashMap<String, String>> list, ListView listview, String phname) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.items = list;
		this.listView = listview;
		this.phName = phname;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows expose no item object; callers get null for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;  
		if (convertView == null) {  
            holder = new ViewHolder();  
            // Inflating with a null root drops the layout_* attributes of the XML root, so the
            // list gives the row default params.
            convertView = inflater.inflate(R.layout.item_phfamily, null);      
            holder.nameView = (TextView)convertView.findViewById(R.id.Na_1_1);
            holder.relationView = (TextView)convertView.findViewById(R.id.Re_1_2);
            holder.healthView = (TextView)convertView.findViewById(R.id.He_1_3);
            holder.lastView = (TextView)convertView.findViewById(R.id.La_1_4);
            holder.workView= (TextView)convertView.findViewById(R.id.Wo_1_5);
            convertView.setTag(holder);  
        } else {  
            holder = (ViewHolder)convertView.getTag();  
        }  
		
		//为控件赋值
		holder.nameView.setText(items.get(position).get("Na_1_1"));
		holder.relationView.setText(items.get(position).get("Re_1_2"));
		holder.healthView.setText(items.get(position).get("He_1_3"));
		holder.lastView.setText(items.get(position).get("La_1_4"));
		holder.workView.setText(items.get(position).get("Wo_1_5"));
		
        return convertView;
	}
	
    // 控件管理类，提高效率  
    public final class ViewHolder{  
        public TextView nameView;
        public TextView relationView;
        public TextView healthView;
        public TextView lastView;
        public TextView workView;
    }  	
}
