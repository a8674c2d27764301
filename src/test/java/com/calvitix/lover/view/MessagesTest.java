/*
 * Drives the app's message flow under Robolectric. One test has a second account ask me for a link
 * and accepts it from the dialog the local service raises. It then sets a pact and checks that the
 * pact arrives as one unread message, with a notification that reopens the main tabs. The other
 * test gives MessageUtil a hand-built array and checks which entries count as unread.
 */
package com.calvitix.lover.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;

import com.calvitix.lover.App;
import com.calvitix.lover.Await;
import com.calvitix.lover.common.Constants;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.common.util.MessageUtil;
import com.calvitix.lover.model.LoveModel;
import com.calvitix.lover.model.service.LocalService;
import com.calvitix.lover.view.activity.MainTabActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends App {

	/**
	 * Runs queued main-looper work for up to ten simulated seconds, then gives Await.until one
	 * pass with a condition that is already true.
	 */
	private static void poll() {
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		Await.until(() -> true);
	}

	@Test
	public void aLinkRequestIsAcceptedFromItsDialogAndOtherMessagesCountAsUnread() throws Exception {
		String asker = signIn("13600000001", "secret1");
		String me = signIn("13600000002", "secret2");
		start(MainTabActivity.class);
		// The service is built directly and not started through an intent. Calling onStartCommand
		// with start ids 1 and 2 imitates two separate starts.
		LocalService service = Robolectric.buildService(LocalService.class).create().get();
		service.onStartCommand(null, 0, 1);
		service.onStartCommand(null, 0, 2);

		// The asker sends a link request to my mobile. After polling, exactly one entry under the
		// message log tag is expected, even though the service was started twice.
		call(a -> LoveModel.getInstance().getUserService().askRelation("13600000002", asker, a));
		poll();
		assertEquals(1, ShadowLog.getLogsForTag("doshr/Message").size());
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("联接成功");
		// Accepting in the dialog must link the accounts, so the stored user info eventually names
		// the asker as partner.
		Await.until(() -> asker.equals(LoginInfoManage.getInstance().getUserInfo().get("partnerid")));

		// Sets a pact with amounts 20 and 10 for the asker's id. The single new message must be
		// counted both in the total and as an unread pact message.
		call(a -> LoveModel.getInstance().getTreatyService().setTreaty(asker, "20", "10", "每天一起存钱", a));
		poll();
		MessageUtil messages = new MessageUtil(RuntimeEnvironment.getApplication());
		Await.until(() -> messages.getAllMessageCount() == 1);
		assertEquals(1, messages.getTreatyUnreadMessageCount());
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(false, shadowOf(notifications).getAllNotifications().isEmpty());
		// Firing the first notification's PendingIntent must start MainTabActivity, and the
		// signed-in account must still be me.
		shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(me, LoginInfoManage.getInstance().getUserInfo().get("id"));
	}

	@Test
	public void onlyTheAppsOwnMessageTypesThatAreNotReadCountAsUnread() throws Exception {
		signIn("13600000003", "secret1");
		MessageUtil messages = new MessageUtil(RuntimeEnvironment.getApplication());
		// Only the cash-out and the comment are counted, giving a total of 2. Type 1 is not
		// counted, and the break-up is already read (isread 1), so the break count is 0.
		messages.saveMessage(new JSONArray()
				.put(new JSONObject().put("id", "1").put("type", "1").put("isread", "0"))
				.put(new JSONObject().put("id", "2").put("type", Constants.MESSAGE_CASHOUT_CREATE).put("isread", "0"))
				.put(new JSONObject().put("id", "3").put("type", Constants.MESSAGE_BREAKOUT).put("isread", "1"))
				.put(new JSONObject().put("id", "4").put("type", Constants.MESSAGE_COMMENT_OTHERS_TO_ME).put("isread", "0")));
		assertEquals(2, messages.getAllMessageCount());
		assertEquals(1, messages.getCashOutMessageCount());
		assertEquals(0, messages.getBreakMessageCount());
		// Clearing comment unread state removes the comment, which leaves the cash-out as the only
		// unread message.
		messages.reSetCommentUnread();
		assertEquals(0, messages.getCommentMessageCount());
		assertEquals(1, messages.getAllMessageCount());
	}
}
