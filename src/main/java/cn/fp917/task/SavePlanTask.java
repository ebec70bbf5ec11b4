/*
 * Saves a help plan's text in the background and, on success, switches the plan editor back to
 * read-only. doInBackground hands the work to sendRequest on the worker thread, and onPostExecute
 * passes the reply to onSaveResult on the UI thread. The protected hooks let subclasses replace
 * either step. The passed view must contain the plan content field and the edit and save buttons,
 * because onSaveResult looks them up by id.
 */
package cn.fp917.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.fp917.common.ApiClient;
import cn.fp917.report.R;

import org.json.JSONObject;

/**
 * 保存工作计划
 */
public class SavePlanTask extends AsyncTask<Void, JSONObject, JSONObject>{
    private Context context;
    private String planTitle;
    private String planText;
    private int planId;
    private int phId;

    private View view;

    /**
     * The context comes from the view, so the task holds on to that view for its whole run.
     */
    public SavePlanTask(View view, int phId, String planTitle,
                        String planText, int planId){
        this.context = view.getContext();
        this.view = view;

        this.phId = phId;
        this.planTitle = planTitle;
        this.planText = planText;
        this.planId = planId;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        return sendRequest(voids);
    }

    /**
     * Only phId, planText and planId are sent; planTitle is stored but not part of the
     * request.
     */
    protected JSONObject sendRequest(Void... voids){
        return ApiClient.setHelpPlan(phId, planText, planId);
    }

    @Override
    protected void onProgressUpdate(JSONObject... values) {
        onSaveProgress(values);
    }

    /**
     * Empty hook: AsyncTask calls onProgressUpdate only after publishProgress, and nothing here
     * calls it.
     */
    protected void onSaveProgress(JSONObject ... values){

    }

    @Override
    protected void onPostExecute(JSONObject result) {
        onSaveResult(result);
    }

    protected void onSaveResult(JSONObject result){
        try {
            // Only a true result from ApiClient.handleResult changes the screen: the content field
            // is disabled, a success toast appears, and the save button is hidden in favour of the
            // edit button. Any exception, such as a missing view, is printed and stops the
            // remaining steps.
            if (ApiClient.handleResult(result, view.getContext())) {
                TextView editText = (TextView)view.findViewById(R.id.PhHelpPlanContent);
                editText.setEnabled(false);

                Toast.makeText(view.getContext(), "保存成功！", Toast.LENGTH_SHORT).show();

                ImageButton btn_edit = (ImageButton)view.findViewById(R.id.PhHelpPlanEdit);
                ImageButton btn_save = (ImageButton)view.findViewById(R.id.PhHelpPlanSave);
                btn_edit.setVisibility(View.VISIBLE);
                btn_save.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
    }
}
