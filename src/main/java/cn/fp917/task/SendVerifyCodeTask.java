package cn.fp917.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.fp917.common.ApiClient;

import org.json.JSONObject;

/**
 * Send verify code class
 */
public class SendVerifyCodeTask extends AsyncTask<Void, Integer, JSONObject>{
	private Context context;
	private String phone;
	
	public SendVerifyCodeTask(Context context, String phone) {
		this.phone = phone;
		this.context = context;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		// Runs off the UI thread; the response is handed unchanged to onPostExecute.
		return ApiClient.getCheckNumber(phone);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		// Runs on the UI thread, so the toast can be shown here; nothing is shown when handleResult
		// reports a failure.
		Boolean ok = ApiClient.handleResult(json, context);
		
		if (ok) {
			Toast.makeText(context, "验证短信已发送，请注意查收！", Toast.LENGTH_SHORT).show();
		}
	}

}
