/*
 * Lists a brand's original works, one map of strings per row, each with six text fields and a
 * report button. getView caches the row's views in a ViewHolder tag and rebinds the texts using
 * keys that match the view ids. A tap on the button calls openReport with the row position.
 * openReport starts PhCyReportActivity with that row's map and the brand name and id given to the
 * constructor.
 */
package cn.fp917.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.fp917.report.PhCyReportActivity;
import cn.fp917.report.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 品牌原创列表适配器
 */
public class PhCyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<HashMap<String, String>> items;
	private ListView listView;
	/**
	 * The brand name and id are fixed per adapter and sent with every report opened from it.
	 */
	private String phName;
	private int phId;
	
	public PhCyAdapter(Context context, ArrayList<HashMap<String, String>> list, ListView listview, String phname, int phid) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.items = list;
		this.listView = listview;
		this.phName = phname;
		this.phId = phid;
	}

	/**
	 * The row's HashMap goes into the Intent as a Serializable extra, so the activity gets its own
	 * copy rather than the list's map. Any exception while building or starting the Intent is
	 * printed and swallowed, so a failed tap leaves the list as it was.
	 */
	private void openReport(int index){
		try {
			//传递品牌名称和[知识产权]的主键ID
			Intent intent = new Intent(context, PhCyReportActivity.class);
			intent.putExtra("Data", items.get(index));
			intent.putExtra("PhName", this.phName);
			intent.putExtra("PhId", this.phId);
			context.startActivity(intent);	
		}
		catch (Exception e) {
			e.printStackTrace();
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;  
		if (convertView == null) {  
            holder = new ViewHolder();  
             // Inflating with a null root drops the layout_* attributes of the XML root, so the
             // list gives the row default params.
             convertView = inflater.inflate(R.layout.item_phcy, null);      
            holder.itemName = (TextView)convertView.findViewById(R.id.It_1_1);
            holder.category = (TextView)convertView.findViewById(R.id.Ca_1_2);
            holder.industry = (TextView)convertView.findViewById(R.id.In_1_4);
            holder.scope = (TextView)convertView.findViewById(R.id.Sc_1_3);
            holder.shape = (TextView)convertView.findViewById(R.id.Sh_1_5);
            holder.specimen= (TextView)convertView.findViewById(R.id.Sp_1_6);
            holder.reportButton = (Button)convertView.findViewById(R.id.btnPhCyReport);
            convertView.setTag(holder);  
        } else {  
            holder = (ViewHolder)convertView.getTag();  
        }  
		
		//为控件赋值
		holder.itemName.setText(items.get(position).get("It_1_1"));
		holder.category.setText(items.get(position).get("Ca_1_2"));
		holder.industry.setText(items.get(position).get("In_1_4"));
		holder.scope.setText(items.get(position).get("Sc_1_3"));
		holder.shape.setText(items.get(position).get("Sh_1_5"));
		holder.itemName.setText(items.get(position).get("It_1_1"));
		holder.specimen.setText(items.get(position).get("Sp_1_6"));
		holder.reportButton.setTag(position);
		// A new listener is set on each bind, so the button of a recycled row opens the entry now
		// shown, not the one the row was first inflated for.
		holder.reportButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openReport(position);
			}
		});
        return convertView;
	}
	
    // 控件管理类，提高效率  
    public final class ViewHolder{  
        public TextView itemName;
        public TextView category;
        public TextView scope;
        public TextView industry;
        public TextView specimen;
        public TextView shape;
        public Button reportButton;
    }  	
}
