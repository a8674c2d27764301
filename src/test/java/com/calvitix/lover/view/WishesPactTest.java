/*
 * Covers wishes and the pact: making a wish with its input checks, paging through everyone's
 * wishes, a wish's detail screen with sharing, speed-up and deletion, a pact the partner sees as
 * an unread message, and the approvals hub that opens four lists. Data is mostly seeded through
 * LoveModel services. It is read back from screen lists, whose first row holds no data, or from
 * the server.
 */
package com.calvitix.lover.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calvitix.lover.App;
import com.calvitix.lover.Await;
import com.calvitix.lover.R;
import com.calvitix.lover.common.Constants;
import com.calvitix.lover.common.util.CustomListView;
import com.calvitix.lover.common.util.MessageUtil;
import com.calvitix.lover.model.LoveModel;
import com.calvitix.lover.view.activity.AgreeActivity;
import com.calvitix.lover.view.activity.AllTargetActivity;
import com.calvitix.lover.view.activity.BreakListActivity;
import com.calvitix.lover.view.activity.CommentListActivity;
import com.calvitix.lover.view.activity.EditTargetActivity;
import com.calvitix.lover.view.activity.EditTreatyActivity;
import com.calvitix.lover.view.activity.GetAgreeActivity;
import com.calvitix.lover.view.activity.ManagerActivity;
import com.calvitix.lover.view.activity.TargetActivity;
import com.calvitix.lover.view.activity.TargetDetailActivity;
import com.calvitix.lover.view.activity.TreatyDetailActivity;
import com.calvitix.lover.view.activity.TreatyListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WishesPactTest extends App {

	@Test
	public void aWishIsMadeCheckedAndShownWithItsProgress() throws Exception {
		signIn("13200000001", "secret1");
		TargetActivity wishes = start(TargetActivity.class);
		click(wishes, R.id.newTargetRl);
		EditTargetActivity make = next(wishes, EditTargetActivity.class);
		type(make, R.id.edit_target, "买一台相机");
		click(make, R.id.text_next);
		assertEquals(make.getString(R.string.please_input_need_money), ShadowToast.getTextOfLatestToast());
		// A lone dot is not a usable amount. The toast is reset first so the assertion sees the
		// toast from this click and not the earlier one.
		type(make, R.id.edit_money, ".");
		ShadowToast.reset();
		click(make, R.id.text_next);
		assertEquals(make.getString(R.string.please_input_need_money), ShadowToast.getTextOfLatestToast());
		type(make, R.id.edit_money, "500");
		// With an amount but an empty description, the prompt asks for the wish text instead.
		type(make, R.id.edit_target, "");
		click(make, R.id.text_next);
		assertEquals(make.getString(R.string.please_input_target), ShadowToast.getTextOfLatestToast());
		type(make, R.id.edit_target, "买一台相机");
		click(make, R.id.text_next);
		Await.until(make::isFinishing);
		comeBack(wishes);
		CustomListView list = (CustomListView) wishes.findViewById(R.id.listview);
		// One extra row plus the new wish, which therefore sits at position 1.
		Await.until(() -> list.getAdapter().getCount() == 2);
		JSONObject wish = (JSONObject) list.getItemAtPosition(1);
		// A 500 wish with nothing saved shows 0.00 percent and 50 days needed.
		assertEquals("500.00", wish.getString("wishprice"));
		assertEquals("0.00", wish.getString("percent"));
		assertEquals("50", wish.getString("needday"));
	}

	@Test
	public void everyonesWishesComeTenAtATime() throws Exception {
		String me = signIn("13200000002", "secret1");
		// Twelve wishes are added. The first load shows 10 of them after the extra row, and
		// scrolling to the end loads the remaining 2.
		for (int i = 0; i < 12; i++) {
			String content = "愿望" + i;
			call(a -> LoveModel.getInstance().getTargetService().addTarget(me, content, "100", a));
		}
		AllTargetActivity all = start(AllTargetActivity.class);
		CustomListView list = (CustomListView) all.findViewById(R.id.listview);
		Await.until(() -> list.getAdapter().getCount() == 1 + 10);
		list.setSelection(10);
		Await.until(() -> true);
		// The list is laid out by hand so the selection takes effect before the idle scroll state
		// (0) triggers loading the next page.
		list.layout(0, 0, list.getWidth(), list.getHeight());
		list.onScrollStateChanged(list, 0);
		Await.until(() -> list.getAdapter().getCount() == 1 + 12);
	}

	@Test
	public void aWishsDetailShowsFriendsSpeedsUpAndIsDeletedAfterConfirming() throws Exception {
		String me = signIn("13200000003", "secret1");
		JSONObject wish = call(a -> LoveModel.getInstance().getTargetService().addTarget(me, "去旅行", "3650", a))
				.getJSONObject("result");
		TargetDetailActivity detail = start(TargetDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TargetDetailActivity.class).putExtra("json", wish.toString()));
		// A new wish has no friends helping, so the friends list is empty.
		Await.until(() -> detail.findViewById(R.id.minHeightView).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) detail.findViewById(R.id.listview)).getAdapter().getCount());
		click(detail, R.id.speedUpBtn);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The share button must log a ShareSDK message whose text carries this wish's id.
		popup.getContentView().findViewById(R.id.btnTakePhoto).performClick();
		assertTrue(ShadowLog.getLogsForTag("ShareSDK").get(ShadowLog.getLogsForTag("ShareSDK").size() - 1).msg
				.contains("targetId=" + wish.getString("id")));
		click(detail, R.id.speedUpBtn);
		// The other popup button opens the speed-up screen, which shows 0.0 hours for this wish.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnPickPhoto).performClick();
		ManagerActivity manage = next(detail, ManagerActivity.class);
		assertEquals("0.0小时", text(manage, R.id.speedDay));
		// With banlance 300000 and needday 1, the speed-up reads 2367.12 hours.
		ManagerActivity large = start(ManagerActivity.class, new Intent(RuntimeEnvironment.getApplication(), ManagerActivity.class)
				.putExtra("json", new JSONObject().put("banlance", "300000").put("needday", "1").toString()));
		assertEquals("2367.12小时", text(large, R.id.speedDay));
		// Deleting after confirming finishes the detail screen and leaves the server with no
		// wishes for me.
		click(detail, R.id.deleteTarget);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Await.until(detail::isFinishing);
		JSONArray left = call(a -> LoveModel.getInstance().getTargetService().getTargetList(me, a)).getJSONArray("result");
		assertEquals(0, left.length());
	}

	@Test
	public void thePactIsSetShownToThePartnerAndKeptInTheHistory() throws Exception {
		String[] us = couple("13200000004", "13200000005");
		TreatyDetailActivity pact = start(TreatyDetailActivity.class);
		// A pact text starting with 还没有 means no pact is set yet.
		Await.until(() -> text(pact, R.id.treatyContent).startsWith("还没有"));
		click(pact, R.id.edit_treaty);
		EditTreatyActivity edit = next(pact, EditTreatyActivity.class);
		// An amount of 0 is rejected with the amount prompt.
		type(edit, R.id.manprice, "0");
		click(edit, R.id.edit_treaty);
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.manprice, "15");
		type(edit, R.id.womanprice, "12");
		type(edit, R.id.content, "周末一起做饭");
		click(edit, R.id.edit_treaty);
		Await.until(edit::isFinishing);
		comeBack(pact);
		// The pact text shows each amount with two decimals, for example 15 becomes 15.00.
		Await.until(() -> text(pact, R.id.treatyContent).contains("男方每日存15.00元，女方每日存12.00元"));

		// The partner's new messages are fetched with an empty second argument. The one at index 1
		// must be the pact being created.
		JSONArray messages = call(a -> LoveModel.getInstance().getMessageService().getNewMessage(us[1], "", a)).getJSONArray("result");
		assertEquals(Constants.MESSAGE_TREATY_CREATE, messages.getJSONObject(1).getString("type"));
		logIn("13200000005", "secret2");
		// The messages are saved locally as the partner, so the hub's pact badge shows 1.
		new MessageUtil(RuntimeEnvironment.getApplication()).saveMessage(messages);
		AgreeActivity agree = start(AgreeActivity.class);
		assertEquals("1", text(agree, R.id.treaty_tvBadgeView));
		assertEquals(View.VISIBLE, agree.findViewById(R.id.treaty_tvBadgeView).getVisibility());
		click(agree, R.id.treaty_agree);
		TreatyListActivity history = next(agree, TreatyListActivity.class);
		CustomListView list = (CustomListView) history.findViewById(R.id.listview);
		Await.until(() -> list.getAdapter().getCount() == 2);
		// Opening the pact history clears the unread pact count.
		assertEquals(0, new MessageUtil(RuntimeEnvironment.getApplication()).getTreatyUnreadMessageCount());
	}

	@Test
	public void theApprovalsHubOpensItsFourLists() throws Exception {
		couple("13200000006", "13200000007");
		AgreeActivity agree = start(AgreeActivity.class);
		// With nothing pending, the badge for the first list stays invisible.
		assertEquals(View.INVISIBLE, agree.findViewById(R.id.get_tvBadgeView).getVisibility());
		// Each button on the hub opens its own list screen; next checks that the expected one was
		// started.
		click(agree, R.id.get_agree);
		next(agree, GetAgreeActivity.class);
		click(agree, R.id.treaty_agree);
		next(agree, TreatyListActivity.class);
		click(agree, R.id.comment_agree);
		next(agree, CommentListActivity.class);
		click(agree, R.id.breakout_agree);
		next(agree, BreakListActivity.class);
	}
}
