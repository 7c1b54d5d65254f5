/*
 * Shows a pull-to-refresh list of shops fetched page by page from the server, filtered by three
 * spinners for type, area and sort order. Filter changes and pull-down go through queryNewPage,
 * which restarts at page 1, bumps querySeq and clears the list; pull-up goes through
 * queryNextPage. Both end in queryAjaxLifeList, whose callback appends rows to lifeList only if
 * its sequence number is still current. Each row can show a sliding more bar for collecting or
 * sharing the shop. Tapping a row opens its detail screen and records its index, so onResume can
 * patch in a comment count posted through the static setRefreshCommentCount.
 */
package com.velbevik.nanshaisland.ui.fragment;

import android.os.Bundle;
import android.util.Log;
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

public class LoveLiveFragment extends SinnperBarFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private static final String TAG = "LoveLiveFragment";

	/**
	 * Map keys paired by index with the view ids in TO for the adapter; "more" is never put into
	 * any row map, and the extra "shopid" key has no view.
	 */
	private static final String FROM[] = { "tumb", "content", "commentCount",
			"time", "more" };
	private static final int TO[] = { R.id.iv_tumb, R.id.tv_content,
			R.id.tv_comment_count, R.id.tv_time, R.id.iv_more };

	/**
	 * Index into lifeList of the row last opened, or -1 when no comment count is waiting to be
	 * applied.
	 */
	private int isRefreshItem = -1;
	/**
	 * Static, so it is shared by every instance and can be set before this fragment resumes; an
	 * empty string means nothing to apply.
	 */
	private static String refreshCommentCount = "";
	private View contentView;
	private PullToRefreshListView ptr_life;
	private ImageListAdapter lifeAdapter;
	private List<Map<String, String>> lifeList;
	private final static String TITLE = "悠游生活";
	/**
	 * The more bar currently shown, taken from the row view passed to initMoreBar; null once
	 * dismissMoreBar has finished hiding it.
	 */
	private View more_bar_layout;
	private SpinnerSingle typeView;
	private SpinnerSingle areaView;
	private SpinnerSingle sortView;
	/**
	 * A value of 0 for typeId or areaId sends no filter for it; orderId indexes the inherited
	 * OrderFeild and OrderName arrays.
	 */
	int typeId;
	int areaId;
	int orderId;
	/**
	 * Always holds the next page to request, because each query passes the current value and then
	 * increments it.
	 */
	int pageNumber;
	/**
	 * Each request captures this value, and its response is dropped if a newer queryNewPage has
	 * changed it in the meantime.
	 */
	int querySeq;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_love_live, null);

		MainActivity.mAct.initTitleBar(TITLE, -1, false,
				new MainActivity.OnTopBannerClickListener() {

					@Override
					public void onTitleClick(View v) {
						returnToTop();
					}

					@Override
					public void onRightClick(View v) {
						// Posting requires a login, so anonymous users get the login dialog
						// instead of the posting screen.
						if (!MyApplication.isLogined()) {
							showDialogLogin();
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("title", TITLE);
							MainActivity.mAct
									.openActivity(
											ReleaseTypecouponsActivity.class,
											bundle);
						}
					}

					@Override
					public void onLeftClick(View v) {
						MainActivity.mAct.mDrawer.openMenu();
						onBackPressed();
					}
				});

		findView();
		lifeList = new ArrayList<Map<String, String>>();
		lifeAdapter = new ImageListAdapter(getActivity(), lifeList,
				R.layout.fragment_item_list, FROM, TO);
		// Only one more bar is kept open: the previous one slides out before the tapped row's bar
		// is bound and slid in.
		lifeAdapter.setOnMoreBarClick(new ImageListAdapter.onMoreBarListener() {

			@Override
			public void onMoreBarClick(int position, View v) {
				dismissOldMoreBar();
				initMoreBar(v, position);
				showMoreBar();
			}
		});
		ptr_life.setAdapter(lifeAdapter);
		ptr_life.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView v, int sc) {
				// Starting a touch scroll hides the open more bar, so it does not travel
				// off-screen with its row.
				if (sc == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					dismissMoreBar();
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
			public void getValue(Integer id, String value) {
				// Each spinner updates its own filter id before reloading, so the new query
				// combines it with the other two current filters.
				onRefresh(typeView, id, value);
				typeId = id;
				queryNewPage();

			}
		});
		areaView.setOnSelectListener(new SpinnerSingle.OnSelectListener() {

			@Override
			public void getValue(Integer id, String value) {
				onRefresh(areaView, id, value);
				areaId = id;
				queryNewPage();
			}
		});
		sortView.setOnSelectListener(new SpinnerSingle.OnSelectListener() {

			@Override
			public void getValue(Integer id, String value) {
				onRefresh(sortView, id, value);
				orderId = id;
				queryNewPage();
			}
		});
		ptr_life.setOnItemClickListener(this);
		ptr_life.setOnRefreshListener(this);
		// The filter ids are reset to 0 after the spinner lists are requested, so a reused
		// fragment starts unfiltered.
		queryAjaxSpinnerList(Config.Life_Pull_List, typeView, areaView,
				sortView);
		typeId = 0;
		areaId = 0;
		orderId = 0;
		// A "sort" extra in the launching intent preselects the sort order; it must be a valid
		// index into OrderName and OrderFeild.
		if (getActivity().getIntent() != null
				&& getActivity().getIntent().getExtras() != null
				&& getActivity().getIntent().getExtras().containsKey("sort")) {
			orderId = getActivity().getIntent().getExtras().getInt("sort");
			expandTabView.setTitle(OrderName[orderId], orderId);
		}
		queryNewPage();
		return contentView;
	}

	private void findView() {

		ptr_life = (PullToRefreshListView) contentView
				.findViewById(R.id.ptr_life);

	}

	public void returnToTop() {
		ptr_life.getRefreshableView().setSelection(0);
	}

	/**
	 * Binds the collect, share and cancel actions to the more bar inside row view v; position is
	 * captured by the click handlers.
	 */
	public void initMoreBar(View v, final int position) {
		more_bar_layout = v.findViewById(R.id.more_bar_layout);
		View more_bar_collect_layout = v
				.findViewById(R.id.more_bar_collect_layout);
		ImageView collectIcon = (ImageView) v
				.findViewById(R.id.more_bar_collect_img);
		TextView collectText = (TextView) v
				.findViewById(R.id.more_bar_collect_text);
		View more_bar_share_layout = v
				.findViewById(R.id.more_bar_share_layout);
		ImageView shareIcon = (ImageView) v.findViewById(R.id.more_bar_share_img);
		TextView shareText = (TextView) v.findViewById(R.id.more_bar_share_text);
		View more_bar_cancel_layout = v
				.findViewById(R.id.more_bar_cancel_layout);
		ImageView cancelIcon = (ImageView) v.findViewById(R.id.more_bar_cancel);

		more_bar_collect_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shop id is parsed from the row's "shopid" string and collected with type 2
				// for the current user; a user who is not logged in goes to the login screen.
				if (MyApplication.isLogined()) {
					Collect.collect(
							getActivity(),
							MyApplication.getCurrentUser().getId(),
							Integer.parseInt(lifeList.get(position).get(
									"shopid")), 2);
				} else {
					MainActivity.mAct.openActivity(LoginActivity.class, null);
				}
			}
		});
		more_bar_share_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int whichType = Config.Life_ID;
				String CID = lifeList.get(position).get("shopid");
				// The row content is used as both the share title and the share body.
				String title = lifeList.get(position).get(FROM[1]);
				String content = lifeList.get(position).get(FROM[1]);
				String imgUrl = lifeList.get(position).get(FROM[0]);
				initPlusDialogContent(whichType, CID, title, content, imgUrl);
			}
		});
		more_bar_cancel_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissMoreBar();
			}
		});

	}

	/**
	 * Slides the bar up from 100 pixels below over 300 ms; a bar that is already visible is left
	 * alone.
	 */
	public void showMoreBar() {
		if (more_bar_layout.getVisibility() != View.VISIBLE) {
			more_bar_layout.setVisibility(View.VISIBLE);
			TranslateAnimation ta = new TranslateAnimation(0, 0, 100, 0);
			ta.setDuration(300);
			ta.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Clearing the finished animation keeps it from staying attached to the view.
					more_bar_layout.setAnimation(null);
				}
			});
			more_bar_layout.startAnimation(ta);
		}
	}

	/**
	 * Slides the bar down 100 pixels, then hides it and clears the field; returns at once when
	 * there is no bar or it is already gone.
	 */
	public void dismissMoreBar() {
		if (more_bar_layout == null
				|| more_bar_layout.getVisibility() == View.GONE) {
			return;
		}
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, 100);
		ta.setDuration(300);
		ta.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				more_bar_layout.setAnimation(null);
				more_bar_layout.setVisibility(View.GONE);
				more_bar_layout = null;
			}
		});
		more_bar_layout.startAnimation(ta);
	}

	public void dismissOldMoreBar() {
		if (more_bar_layout == null
				|| more_bar_layout.getVisibility() == View.GONE) {
			return;
		}
		// The old bar is captured in a local because initMoreBar replaces the field straight after
		// this call, while the animation still needs the old view.
		final View v = more_bar_layout;
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, 100);
		ta.setDuration(300);
		ta.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setAnimation(null);
				v.setVisibility(View.GONE);
			}
		});
		v.startAnimation(ta);
	}

	public static void setRefreshCommentCount(String c) {
		refreshCommentCount = c;
	}

	public void onResume() {
		super.onResume();
		// Applies only when a row was opened and a non-empty count was posted; both markers are
		// then reset so the update happens once.
		if (isRefreshItem > -1 && refreshCommentCount.length() > 0) {
			Map<String, String> lifeData = (Map<String, String>) lifeAdapter
					.getItem(isRefreshItem);
			lifeData.put(FROM[2], refreshCommentCount);
			lifeAdapter.notifyDataSetChanged();
			isRefreshItem = -1;
			refreshCommentCount = "";
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Views are nulled before the superclass call; the request callbacks check ptr_life for null
	 * to skip work after this point.
	 */
	public void onDestroyView() {
		contentView = null;
		ptr_life = null;
		destroy();
		super.onDestroyView();
	}

	// 重新获取第一页的数据
	private void queryNewPage() {
		pageNumber = 1;
		querySeq++; // 丢弃旧筛选条件的结果
		lifeList.clear();
		lifeAdapter.notifyDataSetChanged(); // 清空后通知列表
		// Requests page 1 and leaves pageNumber at 2 for the next pull-up.
		queryAjaxLifeList(pageNumber++, typeId, areaId, orderId);
	}

	// 获取下一页的数据
	private void queryNextPage() {
		// After page 1, this requests page 2 and leaves pageNumber at 3.
		queryAjaxLifeList(pageNumber++, typeId, areaId, orderId);
	}

	private void queryAjaxLifeList(int pageNumber, int typeId,
			int areaId, int orderId) {
		// Every request closes the open more bar, since the rows may be replaced.
		dismissMoreBar();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("pager.pageNumber", pageNumber + "");
		if (typeId != 0) {
			ajaxParams.put("_f_EQL_c0id", typeId + "");
		}
		if (areaId != 0) {
			ajaxParams.put("_f_EQL_a0id", areaId + "");
		}
		ajaxParams.put("pager.orderBy", OrderFeild[orderId]);
		// Logged before the fixed type parameter is added, so the logged string lacks
		// "_f_EQI_c0type".
		Log.v(TAG, ajaxParams.getParamString());
		ajaxParams.put("_f_EQI_c0type", "2");
		// Captured so the callbacks can tell whether this request still belongs to the current
		// filter set.
		final int seq = querySeq;
		MyApplication.getFinalHttp().get(Config.SHOP_LIST, ajaxParams,
				new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						cancalDialogProgress();
						// For example, if page 2 fails, pageNumber goes from 3 back to 2, so the
						// next pull-up asks for page 2 again.
						if (seq == querySeq) LoveLiveFragment.this.pageNumber = pageNumber; // 下次重新请求失败的页
						if (ptr_life == null) return; // 界面已销毁
						showDialogMessage("获取消息失败...", null);
						ptr_life.onRefreshComplete();
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onStart() {
						showDialogProgress("获取信息中...");
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						// The progress dialog is cancelled before the staleness check, so a
						// dropped response still clears it.
						super.onSuccess(t);
						cancalDialogProgress();
						if (seq != querySeq || ptr_life == null) return; // 旧请求或界面已销毁
						try {
							JSONArray jsonArray = new JSONArray(t);
							final int length = jsonArray.length();
							for (int i = 0; i < length; i++) {
								JSONObject jsonObj = jsonArray.getJSONObject(i);
								String id = jsonObj.getString("Id");
								String tumbUrl = Config.PATH
										+ jsonObj.getString("miniIcon");
								String title = jsonObj.getString("title");

								String commentCount = jsonObj
										.getString("plNum");
								// A JSON null comment count comes back from getString as the text
								// "null" and is shown as "0".
								if (commentCount.equals("null")) {
									commentCount = "0";
								}
								if (jsonObj.has("dis")) {
									Log.v("", "距离:" + jsonObj.getString("dis"));
								}
								String time = StringUtils
										.parseDate(jsonObj.getJSONObject(
												"createDate").getLong("time"));
								addListData(id, tumbUrl, title, commentCount,
										time);
							}

							// An empty array means there are no more rows, so the user is told
							// this is the last page.
							if (t.equalsIgnoreCase("[]") && t.length() == 2) {
								Toast.makeText(getActivity(), "已经是最后一页了...",
										Toast.LENGTH_SHORT).show();
							}
							// The refresh header is reset and the list redrawn on both the success
							// path and the parse-error path.
							ptr_life.onRefreshComplete();
							lifeAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
							ptr_life.onRefreshComplete();
							lifeAdapter.notifyDataSetChanged();
							showDialogMessage("获取消息失败...", null);
						}
					}
				});
	}

	/**
	 * Builds one row map under the FROM keys plus "shopid", which the click, collect and share
	 * handlers read back.
	 */
	private void addListData(String id, String tumbUrl, String content,
			String commentCount, String time) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("shopid", id);
		map.put(FROM[0], tumbUrl);
		map.put(FROM[1], content);
		map.put(FROM[2], commentCount);
		map.put(FROM[3], time);
		lifeList.add(map);

	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Sends the shop id and the Config.Life_ID type to the detail screen.
	 */
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		Bundle bundle = new Bundle();
		// 列表带有下拉刷新头部，位置需减一
		bundle.putInt("shopid",
				Integer.valueOf((lifeList.get(position - 1).get("shopid"))));
		bundle.putInt("_f_EQI_c0type", Config.Life_ID);
		MainActivity.mAct.openActivity(ShopDetailActivity.class, bundle);
		// Stored so onResume can update this row's comment count when the detail screen returns.
		isRefreshItem = position - 1;
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		queryNewPage();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Pull-up appends the next page to the existing rows instead of clearing them.
		queryNextPage();
	}
}
