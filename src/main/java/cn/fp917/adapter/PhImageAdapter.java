/*
 * Fills a grid with brand images, each cell a thumbnail loaded from the row's "Pic" value and a
 * title from its "Des" value. getView inflates a cell once and keeps its views in a ViewHolder
 * tag. On every bind it builds the image URL and hands it to one ImageLoader shared by all cells.
 */
package cn.fp917.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fp917.report.R;
import cn.fp917.web.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class PhImageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private GridView gridView;
	private ArrayList<HashMap<String, String>> items;
	private String phName;
	/**
	 * Created once in the constructor and used for every cell this adapter binds.
	 */
	private ImageLoader imageLoader;
	
	public PhImageAdapter(Context context, ArrayList<HashMap<String, String>> items, GridView gridView, String phName) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.items = items;
		this.gridView = gridView;
		this.phName = phName; 
		this.imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Cells expose no item object; callers get null for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;  
		if (convertView == null) {  
            holder = new ViewHolder();  
            // Inflating with a null root drops the layout_* attributes of the XML root, so the
            // grid gives the cell default params.
            convertView = inflater.inflate(R.layout.item_phimg, null);      
            holder.imageView = (ImageView)convertView.findViewById(R.id.image);
            holder.titleView = (TextView)convertView.findViewById(R.id.title);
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
		

		holder.titleView.setText(items.get(position).get("Des")); 
		
        return convertView;
	}
	
    // 控件管理类，提高效率  
    public final class ViewHolder{  
        public ImageView imageView; 
        public TextView titleView;
    }  	
}
