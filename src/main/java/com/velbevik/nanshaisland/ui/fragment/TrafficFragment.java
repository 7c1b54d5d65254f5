/*
 * Route search form: takes a start and an end place plus a transit or driving choice, and opens
 * TrafficLineActivity with them in a Bundle under the keys start, end and tabIndex.
 */
package com.velbevik.nanshaisland.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.ui.activity.MainActivity;
import com.velbevik.nanshaisland.ui.activity.TrafficLineActivity;
import com.velbevik.nanshaisland.ui.base.BaseFragment;

/**
 * 南沙交通
 */
public class TrafficFragment extends BaseFragment implements View.OnClickListener {
	private static final String TITLE = "南沙交通";
	private View contentView;
	private EditText et_start, et_end;
	private RadioGroup rg_traffic;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_traffic, container, false);
		MainActivity.mAct.initTitleBar(TITLE, 0, false, null);

		et_start = (EditText) contentView.findViewById(R.id.et_start);
		et_end = (EditText) contentView.findViewById(R.id.et_end);
		rg_traffic = (RadioGroup) contentView.findViewById(R.id.rg_traffic);
		contentView.findViewById(R.id.btn_search).setOnClickListener(this);
		return contentView;
	}

	@Override
	public void onClick(View v) {
		// The keyboard hides first, even when validation fails.
		hideKeyboard(v);
		String start = et_start.getText().toString().trim();
		String end = et_end.getText().toString().trim();
		// Both places must be non-empty after trimming; otherwise a toast shows and nothing opens.
		if (start.length() == 0 || end.length() == 0) {
			Toast.makeText(getActivity(), "请输入起点和终点", Toast.LENGTH_SHORT).show();
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("start", start);
		bundle.putString("end", end);
		// 1乘车方案 2驾车方案
		bundle.putInt("tabIndex", rg_traffic.getCheckedRadioButtonId() == R.id.rb_car ? 2 : 1);
		MainActivity.mAct.openActivity(TrafficLineActivity.class, bundle);
	}
}
