/*
 * Fetches the basic household list on a background thread. On the UI thread it copies ten fields
 * of each element of the reply's "Data" array into string maps, renaming three of them. It binds
 * the maps to the lv1 ListView with a SimpleAdapter over the item_ph layout. An empty array makes
 * the info TextView visible, and the empty adapter is still set. Any failure prints the error, and
 * the list keeps its previous adapter.
 */
package cn.fp917.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.fp917.common.ApiClient;
import cn.fp917.report.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ph list
 */
public class PhListTask extends AsyncTask<Void, JSONObject, JSONObject> {
	private Context context;
	private View view;

	public PhListTask(View view) {
		this.context = view.getContext();
		this.view = view;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return ApiClient.getBasicInfo();
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		try {
			JSONArray jsonArray = json.getJSONArray("Data");
			ArrayList<HashMap<String, String>> plist = new ArrayList<HashMap<String, String>>();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);

				HashMap<String, String> map = new HashMap<String, String>();
				// ID_3_0, Ho_1_1 and Co_1_2 are stored as PhId, PhName and PhPhone. The other
				// seven keys keep their JSON names.
				map.put("PhId", item.getString("ID_3_0"));
				map.put("County", item.getString("County"));
				map.put("Town", item.getString("Town"));
				map.put("Village", item.getString("Village"));
				map.put("PhName", item.getString("Ho_1_1"));
				map.put("PhPhone", item.getString("Co_1_2"));
				map.put("Si_1_3", item.getString("Si_1_3"));
				map.put("At_1_4", item.getString("At_1_4"));
				map.put("Re_1_5", item.getString("Re_1_5"));
				map.put("Yu_1_6", item.getString("Yu_1_6"));
				plist.add(map);
			}

			// show the info text when the list is empty
			if (plist.size() == 0) {
				TextView textView = (TextView) view.findViewById(R.id.info);
				textView.setVisibility(View.VISIBLE);
			}

			ListView listView = (ListView) view.findViewById(R.id.lv1);
			// The nine keys pair with the nine view ids by position: PhName fills phItemTitle and
			// Village fills Village, while PhId is stored but not bound.
			SimpleAdapter adapter = new SimpleAdapter(context, plist,
					R.layout.item_ph, new String[] { "PhName",
							"PhPhone", "Si_1_3", "At_1_4", "Re_1_5", "Yu_1_6", "County", "Town", "Village" }, 
							new int[] {
							R.id.phItemTitle, R.id.phItemText, R.id.Si_1_3, R.id.At_1_4, R.id.Re_1_5, R.id.Yu_1_6, R.id.County, R.id.Town, R.id.Village });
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
}
