/*
 * Loads the diary records of one household (phId) on a background thread and turns each element of
 * the reply's "Data" array into a string map. On the UI thread it binds the maps to lvDiaryList
 * with a SimpleAdapter. It then tells the supplied PullToRefreshLayout the refresh is over:
 * finishRefresh(0) after the list is set, or finishRefresh(1) when parsing or binding throws. Both
 * paths call the layout, so it must be non-null.
 */
package cn.fp917.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.fp917.common.ApiClient;
import cn.fp917.pullable.PullToRefreshLayout;
import cn.fp917.report.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志记录
 */
public class DiaryRecordTask extends AsyncTask<Void, JSONObject, JSONObject> {
	private Context context;
	private View view;
	private int phId;
	private PullToRefreshLayout refreshLayout;
	
	
	public DiaryRecordTask(View view, int phId, PullToRefreshLayout refreshLayout) {
		this.context = view.getContext();
		this.view = view;
		this.phId = phId;
		this.refreshLayout = refreshLayout;
	}

	@Override
	protected void onPreExecute() {}

	@Override
	protected JSONObject  doInBackground(Void... params) {
		return ApiClient.getDiaryList(phId);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		try {
			JSONArray jsonArray = json.getJSONArray("Data");
			ArrayList<HashMap<String, String>> diaries = new ArrayList<HashMap<String, String>>();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);

				HashMap<String, String> map = new HashMap<String, String>();
				
				// The reply key sRDate is stored under RDate, the name the adapter reads. State is
				// stored, but no view of item_diary is mapped to it.
				map.put("ID", item.getString("ID"));
				map.put("RContent", item.getString("RContent"));
				map.put("State", item.getString("State"));
				map.put("RDate", item.getString("sRDate"));
				diaries.add(map);
			}
			ListView lvDiaryList = (ListView) view.findViewById(R.id.lvDiaryList);
			
			// Keys and view ids pair by position: ID goes to diaryId, RContent to rContent and
			// RDate to rDate.
			SimpleAdapter adapter = new SimpleAdapter(view.getContext(), diaries, R.layout.item_diary, 
					new String[] { "ID", "RContent", "RDate" }, 
					new int[] { R.id.diaryId, R.id.rContent, R.id.rDate });
	        lvDiaryList.setAdapter(adapter);
	        
			// Ends the pull-to-refresh about 100 ms after the adapter is set; on any exception it
			// ends at once.
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					//刷新完成时调用此方法，结束刷新
					refreshLayout.finishRefresh(0);
				}
			}.sendEmptyMessageDelayed(0, 100);

		} catch (JSONException e) {
			e.printStackTrace();
			refreshLayout.finishRefresh(1);
		} catch (Exception e) {
			e.printStackTrace();
			refreshLayout.finishRefresh(1);
		}
	}
}
