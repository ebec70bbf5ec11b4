/*
 * Shows eight measure categories as an icon grid for one household. Tapping an item opens
 * CYListActivity for the item coded "A3" and MeasuresActivity for the others, each with the
 * household's name and id and the item's code and name. Three arrays that line up by index are
 * turned into maps keyed "image", "number" and "name". The adapter displays only "image"; the
 * click handler reads the other two keys back.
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
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.fp917.report.CYListActivity;
import cn.fp917.report.MeasuresActivity;
import cn.fp917.report.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhMeasuresFragment extends Fragment {

	private HashMap<String, String> data;
	private View rootView;

	private int phId;
	private String phName;

	/**
	 * Index i of measureIcons, measureNames and measureCodes describes the same item, so all three
	 * must keep the same length and order. buildMeasureItems loops over measureIcons.length, so a
	 * shorter name or code array throws ArrayIndexOutOfBoundsException.
	 */
	private int[] measureIcons = { R.drawable.a1, R.drawable.a2, R.drawable.a3,
			R.drawable.a4, R.drawable.a5, R.drawable.a6, R.drawable.a7,
			R.drawable.a8, };

	private String[] measureNames = { "易地移民搬迁", "转移就业", "产业脱贫", "生态保护脱贫",
			"社会保障兜底", "教育脱贫", "卫生计生脱贫", "金融扶贫" };

	private String[] measureCodes = { "A1", "A2", "A3", "A4", "A5", "A6", "A7",
			"A8" };

	private List<Map<String, Object>> measureItems;

	private GridView gridView;

	public static PhMeasuresFragment newInstance(HashMap<String, String> data) {
		PhMeasuresFragment fragment = new PhMeasuresFragment();
		Bundle args = new Bundle();
		args.putSerializable("Data", data);
		fragment.setArguments(args);
		return fragment;
	}

	public PhMeasuresFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			this.data = (HashMap<String, String>) getArguments()
					.getSerializable("Data");
		}
	}

	private void initGrid() {
		// 得到控件
		gridView = (GridView) rootView.findViewById(R.id.gridview);

		// 生成动态数组，并且转载数据
		measureItems = new ArrayList<Map<String, Object>>();
		// Must follow the assignment above, since buildMeasureItems appends to the measureItems
		// field.
		buildMeasureItems();

		// 创建SimpleAdapter
		SimpleAdapter adapter = new SimpleAdapter(rootView.getContext(),
				measureItems, R.layout.item_measuregrid, new String[] { "image" },
				new int[] { R.id.image });

		// 配置适配器给GridView
		gridView.setAdapter(adapter);

		// 添加事件监听
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// 指定类型
					HashMap<String, Object> data = (HashMap<String, Object>) gridView
							.getAdapter().getItem(position);
					String cate = ((String) data.get("number")).toString(); // 分类
					String cateName = ((String) data.get("name")).toString(); // 分类名称

					if (cate == "A3") {
						// 现代农业产业分针调用新的Activity
						FragmentActivity activity = getActivity();
						Intent intent = new Intent(activity,
								CYListActivity.class);
						// CYListActivity also receives the whole item map as "Data", on top of the
						// household and category extras.
						intent.putExtra("Data", data);

						// 贫困户信息
						intent.putExtra("PhName", phName);
						intent.putExtra("PhId", phId);
						intent.putExtra("Cate", cate);
						intent.putExtra("CateName", cateName);
						startActivity(intent);
					} else {

						// 打开措施信息录入页面
						openMeasure(cate, cateName);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

	}

	/**
	 * Appends one map per index to measureItems and returns that same list; for example, i = 2
	 * gives image a3, number "A3" and name "产业脱贫". Calling it twice without resetting the list
	 * duplicates every item.
	 */
	public List<Map<String, Object>> buildMeasureItems() {
		Map<String, Object> item;
		for (int i = 0; i < measureIcons.length; i++) {
			item = new HashMap<String, Object>();
			item.put("image", measureIcons[i]);
			item.put("number", measureCodes[i]);
			item.put("name", measureNames[i]);
			measureItems.add(item);
		}
		return measureItems;
	}

	// 点击措施项，触发措施编辑页面，添加一个新的措施信息
	public void openMeasure(String cate, String cateName) {
		Intent it = new Intent();
		it.setClass(getActivity(), MeasuresActivity.class);

		// 贫困户信息
		it.putExtra("PhName", phName);
		it.putExtra("PhId", phId);

		it.putExtra("Cate", cate);
		it.putExtra("CateName", cateName);

		// MeasuresActivity is started for a result under request code 90.
		startActivityForResult(it, 90);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_ph_measure, container,
				false);

		TextView textFullName = (TextView) rootView
				.findViewById(R.id.phName);

		// phId and phName are filled here, before initGrid, so both grid click paths send the
		// current household.
		phId = Integer.parseInt(this.data.get("PhId")); // 获取贫困户ID
		phName = this.data.get("PhName").toString();
		textFullName.setText(phName);

		// 初始化表格
		initGrid();

		return rootView;
	}

}
