/*
 * Base fragment for a three-tab dropdown bar covering category, area and sort order: it fills each
 * tab's list and updates a tab's title after a choice. initSpinnerBar must run first, since
 * onRefresh, onBackPressed and getPositon use the bar and view list it sets up; destroy drops
 * both. queryAjaxSpinnerList fires two independent HTTP requests, one for categories and one for
 * areas, whose answers may arrive in either order. It fills the sort list at once from OrderName.
 */
package com.velbevik.nanshaisland.ui.fragment;

import android.util.SparseArray;
import android.view.View;

import com.kapp.nanshaisland.R;
import com.briveto.net.fastdevelop.afinal.http.AjaxCallBack;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.ui.base.BaseFragment;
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

public class SinnperBarFragment extends BaseFragment
{

	/**
	 * Initial tab titles, in the same order as the views added in initSpinnerBar.
	 */
	private static final String[] SpinnerBar = new String[]
	{"全部分类","全部区域","最近时间"};


	public static final String[] OrderName = new String[]{"最近时间","最高人气"};
	/**
	 * Parallel to OrderName: a sort row's id is its index, so id 1 means the most-popular label
	 * and the field s.zanNum.
	 */
	public static final String[] OrderFeild = new String[]{"s.createDate","s.zanNum"}; 

	private List<View> mExpandViewList;

	public ExpandTabView expandTabView;

	/**
	 * Tab positions follow insertion order, 0 type, 1 area, 2 sort; getPositon and setTitle rely
	 * on that order.
	 */
	public void initSpinnerBar(View contentView,View typeView,View areaView,View sortView)
	{
		mExpandViewList = new ArrayList<View>();

		//初始化下拉列表
		expandTabView = (ExpandTabView) contentView
				.findViewById(R.id.bar_spinner);
		mExpandViewList.add(typeView);
		mExpandViewList.add(areaView);
		mExpandViewList.add(sortView);
		expandTabView
		.setValue(Arrays.asList(SpinnerBar), mExpandViewList);
	}

	public void destroy(){
		if(expandTabView!=null){
			expandTabView=null;
		}
		if(mExpandViewList!=null){
			mExpandViewList.clear();
			mExpandViewList=null;
		}
	}

	public void queryAjaxSpinnerList(String typeUrl,View typeView,SpinnerSingle areaView,SpinnerSingle sortView){
		String typeListUrl = typeUrl;
		// The user id is appended with '&', so typeUrl must already carry a query string.
		if(MyApplication.isLogined()){
			typeListUrl +="&adid="+MyApplication.getCurrentUser().getId();
		}
		MyApplication.getFinalHttp().get(typeListUrl, new AjaxCallBack<String>()
		{
			@Override
			public void onFailure(Throwable t, int errorNo,String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onStart()
			{
				super.onStart();
			}

			@Override
			public void onSuccess(String t)
			{
				List<Map<String, String>> firstList = new ArrayList<Map<String,String>>();
				SparseArray<List<Map<String, String>>> linkList = new SparseArray<List<Map<String,String>>>();
				try
				{
					JSONArray jsonArray = new JSONArray(t);
					int length = jsonArray.length();
					for (int i = 0; i < length; i++)
					{
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						String id = jsonObj.getString("Id");
						String name = jsonObj.getString("name");
						String parentId = jsonObj.getString("parent_id");
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", id);
						map.put("value", name);
						// org.json's getString turns a JSON null into the text "null", which marks
						// a top-level category; every other row is grouped under its parent id.
						if (parentId.equals("null"))
						{
							firstList.add(map);
						}
						else
						{
							map.put("parentId", parentId);
							// The first child of a parent creates that parent's list, and later
							// children are appended in server order.
							List<Map<String, String>> secondList =linkList.get(Integer.valueOf(parentId));
							if (secondList == null)
							{
								secondList = new ArrayList<Map<String, String>>();
								secondList.add(map);
								linkList.put(Integer.valueOf(parentId),secondList);
							}
							else
							{
								secondList.add(map);
							}
						}
					}
					// The id 0 catch-all row goes at the head of the top-level list only after
					// parsing succeeds; the list reaches typeView only if it is a SpinnerSingle.
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", "0");
					map.put("value", "全部分类");
					firstList.add(0, map);
					if(typeView instanceof SpinnerSingle){
						SpinnerSingle typeList = (SpinnerSingle) typeView;
						typeList.addListData(firstList);
						typeList.notifyDataSetChanged();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
		});

		//发送ajax 获取区域列表
		String areaListUrl = Config.AREA_LIST ;
		MyApplication.getFinalHttp().get(areaListUrl, new AjaxCallBack<String>()
		{
			@Override
			public void onFailure(Throwable t, int errorNo,String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onStart()
			{
				super.onStart();
			}

			@Override
			public void onSuccess(String t)
			{
				List<Map<String, String>> firstList = new ArrayList<Map<String,String>>();
				// The area list always starts with the id 0 catch-all row, followed by the server
				// rows in order; a parse error leaves areaView unfilled.
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", "0");
				map.put("value", "全部区域");
				firstList.add(map);
				try
				{
					JSONArray jsonArray = new JSONArray(t);
					int length = jsonArray.length();
					for (int i = 0; i < length; i++)
					{
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						String id = jsonObj.getString("Id");
						String name = jsonObj.getString("name");
						map = new HashMap<String, String>();
						map.put("id", id);
						map.put("value", name);
						firstList.add(map);
					}
					areaView.addListData(firstList);
					areaView.notifyDataSetChanged();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
		});

		// Built synchronously, so the sort tab is filled before either request answers.
		List<Map<String, String>> sortList = new ArrayList<Map<String,String>>();
		for (int i = 0; i < OrderName.length; i++) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("id", i+"");
			map.put("value", OrderName[i]);
			sortList.add(map);
		}

		//排序方式列表
		sortView.addListData(sortList);
		sortView.notifyDataSetChanged();		
	}

	protected void onRefresh(View view, Integer id, String value)
	{
		// Closes the open dropdown, then puts the chosen value on the tab whose view was passed; a
		// view not in the bar leaves all titles unchanged.
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0)
		{
			expandTabView.setTitle(value, position);
		}
	}

	private int getPositon(View tView) {
		for (int i = 0; i < mExpandViewList.size(); i++) {
			// Matches by identity, so callers must pass the exact view instance given to
			// initSpinnerBar.
			if (mExpandViewList.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	public void onBackPressed() {
		expandTabView.onPressBack();

	}
}
