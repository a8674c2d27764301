/*
 * Lets the user accept a break-up record passed in as a JSON extra, after choosing a bank card.
 * Picking a card opens ManagerBankCardActivity for a result; the returned card JSON is kept in
 * bankJson and its number is shown. Pressing next checks that a card was chosen, reads the ids of
 * the card and of the record, and calls agreeBreakUp on the cash service. On code "200" it opens
 * GuideActivity with the activities above it cleared. A password dialog calls withdrawals once six
 * characters are typed.
 */
package com.calvitix.lover.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.CustomerEditText;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.model.LoveModel;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同意分手
 */
public class AgreeBreakActivity extends MyActivity {
	private TextView textTitle;
	private TextView textHide;
	private EditText editMoney; // 提现金额
	private TextView textCardType; // 提现到银行卡
	private EditText reason;
	private String money_now; // 目前拥有金额
	private String yuan; // 元
	private String no_card; // 无卡状态

	private String money;
	private String userId;

	private static final int ACTIVITY_WITHDRAWALS = 992; // 本页请求码
	private static final int WITHDRAWALS_REQUEST_CONDE = 1321; // 调用其它页的请求码

	private List<JSONObject> list; // 全部银行卡

	/**
	 * Set only from the "json" extra in onCreate. It stays null when that extra is absent or
	 * cannot be parsed, and next then closes the screen.
	 */
	public JSONObject breakJson; //从上一界面传入的分手对象
	/**
	 * Stays null until a card with a readable "banknumber" comes back from the card manager
	 * screen.
	 */
	private JSONObject bankJson; //提现的银行卡对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agree_break);
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().get("json") != null) {
			try {
				// getString reads the extra as text, so the caller must put the JSON in as a
				// String.
				breakJson = new JSONObject(getIntent().getExtras().getString(
						"json"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		initCrotrol();
	}

	// 初始化数据
	private void initCrotrol() {
		textTitle = (TextView) findViewById(R.id.tvTitle);
		textHide = (TextView) findViewById(R.id.tvRegister);
		editMoney = (EditText) findViewById(R.id.edit_money);
		textCardType = (TextView) findViewById(R.id.money_car);
		reason = (EditText) findViewById(R.id.get_reason);
		setData();
	}

	private void setData() {
		Map<String, Object> userInfo = LoginInfoManage.getInstance()
				.getUserInfo();
		if (userInfo != null) {
			// Without stored login info, userId stays null.
			userId = "" + userInfo.get("id");
		}
		textTitle.setText("同意分手");
		textHide.setVisibility(View.GONE);
		money_now = getResources().getString(R.string.money_now);
		yuan = getResources().getString(R.string.yuan);
		no_card = getResources().getString(R.string.no_address);
		obtainCartMessage();
		getMoney();
	}

	public void click(View view) {
		if (null != view) {
			int cid = view.getId();
			switch (cid) {
			case R.id.text_next:
				next();
				break;
			case R.id.login_back:
				finish();
				break;
			case R.id.select_cart: // 选择银行卡
				Intent intentManager = new Intent(AgreeBreakActivity.this,
						ManagerBankCardActivity.class);
				Bundle bundleManager = new Bundle();
				// The card list is passed as a Serializable; a null list is sent as it is.
				bundleManager.putSerializable("list", (Serializable) list);
				intentManager.putExtras(bundleManager);
				// The chosen card comes back in onActivityResult under this same request code.
				startActivityForResult(intentManager, WITHDRAWALS_REQUEST_CONDE);
				break;
			default:
				break;
			}
		}
	}

	private void obtainCartMessage() {
	}

	private void next() {
		String cardType = textCardType.getText().toString();
		// 判断是否选择了银行卡
		if (cardType == null || cardType.length() == 0
				|| cardType.equals(no_card)) {
			String select_card_type = getResources().getString(
					R.string.select_card_type);
			Toast.makeText(this, select_card_type, Toast.LENGTH_SHORT).show();
			return;
		}
		final String s = LoginInfoManage.getInstance().getUserInfo().get("id")
				+ "";

		String bankId = null; // 银行卡id
		String cashoutId = null; //分手id
		try {
			// If either getString throws, the error is logged and any id not yet read stays null,
			// so the checks below decide what happens.
			bankId = bankJson == null ? null : bankJson.getString("id");
			cashoutId = breakJson == null ? null : breakJson.getString("id");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		if(bankId == null){
			Toast.makeText(AgreeBreakActivity.this, "请选择银行卡", Toast.LENGTH_SHORT).show();
			return ;
		}
		// Without a record id nothing can be approved, so the screen closes instead of waiting.
		if(cashoutId == null){
			Toast.makeText(AgreeBreakActivity.this, "服务器开小差了", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		LoveModel.getInstance().getCashService().agreeBreakUp(cashoutId, bankId, new CallbackListener() {
			
			@Override
			public void onError(String errorMessage) {
				Toast.makeText(AgreeBreakActivity.this, "服务器开小差了", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCallback(Object obj) {
				JSONObject json = (JSONObject) obj;
				try {
					// The code is compared as a string. Any other value shows the server's
					// "errMessage", and a missing field falls to the catch with the generic
					// message.
					if(json.getString("code").equals("200")){
						Toast.makeText(AgreeBreakActivity.this, "分手成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(AgreeBreakActivity.this,GuideActivity.class);
						// CLEAR_TOP removes the activities above an existing GuideActivity, this
						// one included; this screen is not finished any other way.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}else{
						Toast.makeText(AgreeBreakActivity.this, json.getString("errMessage"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(AgreeBreakActivity.this, "服务器开小差了", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}


	/**
	 * Builds a dialog that shows the amount and has back and outside taps disabled, so only its
	 * close button dismisses it.
	 */
	private void showDialog(final String price) {

		ContextThemeWrapper theme = new ContextThemeWrapper(this,
				R.style.holoDialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(theme);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_withdrawals, null);
		LinearLayout linearBack = (LinearLayout) view
				.findViewById(R.id.siginClearPhone);

		TextView textMoney = (TextView) view.findViewById(R.id.money_end);
		CustomerEditText editPass = (CustomerEditText) view
				.findViewById(R.id.input_password);
		textMoney.setText(price); // 设置金额

		dialog.setView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// 关闭当前对话框
		linearBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 处理输入交易密码
		editPass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (null == s)
					return;
				String password = s.toString();
				// Fires each time the text reaches exactly six characters, so deleting one and
				// typing it again calls withdrawals again.
				if (password != null && password.length() == 6) {
					withdrawals(price, dialog, password);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private void withdrawals(final String price, final AlertDialog dialog,
			String payPassword) {
		// 不能提现判断
		if (list == null || list.size() == 0) {
			return; // 没有银行卡 不能提现
		}
		// 读取默认银行卡id
		try {
			list.get(0).getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores cancelled results, results with no data and results for other request codes.
		if (requestCode == WITHDRAWALS_REQUEST_CONDE
				&& resultCode == Activity.RESULT_OK && data != null) {
			Bundle bundle = data.getExtras();
			// 默认银行卡选择成功
			if (null != bundle) {
				JSONObject json = null;
				try {
					json = new JSONObject(bundle.getString("bankCard"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (json != null) {
					// bankJson is set only after "banknumber" reads successfully. If the read
					// fails, cardType stays null and the label is cleared, so next reports that no
					// card was picked.
					String cardType = null;
					try {
						cardType = json.getString("banknumber");
						bankJson = json; //存入银行卡
					} catch (JSONException e) {
						e.printStackTrace();
					}
					textCardType.setText(cardType);
				}
			}

		}
	}

	private void getMoney() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
