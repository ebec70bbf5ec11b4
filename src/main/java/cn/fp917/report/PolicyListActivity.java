/*
 * Shows a list of help-policy questions and answers for one policy number, and can open that
 * policy's full text as a web page. onCreate reads a HashMap extra named "Data", takes its "No"
 * entry as policyNo and starts PolicyLoadTask for page 1. The task fetches JSON through ApiClient
 * on a worker thread, then on the main thread turns each "Data" entry into a row bound to
 * item_policy. The title-bar action calls openPolicyHtml, which picks a page name from policyNo
 * and hands the URL to a viewer.
 */
package cn.fp917.report;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.fp917.common.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"deprecation"})
public class PolicyListActivity extends fp917Activity {

    // Set in onCreate before the task starts, because showPolicies needs it to build the adapter.
    private Context appContext;
    private String policyNo;

    // The extra received from the launching Intent; only its "No" entry is read.
    HashMap<String, String> dataMap;

    // Loads the policy list on a background thread. policyNo and page are passed unchanged to
    // ApiClient.getPolicyList.
    public class PolicyLoadTask extends AsyncTask {
        /**
         * Shadows the outer policyNo field; the value is fixed when the task is constructed.
         */
        private String policyNo;
        private int page;

        public PolicyLoadTask(String policyNo,int page) {
            this.policyNo=policyNo;
            this.page=page;
        }

        /**
         * Called from doInBackground on the worker thread, so the blocking network call stays off
         * the UI thread.
         */
        protected JSONObject fetchPolicies(Void... params){
            return ApiClient.getPolicyList(policyNo,page);
        }

        /**
         * Runs on the UI thread via onPostExecute. Any failure is caught and printed, including a
         * null result (its NullPointerException reaches the generic catch), so the list simply
         * stays unset.
         */
        protected void showPolicies(JSONObject result) {
            try{
                JSONArray jArray = result.getJSONArray("Data");
                ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

                // Each entry needs string values for all three keys; one missing key throws and
                // aborts the whole list, not just that row.
                for (int i=0;i<jArray.length();i++){

                    JSONObject jObject=jArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ID", jObject.getString("ID"));
                    map.put("Question", jObject.getString("Question"));
                    map.put("Answer", jObject.getString("Answer"));
                    items.add(map);
                }

                ListView lv1=(ListView)findViewById(R.id.lv1);
                // Keys and view ids pair by position: "ID" goes to R.id.id, "Question" to
                // R.id.Question and "Answer" to R.id.Answer.
                SimpleAdapter adapter=new SimpleAdapter(appContext,items, R.layout.item_policy
                        , new String[]{"ID", "Question", "Answer"}
                        , new int[]{R.id.id,R.id.Question, R.id.Answer});
                lv1.setAdapter(adapter);
            }catch(JSONException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute is called with new Void[0], which is passed through as the varargs array
            // itself, so this cast succeeds.
            return fetchPolicies((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) { showPolicies((JSONObject)result); }
    }

    private void openPolicyHtml(){

        String policyHtml;
        // Numbers "1" to "11", "13" and "14" map to "<n>.html", so "7" gives "7.html"; "12" and
        // any other value fall through to "no.html".
        switch (policyNo){
            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
            case "6":
            case "7":
            case "8":
            case "9":
            case "10":
            case "11":
            case "13":
            case "14":
                policyHtml=policyNo+".html";
                break;
            case "12":
            default:
                policyHtml="no.html";
        }

        // Plain concatenation, so any path separator has to be part of the policyUrl string
        // resource.
        Uri uri = Uri.parse(getResources().getString(R.string.policyUrl)+policyHtml);
        Intent it  = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_list);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setImmersive(true);
        titleBar.setBackgroundColor(Color.parseColor("#64b4ff"));
        titleBar.setLeftImageResource(R.drawable.back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        titleBar.setTitle("帮扶政策");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setSubTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.addAction(new TitleBar.TitleBarAction("政策原文") {
            @Override
            public void performAction(View view) {
                openPolicyHtml();
            }
        });
        // Needs extras that hold a HashMap under "Data" with a "No" entry; a missing extra or key
        // throws here and onCreate fails.
        dataMap = (HashMap<String, String>) getIntent().getExtras().get("Data");
        policyNo = dataMap.get("No").toString();
        appContext = this.getBaseContext();

        // Always requests page 1; no later page is ever loaded.
        PolicyLoadTask policyLoadTask = new PolicyLoadTask(policyNo,1);
        policyLoadTask.execute(new Void[0]);
    }
}
