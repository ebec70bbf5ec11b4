/*
 * Fetches the help plan of one household on a background thread. On the UI thread it writes the
 * reply's Content into the PhHelpPlanContent EditText and its ID into the PhHelpPlanID TextView.
 * When either key is missing or the reply is null, both fields get the placeholder text and the id
 * "0".
 */
package cn.fp917.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.fp917.common.ApiClient;
import cn.fp917.report.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plan detail
 */
public class PlanDetailTask extends AsyncTask<Void, JSONObject, JSONObject> {
	private Context context;
	private View view;
	private int phId;
	private String title;

	public PlanDetailTask(View view, int phId, String title) {
		this.context = view.getContext();
		this.view = view;
		this.phId = phId;
		this.title = title;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return ApiClient.getHelpPlan(phId);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		// The views are looked up before the try so that both catch blocks can write the fallback
		// values into them, even over a Content value that was already set.
		EditText textView = (EditText) view.findViewById(R.id.PhHelpPlanContent);
		TextView planToDiaryId = (TextView) view.findViewById(R.id.PhHelpPlanID);
		try {
			textView.setText(json.getString("Content"));
			planToDiaryId.setText(json.getString("ID"));
			
		} catch (JSONException e) {
			e.printStackTrace();
			
			textView.setText("无...");
			planToDiaryId.setText("0");
		} catch (Exception e) {
			e.printStackTrace();
			
			textView.setText("无...");
			planToDiaryId.setText("0");
		}
	}

	@Override
	protected void onProgressUpdate(JSONObject... json) {
	}
}
