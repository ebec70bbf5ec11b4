/*
 * Shows policy categories loaded by PolicyCategoryTask. Tapping a row opens PolicyListActivity
 * with that row's map as the "Data" extra. The click listener is attached before the loader is
 * started.
 */
package cn.fp917.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.fp917.task.PolicyCategoryTask;
import cn.fp917.report.PolicyListActivity;
import cn.fp917.report.R;

import java.util.HashMap;

public class main_PolicyCateFragment extends Fragment {

	public main_PolicyCateFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// 加载页面布局
		View rootView = inflater.inflate(
				R.layout.fragment_main_policycate_list, container, false);

		final ListView listview = (ListView) rootView.findViewById(R.id.lv1);
		listview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				try {

					// The row is assumed to be a HashMap<String, String>; a failed cast or launch
					// is caught and printed, and the tap has no effect.
					HashMap<String, String> data = (HashMap<String, String>) listview
							.getAdapter().getItem(position);

					FragmentActivity activity = getActivity();
					Intent intent = new Intent(activity, PolicyListActivity.class);
					intent.putExtra("Data", data); // 传递参数
					startActivity(intent);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		// 加载政策信息分类
		PolicyCategoryTask cateLoader = new PolicyCategoryTask(rootView);
		cateLoader.execute();

		return rootView;
	}
}
