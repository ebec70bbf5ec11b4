/*
 * Fetches the family members of one household by phId on a background thread. On the UI thread it
 * copies six string fields of each element of the reply's "Data" array into maps keyed by the same
 * JSON names. The maps, the ListView and the household name go to a new PhFamilyAdapter, which
 * replaces the list's adapter. If the reply is null or any element lacks a field, the error is
 * printed and the list keeps its previous adapter.
 */
package cn.fp917.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;

import cn.fp917.adapter.PhFamilyAdapter;
import cn.fp917.common.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the family list of a household.
 */
public class ListDataTask extends AsyncTask<Void, JSONObject, JSONObject> {
	private Context context;
	private ListView listView;
	private String phName;
	private int phId;

	public ListDataTask(Context context, ListView listView, int phId, String phName) {
		this.context = context;
		this.listView = listView;
		this.phId = phId;
		this.phName = phName;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		// Only the household id is sent; the name is passed to the adapter.
		return ApiClient.getPHFamily(phId);
	}


	@Override  
	protected void onPostExecute(JSONObject json) {
		try {
			JSONArray jsonArray = json.getJSONArray("Data");
			ArrayList<HashMap<String, String>> plist = new ArrayList<HashMap<String, String>>();

			for (int i = 0; i < jsonArray.length(); i++) {
				
				JSONObject p = jsonArray.getJSONObject(i);

				HashMap<String, String> map = new HashMap<String, String>();
				
				// ID_3_0 is copied along with the other five fields. A missing key in any element
				// throws and drops all rows, not just that one.
				map.put("ID_3_0", p.getString("ID_3_0"));
				
				map.put("Na_1_1", p.getString("Na_1_1"));
				map.put("Re_1_2", p.getString("Re_1_2"));
				map.put("He_1_3", p.getString("He_1_3"));
				map.put("La_1_4", p.getString("La_1_4"));
				map.put("Wo_1_5", p.getString("Wo_1_5"));
				plist.add(map);

			}

			PhFamilyAdapter adapter = new PhFamilyAdapter(context, plist, listView, phName);
			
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
