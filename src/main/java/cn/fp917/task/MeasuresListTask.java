/*
 * Fetches the measures for one household and category on a background thread. On the UI thread it
 * turns each element of the reply's "Data" array into a map of five string fields. The maps are
 * shown in the MeasuresList ListView inside the given view, through a new MeasureAdapter that also
 * gets that ListView. Errors are printed, and the list stays as it was.
 */
package cn.fp917.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import cn.fp917.adapter.MeasureAdapter;
import cn.fp917.common.ApiClient;
import cn.fp917.report.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MeasuresListTask
 */
public class MeasuresListTask extends AsyncTask<Void, JSONObject, JSONObject> {
	private Context context;
	private View view;
	private int phId;
	private String category;
	
	/**
	 * The context comes from the view, so the view must be non-null when the task is built. It
	 * must also contain MeasuresList by the time onPostExecute runs.
	 */
	public MeasuresListTask(View view, int phId, String category) {
		this.context = view.getContext();
		this.view = view;
		this.phId = phId;
		this.category = category;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		// Filtering by household and category is left to the server; nothing is filtered here.
		return ApiClient.getMeasureList(phId, category);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		try {
			JSONArray jsonArray = json.getJSONArray("Data");
			ArrayList<HashMap<String, String>> plist = new ArrayList<HashMap<String, String>>();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);

				HashMap<String, String> map = new HashMap<String, String>();
				
				map.put("ID", item.getString("ID"));
				map.put("Des", item.getString("Des"));
				map.put("Cate", item.getString("Cate"));
				map.put("Pic", item.getString("Pic"));
				map.put("Date", item.getString("Date"));
				plist.add(map);
			}
			
			ListView listView = (ListView) view.findViewById(R.id.MeasuresList);
			MeasureAdapter adapter = new MeasureAdapter(context, plist, listView);
			
			listView.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
