/*
 * Shows one household's basic fields from the map given to newInstance, wires the call, sign-in
 * and income-detail buttons, and starts two loaders: one for details and one for family members.
 * The map travels as the "Data" Serializable argument and is read back in onCreate. onCreateView
 * then reads keys such as "PhId", "PhName", "County" and "PhPhone" from it. The income-detail link
 * and the visible sign-in button are set up only when "County" equals "渭滨区".
 */
package cn.fp917.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.fp917.common.ApiClient;
import cn.fp917.task.DetailTextTask;
import cn.fp917.task.ListDataTask;
import cn.fp917.util.ClickThrottle;
import cn.fp917.report.BrowserActivity;
import cn.fp917.report.R;
import cn.fp917.report.SignDetailsActivity;

import java.util.HashMap;

public class PhBaseInfoFragment extends Fragment {

	/**
	 * Argument map read in onCreate; every click handler and both loaders read from it after
	 * onCreateView.
	 */
	private HashMap<String, String> phData;

	DetailTextTask infoLoader;
	ListDataTask familyLoader;

	private View rootView;

	private TextView phPhoneView;

	/**
	 * Written only by the sign-in click handler just before launching SignDetailsActivity; the
	 * local of the same name in onCreateView shadows it there.
	 */
	private String county;

	/**
	 * Stores the map in the fragment's arguments under "Data", so the framework restores it when
	 * it re-creates the fragment through the empty constructor.
	 */
	public static PhBaseInfoFragment newInstance(HashMap<String, String> data) {
		PhBaseInfoFragment fragment = new PhBaseInfoFragment();
		Bundle args = new Bundle();
		args.putSerializable("Data", data);
		fragment.setArguments(args);
		return fragment;
	}

	public PhBaseInfoFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Unchecked cast: the value under "Data" is assumed to be the HashMap<String, String>
			// that newInstance stored.
			phData = (HashMap<String, String>) getArguments().getSerializable(
					"Data");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_ph_base_info, container,
				false);

		TextView phName = (TextView) rootView.findViewById(R.id.phName);
		phPhoneView = (TextView) rootView.findViewById(R.id.PhPhone);
		ImageButton btnCall = (ImageButton) rootView.findViewById(R.id.Call);// 拨号
		ImageButton btnSign = (ImageButton) rootView.findViewById(R.id.sign); // 签到

		TextView Re_1_5 = (TextView) rootView.findViewById(R.id.Re_1_5);
		TextView Si_1_3 = (TextView) rootView.findViewById(R.id.Si_1_3);
		TextView At_1_4 = (TextView) rootView.findViewById(R.id.At_1_4);
		TextView Yu_1_6 = (TextView) rootView.findViewById(R.id.Yu_1_6);
		ListView listview = (ListView) rootView.findViewById(R.id.phfamilylist);

		// 收支详情
		if (phData != null) {
			String county = phData.get("County");
			// Calling equals on the constant gives false, not an exception, when the map has no
			// "County" key.
			if ("渭滨区".equals(county)) {
				btnSign.setVisibility(View.VISIBLE);
				Button szInfo = (Button) rootView.findViewById(R.id.szInfo); // 收支详情
				szInfo.setText("   " + "收支详情");
				szInfo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						String token = ApiClient.getToken().toString();
						String bid = phData.get("PhId");
						// The URL is the szInfoUrl string resource followed by "&bid=" plus PhId
						// and "&token=" plus the token; for example, PhId "12" with token "abc"
						// ends in "&bid=12&token=abc".
						Uri uri = Uri.parse(getResources().getString(
								R.string.szInfoUrl)
								+ "&bid=" + bid + "&token=" + token);

						Intent it = new Intent(rootView.getContext(),
								BrowserActivity.class);
						it.putExtra("Title", "贫困户收支详情");
						// The extra is a Parcelable Uri, not a String, so the receiver has to read
						// it as a Uri.
						it.putExtra("Url", uri);
						startActivity(it);
					}
				});

			}
		}

		// 填充基本信息
		if (phData != null) {
			// Each value is dereferenced with toString, so a missing key throws
			// NullPointerException here.
			phName.setText(phData.get("PhName").toString());
			phPhoneView.setText(phData.get("PhPhone").toString());
			Re_1_5.setText(phData.get("Re_1_5").toString());
			Si_1_3.setText(phData.get("Si_1_3").toString());
			At_1_4.setText(phData.get("At_1_4").toString());
			Yu_1_6.setText(phData.get("Yu_1_6").toString());
		}
		// The household id is parsed once and shared by both loaders; a non-numeric "PhId" throws
		// NumberFormatException.
		Integer id = Integer.parseInt(phData.get("PhId"));

		btnCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores the tap when ClickThrottle reports it as a rapid repeat.
				if (!ClickThrottle.isRapidClick()) {
					Intent phone = null;
					// Dials the number currently shown in phPhoneView rather than the map value,
					// and only when that text is non-empty; ACTION_CALL places the call without a
					// confirmation screen.
					if (!phPhoneView.getText().toString().isEmpty())
						phone = new Intent(
								Intent.ACTION_CALL,
								Uri.parse("tel:"
										+ phPhoneView.getText().toString()));
					if (phone != null)
						rootView.getContext().startActivity(phone);
				}
			}
		});

		btnSign.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Appending "" turns a missing "County" into the text "null" rather than a null
				// extra.
				county = phData.get("County") + "";
				Intent intent = new Intent(getActivity(),
						SignDetailsActivity.class);
				intent.putExtra("home", county);
				intent.putExtra("phid", phData.get("PhId"));
				startActivity(intent);
			}
		});

		// 获取贫户信息详情
		this.infoLoader = new DetailTextTask(this.rootView, id,
				phData.get("PhName"));
		// The loader receives the whole root view plus the household id and name.
		this.infoLoader.execute();

		// 获取家人
		this.familyLoader = new ListDataTask(this.rootView.getContext(),
				listview, id, phData.get("PhName"));
		this.familyLoader.execute();

		return this.rootView;
	}
}
