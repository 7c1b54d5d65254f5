/*
 * Shows one shop listing fetched from the server. onCreate reads the id and type extras, hides the
 * rows that the type does not use, then starts a detail request and the first comment page while
 * the main layout stays hidden. The detail callback fills every text row, puts a placeholder in
 * empty fields, loads the first picture and records a history entry in the local database, and
 * only then shows the layout. Pulling the scroll view fetches the next comment page and appends
 * rows to commentList, which backs the list adapter, while pageNumber holds the next page to ask
 * for. Taps on the like bar, phone, address, picture and comment box either send a praise request
 * or open another screen, and a login check comes first where a user id is needed.
 */
package com.velbevik.nanshaisland.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.kapp.nanshaisland.R;
import com.briveto.net.fastdevelop.afinal.http.AjaxCallBack;
import com.briveto.net.fastdevelop.afinal.http.AjaxParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velbevik.nanshaisland.adapter.ImageListAdapter;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.database.DatabaseHelper;
import com.velbevik.nanshaisland.ui.base.BaseActivity;
import com.velbevik.nanshaisland.ui.fragment.CityServiceFragment;
import com.velbevik.nanshaisland.ui.fragment.LoveLiveFragment;
import com.velbevik.nanshaisland.ui.view.MyListView;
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
 * Serves as the click listener for every tappable view and as the pull-to-refresh listener of the
 * scroll view, so a single onClick dispatches on view id.
 */
public class ShopDetailActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ScrollView> {

	private static final String TITLE = "详情";
	private LinearLayout layout_title;
	private LinearLayout layout_from;
	private LinearLayout layout_supply;
	private LinearLayout layout_server;
	private LinearLayout layout_price;
	private LinearLayout layout_expiration;
	private LinearLayout layout_contacts;
	private LinearLayout layout_phone;
	private LinearLayout layout_address;
	private LinearLayout layout_description;
	private LinearLayout layout_needNum;
	private RelativeLayout distance_1, distance_2, layout_shop_image;
	private View layout_main;

	private TextView tv_title, tv_from, tv_supply, tv_server, tv_price, tv_expiration,
			tv_contacts, tv_phone, tv_address, tv_description, tv_need_num,
			tv_number, tv_date, tv_praise, tv_comment, comment_title;

	private SildingFinishLayout mSildingFinishLayout;
	private View silde_finish;
	private ImageView iv_shop_image, like_img, iv_commentSend, iv_comment_share,
			iv_comment_cancel;
	private TextView et_comment, like_num;
	private LinearLayout like_bar;
	private DatabaseHelper dbHelper;

	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy only while it
	 * still points to that instance.
	 */
	public static ShopDetailActivity shopDetailActivity;

	private static final String TAG = "ShopDetailActivity";
	/**
	 * Listing id from the intent; it is sent with every request and passed to the comment screen.
	 */
	private int shopId;
	/**
	 * Full image URLs (Config.PATH plus each imgPath) in server order; index 0 is the cover shown
	 * in iv_shop_image, and the whole list goes to the image viewer.
	 */
	private List<String> pictureList;
	private MyListView comment_listview;

	/**
	 * Rows backing commentAdapter, each keyed by FROM; new pages are appended, so the list grows
	 * across refreshes and is never cleared here.
	 */
	private List<Map<String, String>> commentList;
	private ImageListAdapter commentAdapter;
	/**
	 * Next comment page to request, starting at 1; each request post-increments it, and a failed
	 * request resets it to the failed page.
	 */
	private int pageNumber;
	PullToRefreshScrollView pullToRefreshScrollView;
	int typeIndex = 0;
	/**
	 * Listing type from the _f_EQI_c0type extra; it picks which rows filterLayout hides and which
	 * list screen receives a new comment count.
	 */
	private int shopType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shopDetailActivity = this;
		setContentView(R.layout.activity_shop_detail);
		// getInt returns 0 both when the key is absent and when it holds another type, so 0 is the
		// signal to try the String form; a listing id of 0 therefore cannot be passed as an int.
		shopId = getIntent().getExtras().getInt("shopid");
		// the id may also arrive as a string extra
		if (shopId == 0) {
			// Integer.parseInt throws NumberFormatException if the string form is also absent or
			// not numeric, so callers must supply one of the two forms.
			shopId = Integer.parseInt(getIntent().getExtras().getString(
					"shopid"));
		}
		shopType = getIntent().getExtras().getInt("_f_EQI_c0type");
		// Views must be bound before any listener is set or request started, because the callbacks
		// write straight into these fields.
		findView();
		// Created before the detail request so its callback has a list to append image URLs to.
		pictureList = new ArrayList<String>();
		pullToRefreshScrollView.setOnRefreshListener(this);

		tv_title.setOnClickListener(this);

		iv_shop_image.setOnClickListener(this);
		iv_comment_cancel.setOnClickListener(this);
		iv_commentSend.setOnClickListener(this);

		iv_comment_share.setOnClickListener(this);

		like_bar.setOnClickListener(this);
		tv_phone.setOnClickListener(this);
		tv_address.setOnClickListener(this);

		et_comment.setOnClickListener(this);

		dbHelper = new DatabaseHelper(this);

		// Runs before the detail request so that the success callback, which checks
		// layout_expiration visibility, sees the rows already hidden for this type.
		filterLayout(shopType);

		// A logged-in user's id goes along so the reply's status can tell whether this user has
		// already liked the listing.
		if (MyApplication.isLogined()) {
			int userId = MyApplication.getCurrentUser().getId();
			queryAjaxShopDetail("" + userId, shopId);
		} else {
			queryAjaxShopDetail("", shopId);
		}
		// The adapter must exist before the first comment reply arrives, because that callback
		// adds rows and calls notifyDataSetChanged on it.
		commentList = new ArrayList<Map<String, String>>();
		commentAdapter = new ImageListAdapter(this, commentList,
				R.layout.item_list_news_comment, FROM, TO);
		comment_listview.setAdapter(commentAdapter);

		pageNumber = 1;
		// Requests page 1 and leaves pageNumber at 2, so the first pull asks for page 2.
		queryAjaxShopComment(shopId, pageNumber++);
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
					@Override
					public void onSildingFinish() {
						ShopDetailActivity.this.finish();
					}
				});
		// Only touches that start on silde_finish drive the slide-to-close gesture, which finishes
		// the activity.
		mSildingFinishLayout.setTouchView(silde_finish);
		// Stays hidden until the detail reply has filled every row; a failed request never shows
		// it.
		layout_main.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The comparison keeps an older instance being destroyed from clearing a newer instance
		// that already replaced the static handle.
		if (shopDetailActivity == this)
			shopDetailActivity = null;
	}

	/**
	 * Type 1 hides supply and source, type 2 hides supply and expiration, and type 3 hides
	 * expiration; types 2 and 3 also remove all padding from the line_server view, and any other
	 * type keeps every row.
	 */
	private void filterLayout(int shopType) {
		View view = findViewById(R.id.line_server);
		switch (shopType) {
		case 1:
			layout_supply.setVisibility(View.GONE);
			layout_from.setVisibility(View.GONE);
			break;
		case 2:
			layout_supply.setVisibility(View.GONE);
			layout_expiration.setVisibility(View.GONE);
			view.setPadding(0, 0, 0, 0);
			break;
		case 3:
			layout_expiration.setVisibility(View.GONE);
			view.setPadding(0, 0, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Binds view fields by id. tv_praise and like_num both look up R.id.like_num, so they are the
	 * same view and writing either one changes the praise count shown.
	 */
	private void findView() {
		layout_shop_image = (RelativeLayout) findViewById(R.id.layout_shop_image);
		iv_shop_image = (ImageView) findViewById(R.id.iv_shop_image);
		tv_number = (TextView) findViewById(R.id.tv_number);
		mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.mSildingFinishLayout);
		silde_finish = findViewById(R.id.silde_finish);
		layout_main = findViewById(R.id.layout_main);
		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.sv_shop);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_praise = (TextView) findViewById(R.id.like_num);
		tv_comment = (TextView) findViewById(R.id.tv_comment_num);
		layout_title = (LinearLayout) findViewById(R.id.layout_title);
		layout_from = (LinearLayout) findViewById(R.id.layout_from);
		layout_supply = (LinearLayout) findViewById(R.id.layout_supply);
		layout_server = (LinearLayout) findViewById(R.id.layout_server);
		layout_price = (LinearLayout) findViewById(R.id.layout_price);
		layout_expiration = (LinearLayout) findViewById(R.id.layout_expiration);
		layout_contacts = (LinearLayout) findViewById(R.id.layout_contacts);
		layout_phone = (LinearLayout) findViewById(R.id.layout_phone);
		layout_address = (LinearLayout) findViewById(R.id.layout_address);
		layout_description = (LinearLayout) findViewById(R.id.layout_description);
		layout_needNum = (LinearLayout) findViewById(R.id.layout_need_num);
		distance_1 = (RelativeLayout) findViewById(R.id.distance_1);
		distance_2 = (RelativeLayout) findViewById(R.id.distance_2);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_from = (TextView) findViewById(R.id.tv_from);
		tv_supply = (TextView) findViewById(R.id.tv_supply);
		tv_server = (TextView) findViewById(R.id.tv_server);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_expiration = (TextView) findViewById(R.id.tv_expiration);
		tv_contacts = (TextView) findViewById(R.id.tv_contacts);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_description = (TextView) findViewById(R.id.tv_description);
		tv_need_num = (TextView) findViewById(R.id.tv_need_num);

		comment_title = (TextView) findViewById(R.id.comment_title);
		like_img = (ImageView) findViewById(R.id.like_img);
		like_num = (TextView) findViewById(R.id.like_num);
		like_bar = (LinearLayout) findViewById(R.id.like_bar);
		et_comment = (TextView) findViewById(R.id.et_comment);
		iv_commentSend = (ImageView) findViewById(R.id.iv_comment_send);
		iv_comment_share = (ImageView) findViewById(R.id.iv_comment_share);
		iv_comment_cancel = (ImageView) findViewById(R.id.iv_comment_cancel);

		comment_listview = (MyListView) findViewById(R.id.comment_listview);
	}

	/**
	 * Stores one history row per successful detail load, with the listing's type, id and title and
	 * the viewing time formatted by StringUtils.parseTime.
	 */
	private void recordHistory(Integer shopType, Integer shopId, String title,
			String date) {
		dbHelper.insertHistory(shopType, shopId, title, date);
	}

	/**
	 * Fetches the listing, with a progress dialog shown from onStart until the reply; userId is
	 * empty for guests, and then no adid parameter is sent.
	 */
	private void queryAjaxShopDetail(String userId, final int shopId) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("shopid", "" + shopId);

		if (userId.length() > 0) {
			ajaxParams.put("adid", "" + userId);
		}

		MyApplication.getFinalHttp().get(Config.SHOP_DETAIL, ajaxParams,
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						cancalDialogProgress();
						// The dialog's button leaves the screen, so a failed load never shows the
						// still-hidden detail layout.
						showDialogMessage("获取数据失败",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										onBackPressed();
									}
								});
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onStart() {
						showDialogProgress("正在获取数据，请稍后");
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						Log.v("", t);
						cancalDialogProgress();
						try {
							JSONObject jsonObj;
							jsonObj = new JSONObject(t);
							// Like state: 1 fills the heart, 2 and 3 show the outline, and a
							// missing status or any other value leaves the icon as the layout set
							// it.
							if (!jsonObj.isNull("status")) {
								int status = jsonObj.getInt("status");
								switch (status) {
								case 1:
									setLikedImg(true);
									break;
								case 2:
									setLikedImg(false);

									break;
								case 3:
									setLikedImg(false);

									break;
								default:
									break;
								}
							}
							// Both arrays are required; if either key is absent, getJSONArray
							// throws and the catch routes to onFailure.
							JSONArray shopJsonArray = jsonObj
									.getJSONArray("shop");
							JSONArray pictureJsonArray = jsonObj
									.getJSONArray("shopimgs");
							int length = pictureJsonArray.length();
							for (int i = 0; i < length; i++) {
								// Paths arrive relative, so Config.PATH is prefixed; an imgPath of
								// a/b.jpg becomes Config.PATH followed by a/b.jpg.
								String pictureUrl = Config.PATH
										+ pictureJsonArray.getJSONObject(i)
												.getString("imgPath");
								pictureList.add(pictureUrl);
							}
							// Only the first shop object is read; an empty array throws
							// JSONException and ends in the failure dialog.
							JSONObject shopJsonObj = shopJsonArray
									.getJSONObject(0);
							String miniIcon = Config.PATH
									+ shopJsonObj.getString("miniIcon");
							String issueDate = "";
							// createDate is an object whose time field holds epoch milliseconds;
							// when it is null the date stays empty and the label shows only its
							// prefix.
							if (!shopJsonObj.isNull("createDate")) {
								long issueTimeLong = shopJsonObj.getJSONObject(
										"createDate").getLong("time");
								issueDate = StringUtils
										.parseDate(issueTimeLong);

							}
							String praiseCount = shopJsonObj
									.getString("zanNum");
							String commentCount = shopJsonObj.getString("plNum");

							// Android's JSONObject.getString turns a JSON null into the text null,
							// so that text is treated as a missing count and shown as 0.
							if (praiseCount.equals("null")) {
								praiseCount = "0";
							}
							if (commentCount.equals("null")) {
								commentCount = "0";
							}
							String title = shopJsonObj.getString("title");
							String from = shopJsonObj.getString("source");
							String supply = shopJsonObj.getString("hasNeed");
							String server = shopJsonObj
									.getString("hasService");
							String price = shopJsonObj.getString("price");
							// Price and source get the same null-text check but map to empty,
							// which the placeholder step below turns into 暂无.
							if (price.equals("null"))
								price = "";
							if (from.equals("null"))
								from = "";
							String endDate = "";
							if (!shopJsonObj.isNull("endDate")) {
								long endtimeLong = shopJsonObj.getJSONObject(
										"endDate").getLong("time");
								endDate = StringUtils.parseDate(endtimeLong);
							}
							String contacts = shopJsonObj.getString("contact");
							String phone = shopJsonObj
									.getString("contactPhone");

							String address = shopJsonObj.getString("address");

							String description = shopJsonObj
									.getString("description");
							String need_num = shopJsonObj.getString("zpNum");

							// date
							tv_date.setText("发布时间:" + issueDate);
							// updatePraiseAndComment follows these direct writes and also sets the
							// comment-section heading from the count.
							tv_praise.setText(praiseCount);
							tv_comment.setText(commentCount);
							updatePraiseAndComment(praiseCount, commentCount);

							// title
							tv_title.setText(title);
							// A single-line title is centred both ways; a wrapped title is only
							// centred vertically, so its lines stay at the start edge.
							int lineCount = tv_title.getLineCount();
							if (lineCount == 1) {

								tv_title.setGravity(Gravity.CENTER);
							} else {
								tv_title.setGravity(Gravity.CENTER_VERTICAL);
							}
							// other
							tv_from.setText(from);
							tv_supply.setText(supply);
							tv_server.setText(server);
							tv_price.setText(price);
							tv_expiration.setText(endDate);
							tv_contacts.setText(contacts);

							// setFlags replaces the paint flags with underline only; the number
							// can be tapped, and onClick dials it.
							tv_phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
							tv_phone.setText(phone);
							tv_address.setText(address);
							tv_description.setText(description);
							tv_need_num.setText(need_num);

							// shop_image
							if (pictureList.size() <= 0) {
								layout_shop_image.setVisibility(View.GONE);
							} else {
								ImageLoader.getInstance().displayImage(
										pictureList.get(0), iv_shop_image);
							}
							// The count badge appears only when there are at least two images to
							// browse.
							if (pictureList.size() > 1) {
								tv_number.setVisibility(View.VISIBLE);
							}
							// Each empty field shows 暂无 instead; these checks run after the
							// setText calls above, so they overwrite the blank text.
							if (supply.length() == 0) {
								tv_supply.setText("暂无");
							}
							if (from.length() == 0) {
								tv_from.setText("暂无");
							}
							if (server.length() == 0) {
								tv_server.setText("暂无");
							}
							if (price.length() == 0) {
								tv_price.setText("暂无");
							}
							// A row hidden by filterLayout also gets the placeholder, whatever
							// date the server sent.
							if (endDate.length() == 0
									|| layout_expiration.getVisibility() == View.GONE) {
								tv_expiration.setText("暂无");
							}
							if (contacts.length() == 0) {
								tv_contacts.setText("暂无");
							}
							// Removing the listener keeps a tap on the placeholder from being
							// passed to the dialer.
							if (phone.length() == 0) {
								tv_phone.setText("暂无");
								tv_phone.setOnClickListener(null);
							}
							if (address.length() == 0) {
								tv_address.setText("暂无");
							}
							if (need_num.length() == 0) {
								tv_need_num.setText("暂无");
							}
							if (description.length() == 0) {
								tv_description.setText("暂无");
							}
							// Reads the activity field explicitly; this local then shadows the
							// method parameter for the rest of the callback, and both hold the
							// same id.
							int shopId = ShopDetailActivity.this.shopId;
							int shopType = getIntent().getExtras().getInt(
									"_f_EQI_c0type");
							// The history timestamp is the time of viewing, not the listing's
							// createDate.
							String currentDate = StringUtils
									.parseTime(System.currentTimeMillis());
							recordHistory(shopType, shopId, title, currentDate);
							// 分享
							int type = getIntent().getExtras().getInt(
									"_f_EQI_c0type");

							String s = "标题:" + title + "\n" + "价格:" + price
									+ "\n" + "联系人:" + contacts + "\n" + "电话:"
									+ phone + "\n" + "地址:" + address + "\n"
									+ "描述:" + description;

							// Passes the type, the id, the title twice and the icon URL
							// (Config.PATH plus miniIcon) to the base-class dialog setup.
							initPlusDialogContent(type, "" + shopId, title,
									title, miniIcon);
							layout_main.setVisibility(View.VISIBLE);
							cancalDialogProgress();
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(e, 0, e.getMessage());
						}
						super.onSuccess(t);
					}
				});
	}

	/**
	 * Scrolls the inner ScrollView of the pull-to-refresh wrapper back to its top; a tap on the
	 * title triggers it.
	 */
	public void returnToTop() {
		pullToRefreshScrollView.getRefreshableView()
				.fullScroll(ScrollView.FOCUS_UP);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// ACTION_CALL places the call directly instead of opening the dialer, and on Android it
		// requires the CALL_PHONE permission.
		case R.id.tv_phone:
			Uri uri = Uri.parse("tel:" + tv_phone.getText());
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);
			break;
		case R.id.tv_title:
			returnToTop();
			break;
		// The image viewer gets a nested bundle under the imgUrls extra and starts at picture 0;
		// the cast succeeds because pictureList was created as an ArrayList.
		case R.id.iv_shop_image:
			Bundle bundle = new Bundle();
			bundle.putInt("position", 0);
			bundle.putString("title", tv_title.getText().toString());
			bundle.putStringArrayList("imgUrls",
					(ArrayList<String>) pictureList);
			Intent intent_ = new Intent(ShopDetailActivity.this,
					NewsImageActivity.class);
			intent_.putExtra("imgUrls", bundle);
			openActivity(intent_);
			break;
		// The map screen receives the displayed address text, which is the placeholder 暂无 when the
		// listing has no address.
		case R.id.tv_address:
			Bundle bundle_ = new Bundle();
			bundle_.putString("detail_adress", tv_address.getText().toString());
			openActivity(ShopDetailMapActivity.class, bundle_);
			break;
		case R.id.iv_comment_cancel:
			finish();
			break;
		// Commenting needs a login; logged-in users go to a separate comment-entry screen that
		// receives the listing id.
		case R.id.et_comment:
			if (!MyApplication.isLogined()) {
				showDialogLogin();
			} else {
				Bundle bundle_am = new Bundle();
				bundle_am.putInt("shopid", shopId);
				openActivity(CommentTextActivity.class, bundle_am);

			}
			break;
		// Shows the share dialog and hides the soft keyboard tied to the comment box.
		case R.id.iv_comment_share:
			plusDialog.show();
			hideKeyboard(et_comment);
			break;
		// A like needs the user id, so guests get the login prompt instead.
		case R.id.like_bar:
			if (MyApplication.isLogined()) {
				int userId = MyApplication.getCurrentUser().getId();
				sendAjaxPraise(userId, shopId);
			} else {
				showDialogLogin();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a like for this user and listing and reports the status in an alert. Only status 3
	 * changes the UI: it fills the heart and applies the favInt and revInt counts. Statuses 1, 2,
	 * 4 and 6 only pick the message, and any other code keeps the default unknown-message text.
	 */
	private void sendAjaxPraise(Integer userId, final Integer shopId) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("adid", "" + userId);
		ajaxParams.put("shopid", "" + shopId);
		MyApplication.getFinalHttp().get(Config.SHOP_PRAISE, ajaxParams,
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						showToast("连接服务器失败");
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(String t) {
						try {
							JSONObject jsonObj = new JSONObject(t);
							int status = jsonObj.getInt("status");
							// Both counts are read before the switch, so a reply lacking either
							// one throws and ends in the catch with no dialog.
							String pariseCount = jsonObj.getString("favInt");
							String commentCount = jsonObj.getString("revInt");

							String msg = "收到未知消息";
							switch (status) {
							case 1:
								msg = "点赞失败";
								break;
							case 2:
								msg = "请勿重复点赞";
								break;
							case 3:
								msg = "点赞成功";
								setLikedImg(true);
								updatePraiseAndComment(pariseCount, commentCount);
								break;
							case 4:
								msg = "点赞用户不存在或者歌星不存在";
								break;
							case 6:
								msg = "正在赞";
								break;
							}
							showAlertDialog(R.string.tip, msg, R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									});
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(t);
					}
				});
	}

	/**
	 * Loads one page of comments and appends its rows; pagerNumber is the page asked for, which is
	 * one less than pageNumber when the request starts.
	 */
	private void queryAjaxShopComment(final Integer shopId, int pagerNumber) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("shopid", "" + shopId);
		ajaxParams.put("pager.pageNumber", "" + pagerNumber);
		Log.v(TAG, ajaxParams.getParamString());
		MyApplication.getFinalHttp().get(Config.SHOP_COMMENT, ajaxParams,
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						showQueryFailToast();
						// For example, a pull requests page 3 and moves pageNumber to 4; if that
						// request fails, pageNumber becomes 3 again and the next pull asks for
						// page 3.
						pageNumber = pagerNumber; // 下次重新请求失败的页
						pullToRefreshScrollView.onRefreshComplete();
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(String t) {
						try {
							// The reply is a bare JSON array of comments; an empty array adds
							// nothing but still ends the refresh animation.
							JSONArray jsonArray = new JSONArray(t);
							int length = jsonArray.length();
							for (int i = 0; i < length; i++) {
								JSONObject jsonObj = jsonArray.getJSONObject(i);

								String portrainUrl = Config.PATH
										+ jsonObj.getString("imaPath");
								String nickName = jsonObj.getString("name");
								// createDate must be present with a time field here; unlike in the
								// detail reply there is no null check, so a missing date raises
								// JSONException.
								Long time = jsonObj.getJSONObject("createDate")
										.getLong("time");
								String date = StringUtils.parseTime(time);
								String content = jsonObj.getString("content");

								addListData(portrainUrl, nickName, date,
										content);
							}
							// The adapter is notified only after the whole page is added, and then
							// the base-class helper setListViewHeightBasedOnChildren runs on the
							// list while it holds the new rows.
							pullToRefreshScrollView.onRefreshComplete();
							commentAdapter.notifyDataSetChanged();
							setListViewHeightBasedOnChildren(comment_listview);
						} catch (JSONException e) {
							e.printStackTrace();
							pullToRefreshScrollView.onRefreshComplete();
							commentAdapter.notifyDataSetChanged();
						}
						super.onSuccess(t);
					}
				});
	}

	/**
	 * Posts a comment for the user and listing. On status 2 the input is cleared, the counts are
	 * refreshed, and the new comment count goes to the list screen that matches shopType
	 * (privilege, life or home); other types update nothing more. Statuses 1, 3 and 4 only choose
	 * the message, and any other value shows an empty one.
	 */
	private void sendAjaxComment(final Integer userId, final Integer shopId,
			final String content) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("adid", "" + userId);
		ajaxParams.put("shopid", "" + shopId);
		ajaxParams.put("content", content);
		MyApplication.getFinalHttp().get(Config.SHOP_COMMENT_ADD, ajaxParams,
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						showToast("评论失败");
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(String t) {
						Log.v(TAG, t);
						try {
							JSONObject jsonObj = new JSONObject(t);
							String msg = "";
							// status is final because the dialog's click handler reads it after
							// this callback returns.
							final int status = jsonObj.getInt("status");
							String pariseCount = jsonObj.getString("favInt");
							String commentCount = jsonObj.getString("revInt");
							switch (status) {
							case 1:
								msg = "系统错误";
								break;
							case 2:
								msg = "评论成功";
								et_comment.setText("");
								updatePraiseAndComment(pariseCount,
										commentCount);
								if (shopType == Config.Privilege_ID) {
									PrivilegeListActivity
											.setRefreshCommentCount(commentCount);
								} else if (shopType == Config.Life_ID) {
									LoveLiveFragment
											.setRefreshCommentCount(commentCount);
								} else if (shopType == Config.Home_ID) {
									CityServiceFragment
											.setRefreshCommentCount(commentCount);
								}
								break;
							case 3:
								msg = "评论用户为空";
								break;
							case 4:
								msg = "评论为空";
								break;
							}
							showAlertDialog(R.string.tip, msg, R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (status == 2) {
												Bundle bundle = new Bundle();
												bundle.putInt("shopid", shopId);
											}
											dialog.cancel();
										}
									});
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(t);
					}
				});
	}

	/**
	 * FROM keys and TO view ids are parallel arrays: the value stored under FROM[i] in a comment
	 * row is bound to view TO[i] of item_list_news_comment.
	 */
	private static final String[] FROM = new String[] { "portrainUrl", "nickName",
			"date", "content" };
	private static final int[] TO = new int[] { R.id.iv_portrain, R.id.tv_nickname,
			R.id.tv_date, R.id.tv_content };

	/**
	 * Appends one comment row at the end, so rows keep the server's order, page after page.
	 */
	private void addListData(String portrainUrl, String nickName, String date,
			String content) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(FROM[0], portrainUrl);
		map.put(FROM[1], nickName);
		map.put(FROM[2], date);
		map.put(FROM[3], content);
		commentList.add(map);
	}

	/**
	 * Builds the same row shape as addListData but inserts it at index 0, so the entry appears
	 * above every loaded comment.
	 */
	private void addListDataAtFrist(String portrainUrl, String nickName,
			String date, String content) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(FROM[0], portrainUrl);
		map.put(FROM[1], nickName);
		map.put(FROM[2], date);
		map.put(FROM[3], content);
		commentList.add(0, map);
	}

	/**
	 * Filled heart when liked, outline otherwise; called from the detail reply's status and after
	 * a successful like.
	 */
	public void setLikedImg(boolean isLiked) {
		if (isLiked) {
			like_img.setImageResource(R.drawable.liked_fill);
		} else {
			like_img.setImageResource(R.drawable.liked_stock);

		}
	}

	/**
	 * Praise text is replaced only by a real value, so the text null or an empty string leaves the
	 * shown count alone. A comment count of null, empty or 0 sets the heading to 暂无评论 and leaves
	 * tv_comment unchanged; any other value is shown and the heading becomes 最新评论, so 5 shows 5
	 * under 最新评论.
	 */
	public void updatePraiseAndComment(final String praiseCount,
			final String commentCount) {
		if (!praiseCount.equals("null") && !praiseCount.equals("")) {
			try {
				tv_praise.setText(praiseCount);
			} catch (Exception e) {
				tv_praise.setText("");
			}
		}
		if (commentCount.equals("null") || commentCount.equals("")
				|| commentCount.equals("0")) {
			comment_title.setText("暂无评论");
		} else {
			tv_comment.setText(commentCount);
			comment_title.setText("最新评论");
		}
	}

	/**
	 * Each pull fetches the next page and advances pageNumber; after onCreate has loaded page 1,
	 * the first pull asks for page 2.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		queryAjaxShopComment(shopId, pageNumber++);
	}

	/**
	 * Pager adapter that shows one cropped ImageView per URL, each tagged with its position so
	 * that a tap opens the image viewer at that picture.
	 */
	class PicturePagerAdapter extends PagerAdapter implements
			View.OnClickListener {

		/**
		 * onClick casts this list to ArrayList, so callers must pass an ArrayList.
		 */
		private List<String> pictureList;

		public PicturePagerAdapter(List<String> pictureList) {
			this.pictureList = pictureList;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return (pictureList != null ? pictureList.size() : 0);
		}

		@Override
		public View instantiateItem(View container, int position) {
			// onClick reads this position tag back, because every page shares one click listener.
			ImageView imageView = new ImageView(container.getContext());
			imageView.setTag(position);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(this);
			ImageLoader.getInstance()
					.displayImage(pictureList.get(position), imageView);

			((ViewPager) container).addView(imageView);

			return imageView;
		}

		/**
		 * Removes the view that instantiateItem returned; isViewFromObject relies on that view
		 * being the key object.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void onClick(View v) {
			Log.v(TAG, String.valueOf(v.getTag()));
			// The tag goes through its string form back to the int position set in
			// instantiateItem.
			int position = Integer.valueOf(String.valueOf(v.getTag()));
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			bundle.putString("title", tv_title.getText().toString());
			bundle.putStringArrayList("imgUrls",
					(ArrayList<String>) pictureList);
			Intent intent_ = new Intent(ShopDetailActivity.this,
					NewsImageActivity.class);
			intent_.putExtra("imgUrls", bundle);
			// Unlike the cover tap, this calls startActivity directly instead of the base-class
			// openActivity.
			startActivity(intent_);
		}
	}
}
