/*
 * Shows the about screen with a title, a back label, the confirm button hidden, and a version line
 * made of a resource label followed by the versionName that PackageManager reports for this
 * package.
 */
package com.calvitix.lover.view.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.Log;

/**
 * 关于界面
 */
public class AboutActivity extends MyActivity {
	private static final String TAG = "AboutDoshrActivity";
	private TextView banBen;
	private TextView back;
	private TextView sure;
	private TextView aboutDoshr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about);
		init();
	}

	private void init() {
		banBen = (TextView) findViewById(R.id.doshrBanben); // 版本号
		back = (TextView) findViewById(R.id.tvCancel);
		sure = (TextView) findViewById(R.id.tvRegister);
		aboutDoshr = (TextView) findViewById(R.id.tvTitle);
		back.setText(R.string.back);
		sure.setVisibility(View.GONE);
		aboutDoshr.setText(R.string.lover_doshr);
		// 设置版本
		PackageManager manager = getPackageManager();
		String version_name;
		try {
			version_name = getResources().getString(R.string.lover_version);
			// If the lookup throws, the exception is logged and the version view keeps the text it
			// had from the layout.
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String banben = info.versionName;

			banBen.setText(version_name + banben);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "NameNotFoundException" + e);
			e.printStackTrace();
		}

	}

	/**
	 * Only the back id does anything: it closes the screen. Other views and null are ignored.
	 */
	public void click(View view) {
		if (null != view) {
			int cid = view.getId();
			switch (cid) {

			case R.id.login_back:
				finish();
				break;
			default:
				break;
			}
		}
	}

}
