/*
 * Builds the settings screen, where each row goes through one click handler: toggle push, check
 * for updates, open the advice or about screen, share, or open the app's store page. The push
 * button's image is set from the stored flag when the view is built and is flipped on each toggle.
 */
package com.velbevik.nanshaisland.ui.fragment;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.config.Constant;
import com.velbevik.nanshaisland.ui.activity.AboutActivity;
import com.velbevik.nanshaisland.ui.activity.AdviceActivity;
import com.velbevik.nanshaisland.ui.activity.MainActivity;
import com.velbevik.nanshaisland.ui.base.BaseFragment;

public class SettingFragment extends BaseFragment implements View.OnClickListener
{

	private static final String TITLE = "系统设置";
	public View contentView;//容器

	private Button btn_push;//推送

	private RelativeLayout layout_push;
	private RelativeLayout layout_update;//版本更新
	private RelativeLayout layout_advice;//投诉意见
	private RelativeLayout layout_about_us;//关于我们
	private RelativeLayout layout_share;//分享
	private RelativeLayout layout_market;//应用市场

	DownloadManager downloadManager;

	long mDownloadId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		contentView = inflater.inflate(R.layout.fragment_setting, null);
		// Plain title with no right icon and no click listener.
		MainActivity.mAct.initTitleBar(TITLE, 0, false, null);

		findView();//获得控件，给变量长分配空间
		// 设置监听器
		btn_push.setOnClickListener(this);

		layout_update.setOnClickListener(this);
		layout_advice.setOnClickListener(this);
		layout_about_us.setOnClickListener(this);
		layout_share.setOnClickListener(this);
		layout_market.setOnClickListener(this);
		// The button image reflects the stored push setting when the view is created.
		boolean isPush = Constant.isPush(getActivity());
		btn_push.setBackgroundResource(isPush ? R.drawable.btn_push_on
				: R.drawable.btn_push_off);
		return contentView;
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	private void findView()//控件初始化
	{
		btn_push = (Button) contentView.findViewById(R.id.btn_push);
		layout_push= (RelativeLayout) contentView.findViewById(R.id.layout_push);

		layout_update = (RelativeLayout) contentView
				.findViewById(R.id.layout_update);
		layout_advice = (RelativeLayout) contentView
				.findViewById(R.id.layout_advice);
		layout_about_us = (RelativeLayout) contentView
				.findViewById(R.id.layout_about_us);
		layout_share = (RelativeLayout) contentView
				.findViewById(R.id.layout_share);
		layout_market = (RelativeLayout) contentView
				.findViewById(R.id.layout_market);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	// check download status
	private String statusMessage(int st)
	{
		// Maps each DownloadManager status constant to a short message; any other value falls to
		// "Unknown Information".
		String message;
		switch (st)
		{
		case DownloadManager.STATUS_FAILED:
			message = "Download failed";
			break;

		case DownloadManager.STATUS_PAUSED:
			message = "Download paused";
			break;

		case DownloadManager.STATUS_PENDING:
			message = "Download pending";
			break;

		case DownloadManager.STATUS_RUNNING:
			message = "Download in progress!";
			break;

		case DownloadManager.STATUS_SUCCESSFUL:
			message = "Download finished";
			break;

		default:
			message = "Unknown Information";
			break;
		}
		return message;
	}

	@Override
	public void onClick(View v)
	{
		// Only views registered in onCreateView reach this handler; ids that match no case are
		// ignored.
		switch (v.getId())
		{
		case R.id.btn_push:
			// 切换推送按钮
			togglePush();
			break;
		case R.id.layout_update:
			// 检测更新
			MainActivity.mAct.checkForUpdate.queryAjaxVersion();
			break;
		case R.id.layout_advice:
			// 投诉建议
			MainActivity.mAct.openActivity(AdviceActivity.class, null);
			break;
		case R.id.layout_share:
			// 分享
			shareSoftware();
			break;
		case R.id.layout_market:
			// 应用市场
			jumpToMarket();
			break;
		case R.id.layout_about_us:
			// 关于我们
			MainActivity.mAct.openActivity(AboutActivity.class, null);
			break;
		}
	}

	// 按当前推送配置的相反状态显示推送按钮
	private void togglePush()
	{
		// Reads the flag before writing its inverse, so isPush holds the old state: true means
		// push is now off and the off image is shown.
		boolean isPush = Constant.isPush(getActivity());
		Constant.setPush(getActivity(), !isPush);
		btn_push.setBackgroundResource(isPush ? R.drawable.btn_push_off
				: R.drawable.btn_push_on);
	}

	// 分享应用
	private void shareSoftware()
	{
		initPlusDialogContent();
	}

	// 应用市场
	private void jumpToMarket()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
		try
		{
			// Without such an app, startActivity throws ActivityNotFoundException, which is caught
			// to show a toast instead of crashing.
			startActivity(intent);
		} catch (ActivityNotFoundException e)
		{
			// 设备上没有应用市场
			Toast.makeText(getActivity(), "找不到应用市场", Toast.LENGTH_SHORT).show();
		}
	}
}
