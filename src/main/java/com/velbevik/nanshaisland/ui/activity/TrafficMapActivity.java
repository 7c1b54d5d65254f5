/*
 * Shows route plans between two places in 广州 on a Baidu map, with a cover-flow strip for choosing
 * among the plans. The intent supplies start, end, the selected position and tabIndex, where 1
 * means transit and 2 means driving. Each onResume posts a delayed handler message that calls
 * searchRoadLine, which clears the map and starts a route search. The listener callback stores all
 * returned lines, draws the line at line_index as an overlay and zooms to it. Selecting a strip
 * item sets line_index and searches again, and clicking an item opens TrafficLineInfo with that
 * plan's step instructions once results have arrived.
 */
package com.velbevik.nanshaisland.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.samples.shared.FancyCoverFlowSampleAdapter;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteLine.DrivingStep;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep.TransitRouteStepType;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrafficMapActivity extends BaseActivity {
	/** MapView */
	private MapView mMapView;
	/** BaiduMap */
	private BaiduMap mBaiduMap;
	
	/**
	 * 1 selects transit search and overlay, 2 selects driving; any other value issues no search
	 * and makes a click open TrafficLineInfo with an empty step list.
	 */
	private int tabIndex;
	private FancyCoverFlow lv_step;
	private FancyCoverFlowSampleAdapter stepAdapter;
	private List<Map<String, String>> stepList;
	// LV绘定数据from
	private static final String[] FROM = { "number", "step" };
	// LV绘定数据to
	private static final int[] TO = { R.id.tv_number, R.id.tv_step };
	/**
	 * Index into the returned route lines of the plan to draw; it starts from the intent's
	 * "position" and follows strip selection, and is read when a search result arrives.
	 */
	public int line_index =0;

	/**浮标覆盖物*/
	private TransitRouteOverlay transitOverlay;
	private DrivingRouteOverlay drivingOverlay;
	/**搜索路线规划模块*/
	private RoutePlanSearch mSearch;
	/**公交线路列表*/
	private List<TransitRouteLine> transitRouteLines;
	/**驾车路线列表*/
	private List<DrivingRouteLine> drivingRouteLines;

	private static final String TAG = "TrafficMapActivity";
	/**
	 * Default title; onCreate replaces it when tabIndex is 1 or 2.
	 */
	private static String TITLE = "地图";

	/** 更新浮标标志 */
	private static final int UPDATE_OVERLAY = 1;
	
	/**
	 * Runs searchRoadLine on the main thread one second after onResume posts UPDATE_OVERLAY;
	 * onPause removes a pending message so no search starts while paused.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPDATE_OVERLAY){
				searchRoadLine();
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_map);
		findView();
		line_index = getIntent().getExtras().getInt("position");
		String line = getIntent().getExtras().getString("line");
		ArrayList<String> steps = getIntent().getExtras().getStringArrayList("steps");
		String start = getIntent().getExtras().getString("start");
		String end = getIntent().getExtras().getString("end");
		tabIndex = getIntent().getExtras().getInt("tabIndex");
		
		if (tabIndex == 1) {
			TITLE = "乘车方案";
		} else if (tabIndex == 2) {
			TITLE = "驾车方案";
		}
		initTitleBar(TITLE, null , null , null);
		
		stepList = new ArrayList<Map<String, String>>();
		// adapter配置
		stepAdapter = new FancyCoverFlowSampleAdapter(TrafficLineActivity.lineList,TrafficLineActivity.FROM);
		lv_step.setAdapter(stepAdapter);
		// Alpha 1.0, scale 1.0 and a maximum rotation of 0 keep unselected items at full opacity,
		// unscaled and unrotated.
		lv_step.setUnselectedAlpha(1.0f);  
		lv_step.setUnselectedSaturation(0.0f);  
		lv_step.setUnselectedScale(1.0f);  
        lv_step.setSpacing(20);  
        lv_step.setMaxRotation(0);  
        lv_step.setScaleDownGravity(0.2f);  
        lv_step.setActionDistance(FancyCoverFlow.ACTION_DISTANCE_AUTO);  
        lv_step.setSelection(line_index);
		lv_step.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// line_index is updated before searching, so the callback draws the newly chosen
				// line; each selection runs a fresh search instead of reusing the stored lines.
				line_index = position;
				searchRoadLine();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		    
	    });
		
		lv_step.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
	        	// 路线检索结果未到时不处理
	        	if (tabIndex == 1 && transitRouteLines == null || tabIndex == 2 && drivingRouteLines == null) {
	        		return;
	        	}
	        	// Collects each step's instruction text of the clicked plan in step order; a
	        	// transit line with 3 steps yields 3 strings.
	        	ArrayList<String> steps = new ArrayList<String>();
	    		if (tabIndex==1) {
	    			TransitRouteLine line = transitRouteLines.get(position);
	    			List<TransitStep> stepList = line.getAllStep();
	    			int stepLength = stepList.size();
	    			for (int j = 0; j < stepLength; j++) {
	    				String instructions = stepList.get(j).getInstructions();
	    				steps.add(instructions);
	    			}
	    		} else if (tabIndex==2) {
	    			DrivingRouteLine line = drivingRouteLines.get(position);
	    			List<DrivingStep> stepList = line.getAllStep();
	    			int stepLength = stepList.size();
	    			for (int j = 0; j < stepLength; j++) {
	    				String instructions = stepList.get(j).getInstructions();
	    				steps.add(instructions);
	    			}
	    		}
	        	// Only "steps" and "position" are set, so TrafficLineInfo's reads of "line",
	        	// "start" and "end" return null.
	        	Bundle bundle = new Bundle();
				bundle.putStringArrayList("steps", steps); 
				bundle.putInt("position", position);
	            openActivity(TrafficLineInfo.class, bundle);
	        }
	    });
		
		// The listener is registered here, before the first search, which the handler runs only
		// after onResume.
		mBaiduMap = mMapView.getMap();
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(listener);
		mMapView.showZoomControls(false);
	
		addListData(steps);
		
	}

	@Override
	protected void onPause() {
		// Cancels a pending search before the map pauses; onResume posts the message again.
		mHandler.removeMessages(UPDATE_OVERLAY);
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		mHandler.sendEmptyMessageDelayed(UPDATE_OVERLAY, 1000);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}
	
	/**
	 * 搜索线路
	 */
	public void searchRoadLine(){
		try {
			// Clearing removes the previous overlay before the new result draws another, so only
			// one route shows at a time.
			mBaiduMap.clear();
			String start = getIntent().getExtras().getString("start");
			String end = getIntent().getExtras().getString("end");
			
			// Both place names resolve within the city 广州, and start and end are re-read from the
			// intent on every search.
			PlanNode stNode = PlanNode.withCityNameAndPlaceName("广州",start);
			PlanNode enNode = PlanNode.withCityNameAndPlaceName("广州",end);
			
			if (tabIndex==1) {
				mSearch.transitSearch(new TransitRoutePlanOption().from(stNode).city("广州").to(enNode));//发起公交检索
			} else if (tabIndex==2) {
				mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));//发起驾车检索
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 线路搜索回调
	 */
	OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {

		public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
			
		}

		public void onGetTransitRouteResult(TransitRouteResult result) {
			// An error result shows a toast but continues, and only NO_ERROR reaches the drawing
			// code; a null result returns right after the toast.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(TrafficMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
						.show();
				if (result == null) {
					return;
				}
			}
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				
			}
			
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				// Stores every line for the click handler, then draws the one at line_index, which
				// must be below the number of lines; with 3 lines and line_index 1 the second plan
				// is drawn.
				transitRouteLines = result.getRouteLines();
				TransitRouteLine line = result.getRouteLines().get(line_index);
				int count = line.getAllStep().size();
				List<TransitStep> newList = new ArrayList<TransitStep>();
				// Keeps only steps whose type is non-null and sets them back on the line, so the
				// overlay draws no untyped steps.
				for (int i = 0; i < count; i++) {
					TransitStep step = line.getAllStep().get(i);
					TransitRouteStepType type = step.getStepType();
					if (type != null) {
						newList.add(step);
					}
					Log.v("TrafficMapActivity", ""+type);
				}
				TransitStep step = new TransitStep();
				line.setSteps(newList);
				
				transitOverlay = new TransitRouteOverlay(mBaiduMap);
				transitOverlay.setData(line);// 设置公交路线数据
				transitOverlay.addToMap();
				transitOverlay.zoomToSpan();
			}

		}

		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			// No error code is checked and no toast is shown; any result with a non-null line list
			// is drawn.
			if (result == null || result.getRouteLines() == null) {
				return;
			}
			drivingRouteLines = result.getRouteLines();
			DrivingRouteLine line = result.getRouteLines().get(line_index);
			int count = line.getAllStep().size();
			// Copies every step unchanged into a new list and sets it back on the line.
			List<DrivingStep> newList = new ArrayList<DrivingRouteLine.DrivingStep>();
			for (int i = 0; i < count; i++) {
				DrivingStep step = line.getAllStep().get(i);
				newList.add(step);
			}
			TransitStep step = new TransitStep();
			line.setSteps(newList);
			
			// A new overlay is built per result; the earlier one was removed by mBaiduMap.clear()
			// in searchRoadLine.
			drivingOverlay = new DrivingRouteOverlay(mBaiduMap);
			drivingOverlay.setData(line);// 设置驾车路线数据
			drivingOverlay.addToMap();
			drivingOverlay.zoomToSpan();
		}

	};
	
	/** 
	 * 绑定view 
	 */
	private void findView() {
		mMapView = (MapView) findViewById(R.id.mapView);
		lv_step = (FancyCoverFlow) findViewById(R.id.lv_step);
	}

	/**
	 * 添加列表数据
	 */
	private void addListData(ArrayList<String> steps){
		// Numbers rows from 1 without a trailing dot, so the second step gets "2".
		for(int i=0;i<steps.size();i++){
			Map<String,String> map = new HashMap<String, String>();
			map.put(FROM[0], ""+(i+1));
			map.put(FROM[1], steps.get(i));
			stepList.add(map);
		}
	}

}
