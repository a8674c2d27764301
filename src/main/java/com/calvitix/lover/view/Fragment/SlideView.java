package com.calvitix.lover.view.Fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.calvitix.lover.R;

/**
 * 可左滑的列表行：向左滑出右侧的删除区（R.id.holder）。滑动事件由 MesssageListView 转交。
 */
public class SlideView extends LinearLayout {

	public interface OnSlideListener {
		/** status：0 已收起，1 滑动中，2 已滑开 */
		public void onSlide(View view, int status);
	}

	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	public static final int SLIDE_STATUS_ON = 2;

	private final LinearLayout viewContent;
	private final View holder;
	private final Scroller scroller;
	private OnSlideListener onSlideListener;
	private float lastX;

	public SlideView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		scroller = new Scroller(context);
		LayoutInflater.from(context).inflate(R.layout.slide_view_merge, this);
		viewContent = (LinearLayout) findViewById(R.id.view_content);
		holder = findViewById(R.id.holder);
	}

	public void setContentView(View view) {
		viewContent.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	/** 收起删除区 */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	/** 处理列表转交的触摸事件 */
	public void onRequireTouchEvent(MotionEvent event) {
		int holderWidth = holder.getWidth();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = event.getX();
			if (onSlideListener != null) {
				onSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int scrollX = (int) (getScrollX() + lastX - event.getX());
			scrollTo(Math.max(0, Math.min(holderWidth, scrollX)), 0);
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean open = getScrollX() > holderWidth / 2;
			smoothScrollTo(open ? holderWidth : 0);
			if (onSlideListener != null) {
				onSlideListener.onSlide(this, open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
			}
			break;
		}
	}

	private void smoothScrollTo(int destX) {
		scroller.startScroll(getScrollX(), 0, destX - getScrollX(), 0, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
}
