/*
 * Collects a money amount and a wish target, validates both, and submits them for the logged-in
 * user through the target service. A progress dialog covers the request. A "200" code shows the
 * success toast and closes the screen; any other reply shows the failure toast and leaves the
 * inputs for another try.
 */
package com.calvitix.lover.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.common.util.ProgressDialogManager;
import com.calvitix.lover.model.LoveModel;

import org.json.JSONException;
import org.json.JSONObject;

public class EditTargetActivity extends MyActivity {
	
	private TextView textTitle;
	private TextView textHide;
	
	private EditText editMoney;
	private EditText editTarget;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_target);
		
		textTitle = (TextView) findViewById(R.id.tvTitle);
		textTitle.setText("许愿池");
		
		textHide = (TextView) findViewById(R.id.tvRegister);
		// The title bar's right-hand button has no role on this screen, so it is hidden.
		textHide.setVisibility(View.GONE);
		
		editMoney = (EditText) findViewById(R.id.edit_money);
		editTarget = (EditText) findViewById(R.id.edit_target);
	}
	
	/**
	 * Click handler bound to views by id: next submits, and back closes without saving.
	 */
	public void click(View view) {
		if (view != null) {
			int key = view.getId();
			switch (key) {
			case R.id.text_next:
				addTarget();
				break;
			case R.id.login_back:
				//返回
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	//添加想要
	public void addTarget() {
		String moneys = editMoney.getText().toString();
		
		// Amounts are scaled by 1000 and truncated, so anything below 0.001 is rejected. For
		// example, "0.0005" gives 0 and fails, while "0.002" gives 2 and passes. Text without a
		// digit, such as a lone ".", is rejected too. The original text, not the scaled value, is
		// what gets sent.
		if(moneys == null || !moneys.matches(".*\\d.*") || ((int)(Float.valueOf(moneys)*1000)) <=  0) {
			String input_money = getResources().getString(R.string.please_input_need_money);
			Toast.makeText(this, input_money, Toast.LENGTH_SHORT).show();
			return;
		}
		
		String target = editTarget.getText().toString();
		// Any non-empty text passes, including text made only of spaces.
		if(target == null || target.length() == 0) {
			String input_money = getResources().getString(R.string.please_input_target);
			Toast.makeText(this, input_money, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// A missing id becomes the text "null" through the string concatenation.
		String userId = LoginInfoManage.getInstance().getUserInfo().get("id") + "";
		
		ProgressDialogManager.getInstance().startProgressDialog(this, "");
		LoveModel.getInstance().getTargetService().addTarget(userId, target, moneys, new CallbackListener() {
			@Override
			public void onError(String error) {
				ProgressDialogManager.getInstance().stopProgressDialog();
				Toast.makeText(EditTargetActivity.this, "许愿失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCallback(Object result) {
				// The dialog is stopped before the code is checked, so it closes on every
				// successful reply and on errors alike.
				ProgressDialogManager.getInstance().stopProgressDialog();
				
				JSONObject object = (JSONObject) result;
				try {
					if (object.getString("code").equals("200")) {
						Toast.makeText(EditTargetActivity.this, "许愿成功", Toast.LENGTH_SHORT).show();
						EditTargetActivity.this.finish();
					} else {
						Toast.makeText(EditTargetActivity.this, "许愿失败", Toast.LENGTH_SHORT).show();
					}
				}catch (JSONException e) {
					Toast.makeText(EditTargetActivity.this, "许愿失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
