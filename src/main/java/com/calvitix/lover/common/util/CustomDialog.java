package com.calvitix.lover.common.util;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvitix.lover.R;

/**
 * 输入存入金额的对话框：金额输入框和确定、取消两个按钮。
 */
public class CustomDialog extends Dialog {

	private final EditText editText;
	private final Button positive;
	private final Button negative;

	public CustomDialog(Context context) {
		super(context, R.style.holoDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		TextView title = new TextView(context);
		title.setText("存入金额（元）");
		layout.addView(title);
		editText = new EditText(context);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		layout.addView(editText);
		LinearLayout buttons = new LinearLayout(context);
		negative = new Button(context);
		negative.setText("取消");
		positive = new Button(context);
		positive.setText("确定");
		buttons.addView(negative, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(positive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);
		setContentView(layout);
	}

	public EditText getEditText() {
		return editText;
	}

	public void setOnPositiveListener(View.OnClickListener listener) {
		positive.setOnClickListener(listener);
	}

	public void setOnNegativeListener(View.OnClickListener listener) {
		negative.setOnClickListener(listener);
	}
}
