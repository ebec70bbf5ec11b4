/*
 * Fetches the policy categories on a background thread. On the UI thread it turns each element of
 * the reply's "Data" array into a map that keeps ID, No and Name and adds a row number counted
 * from 1. It binds the maps to the lv1 ListView through a SimpleAdapter over item_policycate.
 * Errors are printed, and the list stays as it was.
 */
package cn.fp917.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.fp917.common.ApiClient;
import cn.fp917.report.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PolicyCategoryTask
 */
public class PolicyCategoryTask extends AsyncTask<Void, JSONObject, JSONObject> {
	private Context context;
	private View view;

	public PolicyCategoryTask(View view) {
		this.context = view.getContext();
		this.view = view;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return ApiClient.getPolicyCategories();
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
				map.put("No", item.getString("No"));
				// Index is the element's position plus one, so the third element shows 3. Index,
				// not the server's No, is bound to the view whose id is No.
				map.put("Index", String.valueOf(i + 1));
				map.put("Name", item.getString("Name"));
				plist.add(map);
			}

			ListView listView = (ListView) view.findViewById(R.id.lv1);
			SimpleAdapter adapter = new SimpleAdapter(context, plist, R.layout.item_policycate,
					new String[] { "ID", "Index",
							"Name", },
					new int[] { R.id.id, R.id.No, R.id.Name });
			listView.setAdapter(adapter);
			
		} catch (JSONException e) {
				e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {
	}
}
