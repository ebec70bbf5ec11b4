/*
 * Shows and edits one household's help plan. PlanDetailTask fills the layout. The edit and cancel
 * buttons toggle whether the content field is enabled and which buttons are visible. Save sends
 * the text and the plan id, read from a TextView, to SavePlanTask. Edit enables the field, shows
 * Save and Cancel and hides Edit, and Cancel reverses exactly those four changes.
 */
package cn.fp917.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.fp917.task.PlanDetailTask;
import cn.fp917.task.SavePlanTask;
import cn.fp917.report.R;

import java.util.HashMap;

public class PhHelpPlanFragment extends Fragment {

	private HashMap<String, String> data;

	private View rootView;

	private int phId;

	public static PhHelpPlanFragment newInstance(HashMap<String, String> data) {
		PhHelpPlanFragment fragment = new PhHelpPlanFragment();
		Bundle args = new Bundle();
		args.putSerializable("Data", data);
		fragment.setArguments(args);
		return fragment;
	}

	public PhHelpPlanFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			this.data = (HashMap<String, String>) getArguments()
					.getSerializable("Data");
			// A missing or non-numeric "PhId" throws here, before any view exists.
			this.phId = Integer.parseInt(this.data.get("PhId"));
		}
	}

	private void loadPlan() {
		// The loader gets the root view, id and name; it uses rootView, so this runs only after
		// onCreateView assigns it.
		PlanDetailTask planLoader = new PlanDetailTask(this.rootView,
				this.phId, this.data.get("PhName"));
		planLoader.execute();
	}

	private void savePlan() {
		EditText planContent = (EditText) this.rootView
				.findViewById(R.id.PhHelpPlanContent);
		TextView planIdView = (TextView) this.rootView
				.findViewById(R.id.PhHelpPlanID);

		String content = planContent.getText().toString();
		// The plan id comes from the text of the PhHelpPlanID view; empty or non-numeric text
		// throws NumberFormatException before any save is started.
		int planId = Integer.parseInt(planIdView.getText().toString());

		// The content is sent exactly as typed, including an empty string.
		SavePlanTask planSaver = new SavePlanTask(this.rootView, this.phId,
				this.data.get("PhName"), content, planId);
		planSaver.execute();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_ph_help_plan, container,
				false);

		// 当前帮扶计划内容 EditText
		final EditText planContent = (EditText) rootView
				.findViewById(R.id.PhHelpPlanContent);

		// 保存计划
		final ImageButton btnPlanSave = (ImageButton) rootView
				.findViewById(R.id.PhHelpPlanSave);
		btnPlanSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				savePlan();
			}
		});

		// 编辑当前帮扶计划
		final ImageButton btnPlanEdit = (ImageButton) rootView
				.findViewById(R.id.PhHelpPlanEdit);

		// 取消编辑帮扶计划
		final ImageButton btnPlanCancel = (ImageButton) rootView
				.findViewById(R.id.Cancel);
		btnPlanCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cancel disables the field and swaps the buttons back but leaves any typed text
				// in place; it does not reload the saved plan.
				planContent.setEnabled(false);
				btnPlanSave.setVisibility(View.GONE);
				btnPlanCancel.setVisibility(View.GONE);
				btnPlanEdit.setVisibility(View.VISIBLE);
			}
		});

		btnPlanEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				planContent.setEnabled(true);
				btnPlanSave.setVisibility(View.VISIBLE);
				btnPlanCancel.setVisibility(View.VISIBLE);
				btnPlanEdit.setVisibility(View.GONE);
			}
		});

		// 获取帮扶计划
		loadPlan();

		// loadPlan above runs after all listeners are attached, so the buttons work from the
		// moment the view is shown.
		return rootView;
	}

}
