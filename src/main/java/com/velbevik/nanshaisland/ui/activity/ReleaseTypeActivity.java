/*
 * Offers three fixed release categories, each shown as an icon and a name in a list. Picking one
 * opens ReleaseTypecouponsActivity with the category name as its "title" extra. Login is checked
 * on creation, where a missing login only shows the login dialog while the list is still built. It
 * is checked again on each click, where a missing login stops the navigation.
 */
package com.velbevik.nanshaisland.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.adapter.ImageListAdapter;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 使用发布信息时选择的发布信息的大类
 * 
 * 点击后跳转页面：先判断是否登录，再跳转到子项页面
 */
public class ReleaseTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final String TITLE = "选择发布类别";
	/** 大类名称的盛放 */
	public static String[] releaseTypeNames = new String[] {"优惠券", "悠游生活", "乐汇南沙" };
	/** 大类名称对应名称前面的ICON */
	private int[] releaseTypeIcons = { R.drawable.icon02, R.drawable.icon05, R.drawable.icon06 };
	private List<Map<String, Object>> releaseList;
	private ImageListAdapter releaseTypeAdapter;
	ListView releaseTypeList;
	private String[] FROM = { "icon", "name"};
	private int[] TO = { R.id.ic_release_coupon, R.id.tv_release_coupon};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_type);
		if(!MyApplication.isLogined()){
			showDialogLogin();
		}
		findView();
		initTitleBar(TITLE, null, null, null);
		releaseList = new ArrayList<Map<String, Object>>();
		// The bound 3 must not exceed the length of either releaseTypeNames or releaseTypeIcons.
		for (int i = 0; i < 3; i++) {
			addListData(releaseTypeIcons[i], releaseTypeNames[i]);
		}
		releaseTypeAdapter = new ImageListAdapter(this, releaseList, R.layout.activity_release_type_item, FROM, TO);
		releaseTypeList.setAdapter(releaseTypeAdapter);
		releaseTypeList.setOnItemClickListener(this);
	}

	public void findView() {
		releaseTypeList = (ListView) findViewById(R.id.lv_release_type);
	}

	/**
	 * 添加信息数据
	 * */
	private void addListData(int icon, String name) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(FROM[0], icon);
		map.put(FROM[1], name);
		releaseList.add(map);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(!MyApplication.isLogined()){
			showDialogLogin();
		}else{
		Bundle bundle = new Bundle();
		// Rows were added in array order, so the clicked position indexes releaseTypeNames
		// directly.
		bundle.putString("title", releaseTypeNames[position]);
		openActivity(ReleaseTypecouponsActivity.class, bundle);
		}
	}
}
