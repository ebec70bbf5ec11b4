/*
 * Fetches sign records for one id via ApiClient.getLocRecord on a background thread and wraps each
 * element of the reply's "Data" array in a SignRecord. On the UI thread it shows them in the given
 * ListView through a new SignRecordAdapter. A parse failure in any element prints the error and
 * shows nothing new.
 */
package cn.fp917.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;

import cn.fp917.adapter.SignRecord;
import cn.fp917.adapter.SignRecordAdapter;
import cn.fp917.common.ApiClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the sign records into a list.
 */
public class ObjectListTask extends AsyncTask<Void, JSONObject, JSONObject> {
	private Context context;
	private int id;
	private ListView listView;

	public ObjectListTask(Context context, ListView listView, int id) {
		this.context = context;
		this.id = id;
		this.listView = listView;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return ApiClient.getLocRecord(id);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		try {
			JSONArray jsonArray = json.getJSONArray("Data");
			ArrayList<SignRecord> plist = new ArrayList<SignRecord>();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				
				plist.add(new SignRecord(item));
			}

			SignRecordAdapter adapter = new SignRecordAdapter(context, plist);
			// The adapter is notified before it is attached. setAdapter itself makes the list read
			// the adapter's data.
			adapter.notifyDataSetChanged();
			
			listView.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onProgressUpdate(JSONObject... json) {
	}
	
	@Override
	protected void onPreExecute() {}

	
}
