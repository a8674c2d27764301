/*
 * Login screen: prefills phone number and password from the "user" shared preferences, shows each
 * field's clear button only while that field has text, and on the login view checks the input
 * before calling the user service. The callback saves the credentials and a status of 0 through
 * LoginAutoUtil and opens MainTabActivity when the server answers with code "200". Leaving by
 * back, either the layout's back view or the system key, first wipes the saved credentials if
 * either field is blank. The register and codeInfo views open RegisterActivity in two modes.
 */
package com.calvitix.lover.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.CustomToast;
import com.calvitix.lover.common.util.LoginAutoUtil;
import com.calvitix.lover.common.util.ProgressDialogManager;
import com.calvitix.lover.model.LoveModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends MyActivity {
	protected static final String TAG = "LoginActivity";
	private EditText etUserName;
	private EditText etPassword;

	private Button button;
	private TextView textHide; //  注册号码
	private LinearLayout phoneClear, passClear;

	/**
	 * Copied from the input fields on each login click and by clearPhoneAndPass; the success
	 * callback saves these copies, so they must be set before the request starts.
	 */
	private String userName;
	private String password;
	private String customerId;
	private Map<String, Object> initUser;
	/**
	 * Blocks a second login request while one is outstanding; reset on every validation failure
	 * and in both service callbacks.
	 */
	private boolean isLoading = false;
	private String pid = null;
	private int flag = 0;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin);

		etUserName = (EditText) findViewById(R.id.etUserName);
		etPassword = (EditText) findViewById(R.id.etPassword);

		button = (Button) findViewById(R.id.btnLogin);
		phoneClear = (LinearLayout) findViewById(R.id.siginClearPhone); //清除电话按钮.
		passClear = (LinearLayout) findViewById(R.id.siginClearPassword);//清除密码按钮.
		textHide = (TextView) findViewById(R.id.tvRegister);
		//初始化时, 注册号码的字符为隐藏.
		textHide.setVisibility(View.GONE);
		// Same "name" and "password" keys that the success path writes through
		// LoginAutoUtil.saveUser; missing keys give empty strings.
		SharedPreferences pre = getSharedPreferences("user", Context.MODE_PRIVATE);

		String name = pre.getString("name", "");
		String pass = pre.getString("password", "");

		etUserName.setText(name);
		etPassword.setText(pass);

		// Only the starting state; afterwards the TextChange watchers keep the clear buttons in
		// step with typing.
		if(name.length() == 0) {
			phoneClear.setVisibility(View.GONE);
		} else {
			phoneClear.setVisibility(View.VISIBLE);
		}

		if(pass.length() == 0) {
			passClear.setVisibility(View.GONE);
		} else {
			passClear.setVisibility(View.VISIBLE);
		}
		// Type 0 drives the phone clear button, type 1 the password one.
		etUserName.addTextChangedListener(new TextChange(0));
		etPassword.addTextChangedListener(new TextChange(1));
	}

	/**
	 * Single click handler for the views bound by id in the layout; a null view is ignored.
	 */
	public void click(View v) {
		if (v != null) {
			int key = v.getId();
			switch (key) {
				case R.id.login_back:
					// Wipes saved credentials first if either field is blank, so leaving with an
					// empty field forgets the stored login.
					clearPhoneAndPass();
					finish();
					break;
				case R.id.siginClearPhone:
					etUserName.setText("");
					etUserName.requestFocus();
					break;
				case R.id.siginClearPassword:
					etPassword.setText("");
					etPassword.requestFocus();
					break;
				case R.id.btnLogin:
					//点击登录,输入法消失;
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(button.getWindowToken(), 0);
					userName = etUserName.getText().toString();
					password = etPassword.getText().toString();
					if (isLoading) {
						return;
					}
					// Set before validation, so each failing check below must reset it or later
					// login taps would be ignored.
					isLoading = true;
					if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
						isLoading = false;
						CustomToast.makeText(LoginActivity.this,
                                getResources().getString(R.string.phoneNumer_password_not_empty), 3000).show();;
						return;
					}
					// Phone number must be 7 to 20 digits and nothing else, e.g. "13800000000"
					// passes while "138-0000" or "123456" fails.
					if (!userName.matches("\\d{7,20}")) {
						isLoading = false;
						CustomToast.makeText(LoginActivity.this, getResources().getString(R.string.phoneNumber_not_identify), 3000)
                                .show();

						return;
					}
					// Passwords under six characters are rejected; break and return both end the
					// handler here.
					if (password == null || password.length() < 6) {
						isLoading = false;
						CustomToast.makeText(LoginActivity.this, getResources().getString(R.string.password_length_low_six), 3000)
                                .show();
						break;
					}

					// The dialog opened here is closed in whichever callback the service calls.
					ProgressDialogManager.getInstance().startProgressDialog(LoginActivity.this, "");
					LoveModel.getInstance().getUserService().login(userName, password, new CallbackListener() {
						@Override
						public void onError(String result) {
							ProgressDialogManager.getInstance().stopProgressDialog();
							isLoading = false;
							CustomToast.makeText(LoginActivity.this, result, 3000).show();
						}
						@Override
						public void onCallback(Object result) {
							ProgressDialogManager.getInstance().stopProgressDialog();
							isLoading = false;
							try {
								JSONObject jsonResult = (JSONObject) result;
								// Success only when the "code" value equals the string "200"; the
								// typed credentials and a status of 0 are then stored before
								// MainTabActivity opens.
								if (jsonResult != null && jsonResult.get("code").equals("200")) {
									Map<String, String> userMap = new HashMap<String, String>();
									userMap.put("name", userName);
									userMap.put("password", password);
									LoginAutoUtil.getInstance().saveUser(LoginActivity.this, "user", userMap);
									LoginAutoUtil.getInstance().saveStatus(LoginActivity.this, "status", Collections.singletonMap("status", 0));
									//登录成功后, 添加跳转主界面
									CustomToast.makeText(LoginActivity.this, "登录成功", 3000).show();
									//返回主界面, 回到默认的首页.
									Intent mainIntent = new Intent(LoginActivity.this, MainTabActivity.class);
									startActivity(mainIntent);
								} else {
									// Any other code shows the server's "errMessage"; a null or
									// non-JSONObject result or a missing key ends in the catch
									// with a generic failure toast.
									CustomToast.makeText(LoginActivity.this, jsonResult.getString("errMessage"), 3000).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								CustomToast.makeText(LoginActivity.this, "登录失败", 3000).show();
							}
						}
					});
					break;
				case R.id.register:
					// Both entries open RegisterActivity, told apart by the "type" extra: 1 from
					// the register view, 0 from codeInfo.
					intent = new Intent(LoginActivity.this, RegisterActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);//跳转到注册界面.
					break;
				case R.id.codeInfo:
					intent = new Intent(LoginActivity.this, RegisterActivity.class);
					intent.putExtra("type", 0);
					startActivity(intent);//跳转到注册界面.
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity itself, outside views that consume them, dismiss the
		// keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etUserName.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		// Same credential wipe as the layout's back view, applied before the activity finishes.
		clearPhoneAndPass();
		super.onBackPressed();
	}

	private final class TextChange implements TextWatcher {
		private int type;

		public TextChange(int type) {
			this.type = type;
		}

		//在文字变化之中
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		//在文字变化之前
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Decided before the edit is applied: a change starting at offset 0 that inserts
			// nothing hides the button, e.g. deleting all of "123" (start 0, count 3, after 0),
			// while typing into an empty field (start 0, after 1) shows it.
			if (type == 0) {
				if (start == 0 && after == 0) {
					phoneClear.setVisibility(View.GONE);
				} else {
					phoneClear.setVisibility(View.VISIBLE);
				}
			}
			if (type == 1) {
				if (start == 0 && after == 0) {
					passClear.setVisibility(View.GONE);
				} else {
					passClear.setVisibility(View.VISIBLE);
				}
			}
		}

		//文字变化之后
		public void afterTextChanged(Editable s) {

		}
	}

	private void clearPhoneAndPass() {
		userName = etUserName.getText().toString();
		password = etPassword.getText().toString();
		// Runs only when at least one field is blank; with both filled, whatever is saved stays as
		// it is.
		if (userName == null || userName.length() == 0 || password == null || password.length() == 0) {
			Map<String, String> userMap = new HashMap<String, String>();
			userMap.put("name", "");
			userMap.put("password", "");
			LoginAutoUtil.getInstance().saveUser(LoginActivity.this, "user", userMap);
		}
	}
}
