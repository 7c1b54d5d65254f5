/*
 * Hosts the app's main screen inside a sliding side menu and swaps one content fragment at a time
 * into R.id.content, chosen by menu label through clickHomeIcon and changeFragment. Screen
 * fragments, whose set sendAjaxLogin enables once a login succeeds, are built once in onCreate,
 * and the static FRAGMENT_NAME tag records which one is showing, so a repeated selection is
 * skipped and the back key can be routed to it. Fragments drive the shared title bar through
 * initTitleBar and an OnTopBannerClickListener. A remembered account is logged in automatically on
 * start, and leaving takes two back presses within two seconds.
 */
package com.velbevik.nanshaisland.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.kapp.nanshaisland.R;
import com.briveto.net.fastdevelop.afinal.http.AjaxCallBack;
import com.briveto.net.fastdevelop.afinal.http.AjaxParams;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.config.Constant;
import com.velbevik.nanshaisland.ui.base.BaseFragmentActivity;
import com.velbevik.nanshaisland.ui.fragment.CityServiceFragment;
import com.velbevik.nanshaisland.ui.fragment.LifeInNanshaFragment;
import com.velbevik.nanshaisland.ui.fragment.LoveLiveFragment;
import com.velbevik.nanshaisland.ui.fragment.NearMeFragment;
import com.velbevik.nanshaisland.ui.fragment.NewsListFragment;
import com.velbevik.nanshaisland.ui.fragment.PersonCenterFragment;
import com.velbevik.nanshaisland.ui.fragment.PrivilegeFragment;
import com.velbevik.nanshaisland.ui.fragment.SearchFragment;
import com.velbevik.nanshaisland.ui.fragment.SettingFragment;
import com.velbevik.nanshaisland.ui.fragment.SpecialityFragment;
import com.velbevik.nanshaisland.ui.fragment.TrafficFragment;
import com.velbevik.nanshaisland.ui.fragment.WeatherFragment;
import com.velbevik.nanshaisland.ui.view.MenuDrawerLayout;
import com.velbevik.nanshaisland.util.CheckForUpdate;
import com.velbevik.nanshaisland.util.Utils;

import net.simonvt.menudrawer.MenuDrawer;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements
        View.OnClickListener, NewsListFragment.OnPictureSelectedListener, MenuDrawer.OnDrawerStateChangeListener {
    private static final String TAG = "MainActivity";
    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static MainActivity mAct;
    /**
     * Tag of the fragment now in R.id.content; "home" matches no tag below, so the first
     * changeFragment call always proceeds.
     */
    public static String FRAGMENT_NAME = "home";

    /**
     * Tags passed to changeFragment; they double as fragment-manager tags and are compared
     * case-insensitively against FRAGMENT_NAME.
     */
    public final static String FRAGMENT_HOMENEWS = "homenews";
    public final static String FRAGMENT_HOMELIST = "homelist";
    public final static String FRAGMENT_PRIVILE = "privilege";
    public final static String FRAGMENT_SPECIALITY = "speciality";
    public final static String FRAGMENT_TRAFFIC = "traffic";
    public final static String FRAGMENT_LIFEINNANSHA = "lifeinnansha";
    public final static String FRAGMENT_LOVELIVE = "lovelive";
    public final static String FRAGMENT_WEATHER = "weather";
    public final static String FRAGMENT_SETTING = "setting";
    public final static String FRAGMENT_PERSON = "person";
    public final static String FRAGMENT_NEARME = "nearme";
    public final static String FRAGMENT_SEARCH = "search";
    public final static String FRAGMENT_SEARCHRESULT = "searchresult";

    ImageView iv_title_left;
    AutoCompleteTextView tv_title;
    ImageView iv_title_right;
    RelativeLayout mainTranslucencyLayout;

    /**
     * Session id from the last successful login response, kept unchanged when a response carries
     * none.
     */
    public static String sessId = "";
    private FragmentManager fragmentManager;
    public CheckForUpdate checkForUpdate;
    public MenuDrawer mDrawer;
    public MenuDrawerLayout menuDrawerLayout;

    TrafficFragment trafficFragment;
    CityServiceFragment homeListFragment;
    NearMeFragment nearMeFragment;
    NewsListFragment newsListFragment;
    PrivilegeFragment privilegeFragment;
    SpecialityFragment specialityFragment;
    LifeInNanshaFragment lifeInNanshaFragment;
    LoveLiveFragment loveLiveFragment;
    WeatherFragment weatherFragment;
    PersonCenterFragment personCenterFragment;
    SettingFragment settingFragment;
    SearchFragment searchFragment;

    /**
     * Set from the "fragment" extra in onNewIntent and reset to 0 by every fragment change.
     */
    private int fragmentNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The drawer wraps the activity layout, so activity_main is set through the drawer rather
        // than through setContentView.
        mDrawer = MenuDrawer.attach(this);
        mDrawer.setContentView(R.layout.activity_main);
        int width = Utils.getScreenWidth(this);
        mDrawer.setDropShadowSize(0);
        mDrawer.getMenuContainer().setBackgroundColor(Color.WHITE);
        // Menu takes four fifths of the screen width, e.g. 1080 px wide gives 1080 - 216 = 864 px.
        mDrawer.setMenuSize(width - width / 5);
        menuDrawerLayout = new MenuDrawerLayout(getApplicationContext());
        mDrawer.setMenuView(menuDrawerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Selecting an item in the side menu routes its label through the same mapping that picks
        // the start screen.
        menuDrawerLayout.setOnListItemSelectListener(new MenuDrawerLayout.OnListItemSelectListener() {
            @Override
            public void onListItemSelect(String name) {
                clickHomeIcon(name);
            }
        });
        mDrawer.setOnDrawerStateChangeListener(this);
        mAct = this;
        // Must follow the drawer setup: setTranslucentStatus resizes views in both activity_main
        // and menuDrawerLayout.
        setTranslucentStatus(true);
        findView();

        iv_title_left.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        iv_title_right.setOnClickListener(this);
        checkForUpdate = new CheckForUpdate(this);


        fragmentManager = this.getSupportFragmentManager();

        if (trafficFragment == null) {
            trafficFragment = new TrafficFragment();
        }
        if (nearMeFragment == null) {
            nearMeFragment = new NearMeFragment();
        }

        if (newsListFragment == null) {
            newsListFragment = new NewsListFragment();
        }

        if (privilegeFragment == null) {
            privilegeFragment = new PrivilegeFragment();
        }

        if (specialityFragment == null) {
            specialityFragment = new SpecialityFragment();
        }

        if (lifeInNanshaFragment == null) {
            lifeInNanshaFragment = new LifeInNanshaFragment();
        }

        if (loveLiveFragment == null) {
            loveLiveFragment = new LoveLiveFragment();
        }

        if (homeListFragment == null) {
            homeListFragment = new CityServiceFragment();
        }

        if (weatherFragment == null) {
            weatherFragment = new WeatherFragment();
        }

        if (searchFragment == null) {
            searchFragment = new SearchFragment();
        }

        if (personCenterFragment == null) {
            personCenterFragment = new PersonCenterFragment();
        }
        if (settingFragment == null) {
            settingFragment = new SettingFragment();
        }
        // Shows the news list first; clickHomeIcon closes the menu, and the next line opens it
        // again so the app starts with the menu visible.
        clickHomeIcon("本地资讯");
        mDrawer.openMenu();
        // Auto-login only runs when no user is logged in yet and the stored "isLogin" flag is set.
        if (!MyApplication.isLogined()) {
            loginDefault();
        }
    }

    /**
     * Callbacks a fragment registers through initTitleBar to handle taps on the shared title bar.
     */
    public interface OnTopBannerClickListener {
        public void onLeftClick(View view);

        public void onRightClick(View view);

        public void onTitleClick(View view);
    }

    /**
     * Resets the title bar for the calling fragment and replaces any earlier listener, so taps
     * always reach the fragment that called last.
     */
    public void initTitleBar(String title, int img_r, boolean isEdit,
                             OnTopBannerClickListener onTopBannerClick) {
        this.onTopBannerClick = onTopBannerClick;
        tv_title.setText(title);
        tv_title.setEnabled(isEdit);
        // img_r -1 shows the default release icon, 0 hides the right button, and any other value
        // is used as a drawable resource id.
        if (img_r == -1) {
            if (iv_title_right.getVisibility() != View.VISIBLE)
                iv_title_right.setVisibility(View.VISIBLE);
            iv_title_right.setImageResource(R.drawable.release);
        } else {
            if (img_r == 0) {
                if (iv_title_right.getVisibility() != View.GONE)
                    iv_title_right.setVisibility(View.GONE);
            } else {
                if (iv_title_right.getVisibility() != View.VISIBLE)
                    iv_title_right.setVisibility(View.VISIBLE);
                iv_title_right.setImageResource(img_r);
            }
        }
    }


    public View getTitleView() {

        return tv_title;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only an intent carrying a "fragment" extra changes the screen, and it always opens the
        // search fragment whatever number is stored.
        if (intent.getExtras() != null
                && intent.getExtras().containsKey("fragment")) {
            fragmentNum = intent.getExtras().getInt("fragment");
            Log.v("show fragment", fragmentNum + "");
            // 加号菜单的搜索: 显示站内搜索
            clickHomeIcon("站内搜索");
            menuDrawerLayout.setSelect();
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Receiver is opened here and closed in onPause, so it is only active while the activity
        // is in the foreground.
        checkForUpdate.openReceiver();
    }

    @Override
    protected void onPause() {
        checkForUpdate.closeReceiver();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // FRAGMENT_NAME is static and outlives this instance; clearing it stops a new instance
        // from skipping its first changeFragment because of an old tag.
        FRAGMENT_NAME = "";
        super.onDestroy();
    }

    /**
     * Reads the remembered credentials from private preferences and logs in with them, falling
     * back to empty strings for missing values.
     */
    private void loginDefault() {
        SharedPreferences sp = getSharedPreferences(Constant.SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        boolean isRememberMe = sp.getBoolean("isLogin", false);
        if (isRememberMe) {
            String username = sp.getString("username", "");
            String password = sp.getString("password", "");
            sendAjaxLogin(username, password);
        }
    }
    private void findView() {
        iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
        tv_title = (AutoCompleteTextView) findViewById(R.id.tv_title);
        iv_title_right = (ImageView) findViewById(R.id.iv_title_right);
        mainTranslucencyLayout = (RelativeLayout) findViewById(R.id.main_translucency_layout);
    }

    /**
     * Listener set by initTitleBar; while null, the left icon opens the menu and the other title
     * taps do nothing.
     */
    private OnTopBannerClickListener onTopBannerClick;

    /**
     * Opens the news detail screen for the picked item, passing its id under "newsid".
     */
    @Override
    public void onNewsSelected(int newsId) {
        Intent intent = new Intent(this, NewsDetailActivity.class);
        Bundle data = new Bundle();
        data.putInt("newsid", newsId);
        intent.putExtras(data);
        startActivity(intent);
    }

    /**
     * Swaps the content area to fragment f and records tag as current.
     */
    public void changeFragment(Fragment f, String tag) {
        // Selecting the screen that is already showing does nothing, so its state is not rebuilt.
        if (FRAGMENT_NAME.equalsIgnoreCase(tag)) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Drops the current fragment by its tag before the replace, in the same transaction.
        if (fragmentManager.findFragmentByTag(FRAGMENT_NAME) != null) {
            ft.remove(fragmentManager.findFragmentByTag(FRAGMENT_NAME));
        }
        ft.replace(R.id.content, f, tag);
        ft.commit();
        fragmentNum = 0;
        // Updated after commit; the transaction itself runs asynchronously, but later guards and
        // the back-key routing read this tag right away.
        FRAGMENT_NAME = tag;
    }

    @Override
    public void onClick(View v) {
        // Title-bar taps are forwarded to the active fragment's listener; only the left icon has a
        // default action.
        switch (v.getId()) {

            case R.id.iv_title_left:
                if (onTopBannerClick != null)
                    onTopBannerClick.onLeftClick(v);
                else {
                    mDrawer.openMenu();
                }
                break;
            case R.id.iv_title_right:
                if (onTopBannerClick != null)
                    onTopBannerClick.onRightClick(v);
                break;
            case R.id.tv_title:
                if (onTopBannerClick != null)
                    onTopBannerClick.onTitleClick(v);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDrawerSlide(float openRatio, int offsetPixels) {

    }

    @Override
    public void onDrawerStateChange(int oldState, int newState) {
        // Dim overlay shows as soon as the menu starts opening and hides as soon as it starts
        // closing; other states leave it as is.
        if (newState == MenuDrawer.STATE_OPENING) {
            mainTranslucencyLayout.setVisibility(View.VISIBLE);
        } else if (newState == MenuDrawer.STATE_CLOSING) {
            mainTranslucencyLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Maps a side-menu label to its fragment; a label with no match changes nothing, but the menu
     * still closes.
     */
    public void clickHomeIcon(String locationName) {
        if (locationName.equalsIgnoreCase("本地资讯")) {
            changeFragment(newsListFragment, FRAGMENT_HOMENEWS);
        } else if (locationName.equalsIgnoreCase("乐惠南沙")) {
            changeFragment(privilegeFragment, FRAGMENT_PRIVILE);
        } else if (locationName.equalsIgnoreCase("特产商城")) {
            changeFragment(specialityFragment, FRAGMENT_SPECIALITY);
        } else if (locationName.equalsIgnoreCase("悠游生活")) {
            changeFragment(loveLiveFragment, FRAGMENT_LOVELIVE);
        } else if (locationName.equalsIgnoreCase("南沙交通")) {
            changeFragment(trafficFragment, FRAGMENT_TRAFFIC);
        } else if (locationName.equalsIgnoreCase("乐汇南沙")) {
            changeFragment(homeListFragment, FRAGMENT_HOMELIST);
        } else if (locationName.equalsIgnoreCase("南沙生活圈")) {
            changeFragment(lifeInNanshaFragment, FRAGMENT_LIFEINNANSHA);
        } else if (locationName.equalsIgnoreCase("账号管理")) {
            changeFragment(personCenterFragment, FRAGMENT_PERSON);
        } else if (locationName.equalsIgnoreCase("系统设置")) {
            changeFragment(settingFragment, FRAGMENT_SETTING);
        } else if (locationName.equalsIgnoreCase("南沙天气")) {
            changeFragment(weatherFragment, FRAGMENT_WEATHER);
        } else if (locationName.equalsIgnoreCase("站内搜索")) {
            changeFragment(searchFragment, FRAGMENT_SEARCH);
        } else if (locationName.equalsIgnoreCase("我的附近")) {
            changeFragment(nearMeFragment, FRAGMENT_NEARME);
        } else if (locationName.equalsIgnoreCase("搜索结果")) {
        }
        mDrawer.closeMenu();
    }

    /**
     * Posts the credentials to the login endpoint; on success the status code in the JSON reply
     * picks an error toast or the login path.
     */
    private void sendAjaxLogin(final String username, final String password) {
        AjaxParams params = new AjaxParams();
        params.put("admin.username", username);
        params.put("admin.password", password);
        MyApplication.getFinalHttp().post(Config.LOGIN, params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                cancalDialogProgress();
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                JSONObject jsObject;
                try {
                    jsObject = new JSONObject(t);
                    // Codes 1 to 7 only show an error message; 8 means success; any other code is
                    // ignored.
                    switch (jsObject.getInt("status")) {
                        case 1:
                            showActivityToast("系统错误");
                            break;
                        case 2:
                            showActivityToast("该用户不存在");
                            break;
                        case 3:
                            showActivityToast("账号未启动");
                            break;
                        case 4:
                            showActivityToast("账号已锁定");
                            break;
                        case 5:
                            showActivityToast("凭证账号已过期");
                            break;
                        case 6:
                            showActivityToast("账号已过期");
                            break;
                        case 7:
                            showActivityToast("密码有误");
                            break;
                        // Reads the user fields from the reply; a missing or mistyped field throws
                        // JSONException, which skips the rest, including the login call and the
                        // dialog cancel.
                        case 8: {
                            showActivityToast("登陆成功");
                            Integer id = jsObject.getInt("userid");
                            String nickName = jsObject.getString("nickName");
                            String birthday = jsObject.getString("birthDay");
                            // Picture path in the reply is relative and is prefixed with
                            // Config.PATH, e.g. "a.png" becomes Config.PATH + "a.png".
                            String portrainUrl = Config.PATH + jsObject.getString("pic");
                            Integer score = 0;
                            Integer sign = jsObject.getInt("sign");
                            // Keeps the earlier session id when the reply's sessionid is absent or
                            // JSON null.
                            if (!jsObject.isNull(("sessionid"))) {
                                sessId = jsObject.getString("sessionid");
                            }
                            boolean isSign = false;
                            // sign 1 means signed in; 2 and any other value leave isSign false.
                            if (sign == 1)
                                isSign = true;
                            else if (sign == 2)
                                isSign = false;

                            // Stores the user globally, then refreshes the side menu to its
                            // logged-in state.
                            MyApplication.login(id, username, nickName, birthday, portrainUrl, score, isSign, sessId);
                            menuDrawerLayout.isLogin();
                        }
                        break;
                        default:
                            break;
                    }
                    // Runs for every parsed status, so the dialog closes after errors as well as
                    // after success.
                    if (progressDialog != null)
                        progressDialog.cancel();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Time of the last back press that showed the exit hint; 0 makes the first press always show
     * it.
     */
    private long exitTime = 0;

    /**
     * Back is always consumed; web-based screens first step back in their page history and only
     * call exit when there is nothing to go back to.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ret = true;
                if (FRAGMENT_NAME.equalsIgnoreCase(FRAGMENT_SPECIALITY)) {
                    if (!specialityFragment.goBackWeb()) {
                        exit();
                    }
                } else if (FRAGMENT_NAME.equalsIgnoreCase(FRAGMENT_LIFEINNANSHA)) {
                    if (!lifeInNanshaFragment.goBackWeb()) {
                        exit();
                    }
                } else if (FRAGMENT_NAME.equalsIgnoreCase(FRAGMENT_WEATHER)) {
                    // 南沙天气也是网页: 先回到上一页
                    if (!weatherFragment.goBackWeb()) {
                        exit();
                    }
                } else {
                    exit();
                }
                break;
            default:
                // Every other key keeps the default handling.
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    /**
     * Two back presses within 2000 ms quit: a press at 10000 ms shows the hint; a press at 11500
     * ms (1500 ms later) stops ShareSDK and finishes, while one at 12500 ms (2500 ms later) shows
     * the hint again and restarts the window.
     */
    public void exit() {
        if ((System.currentTimeMillis() - exitTime) < 2000) {
            ShareSDK.stopSDK(this);
            finish();
        } else {
            Toast.makeText(this, getResources().getString(R.string.press_again_exit),
                    Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        }
    }

    /**
     * On API 19 and later, toggles the translucent status bar; below that nothing changes.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();

            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            View view = null;

            if (on) {
                winParams.flags |= bits;
                view = findViewById(R.id.status_bar);
                // Placeholder views in the content and in the menu are sized to the status bar
                // height so content starts below the bar drawn over it.
                view.getLayoutParams().height = MainActivity.getStatusBarHeight();

                menuDrawerLayout.status_bar.getLayoutParams().height = MainActivity.getStatusBarHeight();
            } else {
                // Turning off only clears the flag; the placeholder heights set earlier stay as
                // they are.
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        }
    }

    /**
     * Looks up the platform's "status_bar_height" dimension in the android package and returns it
     * in pixels.
     */
    public static int getStatusBarHeight() {
        return Resources.getSystem().getDimensionPixelSize(Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
    }
}
