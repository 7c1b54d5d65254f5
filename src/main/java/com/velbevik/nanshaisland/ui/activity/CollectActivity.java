/*
 * Shows the user's saved favourites in a pull-to-refresh list and lets them delete several at
 * once. Each fetched JSON entry becomes a map in collectList, which MultiChoiceAdapter shares by
 * reference. The title bar's right button toggles edit mode. In edit mode rows slide in check
 * boxes, the adapter keeps the checked maps in its own list, and the left button opens a confirm
 * dialog that sends one delete request per checked item. A counter waits for every reply, then
 * reloads page one and leaves edit mode. Outside edit mode, tapping a row opens news or shop
 * details.
 */
package com.velbevik.nanshaisland.ui.activity;

import Sword.tools.Sword_2;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kapp.nanshaisland.R;
import com.briveto.net.fastdevelop.afinal.FinalHttp;
import com.briveto.net.fastdevelop.afinal.http.AjaxCallBack;
import com.briveto.net.fastdevelop.afinal.http.AjaxParams;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.ui.base.BaseActivity;
import com.velbevik.nanshaisland.ui.view.SelectDeleteDialog;
import com.velbevik.nanshaisland.ui.view.SildingFinishLayout;
import com.velbevik.nanshaisland.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 收藏夹
 * 
 * 
 */
public class CollectActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {

	private static final String TITLE = "我的收藏";
	private static final String TAG = "CollectActivity";
	/**
	 * Row map keys: FROM[0] holds the title, FROM[1] the formatted date and FROM[2] the numeric
	 * szdx type, which onItemClick and deleteItem parse back to an int.
	 */
	private static final String[] FROM = new String[] { "title", "date", "type","type_str" };
	private static final int[] TO = new int[] { R.id.tv_title, R.id.tv_date,
			R.id.cb_candelete };
	/**
	 * Base duration in milliseconds; both slide animations run for 500 - 200 = 300 ms.
	 */
	private int AnimationTime = 500;
	private List<Map<String, String>> collectList;
	private MultiChoiceAdapter collectAdapter;
	private PullToRefreshListView ptr_collect;
	/**
	 * Next page to request. queryNewPage resets it to 1 and every fetch post-increments it, so
	 * after the first load it holds 2.
	 */
	private int pageNumber;
	/**
	 * Set once the delete button has checked every row automatically; getView then shows all rows
	 * checked instead of replaying the slide-in.
	 */
	boolean isSelectAll = false;
	boolean isEdit = false;
	/**
	 * Delete replies received so far in the current batch, compared with the checked count in
	 * deleteReturned.
	 */
	int deleteNum = 0;
	private SildingFinishLayout mSildingFinishLayout;
	private View silde_finish;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);

		initTitleBar(TITLE, -1, null, null, null, null, "编辑",
				new BaseActivity.OnTopBannerClickListener() {

					@Override
					public void onTitleClick(View v) {

					}

					@Override
					public void onRight2Click(View v) {
						changeEditStatus();
					}

					@Override
					public void onRight1Click(View v) {

					}

					@Override
					public void onLeft2Click(View v) {

					}
					
					@Override
					public void onLeft1Click(View v) {
						if (!isEdit)
							onBackPressed();
						else if (isEdit) {
							// Pressing delete with nothing checked first selects every row, so the
							// dialog then deletes the whole list.
							if (collectAdapter.getCheckBoxSize() == 0) {
								collectAdapter.cleanCheckBox();
								for (int i = 0; i < collectList.size(); i++) {
									collectAdapter.addCheckBox(collectList
											.get(i));
								}
								isSelectAll = true;
								collectAdapter.notifyDataSetChanged();
							}
							SelectDeleteDialog deletedialog = new SelectDeleteDialog(CollectActivity.this);
							deletedialog.show();
							deletedialog.setOnDeleteListener(new SelectDeleteDialog.OnDeleteListener() {
								@Override
								public void onDeleteClick() {
									// Sends one request per checked map and removes that map from
									// collectList. The checked list itself stays intact, so
									// deleteReturned can compare its size with the number of
									// replies.
									for (int i = 0; i < collectAdapter.getCheckBoxSize(); i++) {
										deleteItem(i);
										collectList.remove(collectAdapter.getCheckBox(i));
									}
									collectAdapter.notifyDataSetChanged();
									// This dialog is closed by the reload that runs after all
									// delete replies arrive, or by a failed delete request.
									showDialogProgress("正在获取数据请稍后");
								}
							});
							
						}
					}
				});
		findView();
		collectList = new ArrayList<Map<String, String>>();
		collectAdapter = new MultiChoiceAdapter(CollectActivity.this, collectList);
		ptr_collect.setAdapter(collectAdapter);
		ptr_collect.setOnItemClickListener(this);
		// Loads page 1 only when a user is logged in; otherwise the list stays empty.
		queryNewPage();
		
		//侧滑
        mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				finish();
			}
		});
        mSildingFinishLayout.setTouchView(silde_finish);

	}
	
	private void findView(){
		mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.mSildingFinishLayout);
		silde_finish = findViewById(R.id.silde_finish);
		ptr_collect = (PullToRefreshListView) findViewById(R.id.ptr_collect);
		
	}

	private void changeEditStatus() {
		// Leaving edit mode also clears the checked items and the select-all flag. The refresh at
		// the end re-binds every row, so getView can animate the check boxes in or out.
		isEdit = !isEdit;
		if (isEdit) {
			setRight2Text("取消");
			setLeft1Text("全部删除");
		} else if (!isEdit) {
			setRight2Text("编辑");
			isSelectAll = false;
			collectAdapter.cleanCheckBox();
			setLeft1Text(null);
			setLegt1Res(-1);
		}
		collectAdapter.notifyDataSetChanged();
	}

	/**
	 * 重写BackKey事件，退出编辑模式
	 */
	@Override
    public void onBackPressed() {
		if (isEdit) {
			changeEditStatus();
		} else 
			super.onBackPressed();
	}
	
	/**
	 * 刷新收藏列表
	 */
	private void queryNewPage() {
		if(MyApplication.isLogined()){
			pageNumber = 1;
			// Post-increment sends page 1 and leaves pageNumber at 2 for the next pull.
			queryAjaxCollectList(pageNumber++, MyApplication.getCurrentUser().getId());
		}
	}
	
	/**
	 * 请求下一页的收藏列表
	 */
	private void queryNextPage() {
		if(MyApplication.isLogined()){
			// Example: after the first load pageNumber is 2, so a pull requests page 2 and leaves
			// 3.
			queryAjaxCollectList(pageNumber++, MyApplication.getCurrentUser().getId());
		}
	}
	
	/**
	 * 向服务器请求用户的收藏列表
	 * @param pageNumber
	 * @param userId
	 */
	public void queryAjaxCollectList(Integer pageNumber, Integer userId) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("adid", userId + "");
		ajaxParams.put("pager.pageNumber", pageNumber + "");
		// Uses the application's shared FinalHttp instance rather than a new one.
		FinalHttp finalHttp = MyApplication.getFinalHttp();
		finalHttp.get(Config.COLLECT_LIST, ajaxParams,
				new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						cancalDialogProgress();
						showToast("获取数据失败,请检查网络");
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onStart() {
						showDialogProgress("正在获取数据请稍后");
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						cancalDialogProgress();
						// 第一页替换列表, 后面的页追加在后面
						if (pageNumber == 1)
							collectList.clear();
						Log.v(TAG, t);
						try {
							// Expects a JSON array of objects with title, szdx as the type,
							// createDate.time in milliseconds and sz_id. A malformed entry stops
							// parsing, but the rows added before it are kept.
							JSONArray jsonArr = new JSONArray(t);
							for (int i = 0, length = jsonArr.length(); i < length; i++) {
								JSONObject jsonObj = jsonArr.getJSONObject(i);
								if (i == 0)
									Sword_2.debug("jsonObj-->" + jsonObj);
								String title = jsonObj.getString("title");
								Integer type = jsonObj.getInt("szdx");
								long time = jsonObj.getJSONObject("createDate")
										.getLong("time");
								Integer shopId = jsonObj.getInt("sz_id");
								String date = StringUtils.parseTime(time);
								addListData(title, date, shopId, type, 0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Ends the pull indicator and redraws the list even when parsing failed.
						ptr_collect.onRefreshComplete();
						collectAdapter.notifyDataSetChanged();
						super.onSuccess(t);
					}
				});
	}
	
	/**
	 * 客户端向服务端发送删除收藏的请求
	 * @param userId
	 * @param shopId
	 * @param type
	 */
	private void sendAjaxDelete(Integer userId, Integer shopId, Integer type) {
		// The server identifies the favourite by user (adid), item id (szid) and type (szdx).
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("adid", userId + "");
		ajaxParams.put("szid", shopId + "");
		ajaxParams.put("szdx", type + "");
		FinalHttp finalHttp = MyApplication.getFinalHttp();
		finalHttp.get(Config.COLLECT_DEL, ajaxParams,
				new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						cancalDialogProgress();
						showToast("获取数据失败,请检查网络");
						// Failures also count toward the batch, so a failed request still lets the
						// list reload once the other replies are in.
						deleteReturned();
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						Log.v(TAG, t);
						try {
							JSONObject jsonObj = new JSONObject(t);
							int status = jsonObj.getInt("status");
							// Status 1 is a system error and 3 means the favourite no longer
							// exists; other statuses count as done without a message.
							switch (status) {
							case 1:
								showToast("系统错误");
								break;
							case 3:
								showToast("无此收藏或收藏已删除");
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						deleteReturned();
						collectAdapter.notifyDataSetChanged();
						super.onSuccess(t);
					}

				});
	}

	/**
	 * 一个删除请求已返回(成功或失败), 全部返回后刷新列表并退出编辑
	 */
	private void deleteReturned() {
		deleteNum++;
		// When the reply count reaches the number of checked items, page 1 is reloaded, the
		// counter is reset and edit mode is left, which empties the checked list for the next
		// batch. Example: three checked items need three replies before the reload runs.
		if (deleteNum == collectAdapter.getCheckBoxSize()) {
			queryNewPage();
			deleteNum = 0;
			changeEditStatus();
		}
	}

	/**
	 * 服务端返回数据后，将数据添加进适配器
	 * @param title
	 * @param date
	 * @param shopId
	 * @param type
	 * @param shopType
	 */
	private void addListData(String title, String date, Integer shopId,
			Integer type, Integer shopType) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(FROM[0], title);
		map.put(FROM[1], date);
		// The item id goes under the extra key "shopid", and FROM[2] keeps the type as a string;
		// onItemClick and deleteItem read both back.
		map.put("shopid", shopId + "");
		map.put(FROM[2], type + "");
		collectList.add(map);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * Binds collectList rows and records the checked row maps in checkBoxList. It holds the
	 * activity's own list, so changes made there show after notifyDataSetChanged.
	 */
	class MultiChoiceAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> collectList;
		private List<Map<String, String>> checkBoxList;

		public MultiChoiceAdapter(Context context,
				List<Map<String, String>> collectList) {
			this.context = context;
			this.collectList = collectList;
			this.checkBoxList = new ArrayList<Map<String, String>>();
		}

		@Override
		public int getCount() {
			return collectList.size();
		}

		@Override
		public Object getItem(int position) {
			return collectList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The position indexes the checked list, not the visible rows.
		 */
		public Map<String, String> getCheckBox(int position) {
			return this.checkBoxList.get(position);
		}

		public void addCheckBox(Map<String, String> item) {
			checkBoxList.add(item);
		}

		public int getCheckBoxSize() {
			return this.checkBoxList.size();
		}

		public void cleanCheckBox() {
			this.checkBoxList.clear();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_list_collect, null);
				viewHolder = new ViewHolder();
				viewHolder.layout = convertView.findViewById(R.id.layout);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.type = (TextView) convertView.findViewById(R.id.tv_type);
				viewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.cb_candelete);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(collectList.get(position).get(FROM[0]));
			viewHolder.type.setText(collectList.get(position).get(FROM[3]));
			// 复用的行先去掉旧监听, 免得设置勾选状态时用旧位置
			viewHolder.checkBox.setOnCheckedChangeListener(null);
			// In edit mode without select-all, every bind replays the slide-in. With select-all
			// the row is just marked checked, and because the listener is detached here,
			// setChecked leaves checkBoxList alone; the delete button has already filled it.
			if (isEdit) {
				if (!isSelectAll) {
					showEditMode(viewHolder.checkBox, viewHolder.title);
				} else {
					viewHolder.layout.setSelected(true);
					viewHolder.checkBox.setChecked(true);
				}
				viewHolder.layout.setClickable(true);
				final ViewHolder holder = viewHolder;
				// Tapping the row toggles its check box, and the listener below then updates
				// checkBoxList.
				viewHolder.layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						holder.layout
								.setSelected(!holder.checkBox.isChecked());
						holder.checkBox.setChecked(!holder.checkBox
								.isChecked());
					}
				});
			} else {
				// Only rows whose box is showing slide out; the box is hidden when the animation
				// ends.
				if (viewHolder.checkBox.getVisibility() == View.VISIBLE) {
					dismissEditMode(viewHolder.checkBox, viewHolder.title);
				}
				viewHolder.layout.setSelected(false);
				viewHolder.checkBox.setChecked(false);
				viewHolder.layout.setClickable(false);
			}
			final int index = position;
			viewHolder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								// The contains check keeps a map from being listed twice when the
								// same row is checked again.
								if (!checkBoxList.contains(collectList.get(index))) {
									checkBoxList.add(collectList.get(index));
								}
							} else {
								checkBoxList.remove(collectList.get(index));
							}
							if (isEdit) {
								// Shows a count for a partial selection and the delete-all label
								// when none or every row is checked. Example: 5 rows with 2
								// checked gives "删除(2)".
								if (collectAdapter.getCheckBoxSize() != getCount()
										&& collectAdapter.getCheckBoxSize() != 0)
									setLeft1Text("删除("
											+ collectAdapter
													.getCheckBoxSize() + ")");
								else
									setLeft1Text("全部删除");
							}
						}
					});
			return convertView;
		}
	}

	/**
	 * 设置编辑CheckBox的动画
	 * @param checkBoxView
	 * @param titleView
	 */
	@SuppressWarnings("deprecation")
	public void showEditMode(final View checkBoxView, final View titleView) {
		// The box is made visible first, then both views slide in from one check-box width to the
		// left. One animation object drives both views, and its end handler clears it from both.
		checkBoxView.setVisibility(View.VISIBLE);
		float width = getResources().getDimension(R.dimen.checkbox_width);
		TranslateAnimation tat = new TranslateAnimation(-width, 0, 0, 0);
		tat.setDuration(AnimationTime - 200);
		tat.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				checkBoxView.setAnimation(null);
				titleView.setAnimation(null);
			}
		});
		checkBoxView.startAnimation(tat);
		titleView.startAnimation(tat);
	}

	/**
	 * 取消编辑CheckBox的动画
	 * @param checkBoxView
	 * @param titleView
	 */
	public void dismissEditMode(final View checkBoxView, final View titleView) {

		float width = getResources().getDimension(R.dimen.checkbox_width);
		// Slides both views left by the check-box width and hides the box only when the animation
		// ends, so it stays visible while it moves.
		TranslateAnimation tat = new TranslateAnimation(0, -width, 0, 0);
		tat.setDuration(AnimationTime - 200);
		tat.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				checkBoxView.setAnimation(null);
				titleView.setAnimation(null);
				checkBoxView.setVisibility(View.GONE);
			}
		});
		titleView.startAnimation(tat);
		checkBoxView.startAnimation(tat);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull loads the next page, which is appended because only page 1 clears the list.
		queryNextPage();
	}

	class ViewHolder {
		View layout;
		TextView title;
		TextView type;
		CheckBox checkBox;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of collectList, so row 1 maps to entry 0.
		Integer shopId = Integer.valueOf(collectList.get(position - 1).get(
				"shopid"));
		Integer type = Integer.valueOf(collectList.get(position - 1).get(FROM[2]));
		if (type != null) {
			// Type 1 opens news details keyed by newsid and type 2 opens shop details keyed by
			// shopid; other types do nothing.
			if (type == 1) {
				Bundle bundle = new Bundle();
				bundle.putInt("newsid", shopId);
				openActivity(NewsDetailActivity.class, bundle);
			} else if (type == 2) {
				Bundle bundle = new Bundle();
				bundle.putInt("shopid", shopId);
				openActivity(ShopDetailActivity.class, bundle);
			}
		}
	}

	/**
	 * 删除单项收藏
	 * @param position
	 */
	public void deleteItem(int position) {
		// Reads the id and type of the checked item at this position and sends a delete for it;
		// the visible list is not changed here.
		int userId = MyApplication.getCurrentUser().getId();
		sendAjaxDelete(userId, Integer.valueOf(collectAdapter.getCheckBox(position).get("shopid")), 
				Integer.valueOf(collectAdapter.getCheckBox(position).get(FROM[2])));
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());

	}
}
