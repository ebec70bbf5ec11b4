/*
 * Lists help-diary records for one household, reloads them on pull-to-refresh, and opens
 * CreateDiaryActivity to add a record. The household map arrives as the "Data" argument. onCreate
 * parses its "PhId" into phId, which the create intent and every DiaryRecordTask use. The
 * load-more gesture is closed almost at once without fetching anything.
 */
package cn.fp917.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;

import cn.fp917.task.DiaryRecordTask;
import cn.fp917.pullable.PullToRefreshLayout;
import cn.fp917.report.CreateDiaryActivity;
import cn.fp917.report.R;

import java.util.Date;
import java.util.HashMap;

public class PhHelpDiaryFragment extends Fragment {

	private HashMap<String, String> data;

	private View rootView;

	private int phId;

	private PullToRefreshLayout refreshLayout = null;

	public static PhHelpDiaryFragment newInstance(HashMap<String, String> data) {
		PhHelpDiaryFragment fragment = new PhHelpDiaryFragment();
		Bundle args = new Bundle();
		args.putSerializable("Data", data);
		fragment.setArguments(args);
		return fragment;
	}

	public PhHelpDiaryFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			this.data = (HashMap<String, String>) getArguments()
					.getSerializable("Data");
			// Parsed once here; a missing or non-numeric "PhId" throws during creation.
			this.phId = Integer.parseInt(this.data.get("PhId"));
		}
	}

	// 调用方法，打开记录创建页面
	private void openCreateDiary() {
		// Opens the editor prefilled as a blank entry: Id 0, the current date and empty content,
		// for this household. Any exception is only printed, so a failed launch leaves the screen
		// unchanged.
		try {
			// 启动创建页面
			Intent it = new Intent(this.rootView.getContext(),
					CreateDiaryActivity.class);

			it.putExtra("Id", 0);
			it.putExtra("PhId", this.phId);
			it.putExtra("rDate", new Date());
			it.putExtra("rContent", "");

			this.rootView.getContext().startActivity(it);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds a fresh loader on every call and hands it the layout passed in: the refreshLayout
	 * field on first load, or the layout from the refresh callback.
	 */
	private void loadDiaryList(PullToRefreshLayout layout) {
		DiaryRecordTask recordLoader = new DiaryRecordTask(this.rootView,
				this.phId, layout);
		recordLoader.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_ph_help_diary, container,
				false);

		// 为添加帮扶记录按钮注册事件
		ImageButton diaryInsertButton = (ImageButton) rootView
				.findViewById(R.id.butNew);
		diaryInsertButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openCreateDiary();
			}
		});

		refreshLayout = (PullToRefreshLayout) rootView
				.findViewById(R.id.refresh_view);
		// The listener has to be attached before the first load so later pull gestures reach
		// loadDiaryList.
		refreshLayout.setOnRefreshListener(new PhHelpDiaryRefreshListener());

		// 获取贫户记录列表数据
		loadDiaryList(refreshLayout);

		return rootView;
	}

	// 帮扶记录刷新监听
	class PhHelpDiaryRefreshListener implements
			PullToRefreshLayout.PullRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			loadDiaryList(pullToRefreshLayout);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// 加载操作
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// 千万别忘了告诉控件加载完毕了哦！
					pullToRefreshLayout
							.finishLoadMore(0);
				}
			}.sendEmptyMessageDelayed(0, 1);
		}
	}
}
