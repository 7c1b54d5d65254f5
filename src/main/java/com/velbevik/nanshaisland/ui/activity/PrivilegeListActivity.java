/*
 * Lists coupons from the shop-list service in a pull-to-refresh list, filtered by three spinners
 * for type, area and sort order. The first load, every filter change and a pull-down go through
 * queryNewPage, which clears the list and fetches page 1, while a pull-up fetches the following
 * page through queryNextPage. Both end in queryList, whose callback parses the JSON array into row
 * maps in privilegeList. querySeq and the seq captured per request cause late responses from an
 * outdated filter to be dropped. Each row can open a sliding more bar for collecting and sharing,
 * and returning from a detail screen can patch one row's comment count.
 */
package com.velbevik.nanshaisland.ui.activity;

import Sword.tools.Sword_2;

import android.os.Bundle;
import android.view.View;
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
import com.briveto.net.fastdevelop.afinal.FinalHttp;
import com.briveto.net.fastdevelop.afinal.http.AjaxCallBack;
import com.briveto.net.fastdevelop.afinal.http.AjaxParams;
import com.velbevik.nanshaisland.adapter.ImageListAdapter;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.ui.base.BaseActivity;
import com.velbevik.nanshaisland.ui.view.SildingFinishLayout;
import com.velbevik.nanshaisland.ui.view.SpinnerSingle;
import com.velbevik.nanshaisland.util.Collect;
import com.velbevik.nanshaisland.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券列表界面
 */
public class PrivilegeListActivity extends SpinnerBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView> {
    private static final String TAG = "PrivilegeActivity";
    private static final String TITLE = "优惠券";
    /**
     * Each FROM key fills the view id in TO at the same index; rows also carry a "shopid" entry
     * outside this mapping.
     */
    private static final String[] FROM = {"tumb", "content", "commentCount", "time", "more"};
    private static final int[] TO = {R.id.iv_tumb, R.id.tv_content, R.id.tv_comment_count, R.id.tv_time, R.id.iv_more};
    private PullToRefreshListView ptr_privilege;
    private List<Map<String, String>> privilegeList;
    private ImageListAdapter privilegeaAdapter;
    /**
     * Index into privilegeList of the last opened row, or -1 when no row is waiting for a
     * comment-count update.
     */
    private int isRefreshItem = -1;
    /**
     * Static, so setRefreshCommentCount can set it without an instance; an empty string means
     * there is nothing to apply.
     */
    private static String refreshCommentCount = "";
    /**
     * Number of the next page to request; queryList receives the current value and the field is
     * then incremented.
     */
    int pageNumber;
    int querySeq; // 筛选条件每变一次加一, 丢弃旧请求的结果

    /**
     * Filter ids from the spinners; 0 for type or area sends no filter, and orderId is an index
     * into OrderFeild.
     */
    int typeId;
    int areaId;
    int orderId;

    private SpinnerSingle typeView;
    private SpinnerSingle areaView;
    private SpinnerSingle sortView;
    private View silde_finish;
    private SildingFinishLayout mSildingFinishLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privilege_list);
        initTitleBar(TITLE, -1,
                null, null, R.drawable.release,
                null, null, new BaseActivity.OnTopBannerClickListener() {

                    public void onTitleClick(View button) {
                    }

                    public void onRight2Click(View button) {

                        // Publishing requires a logged-in user; otherwise only the login dialog is
                        // shown.
                        if (!MyApplication.isLogined()) {
                            showDialogLogin();
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("title", TITLE);
                            openActivity(ReleaseTypecouponsActivity.class, bundle);//打开优惠券发布界面
                        }
                    }

                    public void onRight1Click(View button) {
                    }

                    public void onLeft2Click(View button) {
                    }

                    public void onLeft1Click(View button) {
                        onBackPressed();
                    }
                });
        findView();


        privilegeList = new ArrayList<Map<String, String>>();
        privilegeaAdapter = new ImageListAdapter(this, privilegeList,
                R.layout.fragment_item_list, FROM, TO);
        privilegeaAdapter.setOnMoreBarClick(new ImageListAdapter.onMoreBarListener() {

            @Override
            public void onMoreBarClick(int position, View view) {
                // Order matters here: the old bar is hidden through a locally captured view, then
                // initMoreBar points more_bar_layout at the new row's bar and showMoreBar slides
                // it in. Using dismissMoreBar here would null the field 300 ms later, after it
                // already points at the new bar.
                dismissOldMoreBar();
                initMoreBar(view, position);
                showMoreBar();
            }
        });
        ptr_privilege.setAdapter(privilegeaAdapter);
        ptr_privilege.setOnRefreshListener(this);
        ptr_privilege.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting a touch scroll hides any open more bar.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    dismissMoreBar();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        //----------------spinner-----------------------------
        typeView = new SpinnerSingle(this);
        areaView = new SpinnerSingle(this);
        sortView = new SpinnerSingle(this);
        initSpinnerBar(typeView, areaView, sortView);
        typeView.setOnSelectListener(new SpinnerSingle.OnSelectListener() {

            @Override
            public void getValue(Integer key, String value) {
                //更改Spinner标题
                onRefresh(typeView, key, value);
                // The key is stored before queryNewPage so the new request already uses the new
                // filter; the area and sort listeners follow the same order.
                typeId = key.intValue();

                queryNewPage();
            }
        });
        areaView.setOnSelectListener(new SpinnerSingle.OnSelectListener() {

            @Override
            public void getValue(Integer key, String value) {
                //更改Spinner标题
                onRefresh(areaView, key, value);

                areaId = key.intValue();
                queryNewPage();
            }
        });
        sortView.setOnSelectListener(new SpinnerSingle.OnSelectListener() {

            @Override
            public void getValue(Integer key, String value) {
                //更改Spinner标题
                onRefresh(sortView, key, value);

                orderId = key.intValue();
                queryNewPage();
            }
        });

        //--------------------------------------------
        //设置listView条目点击事件
        ptr_privilege.setOnItemClickListener(this);

        // Fills the options of the three spinners using Config.Privilege_Pull_List.
        queryAjaxSpinnerList(Config.Privilege_Pull_List, typeView, areaView, sortView);

        //默认查询条件
        typeId = 0;
        // All three start at 0, so the first request sends no type or area filter and sorts by
        // OrderFeild[0].
        areaId = 0;
        orderId = 0;
        queryNewPage();

        mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

            @Override
            public void onSildingFinish() {
                finish();
            }
        });
        // Swiping on silde_finish closes the screen through the listener set above.
        mSildingFinishLayout.setTouchView(silde_finish);

    }

    /**
     * The value is applied at the next onResume, and only if a row was opened from this list.
     */
    public static void setRefreshCommentCount(String count) {

        refreshCommentCount = count;
    }

    @Override
    protected void onResume() {

        super.onResume();
        //刷新条目的评论数量
        if(isRefreshItem > -1 && refreshCommentCount.length() > 0) {
            // The row map is changed in place, so notifyDataSetChanged redraws the row with the
            // new count.
            Map<String, String> map = (Map<String, String>) privilegeaAdapter.getItem(isRefreshItem);
            map.put(FROM[2], refreshCommentCount);
            privilegeaAdapter.notifyDataSetChanged();
            isRefreshItem = -1;
            refreshCommentCount = "";
        }
    }

    /**
     * 查找定义变量
     */
    private void findView() {
        mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.mSildingFinishLayout);
        silde_finish = findViewById(R.id.silde_finish);
        ptr_privilege = (PullToRefreshListView) findViewById(R.id.ptr_privilege);
    }

    /**
     * The more bar currently shown inside a row view, or null once dismissMoreBar has finished
     * hiding it.
     */
    private View more_bar_layout;

    /**
     * Looks up the bar and its buttons inside the given row view and binds them to position; the
     * handlers read privilegeList at click time, so they depend on that row still being at the
     * same index.
     */
    public void initMoreBar(View view, int position) {
        more_bar_layout = view.findViewById(R.id.more_bar_layout);
        View more_bar_collect_layout = view.findViewById(R.id.more_bar_collect_layout);
        ImageView collectIcon = (ImageView) view.findViewById(R.id.more_bar_collect_img);
        TextView collectText = (TextView) view.findViewById(R.id.more_bar_collect_text);

        View more_bar_share_layout = view.findViewById(R.id.more_bar_share_layout);
        ImageView shareIcon = (ImageView) view.findViewById(R.id.more_bar_share_img);
        TextView shareText = (TextView) view.findViewById(R.id.more_bar_share_text);

        View more_bar_cancel_layout = view.findViewById(R.id.more_bar_cancel_layout);
        ImageView cancelIcon = (ImageView) view.findViewById(R.id.more_bar_cancel);

        //设置Collect 事件
        more_bar_collect_layout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                //已登录则收藏，否则打开登录界面
                if (MyApplication.isLogined()) {
                    // shopid is stored as a string and parsed here; a non-numeric value throws
                    // NumberFormatException.
                    int id = Integer.parseInt(privilegeList.get(position).get("shopid"));
                    Collect.collect(PrivilegeListActivity.this, MyApplication.getCurrentUser().getId(), id, 2);
                } else {
                    MainActivity.mAct.openActivity(LoginActivity.class, null);
                }
            }
        });

        //设置Share事件
        more_bar_share_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int type = Config.Privilege_ID;
                String id = privilegeList.get(position).get("shopid");
                String titleShare = privilegeList.get(position).get(FROM[1]);
                String time = privilegeList.get(position).get(FROM[3]);
                String iconUrl = privilegeList.get(position).get(FROM[0]);

                // The row title fills two argument slots, and the thumbnail URL is passed as the
                // icon.
                initPlusDialogContent(type, id + "", titleShare, titleShare, iconUrl);

                plusDialog.show();
            }
        });
        //设置Cancel 事件
        more_bar_cancel_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMoreBar();
            }
        });
    }


    public void showMoreBar() {
        // Animates only when the bar is not already visible, so tapping the same row again does
        // not restart the slide.
        if (more_bar_layout.getVisibility() != View.VISIBLE) {
            more_bar_layout.setVisibility(View.VISIBLE);
            // Slides in from 100 px below its final place over 300 ms.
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
                    //动画结束后去掉动画
                    more_bar_layout.setAnimation(null);
                }
            });
            more_bar_layout.startAnimation(ta);
        }
    }

    public void dismissMoreBar() {
        // The null check covers a bar that was never shown or was already cleared by an earlier
        // dismissal.
        if (more_bar_layout != null && more_bar_layout.getVisibility() != View.GONE) {
            TranslateAnimation ta = new TranslateAnimation(0, 0, -0, 100);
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
                    //动画结束后去掉动画并隐藏
                    more_bar_layout.setAnimation(null);
                    more_bar_layout.setVisibility(View.GONE);
                    // Clearing the field marks that no bar is open; this happens only when the
                    // animation ends, 300 ms after the call.
                    more_bar_layout = null;
                }
            });
            more_bar_layout.startAnimation(ta);
        }
    }

    public void dismissOldMoreBar() {
        if (more_bar_layout != null && more_bar_layout.getVisibility() != View.GONE) {
            // The local copy lets the animation end hide this exact view even after
            // more_bar_layout has been reassigned, and unlike dismissMoreBar the field is left
            // untouched.
            final View view = more_bar_layout;
            TranslateAnimation ta = new TranslateAnimation(0, 0, -0, 100);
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
                    //动画结束后去掉动画并隐藏
                    view.setAnimation(null);
                    view.setVisibility(View.GONE);
                }
            });
            view.startAnimation(ta);
        }
    }


    @Override
    public void clickTitle() {
        super.clickTitle();
        //重写点击事件，回到列头部
        ptr_privilege.getRefreshableView().setSelection(0);
    }


    /**
     * 查询第一页
     */
    private void queryNewPage() {
        // Resetting to 1 and then calling queryList with pageNumber++ requests page 1 and leaves
        // pageNumber at 2 for the next pull-up.
        pageNumber = 1;
        // Bumping the sequence makes callbacks of requests started under the old filter ignore
        // their results.
        querySeq++;
        // Clearing and notifying at once empties the screen before the new page arrives.
        privilegeList.clear();
        privilegeaAdapter.notifyDataSetChanged(); // 清空后通知列表
        Sword_2.debug("orderId-->" + orderId);
        queryList(pageNumber++, typeId, areaId, orderId);
    }

    /**
     * 查询下一页
     */
    private void queryNextPage() {
        // Sends the current page and advances the counter, so after page 1 successive pull-ups ask
        // for 2, then 3.
        queryList(pageNumber++, typeId, areaId, orderId);
    }

    /**
     * 查询优惠券列表
     */
    private void queryList(int pageNumber, int typeId, int areaId, int orderId) {
        // Any open more bar is closed because the rows under it may change.
        dismissMoreBar();
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("pager.pageNumber", pageNumber + "");
        if (typeId != 0) {//非0才进行
            ajaxParams.put("_f_EQL_c0id", typeId + "");
        }
        if (areaId != 0) {//非0才进行
            ajaxParams.put("_f_EQL_a0id", areaId + "");
        }
        // orderId picks the sort value from OrderFeild by index, so it must lie within that array.
        ajaxParams.put("pager.orderBy", OrderFeild[orderId]);
        // This type filter is sent with every request regardless of the spinners.
        ajaxParams.put("_f_EQI_c0type", "1");
        // Captured per request and compared with querySeq in the callbacks.
        final int seq = querySeq;

        FinalHttp.getUrlWithQueryString(Config.SHOP_LIST, ajaxParams);
        MyApplication.getFinalHttp().get(Config.SHOP_LIST,
                ajaxParams,
                new AjaxCallBack<String>() {
                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        cancalDialogProgress();
                        // The parameter pageNumber shadows the field, hence the qualified name.
                        // For example, if page 3 fails after the field has moved to 4, the field
                        // goes back to 3. A failure from an outdated query leaves the field alone.
                        if (seq == querySeq) PrivilegeListActivity.this.pageNumber = pageNumber; // 下次重新请求失败的页
                        showDialogMessage("获取消息失败...", null);
                        ptr_privilege.onRefreshComplete();
                        super.onFailure(t, errorNo, strMsg);
                    }

                    @Override
                    public void onStart() {
                        showDialogProgress("获取信息中...");
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        cancalDialogProgress();
                        // The progress dialog is closed even for outdated responses; only after
                        // that is a stale result dropped without touching the list.
                        if (seq != querySeq) return;

                        try {
                            JSONArray jsonArray = new JSONArray(t);
                            int length = jsonArray.length();

                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObj = jsonArray.getJSONObject(i);
                                String id = jsonObj.getString("Id");
                                // The thumbnail URL is Config.PATH followed by the miniIcon value.
                                String tumbUrl = Config.PATH + jsonObj.getString("miniIcon");

                                String title = jsonObj.getString("title");
                                String address = jsonObj.getString("address");

                                String owner = jsonObj.getString("stas");


                                String commentCout = jsonObj.getString("plNum");
                                // 评论数量为"null"字符串时按0处理
                                if (commentCout.equalsIgnoreCase("null")) {
                                    commentCout = "0";
                                }

                                long now = System.currentTimeMillis();
                                long timeStamp = 0;
                                String startTime = "";
                                String endTime = "";
                                // endDate may be JSON null and is then skipped. createDate below
                                // has no such check, so a missing one throws JSONException, which
                                // ends parsing and keeps the rows added so far.
                                if (!jsonObj.isNull("endDate")) {
                                    timeStamp = jsonObj.getJSONObject("endDate").getLong("time");
                                    endTime = StringUtils.parseDate(timeStamp);

                                }
                                timeStamp = jsonObj.getJSONObject("createDate").getLong("time");
                                startTime = StringUtils.parseDate(timeStamp);
                                timeStamp = System.currentTimeMillis();
                                String nowTime = StringUtils.parseDate(timeStamp);
                                // Each row shows the creation date as its time.
                                addListData(id, tumbUrl, title, startTime, commentCout);
                            }
                            // An empty array means the requested page has no rows, which is
                            // reported as the last page.
                            if (t.equalsIgnoreCase("[]") && t.length() == 2) {
                                Toast.makeText(getApplicationContext(), "已经是最后一页了...", Toast.LENGTH_SHORT).show();
                            }
                            // The success path and the parse-error path both end the pull
                            // animation and refresh the adapter, so rows added before an error
                            // still appear.
                            ptr_privilege.onRefreshComplete();
                            privilegeaAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ptr_privilege.onRefreshComplete();
                            privilegeaAdapter.notifyDataSetChanged();
                            showDialogMessage("获取消息失败...", null);
                        }
                    }
                });

    }


    /**
     * The "shopid" entry keeps the id for collecting, sharing and opening details; the other
     * values go under the FROM keys that the adapter binds.
     */
    private void addListData(String id, String url, String title, String time, String commentCount) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("shopid", id);
        map.put(FROM[0], url);
        map.put(FROM[1], title);
        map.put(FROM[3], time);
        map.put(FROM[2], commentCount);
        privilegeList.add(map);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //跳到详情界面
        Bundle bundle = new Bundle();
        // The list position is one ahead of the privilegeList index, so position 1 maps to row 0;
        // the same index is remembered in isRefreshItem for onResume.
        bundle.putInt("shopid", Integer.valueOf(privilegeList.get(position - 1).get("shopid")));
        // The detail screen receives Config.Privilege_ID as its type.
        bundle.putInt("_f_EQI_c0type", Config.Privilege_ID);

        openActivity(ShopDetailActivity.class, bundle);
        //隐藏moreBar
        dismissMoreBar();
        //记录点击过的条目
        isRefreshItem = position - 1;
    }

    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<ListView> refreshView) {

        // A pull-down restarts from page 1 with the current filters.
        queryNewPage();
    }

    @Override
    public void onPullUpToRefresh(
            PullToRefreshBase<ListView> refreshView) {
        // A pull-up adds the next page after the existing rows.
        queryNextPage();
    }

}
