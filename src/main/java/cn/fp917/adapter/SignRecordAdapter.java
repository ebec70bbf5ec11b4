/*
 * Shows sign-in records as rows of time and location. Each row is inflated once, and its views are
 * cached in a ViewHolder stored in the view's tag and rebound on every call.
 */
package cn.fp917.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fp917.report.R;

import java.util.ArrayList;

/**
 * Sign Record Adapter
 */

public class SignRecordAdapter extends BaseAdapter {

    /**
     * The caller's list is held by reference, so records it adds appear after
     * notifyDataSetChanged.
     */
    private ArrayList<SignRecord> records;
    private LayoutInflater inflater;
    private Context context;

    public SignRecordAdapter(Context context, ArrayList<SignRecord> records) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return records.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with false applies its layout params without attaching the row.
            convertView = inflater.inflate(R.layout.item_sign_record, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (records != null) {
            // The date goes to the time view and the address to the location view, both on every
            // bind, so a recycled row never keeps an old record's text.
            holder.timeView.setText(records.get(i).getDate());
            holder.locationView.setText(records.get(i).getAddress());
        }
        return convertView;
    }

    /**
     * Looks up both TextViews once per inflated row.
     */
    private class ViewHolder {
        TextView timeView;
        TextView locationView;

        public ViewHolder(View convertView) {
            timeView = (TextView) convertView.findViewById(R.id.sign_time);
            locationView = (TextView) convertView.findViewById(R.id.sign_location);
        }
    }
}
