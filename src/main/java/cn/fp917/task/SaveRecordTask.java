/*
 * Creates or updates a help diary entry off the UI thread, then closes the screen when the save
 * succeeds. sendRequest passes phId, content, diaryId and date to ApiClient.createDiary.
 * onSaveResult then reads the reply on the UI thread.
 */
package cn.fp917.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.util.Date;

import org.json.JSONObject;

import cn.fp917.common.ApiClient;

/**
 * 保存帮扶记录
 */
public class SaveRecordTask extends AsyncTask<Void, JSONObject, JSONObject>{
    private Context context;
    private int diaryId;
    private int phId;
    private String content;
    private Date date;

    private View view;

    /**
     * context must be an Activity, because a successful save casts it and calls finish().
     */
    public SaveRecordTask(Context context, int diaryId, int phId,
                          String content, Date date, View view){
        this.context = context;
        this.diaryId = diaryId;
        this.phId = phId;
        this.content = content;
        this.date = date;
        this.view = view;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        return sendRequest(voids);
    }

    protected JSONObject sendRequest(Void... voids){
        return ApiClient.createDiary(phId, content, diaryId, date);
    }

    @Override
    protected void onProgressUpdate(JSONObject... values) {
        onSaveProgress(values);
    }

    protected void onSaveProgress(JSONObject ... values){

    }

    @Override
    protected void onPostExecute(JSONObject result) {
        onSaveResult(result);
    }

    /**
     * When handleResult rejects the reply, the screen stays open and the passed view is enabled
     * again so the user can retry.
     */
    protected void onSaveResult(JSONObject result){
        if (ApiClient.handleResult(result, context)) {
            Toast.makeText(context, "保存成功！", Toast.LENGTH_SHORT).show();
            ((Activity) context).finish();
        }else{
            view.setEnabled(true);
        }
    }

    @Override
    protected void onPreExecute() {
    }
}
