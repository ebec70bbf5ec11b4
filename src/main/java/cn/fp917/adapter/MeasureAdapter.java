/*
 * Shows measure entries as rows with a thumbnail, a description and a date; each entry is a map of
 * strings. getView inflates a row once and caches its views in a ViewHolder tag. On each bind it
 * builds an image URL from the "Pic" value and passes it to ImageLoader to fill the ImageView,
 * then sets the "Des" and "Date" texts.
 */
package cn.fp917.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fp917.report.R;
import cn.fp917.web.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 措施适配器
 */
public class MeasureAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	@SuppressWarnings("unused")
	private Context context;
	private ListView listView;
	private ArrayList<HashMap<String, String>> items;
	/**
	 * One loader is created per adapter and shared by every row it binds.
	 */
	private ImageLoader imageLoader;
	
	public MeasureAdapter(Context context, ArrayList<HashMap<String,String>> list, ListView listview) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.items = list;
		this.listView = listview;
		this.imageLoader = new ImageLoader(context);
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
            convertView = inflater.inflate(R.layout.item_measure, null);      
            holder.imageView = (ImageView)convertView.findViewById(R.id.Image);
            holder.descriptionView = (TextView)convertView.findViewById(R.id.Des);
            holder.dateView = (TextView)convertView.findViewById(R.id.Date);
            convertView.setTag(holder);  
        } else {  
            holder = (ViewHolder)convertView.getTag();  
        }  
		
		/**** 取图片 ***/
		String imgUrl = "";
		if (items.get(position).get("Pic").contains("http://media.example/"))
			imgUrl = items.get(position).get("Pic") + "@!s3";
		else
			imgUrl = "Http://media.example/" + items.get(position).get("Pic") + "@!s3";
		imageLoader.displayImage(imgUrl, holder.imageView);
		
		//为控件赋值
		holder.descriptionView.setText(items.get(position).get("Des"));
		holder.dateView.setText(items.get(position).get("Date"));
        return convertView;
	}
	
    // 控件管理类，提高效率  
    public final class ViewHolder{  
        public ImageView imageView; 
        public TextView descriptionView;
        public TextView dateView;
    }  	
}
