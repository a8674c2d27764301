package cn.sharesdk.analysis;

import android.util.Log;

/** Stand-in for the statistics SDK (not rebuilt here): page events go to the log (tag MobclickAgent). */
public class MobclickAgent {

	public static void onPageStart(String page) {
		Log.i("MobclickAgent", "page start " + page);
	}

	public static void onPageEnd(String page) {
		Log.i("MobclickAgent", "page end " + page);
	}
}
