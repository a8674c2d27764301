package com.calvitix.lover.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;

import com.calvitix.lover.R;
import com.calvitix.lover.common.entity.AppVersion;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 检查更新：getAppVersion 向服务器取最新版本，checkUpdateInfo 提示更新并去下载新版本。
 */
public class AutoUpdate {

	private final Activity activity;
	private AppVersion appVersion;

	public AutoUpdate(Activity activity) {
		this.activity = activity;
	}

	/** 取服务器上的最新版本，成功时回调一个 AppVersion */
	public static void getAppVersion(Context context, final CallbackListener listener) {
		new AsyncTask<String, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(String... params) {
				return HttpClientDS.post(new ArrayList<NameValuePair>(),
						"http://www.app-server.example:8080/lover-server/getAppVersion.action");
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				JSONObject version = result == null ? null : result.optJSONObject("result");
				if (version == null) {
					listener.onError("网络连接异常");
					return;
				}
				AppVersion appVersion = new AppVersion();
				appVersion.setVersionCode(version.optString("versionCode"));
				appVersion.setVersionName(version.optString("versionName"));
				appVersion.setUrl(version.optString("url"));
				appVersion.setContent(version.optString("content"));
				listener.onCallback(appVersion);
			}
		}.execute();
	}

	public void setAppVersion(AppVersion appVersion) {
		this.appVersion = appVersion;
	}

	/** 提示有新版本，"立即更新"打开下载地址 */
	public void checkUpdateInfo() {
		new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.holoDialog))
				.setTitle("发现新版本 " + appVersion.getVersionName())
				.setMessage(appVersion.getContent())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appVersion.getUrl())));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
