package cn.fp917.task;

import android.content.Context;
import android.os.AsyncTask;

import cn.fp917.common.ApiClient;

import org.json.JSONObject;

/**
 * Action request
 */
public class ActionTask extends AsyncTask<Void, JSONObject, JSONObject> {
	
	private Context context;
	private int pageIndex;
	private int pageSize;

	public ActionTask(Context context, int pageIndex, int pageSize) {
		this.context = context;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		// pageIndex and pageSize (the diary id and the like count) are passed through unchecked.
		JSONObject json = ApiClient.approveDiary(pageIndex, pageSize);

		return json;
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		// The result is checked with the context, but nothing is done yet when it succeeds.
		Boolean ok = ApiClient.handleResult(json, context);
		
		if (ok) {
			
		}
		
	}

	@Override
	protected void onProgressUpdate(JSONObject... json) {
	}
}
