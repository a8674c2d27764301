package com.calvitix.lover.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息，duration 以毫秒计（调用处都用 3000）。
 */
public class CustomToast {

	public static Toast makeText(Context context, String text, int duration) {
		return Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}
}
