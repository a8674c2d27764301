/*
 * Exercises the registration, profile and password screens. RegisterActivity is opened in
 * different modes through intent extras, and verify fills in its SMS-code form. Registration
 * continues through PersonInfoActivity and EditTreatyActivity to the main tabs. A head picture
 * goes through CropImageActivity from a generated file. Results are checked by where the flow goes
 * next or by logging in again and reading what the server stored.
 */
package com.calvitix.lover.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;

import com.calvitix.lover.App;
import com.calvitix.lover.Await;
import com.calvitix.lover.R;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.model.LoveModel;
import com.calvitix.lover.view.activity.CountryActivity;
import com.calvitix.lover.view.activity.CropImageActivity;
import com.calvitix.lover.view.activity.EditTreatyActivity;
import com.calvitix.lover.view.activity.LoginActivity;
import com.calvitix.lover.view.activity.MainTabActivity;
import com.calvitix.lover.view.activity.PersonInfoActivity;
import com.calvitix.lover.view.activity.RegisterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RegisterProfileTest extends App {

	/**
	 * An Integer is stored as an int extra and anything else is cast to String. RegisterActivity
	 * reads type as an int but isNewPassWord as a string.
	 */
	private static Intent registerIntent(String extra, Object value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class);
		if (value instanceof Integer) {
			intent.putExtra(extra, (Integer) value);
		} else {
			intent.putExtra(extra, (String) value);
		}
		return intent;
	}

	/** Asks for the SMS code, types it with the password and submits. */
	private static void verify(RegisterActivity register, String mobile, String password, boolean rightCode) {
		// The ids are used as they stand: tvRegisterPassword receives the SMS code,
		// tvRegisterPasswordAgain receives the password, and btnGetCode submits the form.
		type(register, R.id.etRegisterPhoneNum, mobile);
		click(register, R.id.register_code);
		String code = smsCode();
		// A wrong code is the real one plus one, modulo 10000. For example, 1234 becomes 1235 and
		// 9999 becomes 0, so it never equals a code below 10000.
		type(register, R.id.tvRegisterPassword, rightCode ? code : String.valueOf((Integer.parseInt(code) + 1) % 10000));
		type(register, R.id.tvRegisterPasswordAgain, password);
		click(register, R.id.btnGetCode);
	}

	@Test
	public void registerThenProfileThenPactLeadsToTheMainScreen() throws Exception {
		// type 1 is the mode the guide's register button uses.
		RegisterActivity register = start(RegisterActivity.class, registerIntent("type", 1));
		verify(register, "13700000001", "secret1", true);
		PersonInfoActivity person = next(register, PersonInfoActivity.class);
		assertEquals("13700000001", person.getIntent().getStringExtra("mobile"));
		type(person, R.id.personName, "小明");
		click(person, R.id.sexMan);
		click(person, R.id.personSave);
		EditTreatyActivity treaty = next(person, EditTreatyActivity.class);
		type(treaty, R.id.manprice, "20");
		type(treaty, R.id.womanprice, "10");
		click(treaty, R.id.edit_treaty);
		next(treaty, MainTabActivity.class);
		assertEquals("小明", LoginInfoManage.getInstance().getUserInfo().get("username"));
		// A man who sets 20 for the man and 10 for the woman gets 20.00 stored as lastprice.
		assertEquals("20.00", logInAgain("13700000001", "secret1").getString("lastprice"));
	}

	@Test
	public void aWrongSmsCodeShowsTheSmsError() {
		RegisterActivity register = start(RegisterActivity.class, registerIntent("type", 1));
		verify(register, "13700000002", "secret1", false);
		toast("验证码错误");
		assertEquals(null, shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void aFailedRegistrationLetsTheCodeBeAskedForAgain() {
		RegisterActivity register = start(RegisterActivity.class, registerIntent("type", 1));
		// With the network off, registration fails. Afterwards the code button becomes clickable
		// again and the mobile field stays editable, so a code can be requested again.
		offline(true);
		verify(register, "13700000005", "secret1", true);
		toast("注册失败");
		offline(false);
		Await.until(() -> register.findViewById(R.id.register_code).isClickable());
		assertTrue(register.findViewById(R.id.etRegisterPhoneNum).isEnabled());
	}

	@Test
	public void theCountryPickerSetsTheZoneOfTheCode() {
		RegisterActivity register = start(RegisterActivity.class, registerIntent("type", 1));
		click(register, R.id.rl_country);
		Await.until(() -> shadowOf(register).peekNextStartedActivity() != null);
		Intent intent = shadowOf(register).getNextStartedActivity();
		CountryActivity country = start(CountryActivity.class, intent);
		ListView list = (ListView) country.findViewById(R.id.countryList);
		int hongKong = -1;
		// Keeps the last row whose label starts with 中国香港.
		for (int i = 0; i < list.getCount(); i++) {
			if (((String) list.getItemAtPosition(i)).startsWith("中国香港")) {
				hongKong = i;
			}
		}
		list.performItemClick(list.getChildAt(hongKong), hongKong, hongKong);
		assertTrue(country.isFinishing());
		// The country screen's result intent is handed back to the register screen, which shows
		// the chosen zone.
		shadowOf(register).receiveResult(intent, Activity.RESULT_OK, shadowOf(country).getResultIntent());
		assertEquals("中国香港", text(register, R.id.tv_country));
	}

	@Test
	public void theProfilesNameSexAndHeadAreSavedOnTheServer() throws Exception {
		signIn("13700000003", "secret1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonInfoActivity.class).putExtra("isSetInfo", "1");
		PersonInfoActivity person = start(PersonInfoActivity.class, intent);
		// Writes a 400 by 300 red PNG to the cache directory and passes its path to the crop
		// screen as a Uri under url.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent crop = new Intent(person, CropImageActivity.class).putExtra("url", Uri.parse(photo.getPath())).putExtra("key", 0)
				.putExtra("status", -1);
		CropImageActivity cropImage = start(CropImageActivity.class, crop);
		// Confirming the crop must finish the screen with RESULT_OK before the profile is saved.
		click(cropImage, R.id.tvRegister);
		Await.until(cropImage::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(cropImage).getResultCode());
		type(person, R.id.personName, "小红");
		click(person, R.id.sexWoman);
		click(person, R.id.personSave);
		Await.until(person::isFinishing);
		JSONObject user = logInAgain("13700000003", "secret1");
		assertEquals("小红", user.getString("username"));
		assertEquals("女", user.getString("sex"));
		// The saved head path must name an image the server actually holds.
		assertTrue(server.hasImage(user.getString("headpath")));
	}

	@Test
	public void changingAndResettingThePasswordMakesOnlyTheNewOneWork() throws Exception {
		signIn("13700000004", "first11");
		// Changing the password uses isNewPassWord "1" while signed in, and resetting a forgotten
		// one uses type 0. Afterwards only the latest password logs in: "second2" gets code 401
		// and "third33" gets 200.
		RegisterActivity change = start(RegisterActivity.class, registerIntent("isNewPassWord", "1"));
		verify(change, "13700000004", "second2", true);
		toast("修改密码成功");
		assertTrue(change.isFinishing());
		RegisterActivity forgot = start(RegisterActivity.class, registerIntent("type", 0));
		verify(forgot, "13700000004", "third33", true);
		toast("修改密码成功");
		assertEquals("401", call(a -> LoveModel.getInstance().getUserService().login("13700000004", "second2", a)).getString("code"));
		assertEquals("200", call(a -> LoveModel.getInstance().getUserService().login("13700000004", "third33", a)).getString("code"));
	}

	/**
	 * Logs in afresh and returns the result object, so tests read what the server stored rather
	 * than cached info.
	 */
	private static JSONObject logInAgain(String mobile, String password) throws Exception {
		return call(a -> LoveModel.getInstance().getUserService().login(mobile, password, a)).getJSONObject("result");
	}
}
