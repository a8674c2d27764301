/*
 * Drives a phone-number sign-up screen that also serves as a password-change screen, built on the
 * SMSSDK verification service. Tapping the code button asks SMSSDK for its supported-country list;
 * when that list arrives, a handler requests an SMS code for the chosen zone code and number,
 * while an AsyncTask counts down before the button works again. Tapping submit checks the inputs
 * and submits the typed code; a completed check chains a register call and then a login through
 * LoveModel's user service, saves the credentials and either finishes or opens PersonInfoActivity.
 * The shared flag field ties the countdown to these steps, and the zone-to-rule map comes from
 * SMSSDK results or back from CountryActivity.
 */
package com.calvitix.lover.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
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
import android.widget.Toast;

import cn.sharesdk.analysis.MobclickAgent;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.calvitix.lover.R;
import com.calvitix.lover.common.Constants;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.CustomToast;
import com.calvitix.lover.common.util.GetUserLocation;
import com.calvitix.lover.common.util.Log;
import com.calvitix.lover.common.util.LoginAutoUtil;
import com.calvitix.lover.common.util.MD5Util;
import com.calvitix.lover.common.util.NetWorkHelper;
import com.calvitix.lover.common.util.ProgressDialogManager;
import com.calvitix.lover.model.LoveModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two SMSSDK handlers are kept. handler is tied to onResume and onPause and serves the country
 * picker. eventHandler is created on the first code request, stays until onDestroy, and drives
 * code sending and sign-up.
 */
public class RegisterActivity extends MyActivity {
	private EditText etRegisterPhoneNum, etRegisterPassword,
			etRegisterPasswordAgain;
	private Button buttonCode, button;
	private TextView back, tvTitle;
	private TextView btnLogin, tvCountry;
	private LinearLayout chooseCountry;
	private Intent intent;
	/**
	 * Maps zone code to number rule. It stays null until a country list arrives or CountryActivity
	 * returns one, and while it is null goToSelectCountry requests the list first.
	 */
	private HashMap<String, String> countryRules;
	private EventHandler eventHandler;
	private String registerPhoneNum, registerPassword, registerPasswordAgain;
	/**
	 * While true, the countdown thread keeps ticking. It is cleared when the countdown reaches
	 * zero, when a code is checked, on going back, or in onDestroy. onPostExecute re-enables the
	 * code button only when it is false.
	 */
	private boolean flag = true;
	private List<Object> params;
	private LinearLayout phoneClear, passClear, passClearAgain;
	Map<String, Object> initUser;
	private String userId;
	/**
	 * Launch extra "type": 1 picks the start-screen title, and 0 (like isNewPassWord "1") sends a
	 * successful login down the password-change path.
	 */
	private int type;
	protected static final String TAG = RegisterActivity.class.getSimpleName();
	private static final String DEFAULT_COUNTRY_ID = "42";

	private EventHandler handler;
	/**
	 * SMSSDK country id. It starts as DEFAULT_COUNTRY_ID and is replaced by the id CountryActivity
	 * returns.
	 */
	private String currentId;
	/**
	 * Zone code passed to getVerificationCode and submitVerificationCode. It comes from element 1
	 * of an SMSSDK country array, whose element 0 is the name shown in tvCountry.
	 */
	private String currentCode;
	/**
	 * Prefix and suffix placed around the remaining seconds in the code button text while the
	 * countdown runs.
	 */
	private String time, sencond;

	/**
	 * Gates both the code button (through TextChanges) and submission: "1234567" matches, while
	 * "123456" or "+1234567" do not.
	 */
	String telRegex = "\\d{7,20}"; // 手机号正则表达式：7到20个数字
	private int CountryRequestCode = 1;
	/**
	 * Set when the picker was requested before any rules were loaded, so that the next completed
	 * country list opens it.
	 */
	private Boolean goingToCountrySelect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialised before the SMSSDK lookups in getCurrentCountry and the country-list request
		// at the end of this method.
		SMSSDK.initSDK(this, Constants.SHARE_SMS_APPKEY,Constants.SHARE_SMS_APPSECRET);
		currentId = DEFAULT_COUNTRY_ID;

		setContentView(R.layout.signup);
		phoneClear = (LinearLayout) findViewById(R.id.siginClearPhone);
		passClear = (LinearLayout) findViewById(R.id.siginClearPassword);
		passClearAgain = (LinearLayout) findViewById(R.id.siginClearPasswordAgain);
		buttonCode = (Button) findViewById(R.id.register_code);

		type = getIntent().getIntExtra("type", -1);

		btnLogin = (TextView) findViewById(R.id.tvRegister);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnLogin.setVisibility(View.GONE);

		button = (Button) findViewById(R.id.btnGetCode);

		if (type == 1) {
			tvTitle.setText(R.string.register_startActivity);
			button.setText(R.string.register_startActivity);
		} else {
			tvTitle.setText(R.string.register_title_registerActivity);
			button.setText(R.string.register_title_registerActivity);
		}

		back = (TextView) findViewById(R.id.tvCancel);
		back.setText(R.string.back);
		etRegisterPhoneNum = (EditText) findViewById(R.id.etRegisterPhoneNum);
		etRegisterPassword = (EditText) findViewById(R.id.tvRegisterPassword);
		etRegisterPasswordAgain = (EditText) findViewById(R.id.tvRegisterPasswordAgain);
		time = getResources().getString(R.string.register_time);
		sencond = getResources().getString(R.string.register_second);

		// Clear buttons start hidden for empty fields; after that, TextChanges keeps their
		// visibility in step with edits.
		if (etRegisterPhoneNum.getText().toString().length() == 0) {
			phoneClear.setVisibility(View.GONE);
		} else {
			phoneClear.setVisibility(View.VISIBLE);
		}

		if (etRegisterPassword.getText().toString().length() == 0) {
			passClear.setVisibility(View.GONE);
		} else {
			passClear.setVisibility(View.VISIBLE);
		}
		
		if (etRegisterPasswordAgain.getText().toString().length() == 0) {
			passClearAgain.setVisibility(View.GONE);
		} else {
			passClearAgain.setVisibility(View.VISIBLE);
		}

		// Index 0, 1 or 2 picks which clear button a watcher toggles; only index 0 also toggles
		// the code button.
		etRegisterPhoneNum.addTextChangedListener(new TextChanges(0));
		etRegisterPassword.addTextChangedListener(new TextChanges(1));
		etRegisterPasswordAgain.addTextChangedListener(new TextChanges(2));

		tvCountry = (TextView) findViewById(R.id.tv_country);
		chooseCountry = (LinearLayout) findViewById(R.id.rl_country);
		chooseCountry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
					if (!NetWorkHelper.isNetworkConnected(RegisterActivity.this)) {
						Toast.makeText(
								RegisterActivity.this,
								getResources().getString(
										R.string.request_failed),
								Toast.LENGTH_SHORT).show();
					} else {
						goToSelectCountry();
					}
			}
		});

		// Preselects the country from the network or SIM MCC, falling back to DEFAULT_COUNTRY_ID.
		// If both lookups return null, the country view and currentCode stay unset.
		String[] country = getCurrentCountry();
		if (country != null) {
			currentCode = country[1];
			tvCountry.setText(country[0]);
		}

		// Registered in onResume and removed in onPause, so it only sees results while the screen
		// is in the foreground. Each callback is re-posted to the UI thread before it touches
		// views.
		handler = new EventHandler() {
			public void afterEvent(final int event, final int result,
					final Object data) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (result == SMSSDK.RESULT_COMPLETE) {
							// Other completed events are ignored here, because the code flow is
							// handled by eventHandler.
							if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
								// 请求支持国家列表
								onCountryListGot((ArrayList<HashMap<String, Object>>) data);
								if (goingToCountrySelect) {
									goingToCountrySelect = false;
									goToSelectCountry();
								}
							}
						} else {
							// On failure, data is a Throwable whose message may be JSON; a
							// non-empty "detail" is shown and ends handling.
							try {
								((Throwable) data).printStackTrace();
								Throwable throwable = (Throwable) data;

								JSONObject object = new JSONObject(throwable
										.getMessage());
								String des = object.optString("detail");
								if (!TextUtils.isEmpty(des)) {
									Toast.makeText(getApplicationContext(), des,
											Toast.LENGTH_SHORT).show();
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Without a usable detail, this falls back to the SDK's own
							// network-error string, shown only when that resource exists (id above
							// 0).
							int resId = cn.smssdk.framework.utils.R
									.getStringRes(getApplicationContext(),
											"smssdk_network_error");
							if (resId > 0) {
								Toast.makeText(getApplicationContext(), resId,
										Toast.LENGTH_SHORT).show();
							}
						}
					}

				});
			}
		};

		// Requests the rules early; if they are still missing when the country row is tapped,
		// goToSelectCountry asks again.
		SMSSDK.getSupportedCountries();

	}

	/**
	 * Opens CountryActivity with the current id and rules. If the rules are not loaded yet, it
	 * only requests them and sets goingToCountrySelect, and handler calls back here once the list
	 * completes.
	 */
	public void goToSelectCountry() {
		if (countryRules == null) {
			goingToCountrySelect = true;
			SMSSDK.getSupportedCountries();
		} else {
			Intent intent = new Intent(this, CountryActivity.class);
			intent.putExtra("currentId", currentId);
			intent.putExtra("countryRules", countryRules);
			startActivityForResult(intent, CountryRequestCode);
			overridePendingTransition(R.anim.move_in, R.anim.move_out); 

		}
	}

	@Override
	public void onResume() {
		// Registered again on every resume, to pair with the removal in onPause.
		SMSSDK.registerEventHandler(handler);
		MobclickAgent.onPageStart("RegisterPage");
		super.onResume();
	}

	/**
	 * Removes only handler; eventHandler stays registered until onDestroy.
	 */
	public void onPause() {
		SMSSDK.unregisterEventHandler(handler);
		MobclickAgent.onPageEnd("RegisterPage");
		super.onPause();
	}

	/**
	 * 接收电话区号
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, a null result, or a result without currentId leave the current
		// country untouched.
		if (requestCode == CountryRequestCode && null != data) {
			if (null != data.getStringExtra("currentId")) {
				currentId = data.getStringExtra("currentId");
				// The picker returns the rule map, which replaces the one built here.
				countryRules = (HashMap<String, String>) data
						.getSerializableExtra("countryRules");
				String[] country = SMSSDK.getCountry(currentId);
				if (country != null) {
					currentCode = country[1];
					tvCountry.setText(country[0]);
				}
			}
		}
	}

	/**
	 * Copies zone and rule from each SDK entry into countryRules, skipping entries where either is
	 * empty. The map is created lazily, so it stays null when no entry is usable, and a repeated
	 * zone keeps its last rule.
	 */
	private void onCountryListGot(ArrayList<HashMap<String, Object>> countries) {
		for (HashMap<String, Object> country : countries) {
			String code = (String) country.get("zone");
			String rule = (String) country.get("rule");
			if (TextUtils.isEmpty(code) || TextUtils.isEmpty(rule)) {
				continue;
			}

			if (countryRules == null) {
				countryRules = new HashMap<String, String>();
			}
			countryRules.put(code, rule);
		}
	}

	/**
	 * Handles clicks for this screen's views by view id; a null view does nothing.
	 */
	public void click(View v) {
		if (v == null) {
			return;
		}

		switch (v.getId()) {
		case R.id.login_back:
			// Clearing flag stops a running countdown thread before the screen closes.
			flag = false;
			finish();
			break;

		case R.id.tvRegister:
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent); 
			overridePendingTransition(R.anim.move_in, R.anim.move_out); 
			break;

		case R.id.siginClearPhone:
			etRegisterPhoneNum.setText("");
			etRegisterPhoneNum.requestFocus();
			break;

		case R.id.siginClearPassword:
			etRegisterPassword.setText("");
			etRegisterPassword.requestFocus();
			break;

		case R.id.register_code:
			// The SMS request starts first. flag is then set true so a fresh countdown of 60
			// one-second ticks runs, and the phone field is locked so the number cannot change
			// while a code is pending.
			sendVerifyCode();
			flag = true;
			initAsyncTask(60); // 短信发送间隔,单位：秒
			buttonCode.setClickable(false);
			buttonCode.setTextColor(getResources().getColor(R.color.item_background));
			etRegisterPhoneNum.setEnabled(false);
			break;

		case R.id.siginClearPasswordAgain:
			etRegisterPasswordAgain.setText("");
			etRegisterPasswordAgain.requestFocus();
			break;

		case R.id.btnGetCode:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard, then validates in order and stops at the first failure.
			imm.hideSoftInputFromWindow(button.getWindowToken(), 0);
			registerPhoneNum = etRegisterPhoneNum.getText().toString();
			registerPassword = etRegisterPassword.getText().toString();
			registerPasswordAgain = etRegisterPasswordAgain.getText()
					.toString();
			// Both the number and the registerPasswordAgain text must be non-empty; the
			// etRegisterPassword text is checked further down.
			if (TextUtils.isEmpty(registerPhoneNum)
					|| TextUtils.isEmpty(registerPasswordAgain)) {
				CustomToast.makeText(this, getResources().getString(R.string.phoneNumer_password_not_empty), 3000).show();
				break;
			}

			if (!registerPhoneNum.matches(telRegex)) {
				CustomToast
						.makeText(this,
								getResources().getString(R.string.phoneNumber_not_identify),
								3000).show();
				break;
			}
			// The etRegisterPassword text is what goes to SMSSDK as the verification code, and
			// empty text shows the enter-code prompt. Example: number "1234567", that field
			// "4321", other field "abcdef" passes every check and submits code "4321" for
			// currentCode.
			if (registerPassword != null && registerPassword.length() > 0) {
				// Length check on registerPasswordAgain: "abcde" (5) is rejected and "abcdef" (6)
				// accepted.
				if (registerPasswordAgain.length() >= 6) {
						if (NetWorkHelper.isNetworkConnected(this)) {
							// The outcome arrives as EVENT_SUBMIT_VERIFICATION_CODE on
							// eventHandler, which exists only after a code has been requested
							// through sendVerifyCode.
							SMSSDK.submitVerificationCode(currentCode,
									registerPhoneNum, registerPassword);
						} else {
							CustomToast.makeText(this, "网络连接异常", 3000).show();
						}
				} else {
					CustomToast.makeText(this, getResources().getString(R.string.password_length_low_six), 3000).show();
				}
			} else {
				CustomToast.makeText(this, getResources().getString(R.string.input_verifycode), 3000).show();
			}
			break;
		}
	}

	/**
	 * Returns the SDK country array (name at 0, zone code at 1) for the device MCC. It uses
	 * DEFAULT_COUNTRY_ID when no MCC is known or the MCC matches nothing, and may still return
	 * null.
	 */
	private String[] getCurrentCountry() {
		String mcc = getMCC();
		String[] country = null;
		if (!TextUtils.isEmpty(mcc)) {
			country = SMSSDK.getCountryByMCC(mcc);
		}

		if (country == null) {
			Log.d("SMSSDK", "no country found by MCC: " + mcc);
			country = SMSSDK.getCountry(DEFAULT_COUNTRY_ID);
		}
		return country;
	}

	/**
	 * The first three characters of an operator string are its MCC. The registered network is
	 * preferred; the SIM operator is used only when the network value is empty or shorter than
	 * five characters. Returns null if neither qualifies.
	 */
	private String getMCC() {
		TelephonyManager tm = (TelephonyManager) getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// 返回当前手机注册的网络供应商
		String networkOperator = tm.getNetworkOperator();
		// 返回SIM卡运营商
		String simOperator = tm.getSimOperator();

		String mcc = null;

		if (!TextUtils.isEmpty(networkOperator) && networkOperator.length() >= 5) {
			mcc = networkOperator.substring(0, 3);
		}

		if (TextUtils.isEmpty(mcc)) {
			if (!TextUtils.isEmpty(simOperator) && simOperator.length() >= 5) {
				mcc = simOperator.substring(0, 3);
			}
		}

		return mcc;
	}

	@Override
	protected void onDestroy() {
		// Removes every SMSSDK handler, including eventHandler, which onPause leaves registered.
		// Clearing flag lets a running countdown thread exit.
		SMSSDK.unregisterAllEventHandler();
		flag = false;
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Reached for touches that no child view consumed, such as taps on empty space.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etRegisterPhoneNum.getWindowToken(), 0); // 强制隐藏键盘
		return super.onTouchEvent(event);
	}

	/**
	 * Reads the fields, creates and registers eventHandler once, then asks for the country list.
	 * The SMS itself is requested from eventHandler when that list arrives, so sending a code
	 * takes two SDK round trips.
	 */
	private void sendVerifyCode() {
		registerPhoneNum = etRegisterPhoneNum.getText().toString();
		registerPassword = etRegisterPassword.getText().toString();
		registerPasswordAgain = etRegisterPasswordAgain.getText().toString();
		SMSSDK.initSDK(this, Constants.SHARE_SMS_APPKEY,Constants.SHARE_SMS_APPSECRET);

		GetUserLocation getUserLocation = new GetUserLocation(this);
		getUserLocation.getPosition();

		// The null check keeps repeated taps from registering a second handler; the same handler
		// also receives the later submit result.
		if (eventHandler == null) {
			// 创建EventHandler对象
			eventHandler = new EventHandler() {
				public void afterEvent(final int event, final int result,
						final Object data) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (result == SMSSDK.RESULT_COMPLETE) {
								// A completed event with null data is ignored.
								if (data != null) {
									if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
										Toast.makeText(
												RegisterActivity.this,
												"验证码已发送",
												Toast.LENGTH_SHORT).show();
										
									} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
										// Uses currentCode and registerPhoneNum as they stand when
										// the list arrives.
										SMSSDK.getVerificationCode(
												currentCode, registerPhoneNum);

									} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
										Toast.makeText(
												RegisterActivity.this,
												"验证验证码成功",
												Toast.LENGTH_SHORT).show();
										// Clearing flag ends the countdown, so onPostExecute
										// unlocks the phone field and the code button.
										flag = false;
										params = null;
										params = new ArrayList<Object>();
										params.add(registerPhoneNum);
										params.add(MD5Util.encode(registerPasswordAgain));
										params.add(registerPassword);

										// The fields are read again from the inputs, so register
										// receives the current text.
										registerPhoneNum = etRegisterPhoneNum
												.getText().toString();
										registerPassword = etRegisterPassword
												.getText().toString();
										registerPasswordAgain = etRegisterPasswordAgain
												.getText().toString();
										ProgressDialogManager.getInstance().startProgressDialog(RegisterActivity.this, "");
										// register receives the number, the registerPasswordAgain
										// text and the verification code text. On success, login
										// follows with the number and registerPasswordAgain. Every
										// outcome stops the progress dialog.
										LoveModel
												.getInstance()
												.getUserService()
												.register(
														registerPhoneNum,
														registerPasswordAgain,
														registerPassword,
														new CallbackListener() {

															@Override
															public void onCallback(
																	Object o) {
																LoveModel
																		.getInstance()
																		.getUserService()
																		.login(
																				registerPhoneNum,
																				registerPasswordAgain,
																				new CallbackListener() {
																					@SuppressWarnings("unchecked")
																					@Override
																					public void onCallback(
																							Object o) {
																						ProgressDialogManager.getInstance().stopProgressDialog();																						
																						try {																							
																							JSONObject jsonObject = (JSONObject) o;
																							// Success needs a "code" value equal to the string
																							// "200". Any other reply shows its errMessage, and a
																							// missing key or null reply lands in the catch and
																							// shows a login-failed toast.
																							if(jsonObject != null && jsonObject.get("code").equals("200")){																								
																					Map<String, String> userAlt = new HashMap<String, String>();
																					userAlt.put("name", registerPhoneNum);
																					// Stores the number and the registerPasswordAgain
																					// text under "user", and status 0 under "status",
																					// through LoginAutoUtil.
																					userAlt.put("password", registerPasswordAgain);
																					
																					LoginAutoUtil.getInstance().saveUser(RegisterActivity.this, "user", userAlt);																						
																					LoginAutoUtil.getInstance().saveStatus(RegisterActivity.this, "status", Collections.singletonMap("status", 0));
																							
																							String isNewPassword=getIntent().getStringExtra("isNewPassWord");
																							// isNewPassWord "1" or launch type 0 means a
																							// password change, which just closes the screen.
																							// Otherwise the new user goes to PersonInfoActivity
																							// with the number under "mobile".
																							if((isNewPassword!=null&&isNewPassword.equals("1"))||getIntent().getIntExtra("type", -1)==0){
																								//修改密码
																								CustomToast.makeText(RegisterActivity.this, "修改密码成功", 3000).show();
																								RegisterActivity.this.finish();
																							}else {
																								//注册
																								CustomToast.makeText(RegisterActivity.this, "登录成功", 3000).show();
																								Intent intentUser = new Intent(RegisterActivity.this,PersonInfoActivity.class);
																								Bundle bundle=new Bundle();
																								bundle.putString("mobile",registerPhoneNum);
																								intentUser.putExtras(bundle);
																								startActivity(intentUser);
																								finish();
																							}
																							} else {
																								
																								CustomToast.makeText(RegisterActivity.this, jsonObject.getString("errMessage"), 3000).show();
																							}
																						} catch (Exception e) {
																							e.printStackTrace();
																							CustomToast.makeText(RegisterActivity.this, "登录失败", 3000).show();
																						}
																					}

																					@Override
																					public void onError(
																							String errorCode) {
																						ProgressDialogManager.getInstance().stopProgressDialog();
																						Toast.makeText(
																								RegisterActivity.this,
																								"登录失败",
																								Toast.LENGTH_SHORT)
																								.show();
																					}
																				});

															}

															@Override
															public void onError(
																	String errorCode) {
																ProgressDialogManager.getInstance().stopProgressDialog();
																Toast.makeText(
																		RegisterActivity.this,
																		"注册失败",
																		Toast.LENGTH_SHORT)
																		.show();
															}
														});
									}

								}
							} else {
								// Only SMSSDK.RESULT_ERROR is reported, and only while a network
								// connection exists; other results stay silent.
								if (result == SMSSDK.RESULT_ERROR) {
									if (NetWorkHelper
											.isNetworkConnected(RegisterActivity.this)) {
										try {
											// A JSON message with a "detail" value is shown and
											// ends handling. A message that is not JSON shows the
											// send-failed toast and then also falls through to the
											// generic verification-code error toast.
											JSONObject errorMessage = new JSONObject(
													((Throwable) data)
															.getMessage());
											if (data != null
													&& errorMessage
															.getString("detail") != null) {
												CustomToast
														.makeText(
																RegisterActivity.this,
																errorMessage.getString("detail"),
																3000).show();
												return;
											}
										} catch (JSONException e) {
											CustomToast.makeText(RegisterActivity.this, "短信发送失败，请稍后再试", 3000).show();
											e.printStackTrace();
										}
										CustomToast.makeText(
												RegisterActivity.this,
												getResources()
														.getString(
																R.string.verifycode_error_verfyMobileActivity),
												3000).show();
									}
								}
							}
						}
					});
				}
			};
			// 注册监听器
			SMSSDK.registerEventHandler(eventHandler);
		}

		// 获取支持的国家列表
		SMSSDK.getSupportedCountries();
	}

	/**********************************
	 * 类描述:<TextView监听>
	 **********************************/
	private final class TextChanges implements TextWatcher {
		/**
		 * Selects the field: 0 for the phone number, 1 for etRegisterPassword, 2 for
		 * etRegisterPasswordAgain.
		 */
		private int type;

		public TextChanges(int type) {
			this.type = type;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			switch (type) {
			case 0:

				// beforeTextChanged reports that count characters at start will be replaced by
				// after new ones. Start 0 with after 0 means text is removed from the front and
				// nothing is inserted, as with setText("") on "123" (start 0, count 3, after 0),
				// which hides the clear button; any other edit shows it.
				if (start == 0 && after == 0) {
					phoneClear.setVisibility(View.GONE);
				} else {
					phoneClear.setVisibility(View.VISIBLE);
				}

				break;

			case 1:
				if (start == 0 && after == 0) {
					passClear.setVisibility(View.GONE);
				} else {
					passClear.setVisibility(View.VISIBLE);
				}

				break;

			case 2:
				if (start == 0 && after == 0) {
					passClearAgain.setVisibility(View.GONE);
				} else {
					passClearAgain.setVisibility(View.VISIBLE);
				}

				break;
			
			default:
				break;
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Re-evaluated on every change: the code button is enabled only while the whole text
			// matches telRegex.
			if (type == 0) {
				String mobileNumber = s.toString();
				if (mobileNumber != null && mobileNumber.matches(telRegex)) {
					buttonCode.setClickable(true);
					buttonCode.setTextColor(getResources().getColor(R.color.prices_colors));
				} else {
					buttonCode.setClickable(false);
					buttonCode.setTextColor(getResources().getColor(R.color.item_background));
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	/**
	 * Runs a countdown of counts seconds on a background thread, updates the code button each
	 * tick, and restores the button when the loop ends.
	 */
	private void initAsyncTask(int counts) {
		AsyncTask<Integer, Integer, Integer> task = new AsyncTask<Integer, Integer, Integer>() {

			/**
			 * 后台运行的方法，可以运行非UI线程，可以执行耗时的操作
			 */
			@Override
			protected Integer doInBackground(Integer... params) {
				int count = params[0];
				// Each pass sleeps one second, decrements and publishes. For counts 60, the
				// published values run 59 down to 0, then flag is cleared and the loop exits.
				// Clearing flag elsewhere ends the loop after the current sleep.
				while (flag) {
					try {
						Thread.sleep(1000);
						count--;
						if (count == 0) {
							flag = false;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// After an interrupted sleep, count is not decremented, so the same value is
					// published again.
					publishProgress(count);
				}
				return count;
			}

			/**
			 * 运行在ui线程中，在doInBackground()执行完毕后执行
			 */
			protected void onPostExecute(Integer result) {
				// The countdown ran out or was stopped (a checked code, going back): the code
				// button works again, unless a new countdown has started meanwhile.
				if (!flag) {
					int color = getResources().getColor(R.color.prices_colors);
					buttonCode.setClickable(true);
					buttonCode.setText(R.string.getVerifycode_verfyMobileActivity);
					buttonCode.setTextColor(color);

					etRegisterPhoneNum.setEnabled(true);
				}
			};

			/**
			 * 运行在ui线程中，在调用publishProgress时触发执行
			 */
			@Override
			protected void onProgressUpdate(Integer... values) {
				int count = values[0];
				// With count 42, the text becomes time + "42" + sencond.
				buttonCode.setText(time + count + sencond);
				// Re-applied on each tick so the button stays disabled until onPostExecute.
				buttonCode.setClickable(false);
				buttonCode.setTextColor(getResources().getColor(R.color.item_background));
			};

		};

		// counts becomes params[0] in doInBackground.
		task.execute(counts);

	}
}
