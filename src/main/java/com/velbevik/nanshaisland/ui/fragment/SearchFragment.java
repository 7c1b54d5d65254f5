/*
 * Shows a site search screen that uses the main activity's title bar input as its query box and
 * switches between a saved-history panel and a server result panel. The input is watched only for
 * emptiness: clearing it brings back the history panel. A search starts from the title bar's right
 * button or from a tapped history row. It stores the term in the local database, requeries the
 * history cursor and fetches page one of results over HTTP. The isHistory flag records which panel
 * is showing, and onItemClick depends on it because both lists share that one click listener.
 */
package com.velbevik.nanshaisland.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.kapp.nanshaisland.R;
import com.briveto.net.fastdevelop.afinal.http.AjaxCallBack;
import com.briveto.net.fastdevelop.afinal.http.AjaxParams;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.database.DatabaseHelper;
import com.velbevik.nanshaisland.ui.activity.MainActivity;
import com.velbevik.nanshaisland.ui.activity.NewsDetailActivity;
import com.velbevik.nanshaisland.ui.activity.ShopDetailActivity;
import com.velbevik.nanshaisland.ui.base.BaseFragment;
import com.velbevik.nanshaisland.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends BaseFragment implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener<ListView>{

	private static final String TITLE = "站内搜索";
	/**
	 * Cursor column bound to the single text view of each history row.
	 */
	private static final String[] FROM = new String[] {"m_content" };
	private static final int[] TO = new int[] { R.id.tv_content };
	/**
	 * Adapter keys: the title goes to the message view and the type label to the type view;
	 * addListData also stores the id and the numeric type under other keys, which onItemClick
	 * reads back.
	 */
	private static final String[] FROM_RESULT = new String[] {"title" ,"type"};
	private static final int[] TO_RESULT = new int[] { R.id.tv_message,R.id.tv_type};
	
	/**
	 * Labels indexed by the numeric type from the server; addListData only uses indexes 1 to 8, so
	 * the empty entry at 0 is never shown. For example, type 3 shows the fourth entry.
	 */
	public static final String[] TYPE = new String[]{"","优惠券","悠游生活","乐汇南沙","生活管家","活动会展","本地资讯","视频资讯","粤港澳平台"};

	private View contentView;
	private DatabaseHelper dbhHelper;
	/**
	 * Always the cursor last handed to searchAdapter, so positions in onItemClick match the rows
	 * shown; closed in onDestroyView.
	 */
	private Cursor cursor;
	private SimpleCursorAdapter searchAdapter;
	
	private List<Map<String, String>> resultList;
	private SimpleAdapter resultAdapter;
	
	private LinearLayout search_history;
	private LinearLayout search_result;
	private LinearLayout layout_history;
	
	private ListView lv_search;
	private ListView ptr_result;
	TextView tv_no_result;

	/**
	 * Next page to request: queryNewPage resets it to 1 and the post-increment leaves 2, so the
	 * following queryNextPage asks for page 2.
	 */
	private int pageNumber;
	
	/**
	 * Last term written to history, compared case-insensitively so repeating a search does not
	 * insert it again.
	 */
	String lastSearchStr = "";

	/**
	 * True while the history panel is showing; tells onItemClick which list a tap came from.
	 */
	boolean isHistory = true;

	EditText searchEditText;// 把TitleView类型强制转换为EditText
	TextWatcher titleWatcher;// 标题栏输入框的监听, 销毁视图时移除
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_search, null);
		// The right button searches with the typed text; the left button opens the drawer, hides
		// the keyboard and clears any error shown on the input.
		MainActivity.mAct.initTitleBar("", R.drawable.search, true, new MainActivity.OnTopBannerClickListener()
		{
			@Override
			public void onTitleClick(View v)
			{
			}

			@Override
			public void onRightClick(View v)
			{
				String content = searchEditText.getText().toString();
				search(content);
			}

			@Override
			public void onLeftClick(View v)
			{
				MainActivity.mAct.mDrawer.openMenu();
				hideKeyboard(searchEditText);
				searchEditText.setError(null, null);
			}
		});
		searchEditText = (EditText)MainActivity.mAct.getTitleView();
		searchEditText.setTextColor(getResources().getColor(R.color.title_search));
		searchEditText.setBackgroundResource(R.drawable.circle_white);
		// Only the empty state is handled: clearing the text returns to the history panel, and the
		// results stay in place until the next search.
		titleWatcher = new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				//edittext输入状态为0
				if (s.length() == 0)
				{
					if (search_history.getVisibility() == View.GONE)
					{
						search_history
								.setVisibility(View.VISIBLE);
					}
					if (search_result.getVisibility() == View.VISIBLE)
					{
						search_result.setVisibility(View.GONE);
					}
					isHistory = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		};
		// Removed again in onDestroyView, since the title input belongs to the activity and
		// outlives this view.
		searchEditText.addTextChangedListener(titleWatcher);
			
		//把layout中控件与成员变量初始工
		findView();
		//将历史搜索记录数据库放入
		dbhHelper = new DatabaseHelper(getActivity());
		// The adapter starts on this cursor; updateSearchHistory then swaps in a fresh one and
		// sets the history block's visibility.
		cursor = dbhHelper.querySearchHistory();
		searchAdapter = new SimpleCursorAdapter(getActivity(),R.layout.item_list_search_history, cursor, FROM,TO);
		lv_search.setAdapter(searchAdapter);
		lv_search.setOnItemClickListener(this);
		updateSearchHistory();
		
		resultList = new ArrayList<Map<String, String>>();
		resultAdapter = new SimpleAdapter(getActivity(), resultList, R.layout.item_list_search_result,FROM_RESULT, TO_RESULT);
		ptr_result.setAdapter(resultAdapter);	
		ptr_result.setOnItemClickListener(this);
		
		
		// Loads page one for whatever text the title input already holds, filling resultList even
		// while the history panel is the one on screen.
		searchEditText = (EditText)MainActivity.mAct.getTitleView();  
		String searchContent = searchEditText.getText().toString();
		queryNewPage(searchContent);
		return contentView;
	}
	
	private void findView()
	{
		//listview类型查询结果历史
		lv_search = (ListView) contentView.findViewById(R.id.lv_search);
		//普通查询结果
		ptr_result = (ListView) contentView.findViewById(R.id.ptr_search);
		tv_no_result = (TextView) contentView.findViewById(R.id.tv_no_result);
		
		search_history = (LinearLayout) contentView.findViewById(R.id.search_history);
		layout_history = (LinearLayout) contentView.findViewById(R.id.layout_history);
		//查询结果
		search_result = (LinearLayout) contentView.findViewById(R.id.search_result);
	}
	@Override
	public void onResume(){
		super.onResume();
		// Requeries history on each resume so the list and its visibility match the database.
		updateSearchHistory();
		searchAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView()
	{	
		//恢复标题栏输入框的背景和字体颜色
		searchEditText.setBackgroundResource(0);
		searchEditText.setTextColor(getResources().getColor(R.color.white));
		searchEditText.removeTextChangedListener(titleWatcher);
		// 关闭搜索历史的游标和数据库
		cursor.close();
		dbhHelper.close();
		super.onDestroyView();
	}

	private void updateSearchHistory()
	{
		// changeCursor closes the previous cursor, so the field always holds the open one; an
		// empty history hides the whole history block.
		cursor = dbhHelper.querySearchHistory();
		searchAdapter.changeCursor(cursor);
		if(searchAdapter.getCount()<=0){
			//设置历史查询无不见
			layout_history.setVisibility(View.GONE);
		}else{
			layout_history.setVisibility(View.VISIBLE);
		}
	}

	
	private void queryNewPage(String searchStr){
		// Clears the shown rows before the request so results from an earlier term do not mix with
		// the new ones.
		pageNumber = 1;
		resultList.clear();
		resultAdapter.notifyDataSetChanged();
		queryAjaxResult(pageNumber++, searchStr);
	}

	private void queryNextPage(String searchStr){
		queryAjaxResult(pageNumber++, searchStr);
	}
	
	
	/**
	 * Sends the page number and term as GET parameters; a progress dialog covers the request, and
	 * a failure shows a message.
	 */
	private void queryAjaxResult(int pageNumber,String searchStr) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("pager.pageNumber",pageNumber+"");
		ajaxParams.put("searStr", searchStr);
		MyApplication.getFinalHttp().get(Config.SEARCH, ajaxParams,new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				cancalDialogProgress();
				showDialogMessage("获取数据失败...", null);
				super.onFailure(t, errorNo, strMsg);
			}
			@Override
			public void onStart() {
				showDialogProgress("正在获取数据，请稍后...");
				super.onStart();
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				cancalDialogProgress();
				try {
					JSONArray jsonArr = new JSONArray(t);
					int length = jsonArr.length();
					// At most 10 rows are taken from each response; an empty array shows the
					// no-results text with the current input and hides the list.
					if(length>=10){
						length=10;
					}
					if(length<=0){
						String title ="搜不到\""+searchEditText.getText().toString()+"\"";
						tv_no_result.setText(title);
						if(tv_no_result.getVisibility()==View.GONE){
							tv_no_result.setVisibility(View.VISIBLE);
						}
						if(ptr_result.getVisibility()==View.VISIBLE){
							ptr_result.setVisibility(View.GONE);
						}
					}else{
						if(tv_no_result.getVisibility()==View.VISIBLE){
							tv_no_result.setVisibility(View.GONE);
						}
						if(ptr_result.getVisibility()==View.GONE){
							ptr_result.setVisibility(View.VISIBLE);
						}
					}
					// Rows are appended, so each later page adds to the earlier ones until
					// queryNewPage clears the list.
					for (int i = 0; i < length; i++) {
						JSONObject jsonObj = jsonArr.getJSONObject(i);
						Integer id = jsonObj.getInt("id");
						Integer shopType = jsonObj.getInt("type");
						String title = jsonObj.getString("title");
						addListData(id, shopType, title);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the try, so rows added before a JSON error are still shown.
				resultAdapter.notifyDataSetChanged();
			}

			private void addListData(Integer id, Integer shopType, String title) {
				Map<String,String> map = new HashMap<String, String>();
				map.put("shopid", id+"");
				map.put("_f_EQI_c0type", shopType+"");
				map.put(FROM_RESULT[0], title);
				// Types outside 1 to 8 get no label key, so the type view stays blank for that
				// row.
				if(shopType>0 && shopType<TYPE.length){
					map.put(FROM_RESULT[1],TYPE[shopType]);
				}
				resultList.add(map);
			}
		});
	}
	
	private void search(String content){
		//过滤输入的关键字
		if (content.length() < 2)
		{
			showDialogMessage("请至少输入两个字符", null);
		}
		else
		{
			hideKeyboard(searchEditText);
			// The server query runs even when the term equals the last one; only the history
			// insert is skipped.
			if (!lastSearchStr.equalsIgnoreCase(content))
			{
				lastSearchStr = content;
				// 更新搜索历史
				String date = StringUtils.parseTime(System.currentTimeMillis());
				dbhHelper.insertSearch(content,date);
				updateSearchHistory();
				searchAdapter.notifyDataSetChanged();
			}
			queryNewPage(content);
			// Switches to the result panel and clears isHistory so later taps are read as result
			// rows.
			if (search_history.getVisibility() == View.VISIBLE)
			{
				search_history.setVisibility(View.GONE);
			}
			if (search_result.getVisibility() == View.GONE)
			{
				search_result.setVisibility(View.VISIBLE);
			}
			isHistory = false;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//当前位置是历史，不是下方显示搜索查询结果
		if (isHistory)
		{
			// Positions line up with the rows because this is the same cursor the adapter
			// displays.
			cursor.moveToPosition(position);
			String content = cursor.getString(cursor.getColumnIndex("m_content"));
			search(content);
			// Non-empty text does not trigger the watcher's reset, so the result panel stays up
			// while the input shows the chosen term.
			searchEditText.setText(content);
		}
		else
		{
			Integer  shopId = Integer.valueOf(resultList.get(position).get("shopid"));
			Integer shopType = Integer.valueOf(resultList.get(position).get("_f_EQI_c0type"));
			//点击跳转到shopdetailactivity
			if(shopType>0 && shopType<=5){
				Bundle bundle = new Bundle();
				bundle.putInt("shopid",shopId);
				bundle.putInt("_f_EQI_c0type", shopType);
				MainActivity.mAct.openActivity(ShopDetailActivity.class, bundle);
			}else if(shopType>=6 && shopType<=8){
				//文章详情
				Bundle bundle  = new Bundle();
				bundle.putInt("newsid", shopId);
				MainActivity.mAct.openActivity(NewsDetailActivity.class, bundle);
			}
		}
	}

	@Override
	//--普通搜索项是下方翻页，当前暂未处理
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		//下翻
		queryNextPage(searchEditText.getText().toString());
	}
}
