package com.calvitix.lover.common.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 排名的环形图：按百分比画圆环，中间显示百分比，标签显示在下方。
 */
public class CakeSurfaceView extends View {

	public enum Gravity {
		bottom
	}

	public static class CakeValue {
		final String label;
		final float percent;
		final String detail;

		public CakeValue(String label, float percent, String detail) {
			this.label = label;
			this.percent = percent;
			this.detail = detail;
		}
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private List<CakeValue> data = new ArrayList<CakeValue>();
	private Gravity gravity = Gravity.bottom;
	private int detailTopSpacing;

	public CakeSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(List<CakeValue> data) {
		this.data = data == null ? new ArrayList<CakeValue>() : data;
		invalidate();
	}

	public void setGravity(Gravity gravity) {
		this.gravity = gravity;
		invalidate();
	}

	public void setDetailTopSpacing(int detailTopSpacing) {
		this.detailTopSpacing = detailTopSpacing;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (data.isEmpty()) {
			return;
		}
		CakeValue value = data.get(0);
		float density = getResources().getDisplayMetrics().density;
		float textSize = 14 * density;
		float labelHeight = gravity == Gravity.bottom ? textSize * 2 + detailTopSpacing * density : 0;
		float stroke = 12 * density;
		float size = Math.min(getWidth(), getHeight() - labelHeight) - stroke;
		float left = (getWidth() - size) / 2f;
		float top = stroke / 2f;
		oval.set(left, top, left + size, top + size);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.parseColor("#55FFFFFF"));
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.parseColor("#E91E63"));
		canvas.drawArc(oval, -90, 360 * Math.max(0, Math.min(100, value.percent)) / 100f, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize * 1.4f);
		canvas.drawText(value.percent + "%", oval.centerX(), oval.centerY() + textSize / 2, paint);
		paint.setTextSize(textSize);
		float y = oval.bottom + stroke / 2 + detailTopSpacing * density + textSize;
		canvas.drawText(value.label, oval.centerX(), y, paint);
		if (value.detail != null && value.detail.length() > 0) {
			canvas.drawText(value.detail, oval.centerX(), y + textSize * 1.2f, paint);
		}
	}
}
