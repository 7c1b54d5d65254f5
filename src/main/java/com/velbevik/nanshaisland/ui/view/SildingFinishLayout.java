/*
 * Layout that follows a rightward swipe and calls its listener when the swipe passes half its
 * width. onInterceptTouchEvent records the down point and takes the gesture once it becomes a
 * right swipe; onTouchEvent then scrolls the content with the finger and decides on release.
 * Swiping stays off until setTouchView gives a non-null view.
 */
package com.velbevik.nanshaisland.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 向右滑动关闭界面的布局
 */
public class SildingFinishLayout extends RelativeLayout {
	private OnSildingFinishListener onSildingFinishListener;
	/** 响应滑动的View */
	private View touchView;
	private int mTouchSlop;
	private int downX, downY;
	private boolean isSilding;

	public SildingFinishLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSildingFinishListener(OnSildingFinishListener onSildingFinishListener) {
		this.onSildingFinishListener = onSildingFinishListener;
	}

	public void setTouchView(View touchView) {
		this.touchView = touchView;
	}

	/** 是否开始向右滑动 */
	private boolean checkSilding(MotionEvent ev) {
		// Once started, a swipe stays started for the rest of the gesture. It starts when the
		// finger has moved right by more than the slop and vertically by less; with slop 16, dx 20
		// and dy 5 start it, dx 20 and dy 20 do not.
		if (!isSilding) {
			isSilding = touchView != null && ev.getRawX() - downX > mTouchSlop
					&& Math.abs(ev.getRawY() - downY) < mTouchSlop;
		}
		return isSilding;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getRawX();
			downY = (int) ev.getRawY();
			isSilding = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向右滑时拦截, 子View(列表等)收到取消
			return checkSilding(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Leftward movement clamps to 0, and scrolling by -moveX shifts the content right.
		int moveX = Math.max((int) event.getRawX() - downX, 0);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (checkSilding(event)) {
				scrollTo(-moveX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 超过一半宽度则关闭, 否则复位
			if (isSilding && moveX > getWidth() / 2) {
				onSildingFinishListener.onSildingFinish();
			} else {
				scrollTo(0, 0);
			}
			isSilding = false;
			break;
		}
		// Returning true keeps the later events of the gesture coming here.
		return true;
	}

	public interface OnSildingFinishListener {
		public void onSildingFinish();
	}
}
