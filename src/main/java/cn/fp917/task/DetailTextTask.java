/*
 * Fetches one record by id through ApiClient.getPHIncome on a background thread. On the UI thread
 * it copies five string fields of the reply's "Data" object into five TextViews of the given view,
 * and each JSON key is the same as the name of the view id it fills.
 */
package cn.fp917.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import cn.fp917.common.ApiClient;
import cn.fp917.report.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads detail texts into the view.
 */
public class DetailTextTask extends AsyncTask<Void, JSONObject, JSONObject> {
	private Context context;
	private View view;
	private int id;
	private String label;


	/**
	 * The context is read from the view here, so the view must be non-null when the task is built.
	 */
	public DetailTextTask(View view, int id, String label) {
		this.context = view.getContext();
		this.view = view;
		this.id = id;
		this.label = label;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return ApiClient.getPHIncome(id);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		// The views are looked up first and then filled in order. A missing key stops the copy
		// there, so earlier views keep their new text and later ones keep their old text. A null
		// reply goes to the general catch.
		try {
			JSONObject item = json.getJSONObject("Data");
			
			TextView a17View = (TextView) view.findViewById(R.id.A17_1_1);
			TextView a27View = (TextView) view.findViewById(R.id.A27_1_2);
			TextView a28View = (TextView) view.findViewById(R.id.A28_1_3);
			TextView a34View = (TextView) view.findViewById(R.id.A34_1_4);
			TextView a33View = (TextView) view.findViewById(R.id.A33_1_5);
			
			
			a17View.setText(item.getString("A17_1_1"));
			a27View.setText(item.getString("A27_1_2"));
			a28View.setText(item.getString("A28_1_3"));
			a34View.setText(item.getString("A34_1_4"));
			a33View.setText(item.getString("A33_1_5"));
			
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
