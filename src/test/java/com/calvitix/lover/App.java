package com.calvitix.lover;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.model.LoveModel;
import com.calvitix.lover.server.LoverServer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Drives the app's screens under Robolectric against the server replacement, as a user would. */
public abstract class App {

	protected LoverServer server;
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() throws Exception {
		server = new LoverServer().start();
		LoginInfoManage.getInstance().setUserInfo(null);
	}

	@After
	public void stopServer() {
		// Lets the app's calls still under way answer while their screens are alive (a running SMS countdown
		// holds the others back until its screen is destroyed, so the wait is bounded).
		long end = System.currentTimeMillis() + 3000;
		for (int round = 0; round < 3 && System.currentTimeMillis() < end; round++) {
			answered(end);
		}
		for (ActivityController<?> controller : started) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished
			}
		}
		started.clear();
		server.stop();
	}

	/** Waits until the app's calls under way have answered: they run one after another. */
	public static void answered() {
		answered(System.currentTimeMillis() + 15000);
	}

	private static void answered(long end) {
		boolean[] done = { false };
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				return null;
			}

			@Override
			protected void onPostExecute(Void none) {
				done[0] = true;
			}
		}.execute();
		while (!done[0] && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.yield();
		}
	}

	public static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		started.add(controller);
		T activity = controller.setup().get();
		Await.until(() -> true);
		return activity;
	}

	/** Waits until a screen of this class is started, and starts it as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent[] found = new Intent[1];
		Await.until(() -> {
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null && expected.getName().equals(intent.getComponent().getClassName())) {
				found[0] = intent;
			}
			return found[0] != null;
		});
		return start(expected, found[0]);
	}

	/** The user comes back to this screen from the ones above it. */
	public static void comeBack(Activity screen) {
		for (ActivityController<?> controller : started) {
			if (controller.get() == screen) {
				controller.pause().stop().restart().start().resume();
			}
		}
		Await.until(() -> true);
	}

	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		Await.until(() -> true);
	}

	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Waits for a toast with this text. */
	public static void toast(String text) {
		Await.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The verification code that the SMS stand-in "sent" last. */
	public static String smsCode() {
		Await.until(() -> !ShadowLog.getLogsForTag("SMSSDK").isEmpty()
				&& ShadowLog.getLogsForTag("SMSSDK").get(ShadowLog.getLogsForTag("SMSSDK").size() - 1).msg.contains("code"));
		String log = ShadowLog.getLogsForTag("SMSSDK").get(ShadowLog.getLogsForTag("SMSSDK").size() - 1).msg;
		return log.substring(log.length() - 4);
	}

	/** A user made and logged in through the app's service, as the login screen leaves it. */
	public static String signIn(String mobile, String password) throws Exception {
		Await register = new Await();
		LoveModel.getInstance().getUserService().register(mobile, password, "", register);
		register.get();
		return logIn(mobile, password);
	}

	/** Two users linked as partners through the app's services; the first one is logged in. Gives both ids. */
	public static String[] couple(String mobile, String partnerMobile) throws Exception {
		String partner = signIn(partnerMobile, "secret2");
		String me = signIn(mobile, "secret1");
		JSONObject asked = call(a -> LoveModel.getInstance().getUserService().askRelation(partnerMobile, me, a));
		String relation = asked.getJSONObject("result").getString("id");
		call(a -> LoveModel.getInstance().getMessageService().setRelationStatus(relation, "2", a));
		logIn(mobile, "secret1");
		return new String[] { me, partner };
	}

	public static String logIn(String mobile, String password) throws Exception {
		Await login = new Await();
		LoveModel.getInstance().getUserService().login(mobile, password, login);
		assertNotNull(login.get());
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("name", mobile).putString("password", password).commit();
		return ((JSONObject) login.result).getJSONObject("result").getString("id");
	}

	private static String serverPort;

	/** Cuts the app off from the server replacement (its calls fail as without a network), or joins it again. */
	public static void offline(boolean off) {
		if (off) {
			serverPort = System.getProperty("http.proxyPort");
			System.setProperty("http.proxyPort", "1");
		} else {
			System.setProperty("http.proxyPort", serverPort);
		}
	}

	/** Calls a service method and gives its answer. */
	public interface Call {
		void with(Await await) throws Exception;
	}

	public static JSONObject call(Call call) throws Exception {
		Await await = new Await();
		call.with(await);
		return (JSONObject) await.get();
	}
}
