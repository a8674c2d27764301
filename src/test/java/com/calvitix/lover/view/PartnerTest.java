/*
 * Covers the Me tab and a partner's whole lifecycle: showing my profile and opening the settings
 * screens, finding and linking a partner by mobile, cancelling a pending request, and a break-up
 * that pays out to a bank card and clears the link. Server state is changed through LoveModel
 * services using the inherited call helper, and screens are checked after they reload. logIn
 * switches the signed-in account partway through a test, so later reads of LoginInfoManage reflect
 * whoever logged in last.
 */
package com.calvitix.lover.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.calvitix.lover.App;
import com.calvitix.lover.Await;
import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CustomListView;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.model.LoveModel;
import com.calvitix.lover.view.activity.AboutActivity;
import com.calvitix.lover.view.activity.AgreeBreakActivity;
import com.calvitix.lover.view.activity.BreakActivity;
import com.calvitix.lover.view.activity.BreakListActivity;
import com.calvitix.lover.view.activity.FindPartnerActivity;
import com.calvitix.lover.view.activity.GuideActivity;
import com.calvitix.lover.view.activity.MainTabActivity;
import com.calvitix.lover.view.activity.ManagerBankCardActivity;
import com.calvitix.lover.view.activity.PersonInfoActivity;
import com.calvitix.lover.view.activity.RegisterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PartnerTest extends App {

	/**
	 * Opens the main tabs and clicks shopping_layout, the tab that holds the profile and partner
	 * views these tests read.
	 */
	private static MainTabActivity meTab() {
		MainTabActivity main = start(MainTabActivity.class);
		click(main, R.id.shopping_layout);
		return main;
	}

	@Test
	public void theMeTabShowsMeAndInvitesToAddAPartnerAndOpensItsScreens() throws Exception {
		String me = signIn("13000000001", "secret1");
		// The name is changed on the server only, so the test logs in again to refresh the stored
		// user info before the tab reads it.
		call(a -> LoveModel.getInstance().getUserService().setUserName("阿明", me, a));
		logIn("13000000001", "secret1");
		MainTabActivity main = meTab();
		assertEquals("阿明", text(main, R.id.setUserName));
		// A fresh account has contributed nothing and has no partner, so it shows 0.00 and the
		// invitation text.
		assertEquals("基金贡献¥：0.00", text(main, R.id.setUserPrice));
		assertEquals("添加另一半，开始新生活", text(main, R.id.setPartnerUserName));
		click(main, R.id.settingPhoto);
		PersonInfoActivity person = next(main, PersonInfoActivity.class);
		assertEquals("1", person.getIntent().getStringExtra("isSetInfo"));
		click(main, R.id.settingPassword);
		RegisterActivity password = next(main, RegisterActivity.class);
		assertEquals("1", password.getIntent().getStringExtra("isNewPassWord"));
		click(main, R.id.settingAbout);
		AboutActivity about = next(main, AboutActivity.class);
		assertEquals(about.getString(R.string.lover_version) + "1.0", text(about, R.id.doshrBanben));
		// Quitting returns to the guide with its login button visible.
		click(main, R.id.settingQuit);
		GuideActivity guide = next(main, GuideActivity.class);
		assertEquals(View.VISIBLE, guide.findViewById(R.id.fragment_login).getVisibility());
	}

	@Test
	public void aPartnerIsFoundLinkedAndBothSeeEachOther() throws Exception {
		String other = signIn("13000000002", "secret2");
		call(a -> LoveModel.getInstance().getUserService().setUserName("小芳", other, a));
		String me = signIn("13000000003", "secret1");
		MainTabActivity main = meTab();
		// With the network off, tapping the partner photo shows a connection error instead of
		// opening the search screen.
		offline(true);
		click(main, R.id.settingPartnerPhoto);
		toast("网络连接异常");
		offline(false);
		click(main, R.id.settingPartnerPhoto);
		FindPartnerActivity find = next(main, FindPartnerActivity.class);
		type(find, R.id.mobileEdit, "13000009999");
		click(find, R.id.search);
		toast("该手机号尚未注册");
		type(find, R.id.mobileEdit, "13000000002");
		click(find, R.id.search);
		Await.until(() -> "小芳".equals(text(find, R.id.userName)));
		// Once a user has been found, pressing search sends the link request instead of running a
		// new lookup. The later link to 小芳 shows the request went to the found user, not to the
		// retyped number, and the screen then finishes.
		type(find, R.id.mobileEdit, "13000009999");
		click(find, R.id.search);
		toast("请求联接已发送");
		assertTrue(find.isFinishing());
		comeBack(main);
		Await.until(() -> "等待对方接受联接".equals(text(main, R.id.setPartnerUserName)));

		// The sms button starts an intent typed for the SMS/MMS composer.
		click(find, R.id.sms);
		Intent sms = shadowOf(find).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());

		// Looks up the pending relation of the signed-in account and sets its status to "2". The
		// following checks show both sides then see each other as partners.
		String relation = call(a -> LoveModel.getInstance().getUserService().isAsking(
				"" + LoginInfoManage.getInstance().getUserInfo().get("id"), a)).getJSONObject("result").getString("id");
		call(a -> LoveModel.getInstance().getMessageService().setRelationStatus(relation, "2", a));
		// Logging in again refreshes the stored info, and returning to the tab reloads the
		// partner's name.
		logIn("13000000003", "secret1");
		comeBack(main);
		Await.until(() -> "小芳".equals(text(main, R.id.setPartnerUserName)));
		logIn("13000000002", "secret2");
		assertEquals(me, LoginInfoManage.getInstance().getUserInfo().get("partnerid"));
	}

	@Test
	public void aPendingLinkRequestCanBeCancelled() throws Exception {
		signIn("13000000004", "secret2");
		String me = signIn("13000000005", "secret1");
		// The request is made on the server before the tab opens, so the tab loads already in the
		// waiting state.
		call(a -> LoveModel.getInstance().getUserService().askRelation("13000000004", me, a));
		MainTabActivity main = meTab();
		Await.until(() -> "等待对方接受联接".equals(text(main, R.id.setPartnerUserName)));
		// Tapping the partner photo while a request is pending offers to cancel it. Confirming
		// sets the request's status to "0".
		click(main, R.id.settingPartnerPhoto);
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("取消联接成功");
		assertEquals("0", call(a -> LoveModel.getInstance().getUserService().isAsking(me, a)).getJSONObject("result")
				.getString("status"));
		// Asking for a link with my own mobile and id is refused with the self-link message.
		JSONObject refused = call(a -> LoveModel.getInstance().getUserService().askRelation("13000000005", me, a));
		assertEquals("不能联接自己", refused.getString("errMessage"));
	}

	@Test
	public void aBreakUpIsAskedAgreedWithACardAndEndsTheLink() throws Exception {
		String[] us = couple("13000000006", "13000000007");
		// A cash-in of 50 is created and marked paid for the first partner. This gives the fund a
		// balance, which must read 0.00 once the break-up is done.
		JSONObject cashin = call(a -> LoveModel.getInstance().getCashService().createCashIn(us[0], "50", a)).getJSONObject("result");
		call(a -> LoveModel.getInstance().getCashService().cashinPayComplete(us[0], cashin.getString("id"), a));
		DiaryDetailTest.diary(us[0], "第一篇");
		BreakActivity ask = start(BreakActivity.class);
		// BreakActivity shows a dialog when it opens. The dialog is dismissed so the diary list
		// can be checked.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		CustomListView diaries = (CustomListView) ask.findViewById(R.id.listview);
		// The list has one row besides the diaries, hence 1 + 1 with one diary and 1 + 2 after a
		// second one.
		Await.until(() -> diaries.getAdapter().getCount() == 1 + 1);
		click(ask, R.id.newDiaryRl);
		// The new diary is written on the server directly. Returning RESULT_OK to the write
		// screen's request makes the break screen reload its list.
		Intent write = shadowOf(ask).getNextStartedActivityForResult().intent;
		DiaryDetailTest.diary(us[0], "新写的");
		shadowOf(ask).receiveResult(write, Activity.RESULT_OK, new Intent());
		Await.until(() -> diaries.getAdapter().getCount() == 1 + 2);
		click(ask, R.id.break_btn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("分手提醒已发出");

		logIn("13000000007", "secret2");
		// The second partner registers a bank card so the payout has somewhere to go.
		JSONObject card = call(a -> LoveModel.getInstance().getCashService().createCard(us[1], "01", "E2", "6222000033334444",
				"13000000007", "身份证", "王五", a)).getJSONObject("result");
		BreakListActivity requests = start(BreakListActivity.class);
		CustomListView list = (CustomListView) requests.findViewById(R.id.listview);
		Await.until(() -> list.getAdapter().getCount() == 2);
		// Row 0 is not a request, so the single request sits at position 1 and its agree button is
		// pressed through the adapter's view.
		list.getAdapter().getView(1, null, list).findViewById(R.id.get_agree_btn).performClick();
		AgreeBreakActivity agree = next(requests, AgreeBreakActivity.class);
		// Pressing next before any card is chosen asks the user to pick one.
		click(agree, R.id.text_next);
		assertEquals(agree.getString(R.string.select_card_type), ShadowToast.getTextOfLatestToast());
		click(agree, R.id.select_cart);
		Intent pick = shadowOf(agree).getNextStartedActivityForResult().intent;
		assertEquals(ManagerBankCardActivity.class.getName(), pick.getComponent().getClassName());
		// The chosen card comes back as JSON under the bankCard extra.
		shadowOf(agree).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("bankCard", card.toString()));
		click(agree, R.id.text_next);
		toast("分手成功");
		// A second agree screen, opened after the link has ended, gets the generic server error
		// and closes.
		AgreeBreakActivity withoutBreak = start(AgreeBreakActivity.class);
		click(withoutBreak, R.id.select_cart);
		shadowOf(withoutBreak).receiveResult(shadowOf(withoutBreak).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("bankCard", card.toString()));
		click(withoutBreak, R.id.text_next);
		assertEquals("服务器开小差了", ShadowToast.getTextOfLatestToast());
		assertTrue(withoutBreak.isFinishing());
		next(agree, GuideActivity.class);
		// After the break-up, the first partner's partnerid is the string "null" and the balance
		// is 0.00.
		JSONObject after = call(a -> LoveModel.getInstance().getUserService().login("13000000006", "secret1", a))
				.getJSONObject("result");
		assertEquals("null", after.getString("partnerid"));
		assertEquals("0.00", after.getString("balance"));
	}
}
