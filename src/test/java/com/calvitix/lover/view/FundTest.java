/*
 * Robolectric tests of the couple's fund: the fund tab's totals, calendar deposits paid through a
 * payment popup, bank card management and withdrawals that the partner approves. Fixtures come
 * from LoveModel services and App helpers such as couple, and the fund total is read from the
 * price text. find and clickText walk a dialog's view tree depth first, and deposit chains them:
 * tap the calendar's last cell, fill the dialog's amount, confirm, wait for the pay popup and
 * press its payment button. One test installs PaidPayment before its successful deposit, and
 * unpaid removes it after every test, so that state does not carry into the next.
 */
package com.calvitix.lover.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvitix.lover.App;
import com.calvitix.lover.Await;
import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CustomListView;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.model.LoveModel;
import com.calvitix.lover.view.Fragment.SlideView;
import com.calvitix.lover.view.activity.AddBankCardActivity;
import com.calvitix.lover.view.activity.AgreeActivity;
import com.calvitix.lover.view.activity.GetAgreeActivity;
import com.calvitix.lover.view.activity.MainTabActivity;
import com.calvitix.lover.view.activity.ManagerBankCardActivity;
import com.calvitix.lover.view.activity.TargetActivity;
import com.calvitix.lover.view.activity.TreatyDetailActivity;
import com.calvitix.lover.view.activity.WithdrawalsActivity;
import com.calvitix.lover.view.activity.WriteCardMessageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.beecloud.PaidPayment;

@RunWith(RobolectricTestRunner.class)
public class FundTest extends App {

	@After
	public void unpaid() {
		PaidPayment.remove();
	}

	/** Deposits this amount from the fund tab's calendar and pays with Alipay. */
	private static void deposit(MainTabActivity main, String amount) {
		ViewGroup calendar = (ViewGroup) main.findViewById(R.id.calendar);
		// The last child of the calendar is tapped to open the amount dialog.
		calendar.getChildAt(calendar.getChildCount() - 1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText price = (EditText) find(dialog.getWindow().getDecorView(), EditText.class);
		price.setText(amount);
		clickText(dialog.getWindow().getDecorView(), "确定");
		// The pay popup appears after the dialog is confirmed; the wait needs both that a popup
		// exists and that it is showing.
		Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		PopupWindow pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pay.getContentView().findViewById(R.id.btnPickPhoto).performClick();
		Await.until(() -> true);
	}

	/**
	 * Returns the first view that is an instance of type in a depth-first, pre-order walk that
	 * starts with view itself, or null when none matches.
	 */
	static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Unlike find this does not stop at a match: every TextView whose text equals text exactly is
	 * clicked, and groups are searched to the end; the wait runs once per call, recursive calls
	 * included.
	 */
	static void clickText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			view.performClick();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clickText(((ViewGroup) view).getChildAt(i), text);
			}
		}
		Await.until(() -> true);
	}

	private static String total(MainTabActivity main) {
		// The fund total as shown, for example 当前基金：¥20.0 after a deposit of 20.
		return text(main, R.id.price);
	}

	@Test
	public void theFundShowsTheCouplesTotalCalendarWishesAndButtons() throws Exception {
		// couple returns the two partners' ids; the wish added for us[1] appears as the single row
		// of the fund tab's list.
		String[] us = couple("13100000001", "13100000002");
		call(a -> LoveModel.getInstance().getTargetService().addTarget(us[1], "一起买房", "100", a));
		MainTabActivity main = start(MainTabActivity.class);
		assertEquals("当前基金：¥0.0", total(main));
		assertEquals("每人每日：¥0.0", text(main, R.id.day_price));
		ListView wishes = (ListView) main.findViewById(R.id.listview);
		Await.until(() -> wishes.getAdapter().getCount() == 1);
		// Each of the four shortcut icons must lie fully within the screen width, its left edge at
		// 0 or more and left plus width at most widthPixels; the message gives both numbers on
		// failure.
		int screen = main.getResources().getDisplayMetrics().widthPixels;
		for (int id : new int[] { R.id.cashouticon, R.id.agreeicon, R.id.targeticon, R.id.treatyicon }) {
			int[] at = new int[2];
			main.findViewById(id).getLocationOnScreen(at);
			assertTrue(at[0] + " of " + screen, at[0] >= 0 && at[0] + main.findViewById(id).getWidth() <= screen);
		}
		// Each icon opens its own screen, checked with next in the same order as the icons.
		click(main, R.id.cashouticon);
		next(main, WithdrawalsActivity.class);
		click(main, R.id.agreeicon);
		next(main, AgreeActivity.class);
		click(main, R.id.targeticon);
		next(main, TargetActivity.class);
		click(main, R.id.treatyicon);
		next(main, TreatyDetailActivity.class);
	}

	@Test
	public void anUnpaidDepositLeavesTheTotalAloneAndAPaidOneAddsToItAndTheWishes() throws Exception {
		String[] us = couple("13100000003", "13100000004");
		call(a -> LoveModel.getInstance().getTargetService().addTarget(us[0], "一起旅行", "50", a));
		MainTabActivity main = start(MainTabActivity.class);
		ViewGroup calendar = (ViewGroup) main.findViewById(R.id.calendar);
		calendar.getChildAt(calendar.getChildCount() - 1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText("");
		clickText(dialog.getWindow().getDecorView(), "确定");
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());

		// A deposit of 0.29 without a paid result fails: the payment log carries the amount as 29,
		// that is 0.29 times 100, and the total stays at 0.0.
		deposit(main, "0.29");
		Await.until(() -> ShadowToast.getTextOfLatestToast().startsWith("支付失败"));
		assertTrue(ShadowLog.getLogsForTag("BCPay").get(ShadowLog.getLogsForTag("BCPay").size() - 1).msg.contains(" 29 "));
		assertEquals("当前基金：¥0.0", total(main));
		// The old popup is kept so that the wait below can tell when a new one appears after the
		// calendar is tapped and the dialog confirmed again.
		PopupWindow pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		calendar.getChildAt(calendar.getChildCount() - 1).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != pay);
		// The other pay button, btnTakePhoto, gives the toast checked next instead of paying.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnTakePhoto)
				.performClick();
		assertEquals("您尚未安装微信或者安装的微信版本不支持", ShadowToast.getTextOfLatestToast());

		// From here payments succeed, so a deposit of 20 raises the total from 0.0 to 20.0.
		PaidPayment.install();
		deposit(main, "20");
		Await.until(() -> total(main).equals("当前基金：¥20.0"));
		JSONObject wish = call(a -> LoveModel.getInstance().getTargetService().getTargetList(us[0], a))
				.getJSONArray("result").getJSONObject(0);
		// The wish of 50 is 20 / 50 = 40 percent funded, shown with two decimals.
		assertEquals("40.00", wish.getString("percent"));
		assertEquals("2", wish.getString("needday"));
		// The rank shows one cash-in, a balance of 20.00 and at least one user with a smaller
		// balance.
		JSONObject rank = call(a -> LoveModel.getInstance().getUserService().getRank(us[0], a));
		assertEquals("1", rank.getString("myCashin"));
		assertEquals("20.00", rank.getString("balance"));
		assertTrue(Integer.parseInt(rank.getString("smallThanMeBalance")) >= 1);
	}

	@Test
	public void aBankCardIsCheckedAddedPickedAndDeletedBySliding() throws Exception {
		signIn("13100000005", "secret1");
		// Opening the card list offline must give the connection-error toast; the screen is then
		// started again online.
		offline(true);
		start(ManagerBankCardActivity.class);
		toast("网络连接异常");
		offline(false);
		ManagerBankCardActivity cards = start(ManagerBankCardActivity.class);
		click(cards, R.id.manager_add_bank_card);
		AddBankCardActivity add = next(cards, AddBankCardActivity.class);
		// 62220 is too short and gets the input_card_number toast; two 16-digit numbers that
		// differ in the last digit get the mismatch toast; matching numbers move on to the details
		// screen.
		type(add, R.id.edit_car_number, "62220");
		click(add, R.id.text_next);
		assertEquals(add.getString(R.string.input_card_number), ShadowToast.getTextOfLatestToast());
		type(add, R.id.edit_car_number, "6222020200112233");
		type(add, R.id.edit_car_number_again, "6222020200112234");
		click(add, R.id.text_next);
		assertEquals("两次输入银行卡号不一致", ShadowToast.getTextOfLatestToast());
		type(add, R.id.edit_car_number_again, "6222020200112233");
		click(add, R.id.text_next);
		WriteCardMessageActivity details = next(add, WriteCardMessageActivity.class);
		type(details, R.id.text_car_name, "张三");
		click(details, R.id.user_type);
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		ListView typeList = (ListView) types.findViewById(R.id.dialog_listView);
		// Item 2 of the id type dialog is the passport choice, which relabels the paper number
		// field.
		typeList.performItemClick(null, 2, 2);
		assertEquals(details.getString(R.string.write_paper_passport), text(details, R.id.text_car_paper_numbers));
		type(details, R.id.text_car_paper_number, "E12345678");
		type(details, R.id.text_car_phone_number, "13100000005");
		click(details, R.id.button_next);
		toast("新建银行卡成功");

		// On the card list again one card is expected; tapping it finishes the screen with that
		// card's JSON as the bankCard result.
		comeBack(cards);
		ListView list = (ListView) cards.findViewById(R.id.manager_bank_listview);
		Await.until(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		assertTrue(cards.isFinishing());
		JSONObject picked = new JSONObject(shadowOf(cards).getResultIntent().getStringExtra("bankCard"));
		assertEquals("6222020200112233", picked.getString("banknumber"));

		// The row is laid out by hand as 320 pixels wide, with the holder placed just to its right
		// at 100 pixels wide.
		SlideView row = (SlideView) list.getAdapter().getView(0, null, list);
		row.layout(0, 0, 320, 60);
		row.findViewById(R.id.holder).layout(320, 0, 420, 60);
		// A left drag of 100 pixels, from x 300 to x 200, must leave the row scrolled by more than
		// 50, over the holder.
		row.onRequireTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 30, 0));
		row.onRequireTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 30, 0));
		row.onRequireTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 30, 0));
		assertTrue(row.getScrollX() > 50);
		// The holder is tapped twice before the list is expected to be empty and the server to
		// hold no cards for the signed-in user.
		row.findViewById(R.id.holder).performClick();
		row.findViewById(R.id.holder).performClick();
		Await.until(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, call(a -> LoveModel.getInstance().getCashService().getAllCardByUserId(
				"" + LoginInfoManage.getInstance().getUserInfo().get("id"), a)).getJSONArray("result").length());
	}

	@Test
	public void aWithdrawalIsCheckedRequestedApprovedByThePartnerAndTakenFromTheFund() throws Exception {
		String[] us = couple("13100000006", "13100000007");
		// The fund starts at 100: a cash-in is created and marked paid, and a card is created for
		// us[0] to pick.
		JSONObject cashin = call(a -> LoveModel.getInstance().getCashService().createCashIn(us[0], "100", a)).getJSONObject("result");
		call(a -> LoveModel.getInstance().getCashService().cashinPayComplete(us[0], cashin.getString("id"), a));
		JSONObject card = call(a -> LoveModel.getInstance().getCashService().createCard(us[0], "01", "E1", "6222000011112222",
				"13100000006", "身份证", "李四", a)).getJSONObject("result");

		WithdrawalsActivity withdraw = start(WithdrawalsActivity.class);
		// Each press of next stops at the first missing input in turn: card type, then amount,
		// then reason.
		click(withdraw, R.id.text_next);
		assertEquals(withdraw.getString(R.string.select_card_type), ShadowToast.getTextOfLatestToast());
		click(withdraw, R.id.select_cart);
		Intent pick = shadowOf(withdraw).getNextStartedActivityForResult().intent;
		assertEquals(ManagerBankCardActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(withdraw).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("bankCard", card.toString()));
		assertEquals("6222000011112222", text(withdraw, R.id.money_car));
		click(withdraw, R.id.text_next);
		assertEquals(withdraw.getString(R.string.please_input_money), ShadowToast.getTextOfLatestToast());
		// A lone dot is not an amount; the toast is reset first so the assertion sees a fresh
		// toast and not the one left from the previous press.
		type(withdraw, R.id.edit_money, ".");
		ShadowToast.reset();
		click(withdraw, R.id.text_next);
		assertEquals(withdraw.getString(R.string.please_input_money), ShadowToast.getTextOfLatestToast());
		type(withdraw, R.id.edit_money, "30");
		click(withdraw, R.id.text_next);
		assertEquals(withdraw.getString(R.string.please_input_reason), ShadowToast.getTextOfLatestToast());
		type(withdraw, R.id.get_reason, "买礼物");
		withdraw.findViewById(R.id.text_next).performClick();
		click(withdraw, R.id.text_next);
		// The confirmation dialog's positive button sends the request, after which the screen
		// finishes.
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Await.until(withdraw::isFinishing);

		// The partner reviews the requests, where row 1 is this withdrawal and shows a visible
		// approve button.
		logIn("13100000007", "secret2");
		GetAgreeActivity approve = start(GetAgreeActivity.class);
		CustomListView requests = (CustomListView) approve.findViewById(R.id.listview);
		Await.until(() -> requests.getAdapter().getCount() == 2);
		View row = requests.getAdapter().getView(1, null, requests);
		assertEquals(View.VISIBLE, row.findViewById(R.id.get_agree_btn).getVisibility());
		row.findViewById(R.id.get_agree_btn).performClick();
		// Approval sets the row's status to 2 and its label to 已批准.
		Await.until(() -> "2".equals(((JSONObject) requests.getItemAtPosition(1)).optString("status")));
		View approved = requests.getAdapter().getView(1, null, requests);
		assertEquals("已批准", ((TextView) approved.findViewById(R.id.get_status)).getText().toString());
		// After logging in again, the main tab shows the fund as 100 - 30 = 70.0.
		logIn("13100000007", "secret2");
		MainTabActivity main = start(MainTabActivity.class);
		assertEquals("当前基金：¥70.0", total(main));
	}
}
