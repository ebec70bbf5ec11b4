/*
 * Fetches the entries of one category by id via ApiClient.getPHCB on a background thread. On the
 * UI thread it copies seven string fields of each element of the reply's "Data" array into maps
 * keyed by the same names. The maps go to a new PhCyAdapter, which also gets the ListView, the
 * name and the id, and which replaces the list's adapter. A failure at any element prints the
 * error and leaves the list as it was, so no partial list appears.
 */
package cn.fp917.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;

import cn.fp917.adapter.PhCyAdapter;
import cn.fp917.common.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the item list of a category.
 */
public class ItemsListTask extends AsyncTask<Void, JSONObject, JSONObject> {
	private Context context;
	private ListView listView;
	private int id;
	private String name;
	
	public ItemsListTask(Context context, ListView listView, int id, String name) {
		this.context = context;
		this.listView = listView;
		this.id = id;
		this.name = name;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return ApiClient.getPHCB(id);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		try {
			JSONArray jsonArray = json.getJSONArray("Data");
			ArrayList<HashMap<String, String>> plist = new ArrayList<HashMap<String, String>>();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);

				HashMap<String, String> map = new HashMap<String, String>();
				
				// Each key is copied as it stands, so the adapter must read these same names.
				// getString throws for a missing key, which drops the whole batch.
				map.put("ID_3_0", item.getString("ID_3_0"));
				map.put("It_1_1", item.getString("It_1_1"));
				map.put("Ca_1_2", item.getString("Ca_1_2"));
				map.put("Sc_1_3", item.getString("Sc_1_3"));
				map.put("In_1_4", item.getString("In_1_4"));
				map.put("Sh_1_5", item.getString("Sh_1_5"));
				map.put("Sp_1_6", item.getString("Sp_1_6"));
				plist.add(map);
			}
			
			PhCyAdapter adapter = new PhCyAdapter(context, plist, listView, name, id);
			
			listView.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onProgressUpdate(JSONObject... json) {}

	@Override
	protected void onPreExecute() {}

}
