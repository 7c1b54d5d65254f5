/*
 * Shows the signed-in user's own published entries in a pull-to-refresh list and lets them delete
 * several at once. onCreate fetches the entries with queryAjaxList. Its callback fills
 * releaseRecordList, the same list object that the inner MultiChoiceAdapter renders. The title
 * bar's right button toggles edit mode through changeEditStatus. In edit mode, row clicks tick
 * checkboxes whose listeners keep the adapter's checkBoxList in step, and the left button opens a
 * delete dialog that sends one request per selected entry. An entry leaves both lists only when
 * its own delete response reports success, and tapping a row opens its detail page.
 */
package com.velbevik.nanshaisland.ui.activity;

import Sword.tools.Sword_2;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kapp.nanshaisland.R;
import com.briveto.net.fastdevelop.afinal.http.AjaxCallBack;
import com.briveto.net.fastdevelop.afinal.http.AjaxParams;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.ui.base.BaseActivity;
import com.velbevik.nanshaisland.ui.view.SelectDeleteDialog;
import com.velbevik.nanshaisland.ui.view.SildingFinishLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseRecordListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/** logcat标签 */
	private static final String TAG = "ReleaseRecordActivity";
	private static final String TITLE = "我发布的";
	/**
	 * FROM[0] is the map key under which addListData stores each title and getView reads it back.
	 */
	private static final String[] FROM = { "title", "date", "commentCount" };
	private static final int[] TO = { R.id.tv_title, R.id.tv_date, R.id.tv_comment_count };
	/** 侧滑返回 */
	private SildingFinishLayout mSildingFinishLayout;
	/**
	 * The view passed to setTouchView so the slide-to-close gesture is tracked on it.
	 */
	private View silde_finish;
	private PullToRefreshListView ptr_releaseRecord;
	/**
	 * The same list object is handed to the adapter, so clearing or filling it here changes what
	 * the list shows after notifyDataSetChanged.
	 */
	private List<Map<String, String>> releaseRecordList;
	private MultiChoiceAdapter releaseRecordAdapter;
	/**
	 * Set when the left button auto-selects every entry; while true, getView skips the per-row
	 * slide-in animation.
	 */
	boolean isSelectAll = false;
	/**
	 * Read by getView on every bind to decide whether rows show checkboxes and respond to clicks.
	 */
	boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_record_list);
		initTitleBar(TITLE, -1, null, null, null, null, "编辑", new OnTopBannerClickListener() {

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
				/**
				 * 判断是否是编辑模式是则弹出删除框，否则点击返回
				 */
				if (!isEdit)
					onBackPressed();
				else if (isEdit) {
					// With nothing ticked, the delete button first selects every entry, so the
					// dialog then deletes the whole list.
					if (releaseRecordAdapter.getCheckBoxSize() == 0) {
						releaseRecordAdapter.cleanCheckBox();
						for (int i = 0; i < releaseRecordList.size(); i++) {
							releaseRecordAdapter.addCheckBox(releaseRecordList.get(i));
						}
						isSelectAll = true;
						releaseRecordAdapter.notifyDataSetChanged();
					}
					SelectDeleteDialog deletedialog = new SelectDeleteDialog(ReleaseRecordListActivity.this);
					deletedialog.show();
					deletedialog.setOnDeleteListener(new SelectDeleteDialog.OnDeleteListener() {
						@Override
						public void onDeleteClick() {
							// Each call only sends a request; removal happens later in the success
							// callback, so the selection this loop reads does not change while it
							// runs.
							for (int i = 0; i < releaseRecordAdapter.getCheckBoxSize(); i++) {
								// 发送删除请求, 删除成功后才将条目从集合中移除
								deleteItem(i);
							}
							// The progress dialog is hidden either by the callback that removes
							// the last selected entry or by a failure or error status.
							if (releaseRecordAdapter.getCheckBoxSize() > 0)
								showDialogProgress("正在获取数据请稍后");
						}
					});

				}
			}
		});
		findView();
		releaseRecordList = new ArrayList<Map<String, String>>();
		releaseRecordAdapter = new MultiChoiceAdapter(this, releaseRecordList);
		ptr_releaseRecord.setAdapter(releaseRecordAdapter);
		ptr_releaseRecord.setOnItemClickListener(this);
		// Without a login no request is sent and the list stays empty.
		if (MyApplication.isLogined())
			queryAjaxList(MyApplication.getCurrentUser().getId());
		// 侧滑结束关闭
		mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				finish();
			}
		});
		mSildingFinishLayout.setTouchView(silde_finish);

	}

	/**
	 * 编辑模式转换的方法，可多次切换
	 */
	private void changeEditStatus() {
		// Each call flips the mode, so the same right button both enters and leaves edit mode.
		isEdit = !isEdit;
		if (isEdit) {
			setRight2Text("取消");
			setLeft1Text("全部删除");
		} else if (!isEdit) {
			setRight2Text("编辑");
			isSelectAll = false;
			// Leaving edit mode drops all selections, so re-entering starts with nothing ticked.
			releaseRecordAdapter.cleanCheckBox();
			setLeft1Text(null);
			setLegt1Res(-1);

		}
		// Redrawing makes getView slide checkboxes in or out according to the new isEdit value.
		releaseRecordAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void findView() {
		mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.mSildingFinishLayout);
		silde_finish = findViewById(R.id.silde_finish);
		ptr_releaseRecord = (PullToRefreshListView) findViewById(R.id.ptr_release_record);
	}

	/**
	 * 请求网络获取我发布的的ID（信息数据的关键字KEY） 用于进入详情需要携带的ID
	 * */
	public void queryAjaxList(Integer userId) {
		AjaxParams ajaxParams = new AjaxParams();
		// The list request is filtered by the current user's id under the "_f_EQL_m0id" parameter.
		ajaxParams.put("_f_EQL_m0id", "" + userId); 
		MyApplication.getFinalHttp().get(Config.SHOP_LIST, ajaxParams, new AjaxCallBack<String>() {
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				cancalDialogProgress();
			}

			@Override
			public void onStart() {
				super.onStart();
				showDialogProgress("正在请求数据，请稍后...");
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				cancalDialogProgress();
				// Clearing before parsing makes each successful response replace the list rather
				// than append to it.
				releaseRecordList.clear();
				Log.v(TAG, t);
				try {
					JSONArray jsonArr = new JSONArray(t);
					int length = jsonArr.length();
					// 解析数据
					for (int i = 0; i < length; i++) {
						JSONObject jsonObj = jsonArr.getJSONObject(i);
						// Each element must have pid, Id, createDate.time and title; a missing one
						// throws JSONException, which is caught below, keeping the entries added
						// so far and skipping the notify at the end.
						Integer categoryId = jsonObj.getInt("pid");
						Integer shopId = jsonObj.getInt("Id");
						JSONObject createDate = jsonObj.getJSONObject("createDate");
						long createTime = createDate.getLong("time");
						String title = jsonObj.getString("title");
						// Only the category, id and title are kept for each entry.
						addListData(categoryId, shopId, title,  "","");
					} // 解析数据结束
					releaseRecordAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
	/** 发送网络请求删除我发布的中的某一项 */
	private void sendAjaxDeleteRelease(Integer shopId, final Map<String, String> item) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("shopid", "" + shopId);
		Sword_2.debug("shopId-->" + shopId);
		MyApplication.getFinalHttp().get(Config.RELEASE_DEL, ajaxParams, new AjaxCallBack<String>() {
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				cancalDialogProgress();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Log.v(TAG, t);
				try {
					JSONObject jsonObj = new JSONObject(t);
					Integer status = jsonObj.getInt("status");
					// Status 3 removes the captured item from both lists; 1 and 2 show a message
					// and hide progress; any other value changes nothing.
					switch (status) {
					case 3:
						// 将条目从列表和选中集合中移除
						releaseRecordList.remove(item);
						releaseRecordAdapter.checkBoxList.remove(item);
						releaseRecordAdapter.notifyDataSetChanged();
						// When the last selected entry is gone, edit mode is left and the progress
						// dialog hidden.
						if (releaseRecordAdapter.getCheckBoxSize() == 0) {
							changeEditStatus();
							cancalDialogProgress();
						}
						break;
					case 1:
						showDialogMessage("系统错误", null);
						cancalDialogProgress();
						break;
					case 2:
						showDialogMessage("此发布信息不存在", null);
						cancalDialogProgress();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 往原始数据中添加处理的数据结合 */
	public void addListData(Integer categoryId,
			Integer shopId, String title, String date,
			String commentCount) {
		// These keys are read back by onItemClick ("_f_EQI_c0type", "shopid") and deleteItem
		// ("shopid").
		Map<String, String> map = new HashMap<String, String>();
		map.put("_f_EQI_c0type",categoryId+"");
		map.put("shopid", shopId+"");
		map.put(FROM[0], title);
		releaseRecordList.add(map);
	}

	/**
	 * Renders releaseRecordList and keeps checkBoxList, the selected maps. Membership is tested
	 * with Map equality, so the selection holds references to entries of the displayed list.
	 */
	class MultiChoiceAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> releaseRecordList;
		private List<Map<String, String>> checkBoxList;

		public MultiChoiceAdapter(Context context, List<Map<String, String>> collectList) {
			this.context = context;
			this.releaseRecordList = collectList;
			this.checkBoxList = new ArrayList<Map<String, String>>();
		}

		public int getCount() {
			return releaseRecordList.size();
		}

		public Object getItem(int position) {
			return releaseRecordList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/** 获得选中的条目数据 */
		public Map<String, String> getCheckBox(int position) {
			// The position indexes checkBoxList, not the displayed rows.
			return checkBoxList.get(position);
		}

		/** 添加选中的条目数据 */
		public void addCheckBox(Map<String, String> item) {
			checkBoxList.add(item);
		}

		/** 获得选中的长度 */
		public int getCheckBoxSize() {
			return checkBoxList.size();
		}

		/** 清空选中的的放入的集合 */
		public void cleanCheckBox() {
			checkBoxList.clear();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are inflated once and their views cached in a ViewHolder tag; recycled rows
			// reuse them.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_list_collect, null);
				viewHolder = new ViewHolder();
				viewHolder.layout = convertView.findViewById(R.id.layout);
				viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_candelete);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();

			viewHolder.title.setText(releaseRecordList.get(position).get(FROM[0]));
			final ViewHolder holder = viewHolder;
			// 复用的行先去掉旧条目的监听
			viewHolder.checkBox.setOnCheckedChangeListener(null);

			if (isEdit) {
				if (!isSelectAll) {
					showEditMode(viewHolder.checkBox, viewHolder.title);
				}
				// 按选中集合显示勾选状态
				holder.layout.setSelected(checkBoxList.contains(releaseRecordList.get(position)));
				holder.checkBox.setChecked(holder.layout.isSelected());
				holder.layout.setClickable(true);
				holder.layout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// 切换选中状态
						holder.layout.setSelected(!holder.checkBox.isChecked());
						holder.checkBox.setChecked(!holder.checkBox.isChecked());
					}
				});

			} else {
				// Only rows still showing a checkbox animate it out, so already-hidden rows are
				// not animated again.
				if (viewHolder.checkBox.getVisibility() == View.VISIBLE) {
					dismissEditMode(viewHolder.checkBox, viewHolder.title);
				}
				viewHolder.layout.setSelected(false);
				viewHolder.checkBox.setChecked(false);
				holder.layout.setClickable(false);
			}

			final int index = position;
			viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (!checkBoxList.contains(releaseRecordList.get(index))) {
							checkBoxList.add(releaseRecordList.get(index));
						}
					} else {
						checkBoxList.remove(releaseRecordList.get(index));
					}
					//判断是否删除按钮左变为全部删除按钮	
					if (isEdit) {
						// If all or none are ticked, the button reads "全部删除"; otherwise it shows
						// the count, for example 2 of 5 ticked gives "删除(2)".
						if (releaseRecordAdapter.getCheckBoxSize() == getCount() || releaseRecordAdapter.getCheckBoxSize() == 0) {
							setLeft1Text("全部删除");
						} else {
							setLeft1Text("删除(" + releaseRecordAdapter.getCheckBoxSize() + ")");
						}
					}
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		View layout;
		CheckBox checkBox;
		TextView title;
	}

	public void showEditMode(final View checkBoxView, final View titleView) {
		checkBoxView.setVisibility(View.VISIBLE);
		float width = getResources().getDimension(R.dimen.checkbox_width);
		// Checkbox and title both slide from minus the checkbox width to their place over 300 ms,
		// sharing one animation object.
		TranslateAnimation tat = new TranslateAnimation(-width, 0, 0, 0);
		tat.setDuration(300);
		tat.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				checkBoxView.setAnimation(null);
				titleView.setAnimation(null);
			}
		});
		checkBoxView.startAnimation(tat);
		titleView.startAnimation(tat);
	}

	public void dismissEditMode(final View checkBoxView, final View titleView) {
		float width = getResources().getDimension(R.dimen.checkbox_width);
		TranslateAnimation tat = new TranslateAnimation(0, -width, 0, 0);
		tat.setDuration(300);
		tat.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				checkBoxView.setAnimation(null);
				titleView.setAnimation(null);
				// The checkbox is hidden only after the slide ends, so it stays visible while
				// moving out.
				checkBoxView.setVisibility(View.GONE);

			}
		});
		titleView.startAnimation(tat);
		checkBoxView.startAnimation(tat);
	}

	// 删除选中集合中指定位置的发布项
	public void deleteItem(int position) {
		MyApplication.getCurrentUser().getId().intValue();
		// The selected entry's shopid string is parsed back to the int sent in the delete request.
		int shopId = Integer.parseInt(releaseRecordAdapter.getCheckBox(position).get("shopid"));
		sendAjaxDeleteRelease(shopId, releaseRecordAdapter.getCheckBox(position));
	}

	/**
	 * 点击条目时按ID匹配所属大类，携带参数进入详情页
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// position - 1 skips the refresh header row that the pull-to-refresh list counts as
		// position 0.
		String categoryId = releaseRecordList.get(position - 1).get("_f_EQI_c0type");
		bundle.putString("shopid", releaseRecordList.get(position - 1).get("shopid"));
		// Finds the row of ReleaseTypecouponsActivity.typeId containing this category id; rows 0,
		// 1 and 2 map to Privilege_ID, Life_ID and Home_ID. The break leaves only the inner loop,
		// and with no match no type is put in the bundle.
		for (int i = 0; i < ReleaseTypecouponsActivity.typeId.length; i++) {
			for (int j = 0; j < ReleaseTypecouponsActivity.typeId[i].length; j++) {
				if (categoryId.equalsIgnoreCase(ReleaseTypecouponsActivity.typeId[i][j] + "")) {
					if (i == 0)
						bundle.putInt("_f_EQI_c0type", Config.Privilege_ID);
					else if (i == 1)
						bundle.putInt("_f_EQI_c0type", Config.Life_ID);
					else if (i == 2)
						bundle.putInt("_f_EQI_c0type", Config.Home_ID);
					break;
				}
			}
		}
		openActivity(ShopDetailActivity.class, bundle);
	}
}
