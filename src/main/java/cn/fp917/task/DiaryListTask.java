/*
 * Downloads the helper diary list on a background thread and wraps each element of the reply's
 * "Data" array in a ReportItem. On the UI thread it binds the kept items to lvDiaryList through a
 * new DiaryAdapter. When a keyword was given, only items whose county contains it are kept. Any
 * parse or lookup failure is printed, and the list keeps its old adapter.
 */
package cn.fp917.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import cn.fp917.adapter.DiaryAdapter;
import cn.fp917.adapter.ReportItem;
import cn.fp917.common.ApiClient;
import cn.fp917.report.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志记录
 */
public class DiaryListTask extends AsyncTask<Void, JSONObject, JSONObject> {
	private Context context;
	private View view;
	private String keyword;
	
	private DiaryAdapter adapter;
	
	public DiaryListTask(View view) {
		this.context = view.getContext();
		this.view = view;
	}
	/**
	 * The keyword is tested with String.contains, a case-sensitive substring test: "an" keeps a
	 * county named "Lanxi" but not one named "LAN".
	 */
	public DiaryListTask(View view, String keyword) {
		this.context = view.getContext();
		this.view = view;
		this.keyword = keyword;
	}


	@Override
	protected void onPreExecute() {}

	@Override
	protected JSONObject  doInBackground(Void... params) {
		// The keyword is not sent, so the server returns the whole list and the filtering happens
		// in onPostExecute.
		return ApiClient.getHelperDiaryList();
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		try {
			JSONArray jsonArray = json.getJSONArray("Data");
			ArrayList<ReportItem> diaries = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				
				ReportItem r = new ReportItem(item);
				
				// without a keyword every item is listed
				if (keyword == null) {
					diaries.add(r);
				} else if (r.getCounty().contains(keyword)){
					diaries.add(r);
				}
			}
			ListView lvDiaryList = (ListView) view.findViewById(R.id.lvDiaryList);
			
			adapter = new DiaryAdapter(context, diaries);
	        lvDiaryList.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
    protected void onProgressUpdate(JSONObject... json) {}
}
