/*
 * Base activity that gives subclasses shared screen helpers: a four-icon title bar, alert and
 * progress dialogs, toasts, activity navigation, screen size and soft-keyboard control. The title
 * bar is found by view id in the current layout and registers this activity as the click listener
 * for each icon it shows, so clicks end in onClick below. The progressDialog field links
 * showDialogProgress to cancalDialogProgress. Each toast helper first cancels every
 * SuperActivityToast, so at most one toast from these helpers is on screen at once.
 */
package com.velbevik.nanshaisland.ui.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.ui.activity.LoginActivity;
import com.velbevik.nanshaisland.ui.activity.MainActivity;

public class BaseFragmentActivity extends FragmentActivity implements
        View.OnClickListener {
    /**
     * Title bar views are set only inside initTitleBar and stay null until it has run.
     */
    protected RelativeLayout layout_titleBar;
    protected ImageView iv_title_left1;
    protected ImageView iv_title_left2;
    protected ImageView iv_title_right1;
    protected ImageView iv_title_right2;
    protected TextView tv_title;
    /**
     * Holds only the latest dialog from showDialogProgress; a second call replaces the reference,
     * so cancalDialogProgress cancels only that latest one.
     */
    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Shows the white back arrow in left1 and the release icon in right2, and hides left2 and
     * right1.
     */
    protected void initTitleBar(String title) {
        initTitleBar(title, R.drawable.arrow_left_white, null, null,
                R.drawable.release);
    }

    /**
     * Keeps the default left1 and right2 icons while the caller picks the two middle slots;
     * passing null hides a slot.
     */
    protected void initTitleBar(String title, Integer resIdLeft2,
                                Integer resIdRight1) {
        initTitleBar(title, R.drawable.arrow_left_white, resIdLeft2,
                resIdRight1, R.drawable.release);
    }

    /**
     * Call after setContentView with a layout holding these ids, or findViewById returns null and
     * tv_title.setText throws. Each slot follows one rule: null hides the view, any other id sets
     * the image and makes this activity its click listener. For example, initTitleBar("X") shows
     * the arrow and the release icon and hides the two middle views.
     */
    protected void initTitleBar(String title, Integer resIdLeft1,
                                Integer resIdLeft2, Integer resIdRight1, Integer resIdRight2) {
        layout_titleBar = (RelativeLayout) findViewById(R.id.layout_title_bar);
        iv_title_left1 = (ImageView) findViewById(R.id.iv_title_left1);
        iv_title_left2 = (ImageView) findViewById(R.id.iv_title_left2);
        iv_title_right1 = (ImageView) findViewById(R.id.iv_title_right1);
        iv_title_right2 = (ImageView) findViewById(R.id.iv_title_right2);
        tv_title = (TextView) findViewById(R.id.tv_top_title);
        tv_title.setText(title);

        // GONE rather than INVISIBLE, so a hidden icon also gives up its space in the layout.
        if (resIdLeft1 == null)
            iv_title_left1.setVisibility(View.GONE);
        else {
            iv_title_left1.setImageResource(resIdLeft1);
            iv_title_left1.setOnClickListener(this);
        }

        if (resIdLeft2 == null)
            iv_title_left2.setVisibility(View.GONE);
        else {
            iv_title_left2.setImageResource(resIdLeft2);
            iv_title_left2.setOnClickListener(this);
        }

        if (resIdRight1 == null)
            iv_title_right1.setVisibility(View.GONE);
        else {
            iv_title_right1.setImageResource(resIdRight1);
            iv_title_right1.setOnClickListener(this);
        }

        if (resIdRight2 == null)
            iv_title_right2.setVisibility(View.GONE);
        else {
            iv_title_right2.setImageResource(resIdRight2);
            iv_title_right2.setOnClickListener(this);
        }
    }

    /**
     * Builds and shows a dialog with only a title and message and no buttons; the shown dialog is
     * returned so callers can dismiss it later.
     */
    protected AlertDialog showAlertDialog(String title, String message) {
        AlertDialog mAlertDialog = new AlertDialog.Builder(this)
                .setTitle(title).setMessage(message).show();
        return mAlertDialog;
    }

    /**
     * The title comes from a string resource. The button label is also a resource id, and a null
     * listener leaves a button that only closes the dialog.
     */
    protected AlertDialog showAlertDialog(int titelResID, String message,
                                          int buttonResId, DialogInterface.OnClickListener pOkClickListener) {
        String title = getResources().getString(titelResID);
        AlertDialog mAlertDialog = new AlertDialog.Builder(this)
                .setTitle(title).setMessage(message)
                .setPositiveButton(buttonResId, pOkClickListener).show();
        return mAlertDialog;
    }

    protected AlertDialog showAlertDialog(String title, String message,
                                          DialogInterface.OnClickListener pOkClickListener,
                                          DialogInterface.OnClickListener pCancelClickListener,
                                          DialogInterface.OnDismissListener pDismissListener) {
        AlertDialog mAlertDialog = new AlertDialog.Builder(this)
                .setTitle(title).setMessage(message)
                .setPositiveButton(R.string.ok, pOkClickListener)
                .setNegativeButton(R.string.cancel, pCancelClickListener)
                .show();
        // The dismiss listener is attached after show(). It runs on every dismissal, including
        // after either button is pressed.
        if (pDismissListener != null)
            mAlertDialog.setOnDismissListener(pDismissListener);
        return mAlertDialog;
    }

    protected void showSendDialog() {
        showDialogProgress("正在发送请求, 请稍后");
    }

    protected void showLoadingDialog() {
        showDialogProgress("数据加载中, 请稍后");
    }

    /**
     * A new dialog is built on every call. The back key can cancel it, but a touch outside cannot.
     */
    protected void showDialogProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.tip);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * The null check covers calls made before any progress dialog was ever shown.
     */
    protected void cancalDialogProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    protected AlertDialog showDialogMessage(String message) {
        AlertDialog mAlertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.tip).setMessage(message)
                .setPositiveButton(R.string.ok, null).show();
        return mAlertDialog;
    }

    /**
     * Public, so code outside this class can ask the user to log in. The login button finishes
     * this activity after opening LoginActivity, so going back does not return here.
     */
    public void showDialogLogin() {
        new AlertDialog.Builder(this).setTitle(R.string.tip)
                .setMessage(R.string.tip_unlogin)
                .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openActivityAndFinish(LoginActivity.class);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * The caller's listener runs only on confirm; the cancel button just cancels the dialog.
     */
    protected void showDialogDelete(DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this).setTitle(R.string.tip).setMessage(R.string.tip_configDelete)
                .setPositiveButton(R.string.confirm, onClickListener)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * The caller's view becomes the dialog body, and the returned dialog lets the caller close it
     * after a choice.
     */
    protected AlertDialog showDialogList(String title, View view) {
        return new AlertDialog.Builder(this).setTitle(title).setView(view)
                .show();
    }

    protected void showActivityToast(int resId) {
        showActivityToast(getResources().getText(resId).toString());
    }

    /**
     * Cancelling every toast first makes the new message replace a visible one at once. The user
     * can also tap the toast to dismiss it.
     */
    protected void showActivityToast(String message) {
        DismissAllToast();
        SuperActivityToast toast = new SuperActivityToast(this);
        toast.setText(message);
        toast.setTextSize(SuperToast.TextSize.LARGE);
        toast.setDuration(SuperToast.Duration.VERY_SHORT);
        toast.setBackground(SuperToast.Background.BLUE);
        toast.setAnimations(SuperToast.Animations.FLYIN);
        toast.setTouchToDismiss(true);
        toast.show();
    }

    public void showToast(int resId) {
        showToast(getResources().getText(resId).toString());
    }

    /**
     * Uses the same settings as showActivityToast, so both produce the same short blue toast.
     */
    protected void showToast(String message) {
        DismissAllToast();
        SuperActivityToast toast = new SuperActivityToast(this);
        toast.setText(message);
        toast.setTextSize(SuperToast.TextSize.LARGE);
        toast.setDuration(SuperToast.Duration.VERY_SHORT);
        toast.setBackground(SuperToast.Background.BLUE);
        toast.setAnimations(SuperToast.Animations.FLYIN);
        toast.setTouchToDismiss(true);
        toast.show();
    }

    protected void showProgressToast(int resId) {
        showProgressToast(getResources().getText(resId).toString());
    }

    /**
     * Unlike the other toast helpers, it sets no duration and no tap-to-dismiss. The indeterminate
     * spinner is cleared by DismissAllToast, which every toast helper calls first.
     */
    protected void showProgressToast(String message) {
        DismissAllToast();
        SuperActivityToast toast = new SuperActivityToast(this, SuperToast.Type.PROGRESS);
        toast.setText(message);
        toast.setTextSize(SuperToast.TextSize.LARGE);
        toast.setIndeterminate(true);
        toast.setProgressIndeterminate(true);
        toast.show();
    }

    protected void DismissAllToast() {
        SuperActivityToast.cancelAllSuperActivityToasts();
    }

    /**
     * Shown through showActivityToast, so it replaces any toast already visible.
     */
    public void showQueryFailToast() {
        showActivityToast(getResources().getText(R.string.tip_request_fail).toString());
    }

    public void showSendFailToast() {
        showActivityToast(getResources().getText(R.string.tip_send_fail).toString());
    }

    protected void openActivity(Class<?> pClass) {
        openActivity(pClass, null);
    }

    /**
     * finish() follows startActivity so the current screen leaves the back stack and the back key
     * skips it.
     */
    protected void openActivityAndFinish(Class<?> pClass) {
        openActivity(pClass);
        finish();
    }


    /**
     * Builds the intent from the application context and skips the slide animation that the other
     * openActivity overloads use. The shop type is put under that fixed key; a null shopType
     * throws when it is unboxed for putInt.
     */
    protected void openActivity(Integer shopType, Class c) {
        Intent intent = new Intent(getApplicationContext(), c);
        Bundle bundle = new Bundle();
        bundle.putInt("_f_EQI_c0type", shopType);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * A null bundle starts the activity with no extras. The new screen slides in from the right
     * while the current one stays still.
     */
    public void openActivity(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(this, pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.base_slide_right_in,
                R.anim.base_slide_remain);
    }

    /**
     * Reads the default display's metrics in pixels each time it is called; nothing is cached.
     */
    protected int GetScreenWidth() {
        DisplayMetrics metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }

    protected int GetScreenHeight() {
        DisplayMetrics metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.heightPixels;
    }

    /**
     * The view only supplies the window token. HIDE_NOT_ALWAYS leaves the keyboard open if the
     * user forced it open explicitly.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The keyboard appears only if the given view can take text input and has focus; flag 0 makes
     * a plain request.
     */
    protected void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Only the two left title icons are handled here. Clicks on the right icons also reach this
     * method and do nothing unless a subclass overrides onClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left1: {
                // The back icon acts the same as the system back key, so any subclass override of
                // onBackPressed applies to it too.
                onBackPressed();
                break;
            }
            case R.id.iv_title_left2: {
                // Opens MainActivity with the slide animation and keeps this activity on the back
                // stack.
                openActivity(MainActivity.class);
                break;
            }
        }
    }
}
