/*
 * Shows the step-by-step instructions of one route as a numbered list. onCreate runs findView
 * first so the list and the SildingFinishLayout exist, then reads the "steps" string list from the
 * launching intent. addListData turns each step into a row map, and SimpleAdapter binds those maps
 * to the list through FROM and TO. When the container reports a sliding finish, the activity calls
 * finish().
 */
package com.velbevik.nanshaisland.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.ui.base.BaseActivity;
import com.velbevik.nanshaisland.ui.view.SildingFinishLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrafficLineInfo extends BaseActivity{
	
	
	private ListView lv_step;
	/** ListView绑定的数据 */
	private List<Map<String, String>> stepList;
	private SimpleAdapter stepAdapter;
	// LV绘定数据from
	private static final String[] FROM = { "number", "step" };
	// LV绘定数据to
	private static final int[] TO = { R.id.tv_number,R.id.tv_step };
	/** 滑动关闭视图容器 */
	private SildingFinishLayout mSildingFinishLayout;
	/** 要设置可触摸滑动关闭的View */
	private View silde_finish;
	private static final String TAG = "TrafficMapActivity";
	private static final String TITLE = "详情";
	/** 更新浮标标志 */
	private static final int UPDATE_OVERLAY = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_line_info);
		initTitleBar(TITLE, null, null, null);
		findView();
		
		// The launching intent must carry extras with a "steps" list, because addListData reads
		// its size directly; the other extras read here are not used further.
		int index = getIntent().getExtras().getInt("position");
		String line = getIntent().getExtras().getString("line");
		ArrayList<String> steps = getIntent().getExtras().getStringArrayList("steps");
		String start = getIntent().getExtras().getString("start");
		String end = getIntent().getExtras().getString("end");

		stepList = new ArrayList<Map<String, String>>();
		// stepList is filled before the adapter wraps it, so all rows are present when the list
		// first draws and no notifyDataSetChanged call is needed.
		addListData(steps);
		// adapter配置
		stepAdapter = new SimpleAdapter(this, stepList, R.layout.item_list_traffic_map, FROM, TO);
		lv_step.setAdapter(stepAdapter);
		// 滑动关闭配置
		mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
			
			@Override
			public void onSildingFinish() {
				finish();
			}
		});
		mSildingFinishLayout.setTouchView(silde_finish);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/** 
	 * ListView绑定的view 
	 */
	private void findView() {
		mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.mSildingFinishLayout);
		silde_finish = findViewById(R.id.silde_finish);
		lv_step = (ListView) findViewById(R.id.lv_step);
	}

	/**
	 * 添加ListView数据
	 */
	private void addListData(ArrayList<String> steps){
		// Numbering starts at 1 and adds a dot: for steps ["Walk", "Take bus"] the rows become
		// {number "1.", step "Walk"} and {number "2.", step "Take bus"}.
		for(int i=0;i<steps.size();i++){
			Map<String,String> map = new HashMap<String, String>();
			map.put(FROM[0], (i+1)+".");
			map.put(FROM[1], steps.get(i));
			stepList.add(map);
		}
	}

}
