/*
 * Sends one approval value for one diary entry to the server on a background thread, then hands
 * the reply and the context to ApiClient.handleResult on the UI thread.
 */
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
	private int diaryId;
	private int approval;

	public ActionTask(Context context, int diaryId, int approval) {
		this.context = context;
		this.diaryId = diaryId;
		this.approval = approval;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		// The diary id and the like count are passed through unchecked.
		return ApiClient.approveDiary(diaryId, approval);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		// ApiClient.handleResult judges the reply with the stored context, and its Boolean result
		// is unboxed by the if below.
		Boolean ok = ApiClient.handleResult(json, context);
		
		if (ok) {
			
		}
		
	}

	@Override
	protected void onProgressUpdate(JSONObject... json) {
	}
}
