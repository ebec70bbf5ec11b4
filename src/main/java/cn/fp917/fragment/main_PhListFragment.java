/*
 * Shows the household list that PhListTask loads. Tapping a row opens PhActivity with that row's
 * map passed as the "Data" extra.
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

import cn.fp917.task.PhListTask;
import cn.fp917.report.PhActivity;
import cn.fp917.report.R;

import java.util.HashMap;

public class main_PhListFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_main_phlist,
				container, false);

		PhListTask phListLoader = new PhListTask(rootView);
		phListLoader.execute();

		final ListView listview = (ListView) rootView.findViewById(R.id.lv1);
		rootView.getContext();

		listview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				try {

					// Assumes the rows PhListTask puts in the adapter are HashMap<String, String>;
					// a different type throws ClassCastException, which the catch below only
					// prints, so the tap does nothing.
					HashMap<String, String> data = (HashMap<String, String>) listview
							.getAdapter().getItem(position);

					FragmentActivity activity = getActivity();
					Intent intent = new Intent(activity, PhActivity.class);
					intent.putExtra("Data", data);
					startActivity(intent);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		return rootView;
	}
}
