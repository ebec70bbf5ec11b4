/*
 * Submits a report JSON object, as a string, through ApiRequests.submitIndusReport off the UI
 * thread, after showing a start toast. The reply goes to onSubmitResult on the UI thread, which
 * closes the screen only when ApiClient.handleResult accepts it.
 */
package cn.fp917.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONObject;

import cn.fp917.common.ApiClient;
import cn.fp917.common.ApiRequests;

/**
 * 提交报告RPC
 */
public class SubmitJsonTask extends AsyncTask<Void, JSONObject, JSONObject> {
    private Context context;
    private JSONObject json;

    /**
     * context must be an Activity, since a successful submit casts it and calls finish().
     */
    public SubmitJsonTask(Context context, JSONObject json){
        this.context = context;
        this.json = json;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        return sendRequest(voids);
    }

    protected JSONObject sendRequest(Void... voids){
        return ApiRequests.submitIndusReport(json.toString());
    }

    @Override
    protected void onProgressUpdate(JSONObject... values) {
        onSubmitProgress(values);
    }

    /**
     * Empty hook: nothing here calls publishProgress, so it runs only if a subclass does.
     */
    protected void onSubmitProgress(JSONObject ... values){

    }

    @Override
    protected void onPostExecute(JSONObject result) {
        onSubmitResult(result);
    }

    protected void onSubmitResult(JSONObject result){
        if (ApiClient.handleResult(result, context)) {
            Toast.makeText(context, "保存成功！", Toast.LENGTH_SHORT).show();
            ((Activity) context).finish();
        }
    }

    @Override
    protected void onPreExecute() {
        // 加载等待提示
        Toast.makeText(context, "开始保存", Toast.LENGTH_SHORT).show();
    }
}
