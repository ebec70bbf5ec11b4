/*
 * Shows help-diary records in a list and lets a spinner narrow them by district. The first load,
 * started in onCreateView, has no district filter. Each spinner selection starts a new
 * DiaryListTask, with no district code for the "000000" entry and with the chosen code otherwise.
 */
package cn.fp917.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import cn.fp917.task.DiaryListTask;
import cn.fp917.report.R;

import java.util.ArrayList;
import java.util.List;

public class main_diarylistFragment extends Fragment {

	private View rootView = null;
	private Spinner spinner;

	/**
	 * Names and codes are matched by index: the spinner shows districtNames, and the selected
	 * position picks districtCodes, so both arrays must keep the same order and length. "000000"
	 * sits beside "不限" and means no filter.
	 */
	private String[] districtNames = { "不限", "渭滨", "金台", "陈仓", "高新", "凤翔",
			"岐山", "扶风", "眉县", "陇县", "千阳", "麟游", "凤县", "太白", };

	private String[] districtCodes = { "000000", "610302", "610303", "610304",
			"610305", "610322", "610323", "610324", "610326", "610327",
			"610328", "610329", "610330", "610331", };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_main_diarylist,
				container, false);

		DiaryListTask listLoader = new DiaryListTask(rootView);
		listLoader.execute();

		// 行政区划选择
		initSpinner();

		return rootView;
	}

	private void initSpinner() {
		// 得到控件
		spinner = (Spinner) rootView.findViewById(R.id.spinner_dairy);

		// 建立数据源
		List<String> dataList = new ArrayList<String>();
		// Copies the names into a list for the ArrayAdapter; the adapter's positions match
		// districtCodes.
		for (int i = 0; i < districtNames.length; i++)
			dataList.add(districtNames[i]);

		// 建立Adapter并且绑定数据源
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_item, dataList);

		// 绑定 Adapter到控件
		spinner.setAdapter(adapter);

		// 设置默认值
		spinner.setSelection(0);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				spinner.setSelection(position);

				// 加载帮扶记录
				DiaryListTask listLoader;
				// Position 0 ("000000") uses the one-argument constructor; position 2, for
				// example, passes "610303" to the two-argument constructor.
				if (districtCodes[position].equals("000000"))
					listLoader = new DiaryListTask(rootView);
				else
					listLoader = new DiaryListTask(rootView,
							districtCodes[position]);
				listLoader.execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
