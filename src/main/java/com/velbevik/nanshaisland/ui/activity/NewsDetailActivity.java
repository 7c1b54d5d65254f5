/*
 * Shows one news item, whose id comes from the intent extras, and lets the user like it, comment
 * on it and share it. A detail request, sent with the user id when logged in, fills the header
 * image or video thumbnail, title, date, intro, counts and the HTML body in a WebView. When the
 * WebView reports full progress, the first page of comments is fetched. Each pull-to-refresh then
 * requests the next page, and the results are appended to the list the adapter reads. The shared
 * counter pageNumber drives that paging. A handler loop keeps resizing the WebView to its content
 * until the activity is destroyed.
 */
package com.velbevik.nanshaisland.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.kapp.nanshaisland.R;
import com.briveto.net.fastdevelop.afinal.FinalHttp;
import com.briveto.net.fastdevelop.afinal.http.AjaxCallBack;
import com.briveto.net.fastdevelop.afinal.http.AjaxParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velbevik.nanshaisland.adapter.ImageListAdapter;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.ui.base.BaseActivity;
import com.velbevik.nanshaisland.ui.fragment.NewsListFragment;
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
 * Acts as the click, focus and pull-to-refresh listener for its own views. Dialog, toast, login,
 * keyboard, share-dialog and openActivity helpers are inherited from BaseActivity.
 */
public class NewsDetailActivity extends BaseActivity implements OnClickListener,OnFocusChangeListener,OnRefreshListener<ScrollView>{

	private SildingFinishLayout mSildingFinishLayout;
	private View silde_finish,layout_main;
	private PullToRefreshScrollView pullToRefreshScrollView;
	private ImageView iv_newsImage,iv_news_vedio_image,iv_comment_cancel,like_img;
	private TextView tv_newsImageNum;//image count indicator
	private TextView tv_newsTitle;
	private TextView tv_date;
	private TextView tv_intro;
	private WebView wv_content;//news body
	private LinearLayout layout_commentBar,like_bar;
	private TextView et_comment;
	private ImageView iv_commentSend;
	private ImageView iv_comment_share;
	private TextView tv_comment_num,like_num;
	private TextView comment_title;

	
	/**
	 * Number of the next comments page to request. It starts at 1 and is post-incremented on every
	 * request, so requests go 1, 2, 3 and so on.
	 */
	private int pageNumber;
	private static final String TAG = "NewsDetailActivity";
	private ImageListAdapter newsCommentAdapter;
	/**
	 * Backing list shared with newsCommentAdapter, with each entry keyed by FROM. It is only ever
	 * added to, so every loaded page grows the list.
	 */
	private List<Map<String, String>> newsCommentList;
	/**
	 * Full image URLs built from Config.PATH plus picPath. The first entry is the header image,
	 * the gallery's list, or the video URL when the type is 1.
	 */
	private ArrayList<String> newsImageList;
	
	private MyListView comment_listview;

	int newsId=0;
	/**
	 * Set from the detail's "types" field, and stays 0 when that field is null. The click handler
	 * of the header image branches on it.
	 */
	private int newsType = 0;//0 image news, 1 video news, 2 text only

	/**
	 * FROM and TO pair up by index for the adapter: FROM[0] portrait URL goes to iv_portrain,
	 * FROM[1] name to tv_nickname, and so on.
	 */
	private static final String TITLE = "资讯详情",FROM[]={"portrainUrl","name","date","content"};
	private static final int TO[] ={R.id.iv_portrain,R.id.tv_nickname,R.id.tv_date,R.id.tv_content};
	/**
	 * The only message code the height-check handler acts on.
	 */
	private static final int CHECK_HEIGHT=1;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		findView();
		// getExtras() must be non-null here. getInt returns 0 when "newsid" is absent.
		newsId = getIntent().getExtras().getInt("newsid");
		pageNumber=1;

		newsImageList=new ArrayList<String>();
		newsCommentList=new ArrayList<Map<String,String>>();
		// The adapter is bound to the empty list first, so later additions followed by
		// notifyDataSetChanged show up without rebinding.
		newsCommentAdapter=new ImageListAdapter(this, newsCommentList, R.layout.item_list_news_comment, FROM, TO);
		comment_listview.setAdapter(newsCommentAdapter);

		// Must run after findView, because it reads and replaces the header image's layout params.
		adjustImageViewSize(iv_newsImage);
		
		pullToRefreshScrollView.setOnRefreshListener(this);

		iv_newsImage.setOnClickListener(this);
		iv_commentSend.setOnClickListener(this);
		iv_comment_share.setOnClickListener(this);
		iv_comment_cancel.setOnClickListener(this);
		tv_newsTitle.setOnClickListener(this);
		et_comment.setOnClickListener(this);
		like_bar.setOnClickListener(this);

		
		//load the news detail, with the user id when logged in
		if(MyApplication.isLogined()){
			int userId = MyApplication.getCurrentUser().getId();
			queryAjaxNewsDetail(""+userId,newsId);
		}else{
			queryAjaxNewsDetail("",newsId);
		}
			
		Integer resId = 0;
		View layout1 = View.inflate(getApplicationContext(), R.layout.activity_person_information,null);

		//swipe to close the activity
        mSildingFinishLayout
                .setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

                    @Override
                    public void onSildingFinish() {
                        NewsDetailActivity.this.finish();
                    }
                });

        // The main layout stays hidden until the WebView's progress reaches 100, where it is made
        // visible.
        mSildingFinishLayout.setTouchView(silde_finish);
        layout_main.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Periodically re-measures the WebView height.
	 */
	private Handler mHandler = new Handler(){
		// Runs on the thread that created the handler, the UI thread during activity construction,
		// so checkHeight may touch views.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHECK_HEIGHT:
				checkHeight();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// stop the periodic height check
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void findView() {
		mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.mSildingFinishLayout);
		silde_finish = findViewById(R.id.silde_finish);
		layout_main = findViewById(R.id.layout_main);
		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.sv_news);
		iv_newsImage = (ImageView) findViewById(R.id.iv_news_image);
		iv_news_vedio_image = (ImageView) findViewById(R.id.iv_news_vedio_image);
		tv_newsImageNum = (TextView) findViewById(R.id.tv_number);
		tv_newsTitle = (TextView) findViewById(R.id.tv_news_title);
		tv_date = (TextView) findViewById(R.id.tv_news_date);
		tv_intro = (TextView) findViewById(R.id.tv_news_intro);
		wv_content = (WebView) findViewById(R.id.wv_news_content);
		layout_commentBar = (LinearLayout) findViewById(R.id.layout_comment_bar);
		et_comment = (TextView) findViewById(R.id.et_comment);
		iv_commentSend = (ImageView) findViewById(R.id.iv_comment_send);
		iv_comment_share = (ImageView) findViewById(R.id.iv_comment_share);
		tv_comment_num = (TextView) findViewById(R.id.tv_comment_num);
		comment_title = (TextView) findViewById(R.id.comment_title);
		iv_comment_cancel = (ImageView) findViewById(R.id.iv_comment_cancel);
		like_img = (ImageView) findViewById(R.id.like_img);
		like_num = (TextView) findViewById(R.id.like_num);
		like_bar = (LinearLayout) findViewById(R.id.like_bar);
		comment_listview = (MyListView) findViewById(R.id.comment_listview);
	}
	/**
	 * Resizes the WebView to its content height and schedules the next check.
	 */
	private void checkHeight() {
		// Schedules the next check before resizing, so once started the loop repeats every 200 ms
		// until onDestroy clears the queue.
		mHandler.sendEmptyMessageDelayed(CHECK_HEIGHT, 200);
		mHandler.post(new Runnable() {
			public void run() {
				// Height in pixels is the content height times the current scale. For example,
				// 1500 times 2.0 gives a 3000-pixel-high WebView, so the outer scroll view, not
				// the WebView, does the scrolling.
				wv_content.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,(int)(wv_content.getContentHeight()*wv_content.getScale())));
			}
		});
	}
	/**
	 * Sets the like icon.
	 * @param isLiked whether the news is liked
	 */
	public void setLikedImg(boolean isLiked){
		if(isLiked){
			like_img.setImageResource(R.drawable.liked_fill);
		}else{
			like_img.setImageResource(R.drawable.liked_stock);
		}
	}
	/**
	 * Loads the news detail.
	 * @param userId
	 * 			   user id, empty when not logged in
	 * @param newsId
	 * 			   news id
	 */
	private void queryAjaxNewsDetail(String userId,Integer newsId){
		AjaxParams ajaxParams = new AjaxParams();
		// An empty id means anonymous, and then only "newsid" is sent.
		if(userId.length()>0){
			ajaxParams.put("adid", ""+userId);
		}
		ajaxParams.put("newsid", ""+newsId);
		MyApplication.getFinalHttp().get(Config.NEWS_DETAIL,	ajaxParams,
				new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}
			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				cancalDialogProgress();
				showDialogMessage("获取资讯详情失败",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								onBackPressed();
							}
						});
				super.onFailure(t, errorNo, strMsg);
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				JSONObject jsonObj;
				try {
					Log.e("", t);
					JSONObject jobj = new JSONObject(t);
					// Status sets the like icon: 1 shows it as liked, 2 and 3 as not liked, and
					// any other value leaves it unchanged.
					int status = jobj.getInt("status");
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
					}
					jsonObj = jobj.getJSONObject("news");
					String praiseCount = jsonObj.getString("dzNum");
					String commentCount = jsonObj.getString("plNum");
					// This final local shadows the newsId field with the server's id, and the
					// WebChromeClient and share setup below capture it.
					final Integer newsId = jsonObj.getInt("id");
					// "createDate" is a nested object whose "time" long is formatted by
					// StringUtils.parseDate.
					long createDate = jsonObj.getJSONObject("createDate").getLong("time");
					String dateTime = StringUtils.parseDate(createDate);
					String title = jsonObj.getString("title");
					String intro = jsonObj.getString("daoyu");
					String message = jsonObj.getString("message");
					newsType = 0;
					if (!jsonObj.isNull("types")) {
						newsType = jsonObj.getInt("types");
					}
					// The images are read from the top-level object, not from "news". The list is
					// cleared first, so a repeated load does not duplicate URLs.
					JSONArray newsImgArray = jobj.getJSONArray("newsimgs");
					newsImageList.clear();
					for(int i = 0;i < newsImgArray.length(); i++){
						String newsImgUrl = Config.PATH
								+ newsImgArray.getJSONObject(i).get("picPath");
						newsImageList.add(newsImgUrl);
					}
					String miniIcon = Config.PATH + jsonObj.getString("minIcon");
					// Type 0 loads the first image into the header. Type 1 shows a centred play
					// button over the minIcon thumbnail. Type 2 only hides the header. With no
					// images, types 0 and 1 hide the header.
					if(newsType == 0){//image news
						if(newsImageList.size() > 0) {
							iv_newsImage.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(
									newsImageList.get(0), iv_newsImage);
						} else {
							iv_newsImage.setVisibility(View.GONE);
						}
						if (iv_news_vedio_image.getVisibility() != View.GONE) {
							iv_news_vedio_image.setVisibility(View.GONE);
						}
					} else if (newsType == 1) {//video news
						if (newsImageList.size() > 0) {
							iv_newsImage.setVisibility(View.VISIBLE);
							iv_newsImage.setScaleType(ScaleType.CENTER);
							iv_newsImage.setImageResource(R.drawable.btn_viedo_play);
							if (iv_news_vedio_image.getVisibility() != View.VISIBLE) {
								iv_news_vedio_image.setVisibility(View.VISIBLE);
							}
							ImageLoader.getInstance().displayImage(miniIcon, iv_news_vedio_image);
						} else {
							iv_newsImage.setVisibility(View.GONE);
							iv_news_vedio_image.setVisibility(View.GONE);
						}
					} else if (newsType == 2) {//text only
						iv_newsImage.setVisibility(View.GONE);
					}
					// The counter is visible only with two or more images: 3 images show it, 1
					// hides it. Its text is not set here.
					if(newsImageList.size() > 1) {
						tv_newsImageNum.setVisibility(View.VISIBLE);
					} else {
						tv_newsImageNum.setVisibility(View.GONE);
					}
					like_num.setText(praiseCount);
					tv_comment_num.setText(commentCount);
					// An empty string, "null" in any case, or "0" counts as no comments and picks
					// the empty-comments title. The number itself was already written on the line
					// above either way.
					if (!commentCount.equals("") && !commentCount.equalsIgnoreCase("null")
							&& !commentCount.equals("0")) {
						tv_comment_num.setText(commentCount);
						comment_title.setText("最新评论");
					} else {
						comment_title.setText("暂无评论");
					}
					tv_newsTitle.setText(title);
					// A single-line title is centred both ways. Longer titles are centred only
					// vertically.
					int lineCount = tv_newsTitle.getLineCount();
					if(lineCount == 1) {
						tv_newsTitle.setGravity(Gravity.CENTER);
					} else {
						tv_newsTitle.setGravity(Gravity.CENTER_VERTICAL);
					}
					tv_date.setText("发布时间:" + dateTime);
					tv_intro.setText(intro);
					// With a null base URL, the message string is rendered directly as UTF-8 HTML.
					wv_content.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);
					wv_content.setWebChromeClient(new WebChromeClient(){
						@Override
						public void onProgressChanged(WebView view, int newProgress) {
							super.onProgressChanged(view, newProgress);
							// Progress can reach 100 more than once. The pageNumber check allows
							// only one automatic first-page request, because it leaves pageNumber
							// at 2, while the dismiss and reveal run every time.
							if (newProgress >= 100) {//page loaded: load the first comments page (once) and dismiss the progress dialog
								if (pageNumber == 1) {
									queryAjaxNewsComment(newsId,pageNumber++);
								}
								cancalDialogProgress();
								layout_main.setVisibility(View.VISIBLE);
							}
						}
					});
					// Starts the self-rescheduling resize loop.
					checkHeight();
					// Fills the inherited share dialog with the id, title, intro and thumbnail URL
					// shown on the share button.
					initPlusDialogContent(0, ""+newsId, title, intro,miniIcon);
						
				} catch (JSONException e) {
					e.printStackTrace();
					//unreadable detail: close the progress dialog and go back as on a failure
					onFailure(e, 0, e.getMessage());
				}
			}

			@Override
			public void onStart() {
				// The progress dialog opens before the request. onFailure closes it, or the
				// WebView progress callback does after a successful parse.
				showDialogProgress("加载中...");
				super.onStart();
			}

		});
	}
	
	/**
	 * Sends a comment on the news.
	 * @param userId
	 * @param newsId
	 * @param content
	 */
	private void sendAjaxNewsComment(Integer userId,Integer newsId,String content){
		byte[] b=content.getBytes();
		String s="";
		char[] cs=new char[b.length];
		for(int i=0;i<b.length;i++){
			s+=b[i]+",";
		}
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("adid", ""+userId);
		ajaxParams.put("newsid", ""+newsId);
		ajaxParams.put("content", content);

		String[] byteStr = s.split(",");

		byte[] bytes = new byte[byteStr.length];

		for(int i=0; i<byteStr.length; i++)

			bytes[i] = Byte.parseByte(byteStr[i]);

		String string = new String(bytes);


		// On status 2 this shows a success alert, updates the counts and passes the comment count
		// to NewsListFragment. Any other status shows an unknown-response alert. A network failure
		// shows nothing.
		MyApplication.getFinalHttp().get(Config.NEWS_COMMENT_ADD,ajaxParams, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

				super.onFailure(t, errorNo, strMsg);
			}
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(String t) {
				try {
					JSONObject jsonObj = new JSONObject(t);
					int status = jsonObj.getInt("status");
					switch (status) {
					case 2:
						String praiseCount = jsonObj.getString("dzNum");
						String commentCount = jsonObj.getString("plNum");
						showAlertDialog(R.string.tip, "评论成功",R.string.confirm, null);
						if (!praiseCount.equals("") && !praiseCount.equalsIgnoreCase("null")) {
							like_num.setText(praiseCount);
						}
						// Unlike the detail view, a comment count of "0" here still sets the
						// latest-comments title. Blank or "null" switches it to the empty title.
						if (!commentCount.equals("") && !commentCount.equalsIgnoreCase("null")) {
							tv_comment_num.setText(commentCount);
							NewsListFragment.setRefreshCommentCount(commentCount);
							comment_title.setText("最新评论");
						} else {
							comment_title.setText("暂无评论");
						}
						break;
					default:
						showAlertDialog("消息提示","未知响应");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
		});
	}
	
	/**
	 * Loads a page of comments for the news.
	 * @param newsId
	 * @param pageNumber
	 */
	public void queryAjaxNewsComment(Integer newsId,Integer pageNumber){
		Log.v(TAG,"NewsId:"+newsId);
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("newsid", ""+newsId);
		ajaxParams.put("pager.pageNumber", ""+pageNumber);
		// Uses a fresh FinalHttp for each call instead of the application's shared one.
		final FinalHttp finalHttp = new FinalHttp();
		finalHttp.get(Config.NEWS_COMMENT, ajaxParams, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				pullToRefreshScrollView.onRefreshComplete();
				super.onFailure(t, errorNo, strMsg);
			}
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(String t) {
				JSONArray jsonArray;
				try {
					// The response must be a top-level JSON array. An empty array adds nothing but
					// still completes the refresh below.
					jsonArray = new JSONArray(t);
					int length = jsonArray.length();
					for(int i = 0;i < length;i++) {
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						String content = jsonObj.getString("content");
						String name = jsonObj.getString("aname");

						String portrainUrl = jsonObj.getString("apicPath");
						// An empty portrait path is kept empty rather than turned into a bare
						// Config.PATH URL.
						if(!portrainUrl.equals("")){
							portrainUrl=Config.PATH+portrainUrl;
						}
						
						Long time = jsonObj.getJSONObject("createDate").getLong("time");
						String dateStr = StringUtils.parseTime(time);
						addListDate(portrainUrl, name, dateStr, content);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a parse error, so the pull-to-refresh indicator always stops.
				pullToRefreshScrollView.onRefreshComplete();
				newsCommentAdapter.notifyDataSetChanged();
				//resize the list inside the scroll view to fit its items
				setListViewHeightBasedOnChildren(comment_listview);
				super.onSuccess(t);
			}
		});
	}
	/**
	 * Likes the news.
	 * @param userId
	 * @param newsId
	 */
	private void sendAjaxNewsPraise(Integer userId,Integer newsId){
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("adid", ""+userId);
		ajaxParams.put("newsid", ""+newsId);

		// Result statuses map to messages, and only status 3 switches the icon to liked. Any
		// unlisted status keeps the default message. The counts update regardless of status.
		MyApplication.getFinalHttp().get(Config.NEWS_PRAISE, ajaxParams, new AjaxCallBack<String>(){

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				showSendFailToast();
				super.onFailure(t, errorNo, strMsg);
			}
			@Override
			public void onSuccess(String t) {
				String message = "收到未知消息";
				try {
					JSONObject jsonObj = new JSONObject(t);
					int status = jsonObj.getInt("status");
					String praiseCount = jsonObj.getString("dzNum");
					String commentCount = jsonObj.getString("plNum");
					Log.v(TAG, ""+praiseCount);
					Log.v(TAG, ""+commentCount);
					switch (status) {
					case 1:
						message = "点赞失败";
						break;
					case 2:
						message = "请勿重复点赞";
						break;
					case 3:
						message = "点赞成功";
						setLikedImg(true);
						break;
					case 4:
						message = "点赞用户不存在或者歌星不存在";
						break;
					case 6:
						message = "正在点赞";
						break;
					}
					// Blank or "null" praise counts leave the label as is. A comment count of "0"
					// picks the empty title but keeps the old number.
					if (!praiseCount.equals("") && !praiseCount.equalsIgnoreCase("null")) {
						like_num.setText(praiseCount);
					}
					if (!commentCount.equals("") && !commentCount.equalsIgnoreCase("null")
							&& !commentCount.equalsIgnoreCase("0")) {
						tv_comment_num.setText(commentCount);
						comment_title.setText("最新评论");
					} else {
						comment_title.setText("暂无评论");
					}

					showAlertDialog(R.string.tip, message, R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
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
	 * Sets the image height to 9/16 of the screen width.
	 * @param view
	 */
	private void adjustImageViewSize(ImageView view){
		int width=GetScreenWidth();
		// Integer math gives a 16:9 box. For example, a width of 1080 gives 9720 / 16 = 607 pixels
		// after truncation. The view's params must be RelativeLayout params for the cast.
		int height=width*9/16;
		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		relativeParams.height = height;
		view.setLayoutParams(relativeParams);
	}
	
	/**Appends a comment to the list**/
	private void addListDate(String portrainUrl,String name,String date,String content){
		Map<String, String> map = new HashMap<String,String>();
		map.put(FROM[0], portrainUrl);
		map.put(FROM[1], name);
		map.put(FROM[2], date);
		map.put(FROM[3], content);
		newsCommentList.add(map);
	}
	/**
	 * Same map layout as addListDate, but inserted at index 0 so the entry shows first.
	 */
	private void addListDateAtFrist(String portrainUrl,String name,String date,String content){
		Map<String, String> map = new HashMap<String,String>();
		map.put(FROM[0], portrainUrl);
		map.put(FROM[1], name);
		map.put(FROM[2], date);
		map.put(FROM[3], content);
		newsCommentList.add(0, map);
	}
	
	
	public void returnToTop(){
		// Scrolls the scroll view wrapped by the pull-to-refresh view back to its top.
		pullToRefreshScrollView.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_news_title:
			returnToTop();
			break;
		case R.id.iv_news_image:
			// Type 0 opens the gallery, type 1 hands the first URL to an external video player,
			// and type 2 does nothing.
			if (newsType == 0) {
				//open the image gallery
				Bundle bundle = new Bundle();
				bundle.putInt("position", 0);
				bundle.putString("title",tv_newsTitle.getText().toString());
				bundle.putStringArrayList("imgUrls", newsImageList);
				Intent intent = new  Intent(NewsDetailActivity.this, NewsImageActivity.class);
				// NewsImageActivity receives the whole bundle nested under the "imgUrls" extra,
				// not as separate extras.
				intent.putExtra("imgUrls", bundle);
				openActivity(intent);
			} else if (newsType == 1) {
				//play the video in an external player
				Intent intent = new Intent(Intent.ACTION_VIEW);  
				// For type 1 the header is visible only when the list has entries, so get(0) is
				// reached only with a non-empty list.
				intent.setDataAndType(Uri.parse(newsImageList.get(0)), "video/mp4");  
				startActivity(intent);
			}
			break;
		case R.id.iv_comment_cancel:
			finish();
			break;
		case R.id.et_comment:
			// Commenting requires login. The text is written in CommentTextActivity, which
			// receives the intent's newsid.
			if (!MyApplication.isLogined()) {
				showDialogLogin();
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("newsid", newsId);
				openActivity(CommentTextActivity.class, bundle);
			}
			break;
		case R.id.iv_comment_send:
			String comment=et_comment.getText().toString();
			if(!comment.equals("")){
				final Integer userId=0;
			}

			break;
		case R.id.iv_comment_share:
			// The share dialog was filled by initPlusDialogContent after the detail loaded. The
			// keyboard is hidden so it doesn't cover the dialog.
			plusDialog.show();
			hideKeyboard(et_comment);
			break;
		case R.id.like_bar:

			if (!MyApplication.isLogined()) {
				showDialogLogin();
			} else {
				Integer userId = MyApplication.getCurrentUser().getId();
				// Re-reads the id from the intent extras, the same value that onCreate stored in
				// newsId.
				int NewsId = getIntent().getExtras().getInt("newsid");
				sendAjaxNewsPraise(userId, NewsId);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.et_comment:
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Requests the current page, then advances. A refresh before the WebView finishes requests
		// page 1 and leaves pageNumber at 2, so the progress callback then skips its own
		// first-page request.
		queryAjaxNewsComment(newsId, pageNumber++);
	}
}
