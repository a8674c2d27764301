/*
 * Robolectric tests that drive the diary detail, comment, community and official-article screens
 * against the server object inherited from App. Users and diaries are created through LoveModel's
 * services, and the tests then check both what the views show and what server.diary reports. The
 * helpers at the top build fixtures in order: image uploads a small bitmap as Base64 and yields
 * the stored reference, diary publishes a public diary that carries that reference, and open
 * launches DiaryDetailActivity with the diary's JSON. Tests switch offline on to make a request
 * fail, read broadcast intents and log lines to see side effects, and poll with Await.until before
 * asserting on anything a request changes.
 */
package com.calvitix.lover.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.calvitix.lover.App;
import com.calvitix.lover.Await;
import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CustomListView;
import com.calvitix.lover.common.util.StringUtils;
import com.calvitix.lover.model.LoveModel;
import com.calvitix.lover.view.activity.AgreeActivity;
import com.calvitix.lover.view.activity.CommentListActivity;
import com.calvitix.lover.view.activity.DiaryCommentActivity;
import com.calvitix.lover.view.activity.DiaryDetailActivity;
import com.calvitix.lover.view.activity.MainTabActivity;
import com.calvitix.lover.view.activity.OfficialActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DiaryDetailTest extends App {

	/**
	 * Uploads a 40 by 30 pixel magenta bitmap, encoded as Base64, through saveBigData and returns
	 * the result string, which diary then puts into a new diary's images field.
	 */
	private static String image() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.MAGENTA);
		String data = StringUtils.bitmapToBase64(bitmap);
		return call(a -> LoveModel.getInstance().getDiaryService().saveBigData(data, a)).getString("result");
	}

	/**
	 * Returns the created diary's result object, whose id the tests read; the images string is one
	 * uploaded reference followed by a semicolon, so the diary has exactly one picture.
	 */
	static JSONObject diary(String userId, String content) throws Exception {
		String images = image() + ";";
		return call(a -> LoveModel.getInstance().getDiaryService().publicDiary(null, images, content, "20", userId, "公开", "", a))
				.getJSONObject("result");
	}

	/**
	 * mine is passed as the showDelete extra, which only the delete test sets to true before it
	 * taps deleteDiary; the diary travels as its JSON text under json.
	 */
	private static DiaryDetailActivity open(JSONObject diary, boolean mine) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiaryDetailActivity.class)
				.putExtra("json", diary.toString()).putExtra("showDelete", mine);
		return start(DiaryDetailActivity.class, intent);
	}

	@Test
	public void likingAndUnlikingCountsAndTellsTheLists() throws Exception {
		String me = signIn("13400000001", "secret1");
		JSONObject diary = diary(me, "第一篇");
		String id = diary.getString("id");
		DiaryDetailActivity detail = open(diary, true);
		click(detail, R.id.nice);
		// The server records the liker's id in niceid, and waiting on it makes sure the like
		// reached the server before the count is read.
		Await.until(() -> me.equals(server.diary(id).optString("niceid")));
		assertEquals("1", text(detail, R.id.niceCount));
		// A like also goes out as a niceAction broadcast that carries the liker's id under niceid;
		// the first broadcast sent is the one checked.
		Await.until(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("niceAction", sent.getAction());
		assertEquals(me, sent.getStringExtra("niceid"));
		click(detail, R.id.nice);
		// Tapping nice a second time unlikes: the server clears niceid and the shown count drops
		// from 1 back to 0.
		Await.until(() -> "".equals(server.diary(id).optString("niceid")));
		assertEquals("0", text(detail, R.id.niceCount));
	}

	@Test
	public void aLikeOrUnlikeThatFailsIsUndoneAndTold() throws Exception {
		String me = signIn("13400000008", "secret1");
		JSONObject diary = diary(me, "断网");
		// commentcount is forced to JSON null to check that a null comment count is shown as 0.
		DiaryDetailActivity detail = open(diary.put("commentcount", JSONObject.NULL), false);
		assertEquals("0", text(detail, R.id.commentCount));
		// With the connection cut the like fails, so the toast is expected and the count must
		// settle at 0.
		offline(true);
		click(detail, R.id.nice);
		toast("网络连接异常");
		Await.until(() -> "0".equals(text(detail, R.id.niceCount)));
		offline(false);
		// Back online the like succeeds, which the broadcast shows; then an unlike tried offline
		// must leave the count at 1 and the server's niceid still holding this user.
		click(detail, R.id.nice);
		Await.until(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		offline(true);
		click(detail, R.id.nice);
		Await.until(() -> "1".equals(text(detail, R.id.niceCount)));
		offline(false);
		assertEquals(me, server.diary(diary.getString("id")).optString("niceid"));
	}

	@Test
	public void aDiaryWithoutAPictureIsSharedAndASecondShareKeepsOneCard() throws Exception {
		String me = signIn("13400000009", "secret1");
		// An empty images string gives a diary with no picture, which the share path must still
		// handle.
		JSONObject plain = call(a -> LoveModel.getInstance().getDiaryService().publicDiary(null, "", "没有图", "5", me, "公开", "", a))
				.getJSONObject("result");
		DiaryDetailActivity shared = open(plain, false);
		click(shared, R.id.share);
		// Sharing twice must not stack a second card, so the newspaper container keeps exactly one
		// child.
		click(shared, R.id.share);
		assertEquals(1, ((ViewGroup) shared.findViewById(R.id.newspaper)).getChildCount());
		// Advancing the main looper by two seconds runs the delayed steps of sharing, after which
		// the detail screen is expected to finish.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Await.until(shared::isFinishing);
	}

	/** Asks every list for pages of two. */
	@Test
	public void everyListAsksForThePageSizeItsScreenGives() throws Exception {
		String me = signIn("13400000010", "secret1");
		// Three diaries and three wishes give each list more rows than the page size of 2 asked
		// for below.
		for (int i = 0; i < 3; i++) {
			diary(me, "页" + i);
			call(a -> LoveModel.getInstance().getTargetService().addTarget(me, "愿望", "100", a));
		}
		// Each call asks for page 0 with size 2, and every list must return exactly 2 rows even
		// though 3 exist, so the size argument is honoured.
		for (Call page : new Call[] { a -> LoveModel.getInstance().getDiaryService().getDiaryByUserId(me, null, "0", "2", a),
				a -> LoveModel.getInstance().getDiaryService().getAllDiary(null, "0", "2", a),
				a -> LoveModel.getInstance().getDiaryService().getRecommedDiary(null, "0", "2", a),
				a -> LoveModel.getInstance().getTargetService().getAllTarget(null, "0", "2", a) }) {
			assertEquals(2, call(page).getJSONArray("result").length());
		}
	}

	@Test
	public void myDiaryIsDeletedAfterConfirmingAndSharedThroughTheSharingStandIn() throws Exception {
		String me = signIn("13400000002", "secret1");
		JSONObject diary = diary(me, "要删的");
		DiaryDetailActivity detail = open(diary, true);
		// Deleting needs the confirmation dialog's positive button; only then does the toast
		// appear, the screen finish and server.diary return null for the id.
		click(detail, R.id.deleteDiary);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("删除成功");
		assertTrue(detail.isFinishing());
		assertEquals(null, server.diary(diary.getString("id")));

		JSONObject other = diary(me, "分享的");
		DiaryDetailActivity shared = open(other, false);
		// The last line logged under the sharing tag must contain the diary's content, so the
		// shared text is taken from the diary.
		click(shared, R.id.share);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Await.until(shared::isFinishing);
		assertTrue(ShadowLog.getLogsForTag("ShareSDK").get(ShadowLog.getLogsForTag("ShareSDK").size() - 1).msg.contains("分享的"));
	}

	@Test
	public void commentsAndRepliesReachTheDiarysOwner() throws Exception {
		String owner = signIn("13400000003", "secret1");
		JSONObject diary = diary(owner, "求评论");
		// From here the second signed-in user opens and comments on the owner's diary.
		String friend = signIn("13400000004", "secret2");
		DiaryDetailActivity detail = open(diary, false);
		click(detail, R.id.comment);
		DiaryCommentActivity comments = next(detail, DiaryCommentActivity.class);
		type(comments, R.id.commentEdit, "真好");
		click(comments, R.id.sendComment);
		ListView list = (ListView) comments.findViewById(R.id.listview);
		Await.until(() -> list.getAdapter().getCount() == 1);

		// The owner logs back in and opens the comment screen by diaryId alone; tapping the
		// friend's comment row before sending makes the reply address the friend, checked through
		// reciveuserid on the second row.
		logIn("13400000003", "secret1");
		DiaryCommentActivity reply = start(DiaryCommentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DiaryCommentActivity.class).putExtra("diaryId", diary.getString("id")));
		ListView replies = (ListView) reply.findViewById(R.id.listview);
		Await.until(() -> replies.getAdapter().getCount() == 1);
		replies.getAdapter().getView(0, null, replies).performClick();
		type(reply, R.id.commentEdit, "谢谢");
		click(reply, R.id.sendComment);
		Await.until(() -> replies.getAdapter().getCount() == 2);
		JSONObject answer = (JSONObject) replies.getAdapter().getItem(1);
		assertEquals(friend, answer.getString("reciveuserid"));

		// The owner ends up with exactly one new message, and the comment list reached from
		// AgreeActivity shows two rows, the one at position 1 opening the commented diary.
		JSONArray messages = call(a -> LoveModel.getInstance().getMessageService().getNewMessage(owner, "", a)).getJSONArray("result");
		assertEquals(1, messages.length());
		AgreeActivity agree = start(AgreeActivity.class);
		click(agree, R.id.comment_agree);
		CommentListActivity news = next(agree, CommentListActivity.class);
		CustomListView newsList = (CustomListView) news.findViewById(R.id.listview);
		Await.until(() -> newsList.getAdapter().getCount() == 2);
		((android.view.View) newsList.getAdapter().getView(1, null, newsList)).performClick();
		DiaryDetailActivity opened = next(news, DiaryDetailActivity.class);
		assertEquals("求评论", text(opened, R.id.content));
	}

	/** The first row of each list on the community's pages. */
	private static java.util.List<JSONObject> firstRows(ViewPager pages) {
		java.util.List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (int i = 0; i < pages.getChildCount(); i++) {
			CustomListView list = (CustomListView) pages.getChildAt(i).findViewById(R.id.listview);
			// Lists that hold only one row are skipped; position 1 is taken as the first data row,
			// the same position the community test reads after its 1 + 5 count.
			if (list.getAdapter().getCount() > 1) {
				rows.add((JSONObject) list.getItemAtPosition(1));
			}
		}
		return rows;
	}

	@Test
	public void theCommunityShowsEveryonesDiariesTheRecommendedOnesAndWishesPagingDown() throws Exception {
		String me = signIn("13400000005", "secret1");
		String liked = null;
		// Twelve diaries give the everyone list more than one page of five; the fourth one
		// written, index 3, is liked so that it can be looked for among the recommended.
		for (int i = 0; i < 12; i++) {
			JSONObject diary = diary(me, "日记" + i);
			if (i == 3) {
				liked = diary.getString("id");
			}
		}
		// Copied into an effectively final local so the lambdas below can capture it.
		String likedId = liked;
		call(a -> LoveModel.getInstance().getDiaryService().niceWithDiaryId(me, likedId, a));
		call(a -> LoveModel.getInstance().getTargetService().addTarget(me, "去旅行", "1000", a));
		MainTabActivity main = start(MainTabActivity.class);
		click(main, R.id.message_layout);
		ViewPager pages = (ViewPager) main.findViewById(R.id.viewpager);
		CustomListView all = (CustomListView) pages.getChildAt(0).findViewById(R.id.listview);
		// One row beyond the five diaries of the first page, with the newest, 日记11, first.
		Await.until(() -> all.getAdapter().getCount() == 1 + 5);
		assertEquals("日记11", ((JSONObject) all.getItemAtPosition(1)).getString("content"));
		// The next page is asked for, and the user pulls to refresh before it comes: the list starts over.
		all.onScrollStateChanged(all, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// A downward drag from y 10 to y 600 is the pull that restarts the list; once answered
		// returns, the list must hold only the first page again, still 1 + 5 rows with the newest
		// first.
		all.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		all.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 600, 0));
		answered();
		assertEquals(1 + 5, all.getAdapter().getCount());
		assertEquals("日记11", ((JSONObject) all.getItemAtPosition(1)).getString("content"));
		// Each pass scrolls to the last row, lays the list out again and reports the scroll as
		// idle to ask for the next page; the rows past the first go 5, then 10, then 13, the last
		// page holding only 3.
		for (int count : new int[] { 10, 13 }) {
			all.setSelection(all.getAdapter().getCount() - 1);
			Await.until(() -> true);
			all.layout(0, 0, all.getWidth(), all.getHeight());
			all.onScrollStateChanged(all, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			Await.until(() -> all.getAdapter().getCount() == 1 + count);
		}

		// The second tab's lists must show the wish added above and the third tab's the liked
		// diary, each as some list's first row.
		click(main, R.id.tab_second);
		Await.until(() -> firstRows(pages).stream().anyMatch(row -> "去旅行".equals(row.optString("content"))));
		click(main, R.id.tab_third);
		Await.until(() -> firstRows(pages).stream().anyMatch(row -> likedId.equals(row.optString("id"))));
	}

	@Test
	public void anOfficialArticleOpensItsPageAndCanBeLikedCommentedAndShared() throws Exception {
		// The first row of the everyone list, asked for with page size 10, is expected to be an
		// article of type 3, the kind OfficialActivity opens.
		JSONObject article = call(a -> LoveModel.getInstance().getDiaryService().getAllDiary(null, "0", "10", a))
				.getJSONArray("result").getJSONObject(0);
		assertEquals("3", article.getString("type"));
		Intent open = new Intent(RuntimeEnvironment.getApplication(), OfficialActivity.class).putExtra("json", article.toString());
		// Tapping nice before signing in gives the sign-in-first toast instead of a like.
		click(start(OfficialActivity.class, open), R.id.nice);
		toast("请先登录");
		String me = signIn("13400000006", "secret1");
		OfficialActivity official = start(OfficialActivity.class, open);
		// A like that fails offline must leave the count at 0.
		offline(true);
		click(official, R.id.nice);
		toast("网络连接异常");
		Await.until(() -> "0".equals(text(official, R.id.niceCount)));
		offline(false);
		// The web view's loaded address carries userId set to the signed-in user.
		assertTrue(shadowOf((android.webkit.WebView) official.findViewById(R.id.webview)).getLastLoadedUrl().contains("userId=" + me));
		String id = article.getString("id");
		click(official, R.id.nice);
		Await.until(() -> me.equals(server.diary(id).optString("niceid")));
		click(official, R.id.comment);
		next(official, DiaryCommentActivity.class);
		// Sharing the article writes a log line under the sharing tag that must contain 恋爱基金.
		click(official, R.id.share);
		assertTrue(ShadowLog.getLogsForTag("ShareSDK").get(ShadowLog.getLogsForTag("ShareSDK").size() - 1).msg.contains("恋爱基金"));
	}
}
