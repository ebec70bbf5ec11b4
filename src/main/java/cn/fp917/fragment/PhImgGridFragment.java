/*
 * Shows a household's photo grid, reloads it on pull-to-refresh, and opens PhPicSubmitActivity to
 * add a picture. When that activity returns under request code 99 with a "result" extra of "OK",
 * the grid is reloaded. Every load builds a new PictureGridTask from the GridView, the household
 * id and name, and the refresh layout.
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
import android.widget.GridView;
import android.widget.ImageButton;

import cn.fp917.task.PictureGridTask;
import cn.fp917.pullable.PullToRefreshLayout;
import cn.fp917.report.PhPicSubmitActivity;
import cn.fp917.report.R;

import java.util.HashMap;

public class PhImgGridFragment extends Fragment {

	private HashMap<String, String> data;

	PictureGridTask photoGridLoader;

	private View rootView;

	private int phId;

	private PullToRefreshLayout refreshLayout = null;

	public static PhImgGridFragment newInstance(HashMap<String, String> data) {
		PhImgGridFragment fragment = new PhImgGridFragment();
		Bundle args = new Bundle();
		args.putSerializable("Data", data);
		fragment.setArguments(args);
		return fragment;
	}

	public PhImgGridFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			this.data = (HashMap<String, String>) getArguments()
					.getSerializable("Data");
			// phId set here is overwritten with the same parsed value on each submit tap.
			this.phId = Integer.parseInt(this.data.get("PhId"));
		}
	}

	private void openSubmitPicActivity(int phId, String phName) {
		try {
			// PhPicSubmitActivity
			Intent it = new Intent(this.rootView.getContext(),
					PhPicSubmitActivity.class);
			it.putExtra("PhId", phId);
			it.putExtra("PhName", phName);
			// Starting from the fragment, not the activity, routes the result to this fragment's
			// onActivityResult, where 99 is matched.
			startActivityForResult(it, 99);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void loadPhotoGrid(PullToRefreshLayout layout) {
		GridView grid = (GridView) rootView.findViewById(R.id.phimggrid);

		// 获取图片数据 根据贫户ID
		this.photoGridLoader = new PictureGridTask(rootView.getContext(), grid,
				this.phId, this.data.get("PhName"), layout);
		this.photoGridLoader.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_ph_img_grid, container,
				false);

		ImageButton btnSubmit = (ImageButton) rootView
				.findViewById(R.id.dopic);
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-parses "PhId" from the argument map on each tap before opening the submit
				// screen.
				phId = Integer.parseInt(data.get("PhId"));
				openSubmitPicActivity(phId, data.get("PhName"));
			}
		});

		refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(new PhImgGridRefreshListener());
		
		// 获取贫户图像列表数据
		loadPhotoGrid(refreshLayout);

		return rootView;
	}
	
	@Override
	public
	void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Reloads only when all four checks pass: request code 99, a non-null intent, a "result"
		// extra, and that extra equal to "OK". The result code is not checked, so for example a
		// "result" of "CANCEL" leaves the grid as is.
		if (requestCode == 99)
		{
			if (data != null)
			{
				if (data.hasExtra("result"))
				{
					String result = data.getStringExtra("result");
					if (result.equals("OK"))
					{
						// 重新加载照片表
						loadPhotoGrid(refreshLayout);
					}
				}
			}
		}
	}
	
	//相册刷新监听
	class PhImgGridRefreshListener implements PullToRefreshLayout.PullRefreshListener 
	{
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			//下拉刷新操作
			loadPhotoGrid(pullToRefreshLayout);
		}
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			//加载操作
			new Handler() {
				// Posted after 1 ms on the UI thread; calls finishLoadMore(0) without loading more
				// photos.
				@Override
				public void handleMessage(Message msg) {
					//千万别忘了告诉控件加载完毕了哦！
					pullToRefreshLayout.finishLoadMore(0);
				}
			}.sendEmptyMessageDelayed(0, 1);
		}
	}

	

}
