/*
 * Robolectric tests of the main tab screen: switching among its four tabs, the first-run tour
 * followed by the ranking panel and the update dialog, and leaving by pressing back twice. shown
 * reads the fragment in main_frame to tell which tab is active. likeReceivers counts registered
 * receivers whose filter has niceAction, so a test can check that revisiting the community pages
 * does not register more of them.
 */
package com.calvitix.lover.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvitix.lover.App;
import com.calvitix.lover.Await;
import com.calvitix.lover.R;
import com.calvitix.lover.common.util.WelcomeActivityInstance;
import com.calvitix.lover.view.Fragment.CashFragment;
import com.calvitix.lover.view.Fragment.CommendFragment;
import com.calvitix.lover.view.Fragment.DiaryFragment;
import com.calvitix.lover.view.Fragment.SettingFragment;
import com.calvitix.lover.view.activity.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends App {

	private static Object shown(MainTabActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
	}

	/** The like receivers that the screens' lists hold. */
	private static long likeReceivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(receiver -> receiver.intentFilter.hasAction("niceAction")).count();
	}

	@Test
	public void theFourTabsSwitchWithTheirIconsAndTexts() throws Exception {
		signIn("13300000001", "secret1");
		MainTabActivity main = start(MainTabActivity.class);
		// A com.push.refresh broadcast is sent first, and the screen must still be on the fund tab
		// afterwards.
		main.sendBroadcast(new Intent("com.push.refresh"));
		Await.until(() -> true);
		assertTrue(shown(main) instanceof CashFragment);
		click(main, R.id.message_layout);
		assertTrue(shown(main) instanceof CommendFragment);
		// The active tab's text turns white; moving the community ViewPager to page 1 moves the
		// white to the second sub-tab's text and off the first.
		assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.main_message_text)).getCurrentTextColor());
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
		Await.until(() -> true);
		assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.text_second)).getCurrentTextColor());
		assertTrue(Color.WHITE != ((TextView) main.findViewById(R.id.text_first)).getCurrentTextColor());
		// The receiver count is taken once the community pages are built and must be unchanged
		// after leaving the tab and returning to page 1.
		long receivers = likeReceivers();
		click(main, R.id.search_layout);
		assertTrue(shown(main) instanceof DiaryFragment);
		click(main, R.id.shopping_layout);
		assertTrue(shown(main) instanceof SettingFragment);
		// Leaving the community tab turns its text back to the no_focuse_color resource.
		assertEquals(main.getResources().getColor(R.color.no_focuse_color),
				((TextView) main.findViewById(R.id.main_message_text)).getCurrentTextColor());
		click(main, R.id.main_layout);
		assertTrue(shown(main) instanceof CashFragment);
		click(main, R.id.message_layout);
		assertTrue(shown(main) instanceof CommendFragment);
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
		Await.until(() -> true);
		assertEquals(receivers, likeReceivers());
	}

	@Test
	public void theFirstRunTourStepsThroughThenTheRankingAndTheUpdateShow() throws Exception {
		signIn("13300000002", "secret1");
		// A version 2 update is published before the screen starts, so the update dialog is due.
		server.publishVersion("2", "2.0", "新功能");
		MainTabActivity main = start(MainTabActivity.class);
		ViewGroup parent = (ViewGroup) main.findViewById(R.id.main_showpublish);
		ImageView tour = (ImageView) parent.getChildAt(parent.getChildCount() - 1);
		// Six taps step the tour through and end on the settings tab; one more tap hides the tour.
		for (int step = 0; step < 6; step++) {
			tour.performClick();
			Await.until(() -> true);
		}
		assertTrue(shown(main) instanceof SettingFragment);
		tour.performClick();
		assertEquals(View.GONE, tour.getVisibility());
		View rank = main.findViewById(R.id.rank);
		// After the tour the ranking panel appears with cake1 visible and the update dialog shows;
		// tapping the panel hides cake.
		Await.until(() -> rank.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.cake1).getVisibility());
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		rank.performClick();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.cake).getVisibility());
	}

	private static void back(MainTabActivity main) {
		// A full back press is a down event followed by an up event.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backTwiceLeaves() throws Exception {
		signIn("13300000003", "secret1");
		MainTabActivity main = start(MainTabActivity.class);
		back(main);
		// The first press only shows the press-again toast; the second one finishes the screen.
		assertEquals("再按一次后退键退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
		// Running a separate main screen through its whole life must leave the welcome activity
		// reference null.
		Robolectric.buildActivity(MainTabActivity.class).setup().pause().stop().destroy();
		assertEquals(null, WelcomeActivityInstance.getInstance().welcomeActivity);
	}
}
