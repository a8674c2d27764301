/*
 * Checks the user service's register and login against a local LoverServer started fresh for each
 * test, waiting on each call through Await. Beyond the reply code, the tests check that register
 * and login leave the returned user in LoginInfoManage. They also check that a refused login
 * leaves no id there, and that registering a known mobile again keeps the same id but replaces the
 * password.
 */
package com.calvitix.lover.model;

import static org.junit.Assert.assertEquals;

import com.calvitix.lover.Await;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.server.LoverServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

	private LoverServer server;

	@Before
	public void setUp() throws Exception {
		server = new LoverServer().start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private JSONObject register(String mobile, String password) {
		Await await = new Await();
		// The fixed code "1234" is sent as the third argument for every test registration.
		LoveModel.getInstance().getUserService().register(mobile, password, "1234", await);
		return (JSONObject) await.get();
	}

	private JSONObject login(String mobile, String password) {
		Await await = new Await();
		LoveModel.getInstance().getUserService().login(mobile, password, await);
		return (JSONObject) await.get();
	}

	@Test
	public void loginWithTheRightPasswordKeepsTheUser() throws Exception {
		register("13800000001", "secret1");
		JSONObject answer = login("13800000001", "secret1");
		assertEquals("200", answer.getString("code"));
		// A fresh user has no partner, which the cached info holds as the string "null".
		assertEquals(answer.getJSONObject("result").getString("id"), LoginInfoManage.getInstance().getUserInfo().get("id"));
		assertEquals("null", LoginInfoManage.getInstance().getUserInfo().get("partnerid"));
	}

	@Test
	public void loginWithAWrongPasswordIsRefused() throws Exception {
		register("13800000002", "secret1");
		// Registering left that user cached, so clearing first makes the later null id show that
		// the refused login stored nothing.
		LoginInfoManage.getInstance().setUserInfo(null);
		JSONObject answer = login("13800000002", "wrong12");
		assertEquals("401", answer.getString("code"));
		assertEquals(null, LoginInfoManage.getInstance().getUserInfo().get("id"));
	}

	@Test
	public void registeringKeepsTheNewUserLoggedIn() throws Exception {
		LoginInfoManage.getInstance().setUserInfo(null);
		String id = register("13800000004", "secret1").getJSONObject("result").getString("id");
		assertEquals(id, LoginInfoManage.getInstance().getUserInfo().get("id"));
	}

	@Test
	public void registeringAKnownMobileAgainResetsItsPassword() throws Exception {
		String id = register("13800000003", "first11").getJSONObject("result").getString("id");
		// Same mobile, new password: the id stays the same, the old password then gets 401 and the
		// new one gets 200.
		assertEquals(id, register("13800000003", "second2").getJSONObject("result").getString("id"));
		assertEquals("401", login("13800000003", "first11").getString("code"));
		assertEquals("200", login("13800000003", "second2").getString("code"));
	}
}
