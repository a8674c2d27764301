/*
 * Covers getting into the app: the guide's pager and its register and login buttons, logging in
 * from LoginActivity, the form checks made before the server is asked, and going straight to the
 * main tabs for someone who has logged in before. LoginInfoManage holds the signed-in user. Tests
 * clear it with setUserInfo(null) to show that the next step does not depend on that copy.
 */
package com.calvitix.lover.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.calvitix.lover.App;
import com.calvitix.lover.R;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.view.activity.GuideActivity;
import com.calvitix.lover.view.activity.LoginActivity;
import com.calvitix.lover.view.activity.MainTabActivity;
import com.calvitix.lover.view.activity.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartLoginTest extends App {

	@Test
	public void theIntroPagesThroughFivePagesAndOffersLoginAndRegister() {
		GuideActivity guide = start(GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());
		// Jumps to the last of the five pages without animation.
		pager.setCurrentItem(4, false);
		assertEquals(4, pager.getCurrentItem());
		click(guide, R.id.fragment_register);
		Intent register = shadowOf(guide).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		assertEquals(1, register.getIntExtra("type", -1));
		click(guide, R.id.fragment_login);
		next(guide, LoginActivity.class);
	}

	@Test
	public void logInWithMobileAndPasswordOpensTheMainScreen() throws Exception {
		signIn("13900000001", "secret1");
		// The stored info is cleared, so a successful login must fill it in again, including the
		// id.
		LoginInfoManage.getInstance().setUserInfo(null);
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.etUserName, "13900000001");
		type(login, R.id.etPassword, "secret1");
		click(login, R.id.btnLogin);
		next(login, MainTabActivity.class);
		assertTrue(LoginInfoManage.getInstance().getUserInfo().containsKey("id"));
	}

	@Test
	public void logInChecksTheFieldsAndShowsTheServersRefusal() throws Exception {
		signIn("13900000002", "secret1");
		LoginActivity login = start(LoginActivity.class);
		// With both fields empty, the not-empty message comes first.
		type(login, R.id.etPassword, "");
		click(login, R.id.btnLogin);
		toast(login.getString(R.string.phoneNumer_password_not_empty));
		// "139-0000" is rejected locally as not a phone number.
		type(login, R.id.etUserName, "139-0000");
		type(login, R.id.etPassword, "secret1");
		click(login, R.id.btnLogin);
		toast(login.getString(R.string.phoneNumber_not_identify));
		type(login, R.id.etUserName, "13900000002");
		// A five-character password is too short. "wrong12" passes every local check, so its
		// refusal ("密码错误") comes from the server.
		type(login, R.id.etPassword, "12345");
		click(login, R.id.btnLogin);
		toast(login.getString(R.string.password_length_low_six));
		type(login, R.id.etUserName, "13900000002");
		type(login, R.id.etPassword, "wrong12");
		click(login, R.id.btnLogin);
		toast("密码错误");
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void whoLoggedInBeforeLandsOnTheMainScreen() throws Exception {
		signIn("13900000003", "secret1");
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.etUserName, "13900000003");
		type(login, R.id.etPassword, "secret1");
		click(login, R.id.btnLogin);
		next(login, MainTabActivity.class);
		// Even with the in-memory info cleared, the guide sends someone who logged in before to
		// the main tabs and finishes itself.
		LoginInfoManage.getInstance().setUserInfo(null);
		GuideActivity guide = start(GuideActivity.class);
		next(guide, MainTabActivity.class);
		assertTrue(guide.isFinishing());
	}
}
