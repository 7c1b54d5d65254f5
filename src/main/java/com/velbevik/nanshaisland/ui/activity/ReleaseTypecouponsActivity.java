/*
 * Shows the coupon subcategories for one release type and hands the chosen one to the detail
 * screen. onCreate matches the incoming title to an index, which picks both the list URL and the
 * shop-type constant. It then starts the request and binds an adapter over releaseList. The
 * request callback fills that list and refreshes the adapter. Tapping a row builds a bundle from
 * the title, the shop type and the row's Id, shows a progress dialog and opens
 * ReleaseDetailActivity. onResume dismisses that dialog once isCancelDialog has been raised.
 */
package com.velbevik.nanshaisland.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.kapp.nanshaisland.R;
import com.briveto.net.fastdevelop.afinal.http.AjaxCallBack;
import com.velbevik.nanshaisland.adapter.ImageListAdapter;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseTypecouponsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private String[] FROM = { "name" };
	private int[] TO = { R.id.tv_release_coupon };
	private static String TITLE = "";
	/**
	 * Public and static so another screen can raise it; onResume reads it and resets it, so each
	 * raise dismisses the progress dialog at most once.
	 */
	public static boolean isCancelDialog = false;
	private ImageListAdapter releaseTypeAdapter;
	private List<Map<String, Object>> releaseList;
	ListView TypecouponsList;
	/**
	 * Read through index in the same order as releaseTypeNames, so a title matching entry 1 sends
	 * Config.Life_ID.
	 */
	private int[] shopType = { Config.Privilege_ID, Config.Life_ID, Config.Home_ID };
	public static final int[][] typeId = { { 1, 2, 3, 4, 5 }, { 6, 7, 8 },
			{ 16, 17, 18, 19 } };
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_type_coupons);
		findView();

		TITLE = getIntent().getExtras().getString("title");

		String nameListUrl = "";
		// Matching ignores case; if no name matches, index keeps its initial 0 and nameListUrl
		// keeps its initial value.
		if (TITLE.equalsIgnoreCase(ReleaseTypeActivity.releaseTypeNames[0])) {
			index = 0;
			nameListUrl = Config.Privilege_Pull_List;
		} else if (TITLE
				.equalsIgnoreCase(ReleaseTypeActivity.releaseTypeNames[1])) {
			index = 1;
			nameListUrl = Config.Life_Pull_List;
		} else if (TITLE
				.equalsIgnoreCase(ReleaseTypeActivity.releaseTypeNames[2])) {
			index = 2;
			nameListUrl = Config.Home_Pull_List;
		}
		// 绑定标题栏
		initTitleBar(TITLE, null, null, null);

		// 填充数据
		releaseList = new ArrayList<Map<String, Object>>();

		queryAjaxSpinnerList(nameListUrl);

		releaseTypeAdapter = new ImageListAdapter(this, releaseList,
				R.layout.activity_release_item_coupons, FROM, TO);
		TypecouponsList.setAdapter(releaseTypeAdapter);
		TypecouponsList.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isCancelDialog) {
			cancalDialogProgress();
			isCancelDialog = false;
		}
	}

	public void findView() {
		TypecouponsList = (ListView) findViewById(R.id.lv_release_type_coupons);
	}

	private void addListData(String name, int id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(FROM[0], name);
		// Only the "name" key is bound to a view; the Integer under "Id" is kept for onItemClick
		// to cast back when opening the detail screen.
		map.put("Id", id);
		releaseList.add(map);
	}

	public void queryAjaxSpinnerList(String typeUrl) {
		// Appended with '&', so typeUrl must already contain a query string.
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
				try {
					JSONArray json = new JSONArray(t);
					int len = json.length();
					for (int i = 0; i < len; i++) {
						JSONObject obj = json.getJSONObject(i);

						// every entry must carry these fields, otherwise parsing stops
						int id = obj.getInt("Id");
						String name = obj.getString("name");
						obj.getString("parent_id");
						addListData(name, id);
					}

					releaseTypeAdapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// For a title "A" and a row named "B" the next screen's title is "A-B".
		String title = TITLE + "-"
				+ releaseList.get(position).get(FROM[0]);
		bundle.putString("title", title);
		bundle.putInt("_f_EQI_c0type", shopType[index]);
		bundle.putInt("typeId", (Integer) releaseList.get(position).get("Id"));
		showDialogProgress("请稍后...");
		openActivity(ReleaseDetailActivity.class, bundle);
	}
}
