/*
 * Submits a report JSON object, as a string, through ApiRequests.submitMeaReport in the background
 * and reports the outcome with toasts. onPreExecute announces the start and sendRequest runs on
 * the worker thread. onStateResult then uses the reply's State field to decide whether to return
 * result code 99, with an "OK" extra, to the calling Activity and close it. The context must be an
 * Activity for that path.
 */
package cn.fp917.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fp917.common.ApiRequests;

/**
 * 提交报告RPC
 */
public class SaveStateTask extends AsyncTask<Void, JSONObject, JSONObject> {
    private Context context;
    private JSONObject json;

    public SaveStateTask(Context context, JSONObject json){
        this.context = context;
        this.json = json;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        return sendRequest(voids);
    }

    protected JSONObject sendRequest(Void... voids){
        return ApiRequests.submitMeaReport(json.toString());
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        onStateResult(result);
    }

    protected void onStateResult(JSONObject result){
        // A null reply is treated as a network failure and gets the long toast.
        if(result==null){
            Toast.makeText(context, "保存失败，请检查网络并重试！", Toast.LENGTH_LONG).show();
        }
        else{
            try{
                // result.get throws JSONException when State is absent, and the catch below prints
                // it without a toast. A JSON null State prints as "null" and is skipped silently.
                if(result.get("State")!=null && !result.get("State").toString().equals("null")){
                    // getBoolean accepts a boolean or the strings "true" and "false". Any other
                    // value throws JSONException into the same catch.
                    if(result.getBoolean("State")==true){
                        Toast.makeText(context, "保存成功！", Toast.LENGTH_SHORT).show();
                        Activity activity = (Activity)context;
                        Intent intent = new Intent();
                        intent.putExtra("result", "OK");
                        activity.setResult(99, intent);
                        activity.finish();
                    }
                    else{//State为false的情况
                        // result.get also throws when Msg is missing, so a false State without a
                        // Msg shows no toast.
                        String msg = result.get("Msg").toString();
                        Toast.makeText(context, "保存失败，请重试！\r\n"+msg, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        // 加载等待提示
        Toast.makeText(context, "开始保存", Toast.LENGTH_SHORT).show();
    }
}
