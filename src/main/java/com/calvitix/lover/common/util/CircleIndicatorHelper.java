package com.calvitix.lover.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 引导页的圆点指示器：自己加到 Activity 的底部，mCircleIndicator 接收 ViewPager 的翻页事件。
 */
public class CircleIndicatorHelper {

	public final CircleIndicator mCircleIndicator;

	public CircleIndicatorHelper(Activity activity) {
		mCircleIndicator = new CircleIndicator(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				(int) (24 * density), Gravity.BOTTOM);
		params.bottomMargin = (int) (96 * density);
		((FrameLayout) activity.findViewById(android.R.id.content)).addView(mCircleIndicator, params);
	}

	public void setViewpager(ViewPager viewPager) {
		mCircleIndicator.count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
		mCircleIndicator.position = viewPager.getCurrentItem();
		mCircleIndicator.invalidate();
	}

	public void setFillColor(String color) {
		mCircleIndicator.fillColor = Color.parseColor(color);
		mCircleIndicator.invalidate();
	}

	public void setDefaultColor(String color) {
		mCircleIndicator.defaultColor = Color.parseColor(color);
		mCircleIndicator.invalidate();
	}

	/** 圆点半径（dp） */
	public void setRadius(int radius) {
		mCircleIndicator.radius = radius * mCircleIndicator.getResources().getDisplayMetrics().density;
		mCircleIndicator.invalidate();
	}

	public static class CircleIndicator extends View implements ViewPager.OnPageChangeListener {

		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int count;
		int position;
		float offset;
		int fillColor = Color.WHITE;
		int defaultColor = Color.LTGRAY;
		float radius;

		CircleIndicator(Context context) {
			super(context);
			radius = 4 * context.getResources().getDisplayMetrics().density;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float gap = radius * 4;
			float left = getWidth() / 2f - gap * (count - 1) / 2f;
			float y = getHeight() / 2f;
			paint.setColor(defaultColor);
			for (int i = 0; i < count; i++) {
				canvas.drawCircle(left + gap * i, y, radius, paint);
			}
			if (count > 0) {
				paint.setColor(fillColor);
				canvas.drawCircle(left + gap * (position + offset), y, radius, paint);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			this.position = position;
			this.offset = positionOffset;
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			this.position = position;
			this.offset = 0;
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
