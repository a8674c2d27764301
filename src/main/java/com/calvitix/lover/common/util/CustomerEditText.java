package com.calvitix.lover.common.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 6 位数字的支付密码输入框。
 */
public class CustomerEditText extends EditText {

	public CustomerEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
	}
}
