/*
 * Focus listener for a reused row EditText. It stores the field's text in a shared map under the
 * row position, and shows the reply button only while the field has focus.
 */
package com.calvitix.lover.common.util;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Map;

public class FocusChangeEditText implements View.OnFocusChangeListener {
	private Button reply;
	private EditText quickment;
	private Map<Integer,String> map;
	private int position;//自带的position
	public FocusChangeEditText(EditText quickment, int position,Button reply,Map<Integer,String> map) {
		this.quickment = quickment;
		this.position = position;
		this.reply = reply;
		this.map = map;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The tag must hold an Integer row index. Saving only when it matches keeps a recycled
		// field from writing into another row's entry.
		int currentPosition = (Integer) quickment.getTag();
		if (currentPosition == position) {
			map.put(position, quickment.getText().toString());
		}
		if (hasFocus) {
			reply.setVisibility(View.VISIBLE);
		}else {
			reply.setVisibility(View.GONE);
		}
	}

}
