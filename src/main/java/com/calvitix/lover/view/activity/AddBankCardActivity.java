/*
 * Takes a bank card number typed twice. When the number is long enough and both entries match, it
 * passes the number to WriteCardMessageActivity under "cardNumber" and closes itself. The two
 * clear buttons each empty their own field, and back closes the screen. The text watchers have
 * empty bodies, so all checking happens when next is pressed.
 */
package com.calvitix.lover.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvitix.lover.R;

/**
 * 添加银行卡界面
 */
public class AddBankCardActivity extends MyActivity {
	private TextView textTitle;
	private TextView textHide;
	private EditText editBankCard; // 银行卡
	private LinearLayout linearClear; // 清空银行卡输入框
	private EditText editBankCardAgain; // 重新输入银行卡
	private LinearLayout linearClearAgain; // 清空重新输入银行卡

	private Button buttonNext; // 下一步

	private static final int ACTIVITY_BANK_CARD = 947;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_bank_cart);
		initCrotrol();
	}

	// 初始化数据
	private void initCrotrol() {
		textTitle = (TextView) findViewById(R.id.tvTitle);
		textHide = (TextView) findViewById(R.id.tvRegister);
		editBankCard = (EditText) findViewById(R.id.edit_car_number);
		linearClear = (LinearLayout) findViewById(R.id.clearCardNumber);
		editBankCardAgain = (EditText) findViewById(R.id.edit_car_number_again);
		linearClearAgain = (LinearLayout) findViewById(R.id.clearCardNumberAgain);
		buttonNext = (Button) findViewById(R.id.text_next);
		editBankCard.addTextChangedListener(new OnEditTextChange());
		editBankCardAgain.addTextChangedListener(new OnEditTextChange());
		setData();
	}

	private void setData() {
		textTitle.setText(R.string.add_bank_card);
		textHide.setVisibility(View.GONE);

	}

	public void click(View view) {
		if (null != view) {
			int id = view.getId();
			switch (id) {
			case R.id.login_back:
				finish();
				break;
			case R.id.clearCardNumber:
				editBankCard.setText("");
				break;
			case R.id.clearCardNumberAgain:
				editBankCardAgain.setText("");
				break;
			case R.id.text_next:
				String cardNumber = editBankCard.getText().toString(); // 银行卡
				String cardNumberAgain = editBankCardAgain.getText().toString(); // 再次输入的银行卡号
				// The length must be more than 8: an 8-digit entry is rejected with the
				// input_card_number message, while a 9-digit one goes on to the match check. Each
				// failed check ends at break and leaves both fields as typed.
				if (cardNumber == null || cardNumber.length() <= 8) {
					String input_card_number = getResources().getString(
							R.string.input_card_number);
					Toast.makeText(this, input_card_number, Toast.LENGTH_SHORT)
							.show();
					break;
				}
				// Exact string comparison, so a trailing space in one field counts as a mismatch.
				if (!cardNumber.equals(cardNumberAgain)) {
					String input_card_number = "两次输入银行卡号不一致";
					Toast.makeText(this, input_card_number, Toast.LENGTH_SHORT)
							.show();
					break;
				}
				Intent intentNext = new Intent(AddBankCardActivity.this,
						WriteCardMessageActivity.class);
				Bundle bundleNext = new Bundle();
				// The next screen reads the number from this key.
				bundleNext.putString("cardNumber", cardNumber);
				intentNext.putExtras(bundleNext);
				startActivity(intentNext);
				// Finishing here takes this screen off the back stack, so leaving the next screen
				// does not return to card entry.
				finish();
				break;
			default:
				break;
			}
		}
	}

	private final class OnEditTextChange implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
