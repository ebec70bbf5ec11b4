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
		JSONObject json = ApiClient.getPHIncome(id);

		return json;
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		try {
			// Unlike the list tasks, "Data" here is a single object, not an array.
			JSONObject item = json.getJSONObject("Data");
			
			TextView penetration_detail_text_A17 = (TextView) view.findViewById(R.id.A17_1_1);
			TextView penetration_detail_text_A27 = (TextView) view.findViewById(R.id.A27_1_2);
			TextView penetration_detail_text_A28 = (TextView) view.findViewById(R.id.A28_1_3);
			TextView penetration_detail_text_A34 = (TextView) view.findViewById(R.id.A34_1_4);
			TextView penetration_detail_text_A33 = (TextView) view.findViewById(R.id.A33_1_5);
			
			
			// The texts are set one by one, so a missing key stops at that field and leaves the
			// remaining views as they were.
			penetration_detail_text_A17.setText(item.getString("A17_1_1"));
			penetration_detail_text_A27.setText(item.getString("A27_1_2"));
			penetration_detail_text_A28.setText(item.getString("A28_1_3"));
			penetration_detail_text_A34.setText(item.getString("A34_1_4"));
			penetration_detail_text_A33.setText(item.getString("A33_1_5"));
			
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
