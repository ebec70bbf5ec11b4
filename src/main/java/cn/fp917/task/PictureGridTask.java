/*
 * Fetches the pictures of one household by id on a background thread. On the UI thread it copies
 * each element's ID, Des and Pic from the reply's "Data" array into string maps. The maps, the
 * GridView and the household name go to a new PhImageAdapter, which replaces the grid's adapter.
 * The supplied PullToRefreshLayout is then closed with finishRefresh(0) on success or
 * finishRefresh(1) after any failure, so it must be non-null.
 */
package cn.fp917.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.GridView;

import cn.fp917.adapter.PhImageAdapter;
import cn.fp917.common.ApiClient;
import cn.fp917.pullable.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PictureGridTask
 */
public class PictureGridTask extends AsyncTask<Void, JSONObject, JSONObject> {
	private Context context;
	private GridView gridView;
	private String phName;

	private int id;
	private PullToRefreshLayout refreshLayout;
	
	/**
	 * The context is passed in separately and not taken from the grid. It must still be usable for
	 * building the adapter when onPostExecute runs.
	 */
	public PictureGridTask(Context context, GridView gridView, int id, String phName, PullToRefreshLayout refreshLayout) {
		this.context = context;
		this.gridView = gridView;
		this.id = id;
		this.phName = phName;
		this.refreshLayout = refreshLayout;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		// Only the id is sent; the name goes to the adapter.
		return ApiClient.getPHPic(id);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		try {
			JSONArray jsonArray = json.getJSONArray("Data");
			ArrayList<HashMap<String, String>> plist = new ArrayList<HashMap<String, String>>();

			for (int i = 0; i < jsonArray.length(); i++) {
				
				JSONObject p = jsonArray.getJSONObject(i);

				HashMap<String, String> map = new HashMap<String, String>();
				
				// The three keys keep their JSON names, so PhImageAdapter must read ID, Des and
				// Pic. A missing key in any element drops the whole batch and ends the refresh
				// with 1.
				map.put("ID", p.getString("ID"));
				map.put("Des", p.getString("Des"));
				map.put("Pic", p.getString("Pic")); //Path
				plist.add(map);

			}
			
			PhImageAdapter adapter = new PhImageAdapter(context, plist, gridView, phName);
			
			gridView.setAdapter(adapter);
			
			// Ends the pull-to-refresh 100 ms after the grid is filled; if parsing fails it ends
			// at once.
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

	@Override
	protected void onProgressUpdate(JSONObject... json) {
	}
}
