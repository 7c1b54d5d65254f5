/*
 * Base activity for screens with a three-tab dropdown bar for category, area and sort order. A
 * subclass calls initSpinnerBar with its three panel views, in the same order as the SpinnerBar
 * labels, then calls queryAjaxSpinnerList to fill them. Categories and areas arrive from two
 * asynchronous requests, while the sort options are filled at once from OrderName. When a panel
 * reports a pick, onRefresh closes the bar and writes the chosen value into that tab's title.
 */
package com.velbevik.nanshaisland.ui.activity;

import android.util.SparseArray;
import android.view.View;

import com.kapp.nanshaisland.R;
import com.briveto.net.fastdevelop.afinal.http.AjaxCallBack;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.ui.base.BaseActivity;
import com.velbevik.nanshaisland.ui.view.ExpandTabView;
import com.velbevik.nanshaisland.ui.view.SpinnerSingle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpinnerBarActivity extends BaseActivity {
	private static final String[] SpinnerBar = { "全部分类", "全部区域", "最近时间" };
	public static final String[] OrderName = { "最近时间", "最高人气" };
	/**
	 * Parallel to OrderName: the sort option with id "i" corresponds to OrderFeild[i], so both
	 * arrays must keep the same length and order.
	 */
	public static final String[] OrderFeild = { "s.createDate", "s.plNum" };
	public ExpandTabView expandTabView;
	private List<View> mExpandViewList = new ArrayList<View>();

	/**
	 * Must run before onRefresh or onBackPressed, which use expandTabView; calling it twice
	 * appends the views again, and getPositon then matches the first copies.
	 */
	public void initSpinnerBar(View typeView, View areaView, View orderView) {
		expandTabView = (ExpandTabView) findViewById(R.id.bar_spinner);

		mExpandViewList.add(typeView);
		mExpandViewList.add(areaView);
		mExpandViewList.add(orderView);

		expandTabView.setValue(Arrays.asList(SpinnerBar), mExpandViewList);

	}

	public void queryAjaxSpinnerList(String typeUrl, final View typeView,
			final SpinnerSingle areaView, final SpinnerSingle orderView) {

		// 查询类型动态数据
		if (MyApplication.isLogined())
			typeUrl += "&adid=" + MyApplication.getCurrentUser().getId();
		MyApplication.getFinalHttp().get(typeUrl, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				showQueryFailToast();
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				List<Map<String, String>> typeList = new ArrayList<Map<String, String>>();
				SparseArray<List<Map<String, String>>> secondList = new SparseArray<List<Map<String, String>>>();
				try {
					JSONArray json = new JSONArray(t);
					int len = json.length();
					for (int i = 0; i < len; i++) {
						JSONObject obj = json.getJSONObject(i);

						String id = obj.getString("Id");
						String name = obj.getString("name");
						String parent_id = obj.getString("parent_id");
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", id);
						map.put("value", name);
						// A JSON null parent_id comes back from getString as the text "null",
						// which marks a top-level category; other entries are grouped by numeric
						// parent, e.g. Id 9 with parent_id "5" lands in the list stored under key
						// 5.
						if (parent_id.equals("null"))
							typeList.add(map);
						else {
							map.put("parentId", parent_id);
							int pid = Integer.valueOf(parent_id);
							List<Map<String, String>> childList = secondList
									.get(pid);
							if (childList == null) {
								childList = new ArrayList<Map<String, String>>();
								childList.add(map);
								secondList.put(pid, childList);
							} else
								childList.add(map);
						}
					}
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", "0");
					map.put("value", "全部分类");
					// Inserted at index 0 after the loop, so the entry with id "0" comes first
					// whatever order the server uses.
					typeList.add(0, map);
					// 分类先加载数据
					if (typeView instanceof SpinnerSingle) {
						SpinnerSingle childSpinner = (SpinnerSingle) typeView;
						childSpinner.addListData(typeList);
						childSpinner.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
		});

		// 查询区域动态数据
		final String areaUrl = Config.AREA_LIST;
		MyApplication.getFinalHttp().get(areaUrl, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				showQueryFailToast();
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				List<Map<String, String>> areaList = new ArrayList<Map<String, String>>();
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", "0");
				map.put("value", "全部区域");
				// The entry with id "0" is added before parsing, so it stays first.
				areaList.add(map);

				try {
					JSONArray json = new JSONArray(t);
					int len = json.length();
					for (int i = 0; i < len; i++) {
						JSONObject obj = json.getJSONObject(i);

						String id = obj.getString("Id");
						String name = obj.getString("name");
						map = new HashMap<String, String>();
						map.put("id", id);
						map.put("value", name);
						areaList.add(map);
					}
					// A parse error on any entry skips these two calls, leaving the area panel
					// without new data.
					areaView.addListData(areaList);
					areaView.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
		});

		// 查询排序列表
		final List<Map<String, String>> orderList = new ArrayList<Map<String, String>>();
		Map<String, String> m;
		for (int i = 0; i < OrderName.length; i++) {
			m = new HashMap<String, String>();
			// Ids are the string form of the loop index, "0" for OrderName[0] and "1" for
			// OrderName[1], matching the OrderFeild positions.
			m.put("id", "" + i);
			m.put("value", OrderName[i]);
			orderList.add(m);
		}
		orderView.addListData(orderList);
		orderView.notifyDataSetChanged();
	}

	/**
	 * Closes the open panel first, then retitles the tab whose panel is view; a view not
	 * registered in initSpinnerBar leaves every title unchanged.
	 */
	protected void onRefresh(View view, Integer id, String value) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0) {
			expandTabView.setTitle(value, position);
		}
	}

	/**
	 * Compares by reference, so only the exact view objects passed to initSpinnerBar match;
	 * returns -1 otherwise.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mExpandViewList.size(); i++) {
			if (mExpandViewList.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onBackPressed() {
		// The activity finishes only when onPressBack returns false; when it returns true the back
		// press is taken by the bar.
		if (!expandTabView.onPressBack()) {
			finish();
		}
	}

}
