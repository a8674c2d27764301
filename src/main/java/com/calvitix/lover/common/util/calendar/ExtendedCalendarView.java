package com.calvitix.lover.common.util.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.model.LoveModel;
import com.calvitix.lover.view.Fragment.CashFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 基金页的月历：标出本月两人存过钱的日子（getCashinOneMonth），可翻月；"存一笔"经 cashFragment 存入。
 */
public class ExtendedCalendarView extends LinearLayout {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	public CashFragment cashFragment;

	private final Calendar month = Calendar.getInstance();
	private final TextView title;
	private final LinearLayout days;
	private final Set<Integer> cashinDays = new HashSet<Integer>();

	public ExtendedCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		month.set(Calendar.DAY_OF_MONTH, 1);

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		TextView previous = cell(context, "‹");
		title = cell(context, "");
		TextView next = cell(context, "›");
		header.addView(previous, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
		header.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(header);
		previous.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, -1);
				refreshCalendar();
			}
		});
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				refreshCalendar();
			}
		});

		LinearLayout week = new LinearLayout(context);
		for (String day : WEEK) {
			week.addView(cell(context, day), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(week);
		days = new LinearLayout(context);
		days.setOrientation(VERTICAL);
		addView(days);

		Button deposit = new Button(context);
		deposit.setText("存一笔");
		deposit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cashFragment != null) {
					cashFragment.doCreateCashIn();
				}
			}
		});
		addView(deposit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		drawDays();
	}

	private static TextView cell(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 8, 0, 8);
		return view;
	}

	/** 重新读取当前月份存过钱的日子并重画 */
	public void refreshCalendar() {
		drawDays();
		final String shown = monthText();
		String userId = "" + LoginInfoManage.getInstance().getUserInfo().get("id");
		LoveModel.getInstance().getCashService().getCashinOneMonth(userId, shown, new CallbackListener() {
			@Override
			public void onError(String error) {
			}

			@Override
			public void onCallback(Object result) {
				if (!shown.equals(monthText())) {
					return;
				}
				cashinDays.clear();
				JSONArray cashins = ((JSONObject) result).optJSONArray("result");
				for (int i = 0; cashins != null && i < cashins.length(); i++) {
					String timestamp = cashins.optJSONObject(i).optString("timestamp");
					if (timestamp.length() >= 10) {
						cashinDays.add(Integer.parseInt(timestamp.substring(8, 10)));
					}
				}
				drawDays();
			}
		});
	}

	private String monthText() {
		return String.format(Locale.US, "%04d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
	}

	private void drawDays() {
		title.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		days.removeAllViews();
		Calendar today = Calendar.getInstance();
		boolean thisMonth = today.get(Calendar.YEAR) == month.get(Calendar.YEAR)
				&& today.get(Calendar.MONTH) == month.get(Calendar.MONTH);
		int offset = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int count = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		LinearLayout row = null;
		for (int i = 0; i < offset + count; i++) {
			if (i % 7 == 0) {
				row = new LinearLayout(getContext());
				days.addView(row);
			}
			int day = i - offset + 1;
			TextView cell = cell(getContext(), day > 0 ? String.valueOf(day) : "");
			if (day > 0 && cashinDays.contains(day)) {
				cell.setBackgroundColor(getResources().getColor(R.color.theme));
				cell.setTextColor(Color.WHITE);
			} else if (thisMonth && day == today.get(Calendar.DAY_OF_MONTH)) {
				cell.setTextColor(getResources().getColor(R.color.theme));
			}
			row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		for (int i = (offset + count) % 7; i > 0 && i < 7; i++) {
			row.addView(cell(getContext(), ""), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
