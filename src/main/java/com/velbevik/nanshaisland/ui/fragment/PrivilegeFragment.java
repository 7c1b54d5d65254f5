package com.velbevik.nanshaisland.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.ui.activity.MainActivity;
import com.velbevik.nanshaisland.ui.activity.PrivilegeListActivity;
import com.velbevik.nanshaisland.ui.base.BaseFragment;

public class PrivilegeFragment extends BaseFragment implements View.OnClickListener{
	
	private RelativeLayout layout_privilege;
	private static final String TAG = "PrivilegeFragment";
	private static final String TITLE = "乐惠南沙";
	private View contentView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_privilege, null);
		//实列化
		findView();
		
		MainActivity.mAct.initTitleBar(TITLE, 0,false, null);

		layout_privilege.setOnClickListener(this);
		
		return contentView;
	}

	private void findView() {
		layout_privilege = (RelativeLayout) contentView.findViewById(R.id.layout_privilege);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_privilege: //南沙生活列表
			
			MainActivity.mAct.openActivity(PrivilegeListActivity.class, null);

			break;
		default:
			break;
		}
	}
}
