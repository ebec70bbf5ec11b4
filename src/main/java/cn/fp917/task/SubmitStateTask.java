/*
 * Submits a JSON object, as a string, through ApiRequests.submitPHPic in the background and
 * reports the outcome with toasts. onPreExecute shows a start toast. onStateResult then reads the
 * reply's State flag and, when it is true, gives the calling Activity result code 99 with an "OK"
 * extra and closes it. The context must be an Activity for that path.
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
public class SubmitStateTask extends AsyncTask<Void, JSONObject, JSONObject> {
    private Context context;
    private JSONObject json;

    public SubmitStateTask(Context context, JSONObject json){
        this.context = context;
        this.json = json;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        return sendRequest(voids);
    }

    protected JSONObject sendRequest(Void... voids){
        return ApiRequests.submitPHPic(json.toString());
    }

    @Override
    protected void onProgressUpdate(JSONObject... values) {
        onStateProgress(values);
    }

    protected void onStateProgress(JSONObject ... values){

    }

    @Override
    protected void onPostExecute(JSONObject result) {
        onStateResult(result);
    }

    protected void onStateResult(JSONObject result){
        // null means no reply arrived, so the long toast blames the network.
        if(result==null){
            Toast.makeText(context, "保存失败，请检查网络并重试！", Toast.LENGTH_LONG).show();
        }
        else{
            try{
                // get throws JSONException when State is missing. A JSON null State prints as
                // "null" and falls through with no message.
                if(result.get("State")!=null && !result.get("State").toString().equals("null")){
                    // getBoolean also accepts the strings "true" and "false"; anything else throws
                    // into the catch.
                    if(result.getBoolean("State")==true){
                        Toast.makeText(context, "保存成功！", Toast.LENGTH_SHORT).show();
                        Activity activity = (Activity)context;
                        Intent intent = new Intent();
                        intent.putExtra("result", "OK");
                        activity.setResult(99, intent);
                        activity.finish();
                    }
                    else{//State为false的情况
                        // Msg must exist too, or the failure toast is replaced by a printed
                        // JSONException.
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
