package com.velbevik.nanshaisland.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Constant;
import com.velbevik.nanshaisland.ui.activity.AlterPasswordActivity;
import com.velbevik.nanshaisland.ui.activity.CollectActivity;
import com.velbevik.nanshaisland.ui.activity.LoginActivity;
import com.velbevik.nanshaisland.ui.activity.MainActivity;
import com.velbevik.nanshaisland.ui.activity.PersonInformationActivity;
import com.velbevik.nanshaisland.ui.activity.ReleaseRecordListActivity;
import com.velbevik.nanshaisland.ui.base.BaseFragment;

public class PersonCenterFragment extends BaseFragment implements View.OnClickListener{
	
	private LinearLayout accountLayout;
	private LinearLayout passwordLayout;
	private LinearLayout releaseLayout;
	private LinearLayout collectLayout;
	private LinearLayout historyLayout;
	private TextView button_ok;
	String TITLE = "账号管理";
	
	public View contentView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_person_center, null);
		
		findView();
		//初始化标题
		MainActivity.mAct.initTitleBar(TITLE, 0,false, null);
		button_ok.setBackgroundResource(R.drawable.selector_btn_ok_red);
		button_ok.setText("退出登录");
		accountLayout.setOnClickListener(this);
		passwordLayout.setOnClickListener(this);
		releaseLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		historyLayout.setOnClickListener(this);
		button_ok.setOnClickListener(this);
		
		return contentView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	private void findView() {
		accountLayout = (LinearLayout) contentView.findViewById(R.id.layout_account_management);
		passwordLayout = (LinearLayout) contentView.findViewById(R.id.layout_password_management);
		releaseLayout = (LinearLayout) contentView.findViewById(R.id.layout_release_record);
		collectLayout = (LinearLayout) contentView.findViewById(R.id.layout_collect);
		historyLayout = (LinearLayout) contentView.findViewById(R.id.layout_history);
		button_ok = (TextView) contentView.findViewById(R.id.button_ok);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		if(!MyApplication.isLogined()){
			startActivity(new Intent(getActivity(),LoginActivity.class));
			// 未登录不停留在账号管理, 否则从登录界面返回时又打开登录界面
			MainActivity.mAct.clickHomeIcon("本地资讯");
			MainActivity.mAct.menuDrawerLayout.setSelect();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_account_management: //账号管理
			MainActivity.mAct.openActivity(PersonInformationActivity.class, null);
			
			break;
		case R.id.layout_password_management://修改密码

			MainActivity.mAct.openActivity(AlterPasswordActivity.class, null);
			
			break;
		case R.id.layout_release_record:
			// "我的发布"
			MainActivity.mAct.openActivity(ReleaseRecordListActivity.class, null);
			break;
		case R.id.layout_collect: // 我的收藏

			MainActivity.mAct.openActivity(CollectActivity.class, null);
			
			break;
		case R.id.layout_history: //浏览历史
			
			break;
		case R.id.button_ok:
			new AlertDialog.Builder(getActivity())
			.setTitle("提示")
			.setMessage("退出后会清空所有数据，确定要退出么?")
			.setNegativeButton("取消",null)
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
          Constant.loginClean(getActivity());
          MyApplication.getCurrentUser().logout();

          MainActivity.mAct.clickHomeIcon("本地资讯");
          MainActivity.mAct.mDrawer.openMenu();
          MainActivity.mAct.menuDrawerLayout.isLogin();
          MainActivity.mAct.menuDrawerLayout.setSelect();
				}
			}).show();

			
			break;
		default:
			
			break;
		}
		
	}
	
}
