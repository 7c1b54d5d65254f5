/*
 * Plans a transit or driving route between two place names through the Baidu route search and
 * lists the results. onCreate reads start, end and tabIndex from the intent, registers itself as
 * the search listener and issues one search. The matching result callback turns each returned
 * route into a row of route text, formatted distance and formatted duration in lineList, then
 * refreshes the adapter. Tapping a transit row opens TrafficMapActivity. A successful driving
 * search opens the map for the first route at once and then triggers back on this screen. Rows
 * stay aligned by index with the stored route lists, and the map hand-off relies on that.
 */
package com.velbevik.nanshaisland.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.ui.base.BaseActivity;
import com.velbevik.nanshaisland.ui.view.SildingFinishLayout;
import com.velbevik.nanshaisland.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrafficLineActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, OnGetRoutePlanResultListener {
	private static final String TAG = "TrafficLineActivity";
	// 左滑返回
	private SildingFinishLayout mSildingFinishLayout;
	private View silde_finish;

	/**
	 * Static, so the chosen title carries over to later instances; a tabIndex other than 1 or 2
	 * shows whatever value it last held.
	 */
	private static String TITLE = "交通查询";
	/**
	 * Public and static, and also returned by getLineList; each onCreate replaces it with a fresh
	 * list that the adapter wraps.
	 */
	public static List<Map<String, String>> lineList;
	/**
	 * Keys of each row map: route text, formatted distance and formatted duration, bound in that
	 * order to the three TO views.
	 */
	public static final String[] FROM = { "line", "distance", "duration" };
	private static final int[] TO = { R.id.tv_line, R.id.tv_distance,
			R.id.tv_duration };
	private ListView lv_line;
	private SimpleAdapter lineAdapter;

	private RoutePlanSearch mSearch;
	/**
	 * Kept from the last transit result so the row tapped at position i can be turned back into
	 * route i.
	 */
	private List<TransitRouteLine> transitRouteLines;
	private List<DrivingRouteLine> drivingRouteLines;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_line);
		findView();

		lineList = new ArrayList<Map<String, String>>();

		lineAdapter = new SimpleAdapter(this, lineList,
				R.layout.item_list_traffic_bus_line, FROM, TO);
		lv_line.setAdapter(lineAdapter);

		// 百度初始化
		mSearch = RoutePlanSearch.newInstance();
		// Registered before any search is issued, so results reach this activity's onGet…Result
		// callbacks.
		mSearch.setOnGetRoutePlanResultListener(this);

		// 查询路线
		String stLocation = getIntent().getExtras().get("start").toString();
		String edLocation = getIntent().getExtras().get("end").toString();
		// 1 requests a transit search and 2 a driving search; any other value issues no search and
		// leaves the list empty.
		int tabIndex = getIntent().getExtras().getInt("tabIndex");
		lv_line.setOnItemClickListener(this);
		if (tabIndex == 1) {
			TITLE = "乘车方案";
			queryAjaxBusLine(stLocation, edLocation);

		} else if (tabIndex == 2) {
			TITLE = "驾车方案";
			queryAjaxCarLine(stLocation, edLocation);
		}
		// 绑定标题栏
		initTitleBar(TITLE, null, null, null);
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						finish();
					}
				});

		mSildingFinishLayout.setTouchView(silde_finish);
	}

	@Override
	protected void onDestroy() {
		// Releases the search object created in onCreate before the activity goes away.
		mSearch.destroy();
		super.onDestroy();
	}

	private void findView() {
		mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.mSildingFinishLayout);
		silde_finish = findViewById(R.id.silde_finish);
		lv_line = (ListView) findViewById(R.id.lv_line);

	}

	private void queryAjaxBusLine(String start, String end) {
		// Both endpoints and the transit search use the same fixed city name, so start and end are
		// taken as place names inside that city.
		PlanNode stNode = PlanNode.withCityNameAndPlaceName("广州", start);
		PlanNode enNode = PlanNode.withCityNameAndPlaceName("广州", end);
		mSearch.transitSearch((new TransitRoutePlanOption()).from(stNode)
				.city("广州").to(enNode));
		// The list is emptied after the request is issued; rows are added later in the result
		// callback.
		lineList.clear();
	}

	private void queryAjaxCarLine(String start, String end) {
		PlanNode stNode = PlanNode.withCityNameAndPlaceName("广州", start);
		PlanNode enNode = PlanNode.withCityNameAndPlaceName("广州", end);
		mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(
				enNode));
		lineList.clear();
	}

	/**
	 * Appends one row without refreshing; both result callbacks call notifyDataSetChanged after
	 * their loops.
	 */
	private void addListData(String line, String distance, String duration) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(FROM[0], line);
		map.put(FROM[1], distance);
		map.put(FROM[2], duration);
		lineList.add(map);
	}

	public List<Map<String, String>> getLineList() {
		return lineList;
	}

	public String[] getFrom() {
		return FROM;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		v.getId();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			ArrayList<String> steps = new ArrayList<String>();
			// Relies on the tapped position equalling the route's index in transitRouteLines,
			// which holds because the transit callback appends one row per route in order.
			TransitRouteLine line = transitRouteLines.get(position);

			List<TransitRouteLine.TransitStep> stepList = line.getAllStep();
			int stepLength = stepList.size();
			for (int j = 0; j < stepLength; j++) {
				TransitRouteLine.TransitStep transitStep = stepList.get(j);
				String instructions = transitStep.getInstructions();
				steps.add(instructions);
			}

			Bundle bundle = new Bundle();
			// The "line" extra carries the row's formatted distance (FROM[1]), not its route text.
			bundle.putString("line", lineList.get(position).get(FROM[1]));
			bundle.putStringArrayList("steps", steps);
			bundle.putInt("position", position);

			String stLocation = getIntent().getExtras().get("start").toString();
			String edLocation = getIntent().getExtras().get("end").toString();

			bundle.putString("start", stLocation);
			bundle.putString("end", edLocation);
			// Marks this hand-off as transit, the same value that started a transit search here;
			// goToDriving sends 2 instead.
			bundle.putInt("tabIndex", 1);
			openActivity(TrafficMapActivity.class, bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 去驾车地图
	 */
	public void goToDriving() {
		ArrayList<String> steps = new ArrayList<String>();
		// Takes the first route; the driving callback calls this only when at least one route came
		// back.
		DrivingRouteLine line = drivingRouteLines.get(0);

		List<DrivingRouteLine.DrivingStep> stepList = line.getAllStep();
		int stepLength = stepList.size();
		for (int j = 0; j < stepLength; j++) {
			DrivingRouteLine.DrivingStep drivingStep = stepList.get(j);
			String instructions = drivingStep.getInstructions();
			steps.add(instructions);
		}

		Bundle bundle = new Bundle();
		bundle.putString("line", lineList.get(0).get(FROM[1]));
		bundle.putStringArrayList("steps", steps);
		bundle.putInt("position", 0);

		String stLocation = getIntent().getExtras().get("start").toString();
		String edLocation = getIntent().getExtras().get("end").toString();

		bundle.putString("start", stLocation);
		bundle.putString("end", edLocation);
		bundle.putInt("tabIndex", 2);
		openActivity(TrafficMapActivity.class, bundle);

		// Called after openActivity, so the map has already been started when this screen handles
		// the back press.
		onBackPressed();
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// On failure the dialog is shown and its button triggers back; a null result returns at
		// once, while a non-null error still reaches the checks below, where the ambiguous-address
		// case returns and other errors only refresh the adapter.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showDialogMessage("抱歉，未找到结果", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onBackPressed();
				}
			});
			if (result == null) {
				return;
			}
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义，可获取建议查询信息
			result.getSuggestAddrInfo();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			drivingRouteLines = result.getRouteLines();
			int linesNum = result.getRouteLines().size();
			for (int i = 0; i < linesNum; i++) {
				DrivingRouteLine line = result.getRouteLines().get(i);
				String stepLine = "";
				List<DrivingRouteLine.DrivingStep> stepList = line.getAllStep();
				int stepLength = stepList.size();
				for (int j = 0; j < stepLength; j++) {
					DrivingRouteLine.DrivingStep drivingStep = stepList.get(j);
					String instructions = drivingStep.getInstructions();
					String exitInstructions = drivingStep
							.getExitInstructions();
					String entraceInstructions = drivingStep
							.getEntraceInstructions();

					RouteNode entrace = drivingStep.getEntrace();
					RouteNode exit = drivingStep.getExit();
					String entraceTitle = entrace.getTitle();
					String exitTitle = exit.getTitle();

					int disInt = drivingStep.getDistance();
					int durInt = drivingStep.getDuration();

				}
				// Driving rows get a fixed label rather than text built from the steps above.
				stepLine = "驾车路线";

				String distance = StringUtils.parseDistance(line.getDistance());
				String duration = StringUtils.parseDuration(line.getDuration());
				addListData(stepLine, distance, duration);

			}
			// 打开第一条驾车路线的地图
			if (linesNum > 0) {
				// Only a non-empty driving result jumps to the map, using route 0; an empty result
				// stays on this screen with an empty list.
				goToDriving();
			}
		}
		// Reached by every non-null result except the ambiguous-address case, which returns
		// earlier.
		lineAdapter.notifyDataSetChanged();
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {

		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showDialogMessage("抱歉，未找到结果", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					onBackPressed();
				}
			});
			if (result == null) {
				return;
			}
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义，可获取建议查询信息
			result.getSuggestAddrInfo();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Stored in the same order as the rows added below, which onItemClick relies on to map
			// a row back to its route.
			transitRouteLines = result.getRouteLines();
			int linesNum = result.getRouteLines().size();
			for (int i = 0; i < linesNum; i++) {
				TransitRouteLine line = result.getRouteLines().get(i);
				String stepLine = "";
				List<TransitRouteLine.TransitStep> stepList = line.getAllStep();
				int stepLength = stepList.size();
				for (int j = 0; j < stepLength; j++) {
					TransitRouteLine.TransitStep transitStep = stepList.get(j);
					String instructions = transitStep.getInstructions();

					RouteNode entrace = transitStep.getEntrace();
					RouteNode exit = transitStep.getExit();
					String entraceTitle = entrace.getTitle();
					String exitTitle = exit.getTitle();

					int disInt = transitStep.getDistance();
					int durInt = transitStep.getDuration();

					TransitRouteLine.TransitStep.TransitRouteStepType stepType = transitStep.getStepType();

					VehicleInfo vehicleInfo = transitStep.getVehicleInfo();
					// Steps without vehicle info add nothing, so the row text lists only the
					// vehicles in travel order.
					if (vehicleInfo != null) {
						stepLine += vehicleInfo.getTitle();
						stepLine += " -> ";
					}
				}
				// 去掉末尾的分隔符
				if (stepLine.endsWith(" -> ")) {
					// For vehicles titled "B1" and "M3" the loop builds "B1 -> M3 -> "; dropping
					// the last 4 characters gives "B1 -> M3". A route with no vehicle steps keeps
					// an empty label.
					stepLine = stepLine.substring(0, stepLine.length() - 4);
				}
				String distance = StringUtils.parseDistance(line.getDistance());
				String duration = StringUtils.parseDuration(line.getDuration());
				addListData(stepLine, distance, duration);
			}
		}
		lineAdapter.notifyDataSetChanged();
	}

	/**
	 * No walking search is issued in this activity, so this callback has nothing to handle.
	 */
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {

	}

}
