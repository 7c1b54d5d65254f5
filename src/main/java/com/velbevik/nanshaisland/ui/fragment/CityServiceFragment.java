/*
 * Shows a paged, filterable list of server items in a pull-to-refresh list, with three filter
 * spinners (type, area, sort) above it. A filter change or a pull-down resets to page 1 and bumps
 * querySeq so that late replies to earlier queries are dropped. A pull-up asks for the next page.
 * Each element of the JSON reply becomes a string map appended to homeList, the list behind
 * homeAdapter. Tapping a row opens a detail screen and remembers that row, so onResume can patch
 * its comment count from the static refreshCommentCount. A row's "more" button slides in a bar
 * with collect, share and cancel actions, and scrolling or a new request slides it out.
 */
package com.velbevik.nanshaisland.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kapp.nanshaisland.R;
import com.briveto.net.fastdevelop.afinal.http.AjaxCallBack;
import com.briveto.net.fastdevelop.afinal.http.AjaxParams;
import com.velbevik.nanshaisland.adapter.ImageListAdapter;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.ui.activity.LoginActivity;
import com.velbevik.nanshaisland.ui.activity.MainActivity;
import com.velbevik.nanshaisland.ui.activity.ReleaseTypecouponsActivity;
import com.velbevik.nanshaisland.ui.activity.ShopDetailActivity;
import com.velbevik.nanshaisland.ui.view.SpinnerSingle;
import com.velbevik.nanshaisland.util.Collect;
import com.velbevik.nanshaisland.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 乐汇南沙 
 */
public class CityServiceFragment extends SinnperBarFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private static final String TAG = "HomeListActivity";
	private static final String TITLE = "乐汇南沙";
	/**
	 * FROM and TO go to the adapter together as parallel arrays, so their order matters: other
	 * code reads FROM[0] as the image URL, FROM[1] as the text, FROM[2] as the comment count and
	 * FROM[3] as the time.
	 */
	private static final String[] FROM = new String[] { "tumb", "content", "commentCount", "time" , "more"};
	private static final int[] TO = new int[] { R.id.iv_tumb, R.id.tv_content, R.id.tv_comment_count, R.id.tv_time , R.id.iv_more};
	private static final String[] SpinnerBar = new String[] { "全部分类", "全部区域", "默认排序" };

	//下拉刷新
	private PullToRefreshListView ptr_home;

	/**
	 * These are the rows behind homeAdapter. They are changed in place, and notifyDataSetChanged
	 * must follow each change before the list redraws.
	 */
	private List<Map<String, String>> homeList;
	private ImageListAdapter homeAdapter;

	/**
	 * Holds the homeList index of the row last tapped, or -1 when no row waits for a comment-count
	 * update.
	 */
	private int isRefreshItem = -1;
	/**
	 * It is static so that another screen can set it through setRefreshCommentCount without
	 * holding this fragment. onResume uses it once and then clears it.
	 */
	private static String refreshCommentCount = "";

	private SpinnerSingle typeView, areaView, sortView;

	private View contentView;
	/**
	 * This is the more bar inside the row that currently shows it, or null once dismissMoreBar has
	 * finished hiding it.
	 */
	private View more_bar_layout;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		contentView = inflater.inflate(R.layout.activity_home_list, null);

		
		// The right title button opens the release screen only for a logged-in user, and otherwise
		// asks for login.
		MainActivity.mAct.initTitleBar(TITLE,-1, false, new MainActivity.OnTopBannerClickListener() {
			@Override
			public void onTitleClick(View v) {
				
			}
			@Override
			public void onRightClick(View v) {
				
				if (!MyApplication.isLogined()) {
					
					showDialogLogin() ;
					
				}else{
					Bundle bundle = new Bundle() ;
					bundle.putString("title", TITLE) ;
					MainActivity.mAct.openActivity(ReleaseTypecouponsActivity.class, bundle);
				}
				
			}
			@Override
			public void onLeftClick(View v) {
				MainActivity.mAct.mDrawer.openMenu() ;
				onBackPressed();
			}
		}) ;
		
		//初始化ui
		findView() ;

		// The adapter keeps this same list instance, so the later clear and add calls reach the
		// screen after each notifyDataSetChanged.
		homeList = new ArrayList<Map<String, String>>();
		homeAdapter = new ImageListAdapter(getActivity(), homeList, R.layout.fragment_item_list, FROM, TO);
		homeAdapter.setOnMoreBarClick(new ImageListAdapter.onMoreBarListener() {
			@Override
			public void onMoreBarClick(int position, View layout) {
				
				//取消前一个
				dismissOldMoreBar() ;
				//显示当前的
				initMoreBar(layout, position);
				showMoreBar() ;
			}
		});
		//初始化下拉刷新组件
		ptr_home.setAdapter(homeAdapter);
		//设置滚动的监听
		ptr_home.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The bar closes only when a finger-driven scroll begins, not during a fling or
				// when scrolling stops.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) { 
					dismissMoreBar() ;
				}  
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		typeView = new SpinnerSingle(getActivity());
		areaView = new SpinnerSingle(getActivity());
		sortView = new SpinnerSingle(getActivity());

		initSpinnerBar(contentView, typeView, areaView, sortView);

		typeView.setOnSelectListener(new SpinnerSingle.OnSelectListener() {

			@Override
			public void getValue(Integer id, String showText) {
				// The id has to be stored before queryNewPage runs, because queryNewPage reads
				// typeId, areaId and orderId to build the request.
				onRefresh(typeView, id, showText);
				typeId = id;
				queryNewPage();
			}
		});

		areaView.setOnSelectListener(new SpinnerSingle.OnSelectListener() {

			@Override
			public void getValue(Integer id, String showText) {
				onRefresh(areaView, id, showText);
				areaId = id;
				queryNewPage();
			}
		});

		sortView.setOnSelectListener(new SpinnerSingle.OnSelectListener() {

			@Override
			public void getValue(Integer id, String showText) {
				onRefresh(sortView, id, showText);
				orderId = id;
				queryNewPage();
			}
		});

		ptr_home.setOnItemClickListener(this) ;
		ptr_home.setOnRefreshListener(this);

		// 初始化
		queryAjaxSpinnerList(Config.Home_Pull_List, typeView, areaView, sortView);
		// A type or area id of 0 means no filter: queryAjaxHomeList leaves that parameter out.
		// orderId indexes OrderFeild and OrderName, so a "sort" extra from the launching intent
		// must be a valid index.
		typeId = 0;
		areaId = 0;
		orderId = 0 ;
		if (getActivity().getIntent() != null && getActivity().getIntent().getExtras()!=null && getActivity().getIntent().getExtras().containsKey("sort")) {
			orderId = getActivity().getIntent().getExtras().getInt("sort")  ;
			//设置title的值
			expandTabView.setTitle(OrderName[orderId], orderId) ;
		}
		queryNewPage() ;
		showDialogProgress("加载中...") ;
		
		return contentView;
	}

	private void findView() {
		ptr_home = (PullToRefreshListView) contentView.findViewById(R.id.ptr_home) ;
	}

	public static void setRefreshCommentCount(String commentCount) {

		refreshCommentCount = commentCount;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The patch runs only when a row was tapped and a count was set. Both values are then
		// reset, so it applies once. For example, a tap on row 3 followed by a detail screen
		// setting "12" shows "12" on row 3 after returning.
		if (isRefreshItem > -1) {
			if (refreshCommentCount.length() > 0) {
				Map<String, String> map = (Map<String, String>) homeAdapter.getItem(isRefreshItem);
				map.put(FROM[2], refreshCommentCount);
				homeAdapter.notifyDataSetChanged();
				isRefreshItem = -1;
				refreshCommentCount = "";
			}
		}
	}

	/**
	 * The handlers capture position and read homeList when clicked. The list must still hold that
	 * row then, or get(position) throws.
	 */
	public void initMoreBar(View view, final int position) {
		
		// more bar
		more_bar_layout = view.findViewById(R.id.more_bar_layout) ;
		// 弹出收藏,分享,取消控件
		View more_bar_collect_layout = view.findViewById(R.id.more_bar_collect_layout) ; ImageView  more_bar_collect_img = (ImageView) view.findViewById(R.id.more_bar_collect_img); TextView  more_bar_collect_text = (TextView) view.findViewById(R.id.more_bar_collect_text);
		View more_bar_share_layout = view.findViewById(R.id.more_bar_share_layout) ; ImageView  more_bar_share_img = (ImageView) view.findViewById(R.id.more_bar_share_img);TextView  more_bar_share_text = (TextView) view.findViewById(R.id.more_bar_share_text);
		View more_bar_cancel_layout = view.findViewById(R.id.more_bar_cancel_layout);ImageView  more_bar_cancel_img = (ImageView) view.findViewById(R.id.more_bar_cancel);
		
		more_bar_collect_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyApplication.isLogined()) {
					// "shopid" is parsed as an int, so a non-numeric id throws
					// NumberFormatException here.
					Collect.collect(getActivity(), MyApplication.getCurrentUser().getId() , Integer.parseInt(homeList.get(position).get("shopid")), 2);
				} else {
					MainActivity.mAct.openActivity(LoginActivity.class, null) ;
				}
			}
		});
		

		more_bar_share_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int shopType = Config.Home_ID;
				String shopId = homeList.get(position).get("shopid");
				String shareTitle = homeList.get(position).get(FROM[1]);
				String shareContent = homeList.get(position).get(FROM[1]);
				String shareImgUrl = homeList.get(position).get(FROM[0]);
				initPlusDialogContent(shopType, shopId, shareTitle, shareTitle, shareImgUrl);
			}
		});
		
		more_bar_cancel_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissMoreBar();
			}
		});
	}

	public void showMoreBar() {
		// The bar shows only if it is not already visible. It slides up from 100 px below its
		// place over 300 ms, and the animation is cleared at the end.
		if (more_bar_layout.getVisibility() != View.VISIBLE) {
			more_bar_layout.setVisibility(View.VISIBLE);
			TranslateAnimation ta = new TranslateAnimation(0, 0, 100, 0);
			ta.setDuration(300);
			ta.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					more_bar_layout.setAnimation(null);
				}
			});
			more_bar_layout.startAnimation(ta);
		}
	}

	/**
	 * The bar slides down 100 px, then becomes GONE and the field is set to null. The next show
	 * must therefore go through initMoreBar again, and a call with no open bar does nothing.
	 */
	public void dismissMoreBar() {
		
		if (more_bar_layout != null) {
			
			if (more_bar_layout.getVisibility() != View.GONE) {
				TranslateAnimation ta = new TranslateAnimation(0, 0, 0, 100);
				ta.setDuration(300);
				ta.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						more_bar_layout.setAnimation(null);
						more_bar_layout.setVisibility(View.GONE);
						more_bar_layout = null;
					}
				});
				more_bar_layout.startAnimation(ta);
			}
		}
	}

	public void dismissOldMoreBar() {
		
		//当前一个视图不为空,并且还是显示状态 
		if (more_bar_layout != null ) {
			
			if (more_bar_layout.getVisibility() != View.GONE) {
				
				// A local copy is used because the end callback runs 300 ms later. By then
				// initMoreBar has pointed more_bar_layout at the new row's bar, and hiding the
				// field would hide the new bar instead of the old one.
				final View view = more_bar_layout ;
				TranslateAnimation ta = new TranslateAnimation(0, 0, 0, 100);
				ta.setDuration(300);
				ta.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						view.setAnimation(null);
						view.setVisibility(View.GONE);
					}
				});
				view.startAnimation(ta);
			}
		} 
	}
	
/**---------------------------下拉刷新---------------------------*/
	
	
	int pageNumber , typeId , areaId , orderId ;
	int querySeq ; // 筛选条件每变一次加一, 丢弃旧请求的结果
	private void queryNewPage() {
		// The post-increment sends page 1 and leaves pageNumber at 2, ready for queryNextPage.
		pageNumber = 1 ;
		querySeq++ ;
		homeList.clear() ;
		homeAdapter.notifyDataSetChanged() ; // 清空后通知列表
		queryAjaxHomeList(pageNumber++, typeId, areaId, orderId) ;
	}
	
	private void queryNextPage() {
		// The current page is sent and then advanced. After the first page this sends 2 and leaves
		// 3. A failure of the current query rewinds the field to the page that failed.
		queryAjaxHomeList(pageNumber++, typeId, areaId, orderId) ;
	}
	
	/**
	 * The parameters shadow the fields of the same names, so the callbacks below see the page that
	 * was requested, not the field.
	 */
	private void queryAjaxHomeList(int pageNumber,int typeId,int areaId,int orderId) {
		dismissMoreBar() ;
		//-----------构建请求参数--------------
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("pager.pageNumber", pageNumber + ""); 
		if (typeId != 0)  ajaxParams.put("_f_EQL_c0id", typeId + ""); 
		if (areaId != 0)  ajaxParams.put("_f_EQL_a0id", areaId + ""); 
		ajaxParams.put("pager.orderBy", OrderFeild[orderId]);  
		// orderId must be a valid index into OrderFeild. The type filter is always sent as "3".
		ajaxParams.put("_f_EQI_c0type", "3") ;
		// Captured so the callbacks can tell whether a newer query has started since this one was
		// sent.
		final int seq = querySeq ;
		
		MyApplication.getFinalHttp().get(Config.SHOP_LIST,ajaxParams, new AjaxCallBack<String>() { 
			/**
			 * 访问失败
			 */
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) { 
				cancalDialogProgress() ;
				// For example, if page 3 fails, the field goes back to 3 so the next pull-up asks
				// for page 3 again. A stale query leaves it alone.
				if (seq == querySeq) CityServiceFragment.this.pageNumber = pageNumber ; // 下次重新请求失败的页
				if (getActivity() == null) return ; // 已离开该界面
				showDialogMessage("获取消息失败...", null);   
				ptr_home.onRefreshComplete() ;
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onStart() {
				showDialogProgress("获取信息中...");
				super.onStart();
			}
			/**
			 * 访问成功
			 */
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The progress dialog is closed even for a stale reply, which is then ignored.
				cancalDialogProgress() ;
				if (seq != querySeq || getActivity() == null) return ; // 旧请求或已离开该界面
				JSONArray jsonArray = null ;
				try {
					// The body must be a JSON array. A missing key in any element throws, and the
					// catch below keeps the rows already added from earlier elements.
					jsonArray = new JSONArray(t);
					int length = jsonArray.length() ;
					for (int i = 0; i < length ; i++) {
						JSONObject jsonObj = jsonArray.getJSONObject(i) ;
						String					id = jsonObj.getString("Id") ;
						String 					tumbUrl = Config.PATH + jsonObj.getString("miniIcon") ;
						String 					title = jsonObj.getString("title")  ;
						String 					commentCount = jsonObj.getString("plNum") ;
						// A JSON null read with getString comes back as the text "null", so it is
						// shown as a count of 0.
						if (commentCount.equalsIgnoreCase("null")) commentCount = "0" ;
						String 					flagText = jsonObj.getString("isTop") ;
						Boolean 				isFlagTop = false ;
						if (!(flagText.equalsIgnoreCase("null"))) isFlagTop = jsonObj.getBoolean("isTop") ;
						flagText = jsonObj.getString("isRecommed") ;
						Boolean 				isFlagHot = false ;
						if (!(flagText.equalsIgnoreCase("null"))) isFlagHot = jsonObj.getBoolean("isRecommed") ;
						// createDate is a nested object whose long "time" is formatted by
						// StringUtils.parseDate.
						String 					dateTime = StringUtils.parseDate(jsonObj.getJSONObject("createDate").getLong("time")) ;
						
						addListData(id,tumbUrl,title,commentCount,dateTime) ;
						
						cancalDialogProgress() ;
					}
					// An empty array means the server has no more rows for this page.
					if (t.equalsIgnoreCase("[]") && t.length() == 2) {
						Toast.makeText(getActivity(), "已经是最后一页了...", Toast.LENGTH_SHORT).show() ;
					}
					
					// Ends the pull indicator whether or not any rows were added.
					ptr_home.onRefreshComplete(); 
					 
					homeAdapter.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
					ptr_home.onRefreshComplete() ;
					homeAdapter.notifyDataSetChanged() ;
					showDialogMessage("获取消息失败...", null) ;
				}
			} 

		});

	}
	
	/**
	 * "shopid" is stored alongside the FROM keys because item clicks, collect and share read it
	 * back from the row map.
	 */
	private void addListData(String id,String TumbUrl, String content , String commentCount, String time){
		
		Map<String, String> map = new HashMap<String, String>();

		map.put("shopid", id);
		map.put(FROM[0], TumbUrl);
		map.put(FROM[1], content);
		map.put(FROM[2], commentCount);
		map.put(FROM[3], time);

		homeList.add(map);
		
	}
	
/**------------------------------------------------------------------------*/

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		Bundle bundle = new Bundle()  ;
		// The row position is one more than the homeList index, since the pull-to-refresh list's
		// header takes position 0. Hence the minus one here and below.
		bundle.putInt("shopid", Integer.valueOf(homeList.get(position-1).get("shopid")))  ;
		bundle.putInt("_f_EQI_c0type", Config.Home_ID)  ;
		MainActivity.mAct.openActivity(ShopDetailActivity.class, bundle);

		isRefreshItem = position - 1;
		
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down discards the loaded rows and reloads page 1 with the current filters.
		queryNewPage() ;
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		queryNextPage() ;
	}
	
	
}
