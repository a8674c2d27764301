package com.calvitix.lover.view.Fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 行为 SlideView 的列表：横向滑动交给被按住的那一行，纵向滑动和点击照常处理。
 */
public class MesssageListView extends ListView {

	private SlideView focusedItemView;
	private float downX, downY;
	private boolean sliding;

	public MesssageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			sliding = false;
			int position = pointToPosition((int) downX, (int) downY);
			View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			focusedItemView = child instanceof SlideView ? (SlideView) child : null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!sliding && Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY) * 2
					&& Math.abs(event.getX() - downX) > 10) {
				sliding = true;
			}
			break;
		}
		if (focusedItemView != null) {
			focusedItemView.onRequireTouchEvent(event);
		}
		if (sliding) {
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				sliding = false;
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
