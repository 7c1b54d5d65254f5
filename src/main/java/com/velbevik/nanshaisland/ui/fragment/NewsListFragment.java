/*
 * Shows a news screen built around a pull-to-refresh list whose header is an auto-advancing
 * picture carousel with a dot indicator, and whose rows are local news or video items picked by
 * two tabs. Each tab switch or pull-down clears the list, restarts paging at 1 and fetches a page
 * over HTTP, while a pull-up fetches the next page and appends it. The carousel is filled by a
 * separate request and advanced by a Handler message every 4 seconds; touch, drag and lifecycle
 * events stop and restart that timer. A row's slide-up action bar offers collect, share and
 * cancel. Opening a row records its index, so a comment count stored in a static field by the
 * detail screen can be written back into that row on resume.
 */
package com.velbevik.nanshaisland.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kapp.nanshaisland.R;
import com.briveto.net.fastdevelop.afinal.http.AjaxCallBack;
import com.briveto.net.fastdevelop.afinal.http.AjaxParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;
import com.velbevik.nanshaisland.adapter.ImageListAdapter;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.ui.activity.LoginActivity;
import com.velbevik.nanshaisland.ui.activity.MainActivity;
import com.velbevik.nanshaisland.ui.activity.NewsDetailActivity;
import com.velbevik.nanshaisland.ui.base.BaseFragment;
import com.velbevik.nanshaisland.util.Collect;
import com.velbevik.nanshaisland.util.StringUtils;
import com.velbevik.nanshaisland.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own listener for tab clicks, carousel page changes, row clicks and
 * pull-to-refresh events, so each of those routes into the methods below.
 */
public class NewsListFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private static final String TAG = "HomeListFragment";
    private static final String TITLE = "本地资讯";

    /* 根布局 */
    private View contentView;
    /* 左右切换标签标题 */
    private static final String[] TabName = {"本地资讯", "视频资讯"};
    /* 当前是哪个标签默认值1是左边 2是 右边 */
    private int tabIndex;
    /* 新闻分页查询页码 */
    private int pageNum;
    /* 选中的顶部图片滑动条 */
    private CirclePageIndicator indicator;
    /* 新闻图片滑动框 */
    private ViewPager viewPager;
    /* 新闻图片滑动框内容 */
    private List<Map<String, String>> pictureList;
    /* 新闻图片滑动框适配器 */
    private PicturePagerAdapter pictureAdapter;
    /* 新闻启信息集合 */
    private List<HashMap<String, String>> newsList;
    /* 新闻普通列表适配器 */
    private ImageListAdapter newsDefaultAdapter;
    /* 顶部新闻图片显示标题 */
    private TextView tv_newsTitle;
    /* 新闻普通显示列表 */
    private PullToRefreshListView ptr_newsDefault;
    /* 标签按钮 */
    private TextView tv_left, tv_right;
    /* 新闻详情页面跳转返回刷新评论数 */
    private static String refreshCommentCount = "";
    /* 图片滚动框当前索引 */
    private int currentItem = 0;
    /* 点击进入详情的条目索引，返回时刷新其评论数 */
    private int isRefreshItem = -1;
    /* 更多操作条 */
    private View more_bar_layout;
    /* 第一条ID */
    private String firstId = "";

    /**
     * Header view that holds the carousel; it is inflated on its own and later added as a list
     * header, not taken from contentView.
     */
    View fragment_news_viewpager;
    private FrameLayout frameHomePageNews;
    /* 新闻内容显示条目 */
    private static final String[] FROM = { //
            "play", //
            // 左下角播放图标
            "tumb", //
            // 左边缩略图
            "title", //
            // 新闻标题
            "intro", //
            // 新闻简介
            "commentCount", //
            // 评论统计
            "more", //
            // 右上角更多
            "time" //
            // 底部时间
    };
    /**
     * Parallel to FROM: the key at FROM[i] is bound to the view id at TO[i], so both arrays must
     * keep the same order and length; FROM[4] is the comment-count slot that onResume rewrites.
     */
    private static final int[] TO = { //
            R.id.iv_play, //
            R.id.iv_news_tumb, //
            R.id.tv_news_title, //
            R.id.tv_news_intro, //
            R.id.tv_comment_count, //
            R.id.iv_more, //
            R.id.tv_time //
    };

    /**
     * 定时器
     */
    private Handler handler = new Handler() {
        // Runs on each delayed message 0 posted by setAutoScroll; with 3 pictures and currentItem
        // 2 the next index is (2+1)%3 = 0, so the carousel wraps to the first page.
        public void handleMessage(Message msg) {
            if (pictureList.size() > 0) {
                // 最后一张之后回到第一张
                currentItem = (currentItem + 1) % pictureList.size();
                // Calling setAutoScroll again after moving schedules the next tick, which keeps
                // the carousel cycling without a repeating timer.
                viewPager.setCurrentItem(currentItem);
                setAutoScroll();
            }
        }
    };
    /**
     * Set to true when a page settles and reset to false when dragging starts.
     */
    boolean isScrolled = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findView must run after this inflate, because it looks up the pull-to-refresh list
        // inside contentView.
        contentView = inflater.inflate(R.layout.fragment_news_list, null);
        findView();
        MainActivity.mAct.initTitleBar(TITLE, 0, false, new MainActivity.OnTopBannerClickListener() {

            @Override
            public void onTitleClick(View v) {
            }

            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                // The left title-bar button opens the main activity's side drawer.
                MainActivity.mAct.mDrawer.openMenu();
            }
        });
        int width = Utils.getScreenWidth(getActivity());
        // Keeps the carousel at a 640:260 aspect ratio of screen width; a 1080 px screen gives
        // 1080*260/640 = 438 px after integer division.
        int height = width * 260 / 640;
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) frameHomePageNews.getLayoutParams();
        linearParams.height = height;
        frameHomePageNews.setLayoutParams(linearParams);
        // The carousel starts with an empty list, so getCount returns 0 until
        // queryAjaxHomePageNews fills it and installs a new adapter.
        pictureList = new ArrayList<Map<String, String>>();
        pictureAdapter = new PicturePagerAdapter(pictureList);
        viewPager.setAdapter(pictureAdapter);
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            // Touching the carousel pauses the timer and lifting the finger restarts the full 4
            // second delay.
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    stopAutoScroll();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    setAutoScroll();
                }
                // Returning false leaves the event unconsumed, so the ViewPager still receives it
                // and can swipe.
                return false;
            }
        });
        indicator.setViewPager(viewPager);
        // Page-change events reach this fragment through the indicator, which is bound to the
        // ViewPager on the line above.
        indicator.setOnPageChangeListener(this);
        // newsList and its adapter must exist before initTabBar runs, because setClickTab clears
        // the list and notifies the adapter.
        newsList = new ArrayList<HashMap<String, String>>();
        newsDefaultAdapter = new ImageListAdapter(getActivity(), newsList, R.layout.item_list_news, FROM, TO);
        newsDefaultAdapter.setOnMoreBarClick(new ImageListAdapter.onMoreBarListener() {

            // Hides any bar already open in another row, then binds and shows the bar inside the
            // tapped row's view.
            public void onMoreBarClick(final int position, View view) {
                dismissOldMoreBar();
                initMoreBar(view, position);
                showMoreBar();
            }
        });
        // The header is added before setAdapter, so the carousel sits above the first news row.
        ptr_newsDefault.getRefreshableView().addHeaderView(fragment_news_viewpager);
        ptr_newsDefault.setAdapter(newsDefaultAdapter);
        ptr_newsDefault.setOnItemClickListener(this);
        ptr_newsDefault.setOnRefreshListener(this);
        ptr_newsDefault.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger drag closes the open action bar; fling and idle states leave it as
                // it is.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // 当用户滑动屏幕时关闭更多操作条
                    dismissMoreBar();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // initTabBar selects the left tab, which also triggers the first news page request.
        initTabBar();
        // The carousel request runs independently of the list request, so the two may complete in
        // either order.
        queryAjaxHomePageNews();
        return contentView;
    }

    /**
     * 初始化组件
     */
    private void findView() {
        fragment_news_viewpager = View.inflate(getActivity(), R.layout.fragment_news_viewpager, null);
        frameHomePageNews = (FrameLayout) fragment_news_viewpager.findViewById(R.id.framen_homepage_news);
        viewPager = (ViewPager) fragment_news_viewpager.findViewById(R.id.vp_news_image);
        tv_newsTitle = (TextView) fragment_news_viewpager.findViewById(R.id.tv_news_title);
        indicator = (CirclePageIndicator) fragment_news_viewpager.findViewById(R.id.indicator);
        // Stopping auto-scroll here removes any pending message 0 before the carousel has any
        // pages.
        ptr_newsDefault = (PullToRefreshListView) contentView.findViewById(R.id.ptr_news_default_list);
        stopAutoScroll();
    }

    /**
     * 返回刷新评论数量
     */
    public static void setRefreshCommentCount(String commentCount) {
        // Static, so the value is shared by every instance and survives until onResume consumes
        // it.
        refreshCommentCount = commentCount;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the carousel timer that onPause removed.
        setAutoScroll();
        // Only writes back when a row was opened from this list and a non-empty count was set;
        // both markers are then reset so the update happens once.
        if (isRefreshItem > -1 && refreshCommentCount.length() > 0) {
            // isRefreshItem is already a newsList index (the list position minus the two header
            // rows), so it is used directly with the adapter.
            Map<String, String> map = (Map<String, String>) newsDefaultAdapter.getItem(isRefreshItem);
            map.put(FROM[4], refreshCommentCount);
            newsDefaultAdapter.notifyDataSetChanged();
            isRefreshItem = -1;
            refreshCommentCount = "";
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAutoScroll();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Removes the pending tick before the views are torn down, so handleMessage does not run
        // against a destroyed ViewPager.
        stopAutoScroll();
        super.onDestroyView();
    }

    public void setAutoScroll() {
        // Clearing before sending keeps at most one pending message, so repeated calls only reset
        // the 4000 ms delay.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 4000);
    }

    public void stopAutoScroll() {
        handler.removeMessages(0);
    }

    /**
     * 设置监听器
     */
    public static OnPictureSelectedListener mListener;

    /**
     * Implemented by the host activity; receives the numeric news id of a tapped carousel picture.
     */
    public interface OnPictureSelectedListener {
        public void onNewsSelected(int newsId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is checked at attach time, so a host activity that does not implement the
            // interface fails here with a ClassCastException.
            mListener = (OnPictureSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement OnArticleSelectedListener");
        }
    }

    /**
     * Keys shared by addPictureList, the pager adapter and onPageSelected; each carousel entry is
     * a map holding these three.
     */
    public static final String NEWS_URL = "picPath";
    public static final String NEWS_TITLE = "title";
    public static final String NEWS_ID = "newsId";

    /**
     * 添加新闻图片滚动条内容
     */
    private void addPictureList(String newsId, String title, String imgUrl) {
        // Recreates the list only if it is null; normally it is the same list the pager adapter
        // holds.
        if (pictureList == null) {
            pictureList = new ArrayList<Map<String, String>>();
        }
        Map<String, String> newsMap = new HashMap<String, String>();
        newsMap.put(NEWS_TITLE, title);
        newsMap.put(NEWS_URL, imgUrl);
        newsMap.put(NEWS_ID, newsId);
        pictureList.add(newsMap);
    }

    /**
     * 新闻图片滑动框适配器
     */
    class PicturePagerAdapter extends PagerAdapter implements View.OnClickListener {
        /**
         * Holds the same list object passed in, so changes to pictureList are visible to getCount.
         */
        private List<Map<String, String>> homePageNews;

        public PicturePagerAdapter(List<Map<String, String>> homePageNews) {
            this.homePageNews = homePageNews;
        }

        @Override
        public int getCount() {
            // 判断homePageNews是否为null
            return homePageNews != null ? homePageNews.size() : 0;
        }

        @Override
        public View instantiateItem(View container, int position) {
            // Any position past the end is mapped to the first picture.
            if (position >= homePageNews.size()) {
                position = 0;
            }
            ImageView imageView;
            // With no pictures no view is created and null is returned as the page object.
            if (homePageNews.size() == 0) {
                imageView = null;
            } else {
                imageView = new ImageView(container.getContext());
                // The position stored as a tag is how onClick finds which entry was tapped.
                imageView.setTag(position);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener(this);
                // Loads the image asynchronously through the shared ImageLoader instance into the
                // new view.
                ImageLoader.getInstance().displayImage(homePageNews.get(position).get(NEWS_URL), imageView);
                // An exception while adding the page is printed and the view is still returned.
                try {
                    ((ViewPager) container).addView(imageView, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return imageView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the ImageView itself, so identity comparison is enough.
            return view == object;
        }

        @Override
        public void onClick(View v) {
            // The tag holds the entry's position, so its newsId is parsed to an int and handed to
            // the host listener.
            int position = Integer.valueOf(String.valueOf(v.getTag()));
            int newsId = Integer.valueOf(homePageNews.get(position).get(NEWS_ID));
            // 触发接口回调
            mListener.onNewsSelected(newsId);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the title-bar buttons and both tab labels; any other view id is ignored.
        switch (v.getId()) {
            case R.id.iv_title_left:
                // 按钮打开左侧侧边栏
                MainActivity.mAct.mDrawer.openMenu();
                break;
            case R.id.tv_title:
                // 点击标题时ListView新闻条目返回顶部
                ptr_newsDefault.getRefreshableView().setSelection(0);
                break;
            case R.id.tv_left:
                setClickTab(R.id.tv_left);
                break;
            case R.id.tv_right:
                setClickTab(R.id.tv_right);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the carousel items; only onSuccess does any work, and the other callbacks just call
     * the base implementation.
     */
    private void queryAjaxHomePageNews() {
        MyApplication.getFinalHttp().get(Config.HOMEPAGE_NEWS, new AjaxCallBack<String>() {

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // The old pictures are cleared before parsing, so if parsing throws, the list
                // keeps only the entries added before the error and the adapter is not replaced.
                pictureList.clear();
                try {
                    String newsId;
                    String title;
                    String imgUrl;
                    Log.e(TAG, t);
                    // Expects a JSON array whose objects carry an integer newsId, a title and a
                    // relative picPath.
                    JSONArray jsonArray = new JSONArray(t);
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        newsId = String.valueOf(jsonObject.getInt("newsId"));
                        title = jsonObject.getString("title");
                        // Image paths are made absolute by prefixing Config.PATH.
                        imgUrl = Config.PATH + jsonObject.getString("picPath");
                        addPictureList(newsId, title, imgUrl);
                    }
                    // A new adapter is installed instead of calling notifyDataSetChanged, so the
                    // ViewPager rebuilds all its pages from the refreshed list.
                    pictureAdapter = new PicturePagerAdapter(pictureList);
                    viewPager.setAdapter(pictureAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Idle restarts the timer, dragging stops it, and settling only marks isScrolled.
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                setAutoScroll();
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                isScrolled = false;
                stopAutoScroll();
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                isScrolled = true;
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeping currentItem in step with manual swipes makes the next automatic tick continue
        // from the page the user chose.
        currentItem = position;
        // If the index is out of range, the exception is printed and the title text stays
        // unchanged.
        try {
            tv_newsTitle.setText(pictureList.get(position).get(NEWS_TITLE));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询显示新闻数据
     */
    private void queryAjaxNews(final int pageNumber) {
        // Any open action bar is closed before the list contents change under it.
        dismissMoreBar();
        AjaxParams ajaxParams = new AjaxParams();
        // The page number goes as the pager.pageNumber query parameter; the video request sends
        // the same parameter plus choose=1.
        ajaxParams.put("pager.pageNumber", "" + pageNumber);
        MyApplication.getFinalHttp().get(Config.NEWS_LIST, ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On failure the progress dialog is closed, an error message is shown and the pull
                // indicator is stopped, and the list is left as it was.
                cancalDialogProgress();
                showDialogMessage("获取消息失败...", null);
                ptr_newsDefault.onRefreshComplete();
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // The progress dialog shown in onStart is closed before parsing.
                cancalDialogProgress();
                try {
                    String newsId;
                    String tumb;
                    String title;
                    String intro;
                    String dateTime;
                    String commentCount;
                    // Each object supplies newsid, minIcon, title, daoyu, plNum and an optional
                    // createDate; its rows are appended to newsList, not replacing it.
                    JSONArray jsonArray = new JSONArray(t);
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        newsId = jsonObject.getString("newsid");
                        tumb = Config.PATH + jsonObject.getString("minIcon");
                        title = jsonObject.getString("title");
                        intro = jsonObject.getString("daoyu");
                        dateTime = "";
                        // A missing or JSON-null createDate leaves the time blank; otherwise its
                        // nested time value in milliseconds is passed to StringUtils.parseDate.
                        if (!jsonObject.isNull("createDate")) {
                            dateTime = StringUtils.parseDate(jsonObject.getJSONObject("createDate").getLong("time"));
                        }
                        commentCount = jsonObject.getString("plNum");
                        // org.json's getString returns the text "null" for a JSON null, which is
                        // shown as a count of 0.
                        if (commentCount.equals("null")) {
                            commentCount = "0";
                        }
                        // Type 1 marks a news row, so addListData leaves the play-icon slot empty.
                        addListData(newsId, tumb, title, intro, 1, commentCount, dateTime);
                    }
                    // 返回空数组时提示已经是最后一页
                    if (t.equalsIgnoreCase("[]") && t.length() == 2) {
                        Toast.makeText(getActivity(), "已经是最后一页了...", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showDialogMessage("获取消息失败...", null);
                }
                // Runs after the try block, so the adapter is refreshed and the pull indicator
                // stopped even when parsing failed partway.
                newsDefaultAdapter.notifyDataSetChanged();

                ptr_newsDefault.onRefreshComplete();
            }

            @Override
            public void onStart() {
                showDialogProgress("获取信息中...");
                super.onStart();
            }
        });
    }

    /**
     * Builds one row map keyed by FROM plus a separate newsid key used for clicks, collect and
     * share; type 0 sets the play-icon slot to a non-empty marker and any other type leaves it
     * empty.
     */
    private void addListData(String newsId, String pictureUrl, String title, String intro, Integer type, String commentCount, String time) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("newsid", newsId);
        if (type == 0) {
            map.put(FROM[0], "viedo");
        } else {
            map.put(FROM[0], "");
        }
        map.put(FROM[1], pictureUrl);
        map.put(FROM[2], title);
        map.put(FROM[3], intro);
        map.put(FROM[4], commentCount);
        // The more slot is always empty text.
        map.put(FROM[5], "");
        map.put(FROM[6], time);
        // Appends at the end, so the list index of a row equals the number of rows added before it
        // since the last clear.
        newsList.add(map);
    }

    /**
     * 查询显示视频数据
     */
    private void queryAjaxViedo(final int pageNumber) {
        dismissMoreBar();
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("pager.pageNumber", "" + pageNumber);
        // choose=1 selects video items from the same endpoint; rows are added with type 0 so they
        // carry the play marker.
        ajaxParams.put("choose", "1");
        MyApplication.getFinalHttp().get(Config.NEWS_LIST, ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                cancalDialogProgress();
                showDialogMessage("获取消息失败...", null);
                ptr_newsDefault.onRefreshComplete();
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                cancalDialogProgress();
                try {
                    String newsId;
                    String pictureUrl;
                    String title;
                    String intro;
                    String dateTime;
                    String commentCount;
                    Log.v(TAG, t);
                    JSONArray jsonArray = new JSONArray(t);
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        newsId = jsonObject.getString("newsid");
                        pictureUrl = Config.PATH + jsonObject.getString("minIcon");
                        title = jsonObject.getString("title");
                        intro = jsonObject.getString("daoyu");
                        dateTime = "";
                        if (!jsonObject.isNull("createDate")) {
                            dateTime = StringUtils.parseDate(jsonObject.getJSONObject("createDate").getLong("time"));
                        }
                        commentCount = jsonObject.getString("plNum");
                        if (commentCount.equals("null")) {
                            commentCount = "0";
                        }
                        addListData(newsId, pictureUrl, title, intro, 0, commentCount, dateTime);
                    }
                    // 返回空数组时提示已经是最后一页
                    if (t.equalsIgnoreCase("[]") && t.length() == 2) {
                        Toast.makeText(getActivity(), "已经是最后一页了...", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showDialogMessage("获取消息失败...", null);
                }
                newsDefaultAdapter.notifyDataSetChanged();

                ptr_newsDefault.onRefreshComplete();
            }

            @Override
            public void onStart() {
                showDialogProgress("获取信息中...");
                super.onStart();
            }
        });
    }

    /**
     * 初始化更多操作条
     */
    public void initMoreBar(View layout, final int position) {
        // Overwrites more_bar_layout with the bar in the tapped row, so later show and dismiss
        // calls act on this row's bar.
        more_bar_layout = layout.findViewById(R.id.more_bar_layout);
        // 收藏
        View more_bar_collect_layout = layout.findViewById(R.id.more_bar_collect_layout);
        ImageView collectImg = (ImageView) layout.findViewById(R.id.more_bar_collect_img);
        TextView collectText = (TextView) layout.findViewById(R.id.more_bar_collect_text);
        // 分享
        View more_bar_share_layout = layout.findViewById(R.id.more_bar_share_layout);
        ImageView shareImg = (ImageView) layout.findViewById(R.id.more_bar_share_img);
        TextView shareText = (TextView) layout.findViewById(R.id.more_bar_share_text);
        // 取消
        View more_bar_cancel_layout = layout.findViewById(R.id.more_bar_cancel_layout);
        ImageView cancelImg = (ImageView) layout.findViewById(R.id.more_bar_cancel);
        more_bar_collect_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 收藏点击事件
                if (MyApplication.isLogined()) {
                    // Collecting needs a logged-in user; the row's newsid is parsed to an int and
                    // passed with the user id and type 1.
                    Collect.collect(getActivity(), MyApplication.getCurrentUser().getId(), Integer.parseInt(newsList.get(position).get("newsid")), 1);
                } else {
                    // Without a login, the login screen is opened instead and nothing is
                    // collected.
                    MainActivity.mAct.openActivity(LoginActivity.class, null);
                }
            }
        });
        more_bar_share_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 分享点击事件
                String newsId = newsList.get(position).get("newsid");
                // The share dialog gets the row's id, title, intro and thumbnail URL, read from
                // newsList at the adapter position the bar was built for.
                String shareTitle = newsList.get(position).get(FROM[2]);
                String shareText = newsList.get(position).get(FROM[3]);
                String shareImgUrl = newsList.get(position).get(FROM[1]);
                initPlusDialogContent(0, newsId, shareTitle, shareText, shareImgUrl);
            }
        });
        more_bar_cancel_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 取消点击事件
                dismissMoreBar();
            }
        });
    }

    // 打开更多操作条动画
    public void showMoreBar() {
        // Only animates when the bar is not already visible, so a second tap on the same row does
        // not replay the slide.
        if (more_bar_layout.getVisibility() != View.VISIBLE) {
            more_bar_layout.setVisibility(View.VISIBLE);
            // Slides the bar up from 100 px below its final place over 300 ms.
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
                    // Clearing the finished animation leaves the bar at its normal position.
                    more_bar_layout.setAnimation(null);
                }
            });
            more_bar_layout.startAnimation(ta);
        }
    }

    // 关闭更多操作条动画
    public void dismissMoreBar() {
        // The current bar is captured in a local so the end callback acts on that view even if the
        // field is reassigned in between.
        final View view = more_bar_layout;
        if (view != null && view.getVisibility() != View.GONE) {
            // Slides 100 px down over 300 ms and only then hides the view; a bar that is null or
            // already GONE is skipped.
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
                    // 只关这一条; 其间已打开别的条时保留它
                    view.setAnimation(null);
                    view.setVisibility(View.GONE);
                    if (more_bar_layout == view) {
                        more_bar_layout = null;
                    }
                }
            });
            view.startAnimation(ta);
        }
    }

    // 关闭之前打开的更多操作条动画
    public void dismissOldMoreBar() {
        // Same slide-out as dismissMoreBar, but the field is left unchanged because initMoreBar is
        // about to assign the new row's bar.
        final View view = more_bar_layout;
        if (view != null && view.getVisibility() != View.GONE) {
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
                    view.setAnimation(null);
                    view.setVisibility(View.GONE);
                }
            });
            view.startAnimation(ta);
        }
    }

    /**
     * 头标签栏按钮
     */
    private void initTabBar() {
        // The tab labels live in contentView, not in the carousel header.
        tv_left = (TextView) contentView.findViewById(R.id.tv_left);
        tv_right = (TextView) contentView.findViewById(R.id.tv_right);
        tv_left.setText(TabName[0]);
        tv_right.setText(TabName[1]);
        tv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        // Selecting the left tab here is what loads the first page of news when the view is
        // created.
        setClickTab(R.id.tv_left);
    }

    /**
     * 切换左右两个标签
     */
    private void setClickTab(int tabResId) {
        // Switching tabs always restarts from page 1 with an empty list, even if the same tab is
        // tapped again.
        pageNum = 1;
        newsList.clear();
        newsDefaultAdapter.notifyDataSetChanged();
        // tabIndex 1 means the news tab and 2 the video tab; the refresh handlers use it to pick
        // which query to run.
        switch (tabResId) {
            case R.id.tv_left:
                tabIndex = 1;
                tv_left.setBackgroundResource(R.drawable.btn_blue_left_selected);
                tv_left.setTextColor(getResources().getColor(R.color.main_color));
                tv_right.setBackgroundResource(R.drawable.btn_blue_right_line);
                tv_right.setTextColor(getResources().getColor(R.color.tab_bar_text_color));
                // Post-increment sends page 1 and leaves pageNum at 2, ready for the next pull-up.
                queryAjaxNews(pageNum++);
                break;
            case R.id.tv_right:
                tabIndex = 2;
                tv_left.setBackgroundResource(R.drawable.btn_blue_left_line);
                tv_left.setTextColor(getResources().getColor(R.color.tab_bar_text_color));
                tv_right.setBackgroundResource(R.drawable.btn_blue_right_selected);
                tv_right.setTextColor(getResources().getColor(R.color.main_color));
                // Same paging as the news tab, but through the video query.
                queryAjaxViedo(pageNum++);
                break;
            default:
                break;
        }
    }

    /**
     * 单击标题返回顶部
     */
    public void returnToTop() {
        // Selection 0 is the first list row, the carousel header, so the list jumps to the top.
        ptr_newsDefault.getRefreshableView().setSelection(0);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 下拉刷新，清空数据，并设置查询页码默认值为1
        pageNum = 1;
        // Clearing the rows and notifying first keeps the list from showing stale items while the
        // new page loads.
        newsList.clear();
        newsDefaultAdapter.notifyDataSetChanged();
        // A pull-down also reloads the carousel pictures, which a pull-up does not.
        queryAjaxHomePageNews();
        // Reloads page 1 of the tab that is currently selected; pageNum is then 2.
        if (tabIndex == 1) {
            queryAjaxNews(pageNum++);
        } else if (tabIndex == 2) {
            queryAjaxViedo(pageNum++);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Fetches the page pageNum holds and advances it; with pageNum at 3 this requests page 3
        // and leaves 4, and the rows are appended to the list.
        if (tabIndex == 1) {
            queryAjaxNews(pageNum++);
        } else if (tabIndex == 2) {
            queryAjaxViedo(pageNum++);
        }
    }

    /**
     * 条目点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 头部(轮播图)不是资讯条目
        if (position < 2) {
            return;
        }
        // Positions 0 and 1 are treated as header rows, so the news index is position minus 2; a
        // tap at position 5 opens newsList entry 3.
        Bundle bundle = new Bundle();
        // The detail screen receives the newsid as an int in the bundle.
        bundle.putInt("newsid", Integer.valueOf(newsList.get(position - 2).get("newsid")));
        MainActivity.mAct.openActivity(NewsDetailActivity.class, bundle);
        dismissMoreBar();
        // Remembers the opened row so onResume can write back the comment count that the detail
        // screen leaves in the static field.
        isRefreshItem = position - 2;
    }

}
